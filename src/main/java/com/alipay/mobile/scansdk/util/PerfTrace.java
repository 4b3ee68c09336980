/*
 * begin stores the start time under the tag and section joined by a slash. end removes that entry
 * and logs the elapsed milliseconds, so each begin pairs with exactly one end. The shared map is
 * locked for every read and write, so different threads may time sections at once.
 */
package com.alipay.mobile.scansdk.util;

import android.os.SystemClock;

import com.alipay.mobile.bqcscanservice.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Times named sections of the scan screen and writes each duration to the log.
 */
public class PerfTrace {

    private static final String TAG = "PerfTrace";

    private static final Map<String, Long> begins = new HashMap<String, Long>();

    public static void begin(String tag, String section) {
        synchronized (begins) {
            // A second begin for the same key before its end replaces the start time.
            begins.put(tag + "/" + section, SystemClock.elapsedRealtime());
        }
    }

    /**
     * An end without a begin is logged without a duration.
     */
    public static void end(String tag, String section) {
        Long begin;
        synchronized (begins) {
            // Removing the entry means a repeated end logs with no duration. The log write itself
            // runs outside the lock.
            begin = begins.remove(tag + "/" + section);
        }
        if (begin == null) {
            Logger.d(TAG, tag, " ", section, " ended");
        } else {
            Logger.d(TAG, tag, " ", section, " took ", SystemClock.elapsedRealtime() - begin, "ms");
        }
    }
}
