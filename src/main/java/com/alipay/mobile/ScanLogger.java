/*
 * Each method forwards unchanged, except e, which wraps the message in a one-part array so that
 * Logger's Throwable overload is chosen.
 */
package com.alipay.mobile;

import com.alipay.mobile.bqcscanservice.Logger;

/**
 * The decode SDK's logger (set with MaLogger.setLogger); hands every line on to Logger.
 */
public class ScanLogger {

    public void d(String tag, String msg) {
        Logger.d(tag, msg);
    }

    public void w(String tag, String msg) {
        Logger.w(tag, msg);
    }

    public void e(String tag, String msg, Throwable t) {
        Logger.e(tag, new Object[]{msg}, t);
    }
}
