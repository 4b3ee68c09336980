/*
 * Lists the scan types engines are registered under, and maps a biz type to one of them.
 */
package com.alipay.android.phone.scancode.export.camera;

/**
 * Scan type of the engine that reads a biz type's codes.
 */
public enum ScanType {
    SCAN_MA;

    /**
     * Every biz type of this library scans ma codes (QR and bar codes).
     */
    public static ScanType getType(String bizType) {
        return SCAN_MA;
    }
}
