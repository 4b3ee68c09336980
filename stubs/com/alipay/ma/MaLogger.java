package com.alipay.ma;

import com.alipay.mobile.ScanLogger;

/**
 * Replacement for the decode SDK's logging facade, which can't be had here. It hands every line
 * on to the logger set with setLogger and drops lines while none is set.
 */
public class MaLogger {
    private static volatile ScanLogger logger;

    public static void setLogger(ScanLogger l) {
        logger = l;
    }

    public static boolean isDebugEnabled() {
        return logger != null;
    }

    public static void debug(String tag, String msg) {
        ScanLogger l = logger;
        if (l != null) {
            l.d(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        ScanLogger l = logger;
        if (l != null) {
            l.w(tag, msg);
        }
    }

    public static void error(String tag, Throwable t) {
        ScanLogger l = logger;
        if (l != null) {
            l.e(tag, String.valueOf(t.getMessage()), t);
        }
    }

    public static void release() {
        logger = null;
    }
}
