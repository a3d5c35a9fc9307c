// Stand-in for the BeeCloud payment SDK (cn.beecloud): BCResult, the base type of a request's result.
package cn.beecloud.async;

public class BCResult {
}
