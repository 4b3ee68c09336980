/*
 * Replaceable through setTraceLogger; both methods pass their parts on unchanged, so Logger's
 * joining rules apply.
 */
package com.alipay.mobile.bqcscanservice.impl;

import com.alipay.mobile.bqcscanservice.Logger;

/**
 * Trace logger of the scan service (set with setTraceLogger); hands every line on to Logger.
 */
public class AlipayBqcLogger {

    public void d(String tag, Object... msg) {
        Logger.d(tag, msg);
    }

    public void e(String tag, Object[] msg, Throwable t) {
        Logger.e(tag, msg, t);
    }
}
