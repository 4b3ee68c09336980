/*
 * Drives an embedded camera scan that has no screen of its own. The constructor builds an
 * engine-backed scan service, takes its camera handler and wires up a ScanHandler whose MA-type
 * callback turns engine results into MPScanResult lists for the MPScanListener.
 * openCameraAndStartScan registers the camera callbacks and opens the camera. Once parameters are
 * set, it stores the returned post code, registers the engines, selects MA scanning with the
 * configured recognize types and enables scanning. closeCameraAndStopScan closes the camera and
 * releases it with that post code, and release drops the handles, after which the guarded methods
 * throw IllegalStateException.
 */
package com.alipay.android.phone.scancode.export.adapter;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.TextureView;

import com.alipay.android.phone.scancode.export.ScanRequest;
import com.alipay.android.phone.scancode.export.camera.ScanHandler;
import com.alipay.android.phone.scancode.export.camera.ScanType;
import com.alipay.android.phone.scancode.export.listener.MPImageGrayListener;
import com.alipay.android.phone.scancode.export.listener.MPScanListener;
import com.alipay.android.phone.scancode.export.tool.MaScanCallbackWithDecodeInfoSupport;
import com.alipay.mobile.bqcscanservice.BQCScanCallback;
import com.alipay.mobile.bqcscanservice.BQCScanEngine;
import com.alipay.mobile.bqcscanservice.BQCScanError;
import com.alipay.mobile.bqcscanservice.CameraHandler;
import com.alipay.mobile.bqcscanservice.MPaasScanService;
import com.alipay.mobile.bqcscanservice.impl.AlipayBqcLogger;
import com.alipay.mobile.bqcscanservice.impl.MPaasScanServiceImpl;
import com.alipay.mobile.common.logging.api.BizType;
import com.alipay.mobile.common.logging.api.MPLoggerInside;
import com.alipay.mobile.common.logging.util.FrameworkUtil;
import com.alipay.mobile.mascanengine.MaPictureEngineService;
import com.alipay.mobile.mascanengine.MaScanResult;
import com.alipay.mobile.mascanengine.MultiMaScanResult;
import com.alipay.mobile.mascanengine.impl.MaPictureEngineServiceImpl;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class MPScanner {

    /**
     * Set to null by release; every method that asserts on it throws after that.
     */
    private MPaasScanService mPaasScanService;

    private Context context;

    private CameraHandler cameraHandler;

    private ScanHandler scanHandler;

    /**
     * Static, so the logger is set up at most once for all instances, and only when the framework
     * is not ready.
     */
    private static boolean hasInitLoggerInside = false;

    private MaPictureEngineService maPictureEngineService;

    /**
     * Handle received when camera parameters are set and handed back when the camera is released;
     * -1 means no handle is held.
     */
    private long postCode = -1;

    private MPScanListener mpScanListener;

    private MPImageGrayListener mpImageGrayListener;

    /**
     * String encoded by ScanRequest in setRecognizeType. It is read only when camera parameters
     * are set, so a change made after that takes effect on the next opening of the camera.
     */
    private String recognizeType;

    public MPScanner(Context context) {
        this.context = context;

        // The cast below requires the application context to be an Application.
        if (!FrameworkUtil.isQuinoxReady()) {
            if (!hasInitLoggerInside) {
                // 防止多次初始化
                MPLoggerInside.init((Application) context.getApplicationContext(), BizType.SCAN);
                hasInitLoggerInside = true;
            }
        }

        // The service is initialized and configured before its camera handler is fetched and
        // before ScanHandler is given it.
        mPaasScanService = new MPaasScanServiceImpl();
        mPaasScanService.serviceInit(null);
        mPaasScanService.setTraceLogger(new AlipayBqcLogger());
        mPaasScanService.setEngineParameters(null);

        cameraHandler = mPaasScanService.getCameraHandler();
        scanHandler = new ScanHandler();
        scanHandler.setMPaasScanService(mPaasScanService);
        // The producer is asked for a callback for each scan type; only SCAN_MA gets one, and
        // every other type gets null.
        scanHandler.setContext(context, new ScanHandler.ScanResultCallbackProducer() {
            @Override
            public BQCScanEngine.EngineCallback makeScanResultCallback(ScanType scanType) {
                if (scanType == ScanType.SCAN_MA) {
                    return new MaScanCallbackWithDecodeInfoSupport() {
                        @Override
                        public void onResultMa(MultiMaScanResult multiMaScanResult) {
                            // The listener field is read when a result arrives, so a listener set
                            // after the camera was opened still receives results.
                            if (mpScanListener != null) {
                                // Each result gets a new list. The list goes to onSuccess even
                                // when it is empty, for example when maScanResults is null or has
                                // length 0.
                                List<MPScanResult> scanResultList = new ArrayList<MPScanResult>();
                                if (multiMaScanResult.maScanResults != null
                                    && multiMaScanResult.maScanResults.length > 0) {
                                    for (MaScanResult maScanResult : multiMaScanResult.maScanResults) {
                                        // fromMaScanResult can return null, so the list may hold
                                        // null entries.
                                        scanResultList.add(MPScanResult.fromMaScanResult(maScanResult));
                                    }
                                }
                                mpScanListener.onSuccess(scanResultList);
                            }
                        }

                        @Override
                        public void onGetAvgGray(int grayValue) {
                            if (mpImageGrayListener != null) {
                                mpImageGrayListener.onGetImageGray(grayValue);
                            }
                        }

                        @Override
                        public void onGetMaPosition(int x, int y, int size) {

                        }

                        @Override
                        public void onGetMaProportion(float proportion) {

                        }

                        @Override
                        public void onGetMaProportionAndSource(float proportion, int source) {

                        }

                        @Override
                        public void onGetRecognizeStage(int stage) {

                        }

                        @Override
                        public void onGetWhetherFrameBlur(float value1, float value2, boolean blur) {

                        }

                        @Override
                        public void onGetWhetherFrameBlurSVM(boolean blur, long value1, long value2) {

                        }

                        @Override
                        public void onLostMaPosition() {

                        }

                        @Override
                        public boolean onMaCodeInterceptor(List<String> codes) {
                            return false;
                        }

                        @Override
                        public void onScanResultType(int type, MultiMaScanResult multiMaScanResult) {

                        }
                    };
                }
                return null;
            }
        });

    }

    /**
     * <p>Open Camera and start scan.</p>
     * <p>打开摄像头,并打开扫码功能</p>
     */
    public void openCameraAndStartScan() {
        assertCameraHandlerNotNull();
        assertScanHandlerNotNull();

        // Of the camera handler's callbacks, only four are acted on: parameters set, surface
        // available, preview frame shown and error.
        cameraHandler.init(context, new BQCScanCallback() {
            @Override
            public void onPreOpenCamera() {

            }

            @Override
            public void onOuterEnvDetected(boolean detected) {

            }

            @Override
            public void onParametersSetted(long postCode) {
                if (mpScanListener != null) {
                    mpScanListener.onConfiguration(); // 配置完成
                }
                // Kept so that closeCameraAndStopScan can release the camera with the same code.
                MPScanner.this.postCode = postCode;
                scanHandler.registerAllEngine(false);
                scanHandler.setScanType(ScanType.SCAN_MA, null, recognizeType);
                scanHandler.enableScan();
            }

            @Override
            public void onParametersConfirmed() {

            }

            @Override
            public void onCameraAutoFocus(boolean focus) {

            }

            @Override
            public void onCameraClose() {

            }

            @Override
            public void onCameraManualFocusResult(boolean result) {

            }

            @Override
            public void onFirstFrameRecognized() {

            }

            @Override
            public void onEngineLoadSuccess() {

            }

            @Override
            public void onCameraErrorResult(int code) {

            }

            @Override
            public void onSurfaceAvaliable() {
                cameraHandler.onSurfaceViewAvailable();
            }

            @Override
            public void onSurfaceUpdated() {

            }

            @Override
            public void onSetEnable() {

            }

            @Override
            public void onCameraOpened() {

            }

            @Override
            public void onCameraReady() {

            }

            @Override
            public void onCameraParametersSetFailed() {

            }

            @Override
            public void onStartingPreview() {

            }

            @Override
            public void onPreviewFrameShow() {
                if (mpScanListener != null) {
                    // onStart fires when a preview frame is shown, not when openCamera returns.
                    mpScanListener.onStart();
                }
            }

            @Override
            public void onCameraFrameRecognized(boolean recognized, long time) {

            }

            @Override
            public void onError(BQCScanError bqcScanError) {
                // Engine errors are translated first, so the listener sees MPScanError types such
                // as CameraOpen or Unknown instead of engine types.
                MPScanError mpScanError = MPScanError.fromBQCScanError(bqcScanError);
                if (mpScanListener != null) {
                    mpScanListener.onError(mpScanError);
                }
            }
        });
        // The callbacks are registered by init before the camera is opened, so events that come
        // from opening it reach them.
        cameraHandler.openCamera();
    }

    public void closeCameraAndStopScan() {
        assertCameraHandlerNotNull();
        assertScanHandlerNotNull();

        // The camera is closed and scanning disabled before the release with postCode. Resetting
        // postCode to -1 means that a repeated call releases with -1.
        cameraHandler.closeCamera();
        scanHandler.disableScan();
        cameraHandler.release(postCode);
        postCode = -1;
    }

    public void startScan() {
        assertMpaasScanServiceNotNull();
        // This only toggles the service's scan flag; it neither opens nor closes the camera.
        mPaasScanService.setScanEnable(true);
    }

    public void stopScan() {
        assertMpaasScanServiceNotNull();
        mPaasScanService.setScanEnable(false);
    }

    /**
     * Not guarded, so a second call does nothing further. The camera handler is released deeply,
     * which drops its camera, callback and engines; closeCameraAndStopScan closes the camera first.
     */
    public void release() {
        // After this, every method that asserts on a handle throws IllegalStateException, while
        // scanFromBitmap and the listener accessors still run.
        context = null;
        if (mPaasScanService != null) {
            mPaasScanService = null;
        }
        if (scanHandler != null) {
            scanHandler.removeContext();
            scanHandler.destroy();
            scanHandler = null;
        }
        if (cameraHandler != null) {
            cameraHandler.releaseDeeply();
            cameraHandler = null;
        }
    }

    public void setDisplayView(TextureView textureView) {
        assertMpaasScanServiceNotNull();
        mPaasScanService.setDisplay(textureView);
    }

    public Camera getCamera() {
        assertMpaasScanServiceNotNull();
        return mPaasScanService.getCamera();
    }

    public void setScanRegion(Rect r) {
        assertMpaasScanServiceNotNull();
        mPaasScanService.setScanRegion(r);
    }

    public void setRecognizeType(MPRecognizeType... mpRecognizeType) {
        // Null or empty input returns early and keeps the previous setting.
        if (mpRecognizeType == null || mpRecognizeType.length == 0) {
            return;
        }
        ScanRequest.RecognizeType[] recognizeTypes = new ScanRequest.RecognizeType[mpRecognizeType.length];
        for (int i = 0; i < mpRecognizeType.length; i++) {
            // Each MPRecognizeType is mapped one to one onto a ScanRequest type, in the same
            // order.
            recognizeTypes[i] = fromMPRecognizeType(mpRecognizeType[i]);
        }
        // This ScanRequest serves only to encode the type array into the string kept in
        // recognizeType.
        ScanRequest req = new ScanRequest();
        req.setRecognizeType(recognizeTypes);
        recognizeType = req.getRecognizeType();
    }

    private ScanRequest.RecognizeType fromMPRecognizeType(MPRecognizeType type) {
        ScanRequest.RecognizeType result;
        // QR_CODE and any unlisted value both map to QR_CODE; a null element throws in the switch,
        // as a switch on a null enum always does.
        switch (type) {
            case BAR_CODE:
                result = ScanRequest.RecognizeType.BAR_CODE;
                break;
            case DM_CODE:
                result = ScanRequest.RecognizeType.DM_CODE;
                break;
            case PDF417_CODE:
                result = ScanRequest.RecognizeType.PDF417_Code;
                break;
            case QR_CODE:
            default:
                result = ScanRequest.RecognizeType.QR_CODE;
                break;
        }
        return result;
    }

    private void assertCameraHandlerNotNull() {
        if (cameraHandler == null) {
            throw new IllegalStateException("CameraHandler is null, MPScanner has already been released.");
        }
    }

    private void assertScanHandlerNotNull() {
        if (scanHandler == null) {
            throw new IllegalStateException("ScanHandler is null, MPScanner has already been released.");
        }
    }

    private void assertMpaasScanServiceNotNull() {
        if (mPaasScanService == null) {
            throw new IllegalStateException("MpaasScanService is null, MPScanner has already been released.");
        }
    }

    /**
     * Creates the picture engine on the first bitmap scan. The null check is repeated inside the
     * class-wide lock, so concurrent first calls create only one engine.
     */
    private void ensureMaPictureEngineService() {
        if (maPictureEngineService == null) {
            synchronized (MPScanner.class) {
                if (maPictureEngineService == null) {
                    maPictureEngineService = new MaPictureEngineServiceImpl();
                }
            }
        }
    }

    /**
     * Needs neither the camera nor any guarded handle, so it works after release too. Returns null
     * when the engine gives no result or the conversion fails.
     */
    public MPScanResult scanFromBitmap(Bitmap bitmap) {
        ensureMaPictureEngineService();
        MaScanResult scanResult = maPictureEngineService.process(bitmap);
        return MPScanResult.fromMaScanResult(scanResult);
    }

    /**
     * 打开/关闭手电筒
     *
     * @return 是否打开了手电筒
     */
    public boolean switchTorch() {
        assertMpaasScanServiceNotNull();
        // Reads the current state and sets the opposite. For example, with the torch off, isOpen
        // is false, setTorch(true) is called and true is returned. The returned value is the
        // requested state, not one read back.
        boolean isOpen = mPaasScanService.isTorchOn();
        mPaasScanService.setTorch(!isOpen);
        return !isOpen;
    }

    public void openTorch() {
        assertMpaasScanServiceNotNull();
        mPaasScanService.setTorch(true);
    }

    public void closeTorch() {
        assertMpaasScanServiceNotNull();
        mPaasScanService.setTorch(false);
    }

    public boolean isTorchOn() {
        assertMpaasScanServiceNotNull();
        return mPaasScanService.isTorchOn();
    }

    public void beep() {
        // Needs the scan handler, so it throws after release.
        assertScanHandlerNotNull();
        scanHandler.shootSound();
    }

    public MPScanListener getMPScanListener() {
        return mpScanListener;
    }

    public void setMPScanListener(MPScanListener mpScanListener) {
        this.mpScanListener = mpScanListener;
    }

    public MPImageGrayListener getMPImageGrayListener() {
        return mpImageGrayListener;
    }

    public void setMPImageGrayListener(MPImageGrayListener mpImageGrayListener) {
        this.mpImageGrayListener = mpImageGrayListener;
    }
}
