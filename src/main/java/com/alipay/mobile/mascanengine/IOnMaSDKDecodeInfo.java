/*
 * Callbacks for reporting a frame's recognition stage and whether the frame looks blurred, from
 * both blur checks.
 */
package com.alipay.mobile.mascanengine;

/**
 * Decode details of the ma engine.
 */
public interface IOnMaSDKDecodeInfo {

    void onGetRecognizeStage(int stage);

    void onGetWhetherFrameBlur(float scaleX, float scaleY, boolean blur);

    void onGetWhetherFrameBlurSVM(boolean isBlur, long svmTime, long threshold);
}
