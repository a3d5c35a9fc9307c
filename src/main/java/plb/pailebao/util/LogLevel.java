/*
 * Two-valued switch: either full log output or none.
 */
package plb.pailebao.util;

public enum LogLevel {
    /**
     * 打印所有日志信息
     */
    FULL,
    /**
     * 没有任何日志信息
     */
    NONE
}
