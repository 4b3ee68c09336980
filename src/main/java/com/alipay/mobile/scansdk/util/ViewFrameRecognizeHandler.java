/*
 * Keeps no state; its one method writes a log line, so calling release twice has no effect beyond
 * a second line.
 */
package com.alipay.mobile.scansdk.util;

import com.alipay.mobile.bqcscanservice.Logger;

/**
 * Recognition of frames taken from the preview view. The fragment only creates and releases it;
 * no frame is handed to it, so it holds nothing that needs freeing.
 */
public class ViewFrameRecognizeHandler {

    private static final String TAG = "ViewFrameRecognize";

    public void release() {
        Logger.d(TAG, "release");
    }
}
