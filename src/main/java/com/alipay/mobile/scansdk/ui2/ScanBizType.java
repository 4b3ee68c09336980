/*
 * Keeps the scan business types as a closed set. The constructor is private, so DEFAULT and MAIN
 * are the only instances, and they can be compared by identity.
 */
package com.alipay.mobile.scansdk.ui2;

import com.alipay.mobile.bqcscanservice.Logger;

/**
 * Business type of a scan tab. Its string picks the engine's scan type (ScanType.getType).
 */
public class ScanBizType {

    private static final String TAG = "ScanBizType";

    /**
     * The fragment's scan type when none is chosen: code scanning.
     */
    public static final ScanBizType DEFAULT = new ScanBizType("DEFAULT");

    /**
     * The main tab of the scan screen, which scans codes.
     */
    public static final ScanBizType MAIN = new ScanBizType("MAIN");

    private final String bizType;

    private ScanBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getBizType() {
        return bizType;
    }

    /**
     * Called when a scan screen is destroyed. The types are fixed constants, so nothing is left to
     * clear.
     */
    public static void reset() {
        // It only logs, so calling it more than once adds nothing but log lines.
        Logger.d(TAG, "reset");
    }
}
