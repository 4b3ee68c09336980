/*
 * The array parameters pass straight through as Logger's varargs, so the parts are joined the same
 * way.
 */
package com.alipay.mobile.bqcscanservice;

/**
 * The engine's logger; hands every line on to Logger.
 */
public class MPaasLogger {

    public static void d(String tag, Object[] msg) {
        Logger.d(tag, msg);
    }

    public static void e(String tag, Object[] msg) {
        Logger.e(tag, msg);
    }

    public static void e(String tag, Object[] msg, Throwable t) {
        Logger.e(tag, msg, t);
    }
}
