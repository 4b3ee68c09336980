/*
 * Lists the code symbologies a caller can ask the scanner to recognize.
 */
package com.alipay.android.phone.scancode.export.adapter;

public enum MPRecognizeType {
    /**
     * 二维码
     */
    QR_CODE,

    /**
     * 条形码
     */
    BAR_CODE,

    /**
     * DM 码
     */
    DM_CODE,

    PDF417_CODE,
}
