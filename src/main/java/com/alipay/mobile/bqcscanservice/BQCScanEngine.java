/*
 * The service creates engines reflectively, so each subclass needs an accessible no-argument
 * constructor. It then calls setResultCallback, init and start. For every frame it calls process
 * followed by onProcessFinish, and it calls destroy when the scan type changes or the camera is
 * released.
 */
package com.alipay.mobile.bqcscanservice;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;

import java.util.Map;

/**
 * A recognition engine the scan service feeds with camera frames.
 */
public abstract class BQCScanEngine {

    /**
     * Receiver of an engine's results; each engine defines its own methods.
     */
    public interface EngineCallback {
    }

    /**
     * Returning false aborts the scan type and reports initEngineError. params is a copy of the
     * service's engine parameters.
     */
    public abstract boolean init(Context context, Map<String, Object> params);

    public abstract void setResultCallback(EngineCallback callback);

    /**
     * Called only after init returned true.
     */
    public abstract void start();

    public abstract void destroy();

    public abstract void setEngineExtInfo(String key, String value);

    /**
     * MPaasScanServiceImpl calls both mark methods with the same timestamp before every processed
     * frame.
     */
    public abstract void markFirstFrameIn(long timestamp);

    public abstract void markEachEngineFrameIn(long timestamp);

    /**
     * Processes one camera frame (NV21) inside cropRect; returns the result or null.
     */
    public abstract BQCScanResult process(byte[] imageData, Camera camera, Rect cropRect, Camera.Size size, int orientation);

    /**
     * Hands a frame's result (null when nothing was read) to the callback; true when there was one.
     */
    public abstract boolean onProcessFinish(BQCScanResult result);
}
