/*
 * Extends the engine callback with the ma engine's reports. In MaEngineService, decodeFrame drives
 * the gray, position, proportion and loss calls. After a position report, a loss is reported at
 * most once, until a new position arrives.
 */
package com.alipay.mobile.mascanengine;

import com.alipay.mobile.bqcscanservice.BQCScanEngine;

import java.util.List;

/**
 * Results of the ma (QR and bar code) engine.
 */
public interface MaScanCallback extends BQCScanEngine.EngineCallback {

    /**
     * Codes read in a frame.
     */
    void onResultMa(MultiMaScanResult result);

    /**
     * After each frame: 0 with null when nothing was read.
     */
    void onScanResultType(int resultType, MultiMaScanResult result);

    /**
     * True consumes the codes: onResultMa is not called.
     */
    boolean onMaCodeInterceptor(List<String> codes);

    void onGetMaProportion(float proportion);

    /**
     * A located, not yet read code is proportion times smaller than it should be to be read well
     * (above 1: zoom in; from 2: zoom in more); source is the code type located.
     */
    void onGetMaProportionAndSource(float proportion, int source);

    /**
     * A located, not yet read code: its centre and half its side, in camera coordinates.
     */
    void onGetMaPosition(int x, int y, int radius);

    /**
     * The code located before is located no more.
     */
    void onLostMaPosition();

    /**
     * The average gray (0-255) of a frame's scan region.
     */
    void onGetAvgGray(int avgGray);
}
