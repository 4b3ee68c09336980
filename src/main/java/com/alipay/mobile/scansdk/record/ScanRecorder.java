/*
 * Static record methods, each writing its arguments as one debug line under a single tag. Nothing
 * is buffered, counted or sent elsewhere.
 */
package com.alipay.mobile.scansdk.record;

import com.alipay.mobile.bqcscanservice.Logger;

/**
 * Scan screen records. Nothing is uploaded here: each record is written to the log.
 */
public class ScanRecorder {

    private static final String TAG = "ScanRecorder";

    /**
     * qrArea and source are logged as given.
     */
    public static void recordZoomEnlarge(float qrArea, int source) {
        Logger.d(TAG, "zoomEnlarge qrArea=", qrArea, ", source=", source);
    }

    /**
     * A code whose centre lies outside the camera frame.
     */
    public static void recordPositionError(int x, int y, String text) {
        // text is logged as is and may be null.
        Logger.d(TAG, "positionError x=", x, ", y=", y, ", text=", text);
    }

    /**
     * Logs the nine values unchanged, in the order given, without converting between camera and
     * view coordinates.
     */
    public static void recordCodePosition(int left, int top, String text, int cameraWidth, int cameraHeight,
                                          int viewToLeft, int viewToTop, int previewWidth, int previewHeight) {
        Logger.d(TAG, "codePosition left=", left, ", top=", top, ", text=", text, ", camera=", cameraWidth, "x",
                cameraHeight, ", view=", viewToLeft, ",", viewToTop, ", preview=", previewWidth, "x", previewHeight);
    }

    /**
     * costMs is logged with an ms suffix. Nothing is timed here.
     */
    public static void recordQuickEntryClickCostTime(String entry, long costMs) {
        Logger.d(TAG, "quickEntryClick entry=", entry, ", cost=", costMs, "ms");
    }
}
