/*
 * Holds the options of one scan request: a single optional scan type that narrows which kinds of
 * code are read.
 */
package com.alipay.android.phone.scancode.export;

/**
 * What a scan asks for. Without a scan type every kind of code is read.
 */
public class ScanRequest {

    public enum ScanType {
        /**
         * 只识别二维码
         */
        QRCODE,
    }

    private ScanType scanType;

    public ScanType getScanType() {
        return scanType;
    }

    public void setScanType(ScanType scanType) {
        this.scanType = scanType;
    }
}
