/*
 * The implementation expects this order. serviceInit creates the CameraHandler, and the handler's
 * init supplies the context and callback. Engines are registered and their parameters set.
 * configAndOpenCamera opens the camera, and setDisplay followed by onSurfaceViewAvailable starts
 * the preview. setScanType with setScanEnable(true) then lets frames reach an engine. Camera
 * controls such as torch, zoom, focus and exposure return without effect while no camera is open.
 */
package com.alipay.mobile.bqcscanservice;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.TextureView;

import com.alipay.mobile.bqcscanservice.impl.AlipayBqcLogger;

import java.util.Map;

/**
 * The camera scan service: runs the camera and feeds its frames to the registered engines.
 */
public interface MPaasScanService {

    void setTraceLogger(AlipayBqcLogger logger);

    /**
     * Must come first: getCameraHandler returns null until this has run.
     */
    void serviceInit(Object unused);

    /**
     * The implementation reads only camera_frame_delay.
     */
    void setServiceParameters(Map<String, String> params);

    /**
     * True when the service runs the Camera2 API.
     */
    boolean useAPI2();

    CameraHandler getCameraHandler();

    /**
     * True until the first camera of this service was opened.
     */
    boolean getFirstSetup();

    /**
     * Only logged by the implementation, which has no Camera2 path.
     */
    void needDowngrade(boolean downgrade);

    /**
     * Parameters passed to the engines' init.
     */
    void setEngineParameters(Map<String, Object> params);

    /**
     * Goes to the running engine only; nothing is kept for engines started later.
     */
    void setEngineExtInfo(String key, String value);

    /**
     * Registers an engine for a scan type; its results go to callback.
     */
    void regScanEngine(String type, Class<? extends BQCScanEngine> engineClass, BQCScanEngine.EngineCallback callback);

    /**
     * Starts the engine registered for type; frames go to it while scanning is enabled.
     */
    void setScanType(String type);

    /**
     * While false, frames are skipped, but the engine and preview keep running.
     */
    void setScanEnable(boolean enable);

    void setDisplayTexture(SurfaceTexture texture);

    /**
     * ownSurfaceTexture: the view shows the texture given with setDisplayTexture.
     */
    void setDisplay(TextureView textureView, boolean ownSurfaceTexture);

    void setDisplay(SurfaceView surfaceView);

    /**
     * Keys: "Preview_Width", "Preview_Height", "Camera_Rotate_Orientation" (Integer) and
     * "Max_Picture_Size_Valid" (Boolean); null while no camera is open.
     */
    Object getCameraParam(String key);

    Camera getCamera();

    void setPreviewCallback();

    boolean isTorchOn();

    void setTorch(boolean on);

    /**
     * Integer.MIN_VALUE reverts to the zoom the camera had before.
     */
    void setZoom(int zoom);

    /**
     * Focuses on a point in camera coordinates.
     */
    void setFocusPosition(int x, int y);

    /**
     * Focus and metering area in camera coordinates.
     */
    void setFocusArea(Rect area);

    /**
     * Moves the exposure compensation by move steps.
     */
    void adjustExposureState(int move);

    /**
     * The frame region to decode: left and top are its offset, right and bottom its width and
     * height, in camera coordinates.
     */
    void setScanRegion(Rect scanRect);

    /**
     * The implementation only logs previewViewSize and reads scanRect as in the one-argument form.
     */
    void setScanRegion(Rect scanRect, Point previewViewSize);
}
