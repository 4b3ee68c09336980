/*
 * Holds one camera and at most one running engine. The inner Handler writes the shared camera,
 * callback, context and postcode fields. The display setters record a texture or holder, and
 * onSurfaceViewAvailable joins the two to start the preview. onFrame then checks scanEnabled, the
 * engine and the frame delay for each frame before calling process and onProcessFinish. Engines
 * are registered by type, created by setScanType, and destroyed on a type change, release or
 * releaseDeeply. postcode grows with every opening so that release can tell a stale caller from
 * the current one.
 */
package com.alipay.mobile.bqcscanservice.impl;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.WindowManager;

import com.alipay.mobile.bqcscanservice.BQCScanCallback;
import com.alipay.mobile.bqcscanservice.BQCScanEngine;
import com.alipay.mobile.bqcscanservice.BQCScanError;
import com.alipay.mobile.bqcscanservice.BQCScanResult;
import com.alipay.mobile.bqcscanservice.CameraHandler;
import com.alipay.mobile.bqcscanservice.MPaasScanService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The scan service on android.hardware.Camera (API 1). The camera is opened on the thread that
 * calls configAndOpenCamera, so its preview frames arrive on that thread's looper; each frame is
 * processed there by the engine of the current scan type while scanning is enabled.
 */
public class MPaasScanServiceImpl implements MPaasScanService {
    private static final String TAG = "MPaasScanService";
    // Preview sizes above this are not chosen: larger frames cost decode time and read no better.
    private static final int MAX_PREVIEW_WIDTH = 1920;
    private static final int MAX_PREVIEW_HEIGHT = 1080;
    // Half the side of a focus area set by setFocusPosition, in camera area units (-1000..1000).
    private static final int FOCUS_HALF_SIDE = 100;

    /**
     * Starts with a default so logging works before setTraceLogger is called.
     */
    private AlipayBqcLogger traceLogger = new AlipayBqcLogger();
    /**
     * Null until serviceInit runs.
     */
    private CameraHandler cameraHandler;
    /**
     * Accumulates across setEngineParameters calls, with later keys overwriting earlier ones. Only
     * putAll writes it, and each engine init gets a snapshot copy.
     */
    private final Map<String, Object> engineParams = new HashMap<String, Object>();
    /**
     * Shares its keys with engineCallbacks: regScanEngine writes both maps and releaseDeeply
     * clears both.
     */
    private final Map<String, Class<? extends BQCScanEngine>> engineClasses = new HashMap<String, Class<? extends BQCScanEngine>>();
    private final Map<String, BQCScanEngine.EngineCallback> engineCallbacks = new HashMap<String, BQCScanEngine.EngineCallback>();
    /**
     * volatile so that a swap made by setScanType or release on another thread is seen by onFrame.
     */
    private volatile BQCScanEngine engine;
    /**
     * Read by onFrame on every frame; written only by setScanEnable.
     */
    private volatile boolean scanEnabled;
    /**
     * Milliseconds after previewStartAt during which frames are skipped; 0 until
     * setServiceParameters sets it.
     */
    private long frameDelay;

    private Context context;
    private BQCScanCallback callback;
    /**
     * 1 asks for the front camera; any other value looks for a back camera.
     */
    private int cameraIndex;
    private Camera camera;
    /**
     * -1 means no current opening, and release compares its argument against this value.
     */
    private long postcode = -1;
    /**
     * Only grows, so the first opening gets postcode 1 and every later opening a new one.
     */
    private long lastPostcode;
    /**
     * Cleared by the first successful open and never set again.
     */
    private boolean firstSetup = true;
    /**
     * The size the camera reports back, used by getCameraParam, by focus mapping and by process.
     */
    private Camera.Size previewSize;
    /**
     * Display orientation in degrees; it is passed to setDisplayOrientation and to every process
     * call.
     */
    private int rotation;
    /**
     * Zoom index from before the first setZoom; -1 means there is nothing to restore.
     */
    private int originalZoom = -1;
    /**
     * True between a successful startPreview and stopPreview.
     */
    private boolean previewing;
    /**
     * Reset with engineFrameSeen at each preview start, so each first-frame callback fires once
     * per preview.
     */
    private boolean frameShown;
    private boolean engineFrameSeen;
    /**
     * elapsedRealtime at preview start, against which frameDelay is measured.
     */
    private long previewStartAt;
    /**
     * Stored as left, top, right, bottom; null passes no crop to process.
     */
    private volatile Rect scanRegion;

