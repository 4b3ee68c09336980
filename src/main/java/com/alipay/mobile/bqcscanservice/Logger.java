/*
 * Every level formats the same way: join appends each part with no separator, so callers add their
 * own spaces, as in d(tag, "size: ", w).
 */
package com.alipay.mobile.bqcscanservice;

import android.util.Log;

/**
 * The scan library's log writer: every logger of the library ends here, in android.util.Log. The
 * message parts are joined into one line.
 */
public class Logger {

    public static void d(String tag, Object... msg) {
        Log.d(tag, join(msg));
    }

    public static void w(String tag, Object... msg) {
        Log.w(tag, join(msg));
    }

    public static void e(String tag, Object... msg) {
        Log.e(tag, join(msg));
    }

    public static void e(String tag, Object[] msg, Throwable t) {
        Log.e(tag, join(msg), t);
    }

    private static String join(Object[] msg) {
        // A null array, as in d(tag, (Object[]) null), logs the text null instead of throwing.
        if (msg == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Object part : msg) {
            // append(Object) writes a null part as the text null.
            sb.append(part);
        }
        return sb.toString();
    }
}
