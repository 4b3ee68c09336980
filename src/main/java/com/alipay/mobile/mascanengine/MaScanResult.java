/*
 * MaEngineService.toResult fills all three fields from the decoder. The names of the linear types
 * equal the decoder's format strings, so valueOf maps them directly.
 */
package com.alipay.mobile.mascanengine;

import android.graphics.Rect;

import com.alipay.mobile.bqcscanservice.BQCScanResult;

/**
 * One read code: its text, its bounds in camera (or picture) coordinates and its type.
 */
public class MaScanResult extends BQCScanResult {

    public enum MaScanType {
        QR, PDF417, DM,
        // linear formats
        CODABAR, CODE_39, CODE_93, CODE_128, EAN_8, EAN_13, ITF, RSS_14, RSS_EXPANDED, UPC_A, UPC_E
    }

    public String text;
    public Rect rect;
    public MaScanType type;

    @Override
    public String toString() {
        return "MaScanResult{type=" + type + ", text=" + text + ", rect=" + rect + "}";
    }
}