    // The display: a SurfaceTexture (own or the TextureView's) or a SurfaceView's holder.
    private SurfaceTexture displayTexture;
    /**
     * onSurfaceViewAvailable uses previewTexture when it is set, and previewHolder otherwise.
     */
    private SurfaceTexture previewTexture;
    private SurfaceHolder previewHolder;

    /**
     * One shared instance, so setPreviewCallback can attach the same receiver again.
     */
    private final Camera.PreviewCallback frameCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            onFrame(data, cam);
        }
    };

    @Override
    public void setTraceLogger(AlipayBqcLogger logger) {
        traceLogger = logger;
    }

    @Override
    public void serviceInit(Object unused) {
        // getCameraHandler returns null until this runs. Each call makes a new Handler, but every
        // Handler writes this service's fields.
        cameraHandler = new Handler();
        traceLogger.d(TAG, "serviceInit");
    }

    /**
     * Of the keys, "camera_frame_delay" (ms after the preview starts before frames reach the
     * engine) is used; the others are logged.
     */
    @Override
    public void setServiceParameters(Map<String, String> params) {
        traceLogger.d(TAG, "setServiceParameters: ", params);
        // A null map or a missing key leaves frameDelay unchanged.
        String delay = params == null ? null : params.get("camera_frame_delay");
        if (delay != null) {
            try {
                // trim accepts surrounding spaces, so " 300 " gives 300 ms. A non-number is logged
                // and the old delay is kept.
                frameDelay = Long.parseLong(delay.trim());
            } catch (NumberFormatException e) {
                traceLogger.e(TAG, new Object[]{"camera_frame_delay: ", delay}, e);
            }
        }
    }

    @Override
    public boolean useAPI2() {
        // Always false: only android.hardware.Camera is used.
        return false;
    }

    @Override
    public CameraHandler getCameraHandler() {
        return cameraHandler;
    }

    @Override
    public boolean getFirstSetup() {
        return firstSetup;
    }

    @Override
    public void needDowngrade(boolean downgrade) {
        traceLogger.d(TAG, "needDowngrade: ", downgrade, " (Camera1 only)");
    }

    @Override
    public void setEngineParameters(Map<String, Object> params) {
        // Takes effect at the next setScanType, because a running engine received its copy at
        // init.
        engineParams.putAll(params);
    }

    @Override
    public void setEngineExtInfo(String key, String value) {
        // Read into a local once so that a concurrent swap can't null it between the check and the
        // call.
        BQCScanEngine current = engine;
        if (current != null) {
            current.setEngineExtInfo(key, value);
        }
    }

    @Override
    public void regScanEngine(String type, Class<? extends BQCScanEngine> engineClass, BQCScanEngine.EngineCallback engineCallback) {
        // Registering a type again replaces both its class and its callback. A running engine
        // keeps the old ones until the next setScanType.
        engineClasses.put(type, engineClass);
        engineCallbacks.put(type, engineCallback);
    }

    /**
     * Destroys the running engine, then creates, inits and starts the one registered for type
     * with the engine parameters.
     */
    @Override
    public void setScanType(String type) {
        // The old engine is destroyed first, even when the new type turns out to be unknown, so a
        // failed switch leaves no engine running.
        destroyEngine();
        Class<? extends BQCScanEngine> engineClass = engineClasses.get(type);
        if (engineClass == null) {
            reportError(BQCScanError.ErrorType.ScanTypeNotSupport, 0, "no engine for scan type " + type);
            return;
        }
        BQCScanEngine created;
        try {
            created = engineClass.newInstance();
            created.setResultCallback(engineCallbacks.get(type));
            // init receives the context given to CameraHandler.init (null if that hasn't run) and
            // a copy of the parameters, so later setEngineParameters calls don't reach this
            // engine.
            if (!created.init(context, new HashMap<String, Object>(engineParams))) {
                reportError(BQCScanError.ErrorType.initEngineError, 0, "engine init failed: " + type);
                return;
            }
        } catch (ReflectiveOperationException e) {
            traceLogger.e(TAG, new Object[]{"create engine ", type}, e);
            reportError(BQCScanError.ErrorType.initEngineError, 0, e.toString());
            return;
        }
        created.start();
        // Published only after start, so onFrame never sees an engine that hasn't started.
        engine = created;
        // Lets onFirstFrameRecognized fire again for the new engine.
        engineFrameSeen = false;
        if (callback != null) {
            callback.onEngineLoadSuccess();
        }
    }

    @Override
    public void setScanEnable(boolean enable) {
        // Only gates onFrame; the camera and preview are untouched.
        scanEnabled = enable;
        if (callback != null) {
            callback.onSetEnable();
        }
    }

    @Override
    public void setDisplayTexture(SurfaceTexture texture) {
        displayTexture = texture;
    }

    /**
     * With ownSurfaceTexture the preview goes to the texture of setDisplayTexture; otherwise to the
     * view's texture once it is available (onSurfaceAvaliable tells when that comes later).
     */
    @Override
    public void setDisplay(TextureView textureView, boolean ownSurfaceTexture) {
        previewHolder = null;
        previewTexture = null;
        // The fragment's own texture is used only when one was given. Otherwise the view's texture
        // is used if it already exists; if not, the listener waits for it.
        if (ownSurfaceTexture && displayTexture != null) {
            previewTexture = displayTexture;
        } else if (textureView.isAvailable()) {
            previewTexture = textureView.getSurfaceTexture();
        }
        // Replaces any listener the view already had.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Only the first texture is adopted and announced; a texture chosen above is not
                // replaced.
                if (previewTexture == null) {
                    previewTexture = surface;
                    if (callback != null) {
                        callback.onSurfaceAvaliable();
                    }
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                if (callback != null) {
                    callback.onSurfaceUpdated();
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The preview stops only when the destroyed texture is the one in use.
                if (surface == previewTexture) {
                    stopPreview();
                    previewTexture = null;
                }
                // The fragment's own texture is kept for its next attach.
                return surface != displayTexture;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    private final SurfaceHolder.Callback holderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder h) {
            // As with the texture listener, only the first surface is adopted; later creations
            // while one is held send no signal.
            if (previewHolder == null) {
                previewHolder = h;
                if (callback != null) {
                    callback.onSurfaceAvaliable();
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
            if (callback != null) {
                callback.onSurfaceUpdated();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder h) {
            // The destruction of any other holder is ignored.
            if (h == previewHolder) {
                stopPreview();
                previewHolder = null;
            }
        }
    };

    /**
     * The holder's callback is registered once, however often the display is set.
     */
    @Override
    public void setDisplay(SurfaceView surfaceView) {
        previewTexture = null;
        SurfaceHolder holder = surfaceView.getHolder();
        Surface surface = holder.getSurface();
        // A surface that is already valid is used at once; otherwise surfaceCreated supplies it
        // later.
        previewHolder = surface != null && surface.isValid() ? holder : null;
        holder.removeCallback(holderCallback);
        holder.addCallback(holderCallback);
    }

    @Override
    public Object getCameraParam(String key) {
        // Every key gives null without a camera, and unknown keys give null as well.
        if (camera == null) {
            return null;
        }
        if ("Preview_Width".equals(key)) {
            return previewSize.width;
        } else if ("Preview_Height".equals(key)) {
            return previewSize.height;
        } else if ("Camera_Rotate_Orientation".equals(key)) {
            return rotation;
        } else if ("Max_Picture_Size_Valid".equals(key)) {
            // True when no supported picture size has a larger area than the current one. For
            // example, 4000x3000 against a list topped by 3264x2448 gives true. A missing size or
            // list gives false, and an empty list gives true.
            Camera.Parameters p = camera.getParameters();
            Camera.Size picture = p.getPictureSize();
            List<Camera.Size> sizes = p.getSupportedPictureSizes();
            boolean max = picture != null && sizes != null;
            for (int i = 0; max && i < sizes.size(); i++) {
                // Compares areas, so a size of equal area but different proportions still counts
                // as not larger.
                max = sizes.get(i).width * sizes.get(i).height <= picture.width * picture.height;
            }
            return max;
        }
        return null;
    }

    @Override
    public Camera getCamera() {
        return camera;
    }

    /**
     * Sends the camera's preview frames to this service (again).
     */
    @Override
    public void setPreviewCallback() {
        if (camera != null) {
            // Attaches the shared frameCallback again, for example after stopPreview removed it;
            // does nothing without a camera.
            camera.setPreviewCallback(frameCallback);
        }
    }

    @Override
    public boolean isTorchOn() {
        // Queries the camera's parameters on each call instead of caching the mode.
        return camera != null && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
    }

    /**
     * Does nothing when the camera has no torch.
     */
    @Override
    public void setTorch(boolean on) {
        if (camera == null) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        List<String> modes = p.getSupportedFlashModes();
        // The list is null on cameras without a flash.
        if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            traceLogger.d(TAG, "setTorch: no torch");
            return;
        }
        // Switching off always sets FLASH_MODE_OFF, whatever the mode was before.
        p.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        applyParameters(p);
    }

    /**
     * zoom is an index into the camera's zoom ratios, clipped to its range; Integer.MIN_VALUE
     * reverts to the zoom the camera had before the first setZoom.
     */
    @Override
    public void setZoom(int zoom) {
        if (camera == null) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        if (!p.isZoomSupported()) {
            return;
        }
        if (zoom == Integer.MIN_VALUE) {
            // A revert with nothing saved does nothing.
            if (originalZoom < 0) {
                return;
            }
            p.setZoom(originalZoom);
            // Cleared so that the next zoom saves a fresh original.
            originalZoom = -1;
        } else {
            if (originalZoom < 0) {
                // Saved only on the first change since the last revert, so repeated zooms still
                // revert to the starting value.
                originalZoom = p.getZoom();
            }
            // Clamped to the valid range: with getMaxZoom 30, zoom 50 sets 30 and -5 sets 0.
            p.setZoom(Math.max(0, Math.min(zoom, p.getMaxZoom())));
        }
        applyParameters(p);
    }

    /**
     * Focuses on the area around a point of the frame; onCameraManualFocusResult gets the outcome.
     */
    @Override
    public void setFocusPosition(int x, int y) {
        if (camera == null) {
            return;
        }
        // x and y are preview pixels, so x 960 on width 1920 maps to 0, the centre of the
        // -1000..1000 area space.
        int cx = toArea(x, previewSize.width);
        int cy = toArea(y, previewSize.height);
        // A 200-unit square around the point, cut at the edges: a point mapped to 950 gives
        // 850..1000 on that axis.
        Rect area = new Rect(Math.max(-1000, cx - FOCUS_HALF_SIDE), Math.max(-1000, cy - FOCUS_HALF_SIDE),
                Math.min(1000, cx + FOCUS_HALF_SIDE), Math.min(1000, cy + FOCUS_HALF_SIDE));
        // Focus and metering areas are both set before autofocus runs.
        setAreas(area);
        // A failed autoFocus throws; the failure is only logged and no onCameraManualFocusResult
        // follows.
        try {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera cam) {
                    if (callback != null) {
                        callback.onCameraManualFocusResult(success);
                    }
                }
            });
        } catch (RuntimeException e) {
            traceLogger.e(TAG, new Object[]{"autoFocus"}, e);
        }
    }

    /**
     * null returns focus and metering to the camera's default.
     */
    @Override
    public void setFocusArea(Rect area) {
        if (camera == null) {
            return;
        }
        // Each edge is mapped separately from preview pixels, so left 0 becomes -1000 and right
        // equal to the width becomes 1000.
        setAreas(area == null ? null : new Rect(toArea(area.left, previewSize.width), toArea(area.top, previewSize.height),
                toArea(area.right, previewSize.width), toArea(area.bottom, previewSize.height)));
    }

    @Override
    public void adjustExposureState(int move) {
        if (camera == null) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        int min = p.getMinExposureCompensation();
        int max = p.getMaxExposureCompensation();
        // Both limits being 0 means the camera doesn't support exposure compensation.
        if (min == 0 && max == 0) {
            return;
        }
        // A relative move, clamped: at 2 with a maximum of 3, move 4 sets 3.
        p.setExposureCompensation(Math.max(min, Math.min(max, p.getExposureCompensation() + move)));
        applyParameters(p);
    }

    @Override
    public void setScanRegion(Rect scanRect) {
        // Turns width and height into right and bottom, so (100, 50, 400, 300) becomes Rect(100,
        // 50, 500, 350). Building a new Rect means later changes to scanRect don't reach the
        // frames.
        scanRegion = scanRect == null ? null
                : new Rect(scanRect.left, scanRect.top, scanRect.left + scanRect.right, scanRect.top + scanRect.bottom);
        traceLogger.d(TAG, "scan region: ", scanRegion);
    }

    @Override
    public void setScanRegion(Rect scanRect, Point previewViewSize) {
        traceLogger.d(TAG, "preview view size: ", previewViewSize);
        setScanRegion(scanRect);
    }

    private void onFrame(byte[] data, Camera cam) {
        // Fires on the first delivered frame, even while scanning is disabled.
        if (!frameShown) {
            frameShown = true;
            if (callback != null) {
                callback.onPreviewFrameShow();
            }
        }
        // Read once so the whole frame uses one engine even if setScanType swaps it meanwhile.
        BQCScanEngine current = engine;
        // Skips frames while scanning is disabled, when there is no engine, after close, or within
        // frameDelay ms of preview start: with frameDelay 300, a frame 120 ms in is dropped.
        if (!scanEnabled || current == null || camera == null
                || SystemClock.elapsedRealtime() - previewStartAt < frameDelay) {
            return;
        }
        long start = SystemClock.elapsedRealtime();
        current.markFirstFrameIn(start);
        current.markEachEngineFrameIn(start);
        // scanRegion may be null, in which case no crop is passed.
        BQCScanResult result = current.process(data, cam, scanRegion, previewSize, rotation);
        BQCScanCallback cb = callback;
        if (cb != null) {
            // The time covers process only, not the callbacks or onProcessFinish.
            cb.onCameraFrameRecognized(result != null, SystemClock.elapsedRealtime() - start);
            if (!engineFrameSeen) {
                engineFrameSeen = true;
                cb.onFirstFrameRecognized();
            }
        }
        // The result may stop the camera and release this engine from within.
        current.onProcessFinish(result);
    }

    private static int toArea(int value, int size) {
        // Maps 0..size to -1000..1000: value 480 on size 1920 gives 480*2000/1920-1000 = -500.
        // Values outside the frame are clamped.
        return Math.max(-1000, Math.min(1000, value * 2000 / size - 1000));
    }

    private void setAreas(Rect area) {
        Camera.Parameters p = camera.getParameters();
        List<Camera.Area> areas = null;
        if (area != null) {
            areas = new ArrayList<Camera.Area>();
            // Weight must be 1..1000; with a single area its value only needs to be valid.
            areas.add(new Camera.Area(area, 1000));
        }
        // Each list is set only when the camera supports at least one area of that kind; a null
        // list returns to the camera's default.
        if (p.getMaxNumFocusAreas() > 0) {
            p.setFocusAreas(areas);
        }
        if (p.getMaxNumMeteringAreas() > 0) {
            p.setMeteringAreas(areas);
        }
        applyParameters(p);
    }

    /**
     * setParameters throws when a value is rejected. false lets configAndOpenCamera send
     * onCameraParametersSetFailed; other callers ignore it.
     */
    private boolean applyParameters(Camera.Parameters p) {
        try {
            camera.setParameters(p);
            return true;
        } catch (RuntimeException e) {
            traceLogger.e(TAG, new Object[]{"setParameters"}, e);
            return false;
        }
    }

    private void reportError(BQCScanError.ErrorType type, int code, String msg) {
        // Logged even when no callback is registered to receive it.
        traceLogger.d(TAG, "error: ", type, " ", msg);
        if (callback != null) {
            callback.onError(new BQCScanError(type, code, msg));
        }
    }

    private void destroyEngine() {
        BQCScanEngine current = engine;
        // Cleared before destroy so that onFrame stops picking the engine up first.
        engine = null;
        if (current != null) {
            current.destroy();
        }
    }

    private void stopPreview() {
        if (camera != null && previewing) {
            // Removing the callback first stops further frames from reaching onFrame.
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
        // Reset even without a camera, so a later preview start isn't blocked.
        previewing = false;
    }

    private void closeCameraNow() {
        if (camera == null) {
            return;
        }
        stopPreview();
        camera.release();
        // Nulled at once so that every camera guard in this class treats it as closed.
        camera = null;
        // The zoom to restore belonged to the camera just closed.
        originalZoom = -1;
        if (callback != null) {
            callback.onCameraClose();
        }
    }

    private static int findCamera(int cameraIndex) {
        // Returns the first camera whose facing matches. If none matches, the index itself is
        // tried as a camera id, so index 1 on a device with only a back camera tries id 1.
        int facing = cameraIndex == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return cameraIndex;
    }

    /**
     * The largest preview size within 1920x1080, else the smallest one.
     */
    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        Camera.Size smallest = null;
        for (Camera.Size s : sizes) {
            // The smallest size overall is kept as the fallback for when every size exceeds the
            // limit.
            if (smallest == null || s.width * s.height < smallest.width * smallest.height) {
                smallest = s;
            }
            // Both sides must fit, so among 2560x1440, 1920x1080 and 1280x720 the result is
            // 1920x1080.
            if (s.width <= MAX_PREVIEW_WIDTH && s.height <= MAX_PREVIEW_HEIGHT
                    && (best == null || s.width * s.height > best.width * best.height)) {
                best = s;
            }
        }
        return best != null ? best : smallest;
    }

    private int displayRotation() {
        WindowManager wm = context == null ? null : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int r = wm == null ? Surface.ROTATION_0 : wm.getDefaultDisplay().getRotation();
        // Surface.ROTATION_0..ROTATION_270 are 0..3, so this gives 0..270 degrees; without a
        // context it assumes 0.
        return r * 90;
    }

    private class Handler extends CameraHandler {

        @Override
        public void init(Context ctx, BQCScanCallback cb, int index) {
            // Only assigns fields, so mInitRunDuringTime stays near 0.
            long start = SystemClock.elapsedRealtime();
            context = ctx;
            callback = cb;
            cameraIndex = index;
            mInitRunDuringTime = SystemClock.elapsedRealtime() - start;
        }

        /**
         * Opens the camera of the init index and sets its preview (NV21, largest size within
         * 1920x1080), focus and rotation; then hands out a new postcode with onParametersSetted.
         */
        @Override
        public void configAndOpenCamera(Context ctx, Map<String, Object> params) {
            // A camera that is already open makes this a no-op; close or release it first to open
            // again.
            if (camera != null) {
                return;
            }
            if (callback != null) {
                callback.onPreOpenCamera();
            }
            int id = findCamera(cameraIndex);
            try {
                // Camera.open throws when the camera is busy or missing; that becomes
                // CameraOpenError below.
                camera = Camera.open(id);
            } catch (RuntimeException e) {
                traceLogger.e(TAG, new Object[]{"open camera ", id}, e);
                camera = null;
            }
            if (camera == null) {
                reportError(BQCScanError.ErrorType.CameraOpenError, 0, "camera " + id + " can't be opened");
                return;
            }
            // Cleared only after a successful open.
            firstSetup = false;
            camera.setErrorCallback(new Camera.ErrorCallback() {
                @Override
                public void onError(int error, Camera cam) {
                    if (callback != null) {
                        callback.onCameraErrorResult(error);
                    }
                }
            });
            if (callback != null) {
                callback.onCameraOpened();
            }
            // The preview size, NV21 format and focus mode are applied together in one
            // setParameters call.
            Camera.Parameters p = camera.getParameters();
            Camera.Size size = choosePreviewSize(p.getSupportedPreviewSizes());
            p.setPreviewSize(size.width, size.height);
            p.setPreviewFormat(android.graphics.ImageFormat.NV21);
            List<String> focusModes = p.getSupportedFocusModes();
            // Continuous-picture focus is preferred. Auto is the fallback, and
            // onSurfaceViewAvailable triggers it once. With neither, the camera's own mode stays.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            // A failed apply is reported, but opening continues with the camera's own settings.
            if (!applyParameters(p) && callback != null) {
                callback.onCameraParametersSetFailed();
            }

            Camera.CameraInfo info = new Camera.CameraInfo();
            // 90 is used when id isn't a valid camera index.
            int orientation = 90;
            if (id < Camera.getNumberOfCameras()) {
                Camera.getCameraInfo(id, info);
                orientation = info.orientation;
            }
            int degrees = displayRotation();
            // When getCameraInfo was skipped, info keeps its defaults, so facing counts as back.
            boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            // Front cameras are mirrored, so the sum is negated. A back camera with orientation 90
            // and display 0 gives 90. A front camera with orientation 270 and display 90 gives
            // (360 - 0) % 360 = 0.
            rotation = front ? (360 - (orientation + degrees) % 360) % 360 : (orientation - degrees + 360) % 360;
            camera.setDisplayOrientation(rotation);

            // Read back from the camera, so previewSize holds the size the camera reports.
            previewSize = camera.getParameters().getPreviewSize();
            // The third opening of this service, for example, gets postcode 3.
            postcode = ++lastPostcode;
            if (callback != null) {
                callback.onParametersSetted(postcode);
                callback.onParametersConfirmed();
            }
        }

        /**
         * Starts the preview when the camera is open and the display is ready.
         */
        @Override
        public void onSurfaceViewAvailable() {
            // Can be called whenever either the camera or the display becomes ready: only the call
            // that finds both starts the preview, and a call while previewing does nothing.
            if (camera == null || previewing || (previewTexture == null && previewHolder == null)) {
                return;
            }
            try {
                // A texture takes priority over a holder when both are set.
                if (previewTexture != null) {
                    camera.setPreviewTexture(previewTexture);
                } else {
                    camera.setPreviewDisplay(previewHolder);
                }
                if (callback != null) {
                    callback.onStartingPreview();
                }
                // The frame callback is attached before startPreview, so frames reach onFrame from
                // the first one.
                camera.setPreviewCallback(frameCallback);
                camera.startPreview();
            } catch (Exception e) {
                traceLogger.e(TAG, new Object[]{"start preview"}, e);
                reportError(BQCScanError.ErrorType.CameraPreviewError, 0, String.valueOf(e.getMessage()));
                return;
            }
            previewing = true;
            // First-frame callbacks and frameDelay count from this preview start.
            frameShown = false;
            engineFrameSeen = false;
            previewStartAt = SystemClock.elapsedRealtime();
            // Auto mode focuses only on request, so one autofocus runs at the start; continuous
            // mode needs none.
            if (Camera.Parameters.FOCUS_MODE_AUTO.equals(camera.getParameters().getFocusMode())) {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera cam) {
                        if (callback != null) {
                            callback.onCameraAutoFocus(success);
                        }
                    }
                });
            }
            if (callback != null) {
                callback.onCameraReady();
            }
        }

        /**
         * Stops the preview and closes the camera; removeCameraTask is moot here, as camera work
         * runs at once on the calling thread.
         */
        @Override
        public void closeCamera(Context ctx, boolean removeCameraTask) {
            closeCameraNow();
        }

        /**
         * Closes the camera opened under postcode and destroys the engine; a stale postcode (from
         * an earlier opening) is ignored.
         */
        @Override
        public void release(Context ctx, long code) {
            // Matches only the current opening. After a release postcode is -1, so a repeated
            // release, or -1 itself, is ignored.
            if (code != postcode || code < 0) {
                traceLogger.d(TAG, "release: stale postcode ", code, ", current ", postcode);
                return;
            }
            // Cleared before closing, so a repeated call with the same code is treated as stale.
            postcode = -1;
            closeCameraNow();
            // The engine goes too, so the scan type must be set again after reopening.
            destroyEngine();
        }

        @Override
        public void releaseDeeply() {
            // Unlike release, this needs no postcode and also drops the registrations. Engines
            // must be registered and CameraHandler.init called again before the next scan;
            // engineParams are kept.
            postcode = -1;
            closeCameraNow();
            destroyEngine();
            engineClasses.clear();
            engineCallbacks.clear();
            callback = null;
            context = null;
            previewTexture = null;
            previewHolder = null;
            // The fragment's own texture is dropped as well, so it must be given again with
            // setDisplayTexture.
            displayTexture = null;
        }
    }
}
