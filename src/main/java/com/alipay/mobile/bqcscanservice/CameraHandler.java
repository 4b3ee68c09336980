/*
 * Abstract camera life cycle. init stores the callback and context, configAndOpenCamera opens and
 * configures the camera, and onSurfaceViewAvailable starts the preview once both camera and
 * display exist. closeCamera, release and releaseDeeply tear it down. release needs the postcode
 * handed out by onParametersSetted.
 */
package com.alipay.mobile.bqcscanservice;

import android.content.Context;

import java.util.Map;

/**
 * Opens, previews and releases the camera of a scan service (MPaasScanService.getCameraHandler).
 */
public abstract class CameraHandler {

    /**
     * How long init took, in ms.
     */
    public long mInitRunDuringTime;

    /**
     * cameraIndex 1 is the front camera.
     */
    public abstract void init(Context context, BQCScanCallback callback, int cameraIndex);

    /**
     * In MPaasScanServiceImpl a second call while a camera is open does nothing.
     */
    public abstract void configAndOpenCamera(Context context, Map<String, Object> params);

    /**
     * The display is ready: the preview starts once the camera is open too.
     */
    public abstract void onSurfaceViewAvailable();

    /**
     * Unlike release, this needs no postcode and keeps the engine.
     */
    public abstract void closeCamera(Context context, boolean removeCameraTask);

    /**
     * Releases the camera opened under postcode; other postcodes are stale and ignored.
     */
    public abstract void release(Context context, long postcode);

    /**
     * Releases the camera and forgets the callback and the engines.
     */
    public abstract void releaseDeeply();
}
