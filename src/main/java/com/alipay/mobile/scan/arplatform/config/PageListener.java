/*
 * Lets the scan screen hear when its camera is being replaced and when a scan camera is ready to
 * use.
 */
package com.alipay.mobile.scan.arplatform.config;

import android.hardware.Camera;

/**
 * Page events of the scan screen. Only its camera callback is used here.
 */
public interface PageListener {

    interface CameraCallback {

        /**
         * The camera closed and a new one is about to open.
         */
        void onStartOpenNewCamera();

        void onScanCameraReady(Camera camera);
    }
}
