/*
 * Carries every code from one decode. toString lists only the codes, leaving out frameType and
 * recognizedPerformance.
 */
package com.alipay.mobile.mascanengine;

import com.alipay.mobile.bqcscanservice.BQCScanResult;

import java.util.Arrays;

/**
 * The codes read in one frame or picture.
 */
public class MultiMaScanResult extends BQCScanResult {
    /**
     * Never empty when built by toResult, which returns null instead.
     */
    public MaScanResult[] maScanResults;
    /**
     * Where the frame came from: "camera" or "picture".
     */
    public Object frameType;
    public String recognizedPerformance;

    @Override
    public String toString() {
        return "MultiMaScanResult" + Arrays.toString(maScanResults);
    }
}
