// Stand-in for the BeeCloud payment SDK (cn.beecloud): BCCallback, told a payment request's result on the main looper.
package cn.beecloud.async;

public interface BCCallback {
    void done(BCResult result);
}
