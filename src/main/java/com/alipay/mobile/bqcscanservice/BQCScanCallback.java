/*
 * MPaasScanServiceImpl sends events in this order. Opening gives onPreOpenCamera, onCameraOpened,
 * onParametersSetted and onParametersConfirmed. Once the display is attached come
 * onStartingPreview and onCameraReady. Each frame then gives onPreviewFrameShow (first frame
 * only), onCameraFrameRecognized and onFirstFrameRecognized (first processed frame only). Failures
 * arrive as onError, or as onCameraParametersSetFailed, which does not stop the opening.
 */
package com.alipay.mobile.bqcscanservice;

/**
 * Life-cycle callback of the scan service and its camera, registered with CameraHandler.init.
 */
public interface BQCScanCallback {

    /**
     * The camera's parameters are set; postcode identifies this opening for CameraHandler.release.
     */
    void onParametersSetted(long postcode);

    /**
     * The parameters were read back from the camera; getCameraParam serves them from now on.
     */
    void onParametersConfirmed();

    /**
     * The display surface is ready; the handler then starts the preview (onSurfaceViewAvailable).
     */
    void onSurfaceAvaliable();

    /**
     * Sent after the display is attached to the camera and just before the preview starts.
     */
    void onStartingPreview();

    void onPreOpenCamera();

    /**
     * Outcome of the single autofocus run at preview start, sent only when the focus mode is auto.
     */
    void onCameraAutoFocus(boolean focus);

    void onCameraOpened();

    /**
     * Sent only when an open camera is actually released.
     */
    void onCameraClose();

    /**
     * The chosen preview size, format or focus mode was rejected; the camera stays open with its
     * own settings.
     */
    void onCameraParametersSetFailed();

    /**
     * The camera reported an error (android.hardware.Camera.ErrorCallback).
     */
    void onCameraErrorResult(int code);

    /**
     * An engine processed a frame; time is its processing time in ms.
     */
    void onCameraFrameRecognized(boolean recognized, long time);

    /**
     * The first preview frame after the preview started.
     */
    void onPreviewFrameShow();

    /**
     * The engine processed its first frame since the preview started.
     */
    void onFirstFrameRecognized();

    /**
     * Carries open, preview, scan-type and engine-init failures; see BQCScanError.ErrorType.
     */
    void onError(BQCScanError error);

    /**
     * The scan type's engine was created, initialised and started.
     */
    void onEngineLoadSuccess();

    /**
     * The preview runs; getCamera serves the camera.
     */
    void onCameraReady();

    /**
     * Follows every setScanEnable call, whether it enabled or disabled scanning.
     */
    void onSetEnable();

    /**
     * The light of the scene changed between dark (true) and bright enough (false).
     */
    void onOuterEnvDetected(boolean detected);

    /**
     * The display surface changed size.
     */
    void onSurfaceUpdated();

    /**
     * Outcome of the autofocus that setFocusPosition starts.
     */
    void onCameraManualFocusResult(boolean result);
}
