/*
 * Runs a camera code-scanning screen on top of the scan service. onCreate builds the service from
 * the argument flags, checks camera permission and may open the camera at once. onCreateView and
 * onViewCreated lay out a SurfaceView or a texture view with an overlay top view.
 * configPreviewAndRecognitionEngine then binds the display, registers the engines and sets the
 * scan type, but only once both the service has confirmed its parameters and the surface exists.
 * The first preview frame computes the scan rectangle, and a decoded result stops the preview,
 * releases the camera and hands the result to the top view. pauseOrResume (-1 after onPause),
 * firstAutoStarted and scanSuccess decide whether lifecycle calls and late callbacks may start the
 * camera or must be ignored.
 */
package com.alipay.mobile.scansdk.ui2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alipay.android.phone.scancode.export.adapter.MPScanError;
import com.alipay.android.phone.scancode.export.camera.ScanHandler;
import com.alipay.android.phone.scancode.export.camera.ScanType;
import com.alipay.mobile.bqcscanservice.BQCCameraParam;
import com.alipay.mobile.bqcscanservice.BQCScanCallback;
import com.alipay.mobile.bqcscanservice.BQCScanEngine;
import com.alipay.mobile.bqcscanservice.BQCScanError;
import com.alipay.mobile.bqcscanservice.CameraHandler;
import com.alipay.mobile.bqcscanservice.Logger;
import com.alipay.mobile.bqcscanservice.MPaasScanService;
import com.alipay.mobile.bqcscanservice.impl.AlipayBqcLogger;
import com.alipay.mobile.bqcscanservice.impl.MPaasScanServiceImpl;
import com.alipay.mobile.mascanengine.IOnMaSDKDecodeInfo;
import com.alipay.mobile.mascanengine.MaScanCallback;
import com.alipay.mobile.mascanengine.MultiMaScanResult;
import com.alipay.mobile.scan.arplatform.config.PageListener;
import com.alipay.mobile.scan.arplatform.service.ScanBridge;
import com.alipay.mobile.scan.record.behavior.BatchBuryRecordCommitRunnable;
import com.alipay.mobile.scansdk.activity.ScanRouter;
import com.alipay.mobile.scansdk.config.WindowScanConfig;
import com.alipay.mobile.scansdk.ui.CompatSurfaceTexture;
import com.alipay.mobile.scansdk.ui.ma.TopViewFactory;
import com.alipay.mobile.scansdk.util.AutoZoomOperator;
import com.alipay.mobile.scansdk.util.PerfTrace;
import com.alipay.mobile.scansdk.util.ViewFrameRecognizeHandler;
import com.alipay.mobile.scansdk.ui.APTextureView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the Handler.Callback for delayed monitor messages, as the producer of engine result
 * callbacks for ScanHandler, as the ZoomCallback that receives zoom steps through setZoom, and as
 * the attach listener of the texture view.
 */
public class NewScanFragment extends Fragment
  implements android.os.Handler.Callback,ScanHandler.ScanResultCallbackProducer,AutoZoomOperator.ZoomCallback, APTextureView.OnTextureViewAttachListener
{
    /**
     * Message code for the delayed network check; handleMessage runs the network toast and
     * mask-layer checks when it arrives.
     */
    private static int MSG_POST_CHECK_NETWORK = 2;
    /**
     * Message code for the power-saving check, sent after savePowerMonitorDuration and handled by
     * handleNeedSavePower.
     */
    private static int MSG_POST_CHECK_STILL = 1;
    public static String BirdNestVersion = null;
    private static final String KEY_SKIP_OPEN_CAMERA_FOR_SCHEMA = "skip_open_camera_for_schema";
    public boolean albumShowMultiCodeUI;
    protected AutoZoomOperator autoZoomOperator;
    public String bigScanGrayValue;
    protected MPaasScanService bqcScanService;
    /**
     * Set to true in onParametersSetted and reset in onDestroy; configPreviewAndRecognitionEngine
     * binds the display only while it is true. It is volatile so that a value written from the
     * service callback is seen by the thread that configures the preview.
     */
    protected volatile boolean bqcServiceSet;
    protected CameraHandler cameraScanHandler;
    protected volatile boolean endLaunchPhase;
    protected String extraConfigData;
    public boolean fetchMultiMaResults;
    protected boolean fromDesktop;
    protected FragmentActivity mAttachedActivity;
    public BatchBuryRecordCommitRunnable mBatchRunnable;
    private boolean mBqcUseCamera2;
    private String mCameraFrameDelay;
    private String mClusterId;
    protected ViewGroup mContentView;
    protected MPCustomScanView mCustomScanView;
    protected String mExtraRecognizeType;
    private String mLastMaEngineRunningPerfInfo;
    private Handler mMonitorHandler;
    private boolean mNeedScanMemoryStatistics;
    private boolean mNotShootSound;
    /**
     * Focus region in view coordinates, taken from the top view in initScanRect. Its right and
     * bottom are compared with the camera preview size to decide whether the scan rectangle must
     * be recomputed, and onLostMaPosition falls back to it.
     */
    protected Rect mScanRegion;
    private String mScanTabConfigs;
    protected NBaseScanTopView mScanTopView;
    private String mServiceOperationConfigs;
    private String mServicePpsConfigs;
    private boolean mSupportFocusDistance;
    /**
     * Non-null only between surfaceCreated and surfaceDestroyed; on the SurfaceView path, the
     * preview is configured only while it is set.
     */
    private SurfaceHolder mSurfaceHolder;
    /**
     * Created in onCreate only for the texture path when camera2 or frame-ahead is in use. It is
     * handed to the service in onParametersSetted and to the texture view when that view attaches.
     */
    protected SurfaceTexture mSurfaceTexture;
    private SurfaceView mSurfaceView;
    /**
     * Volatile because initScanRect and configPreviewAndRecognitionEngine read it from posted
     * runnables and service callbacks.
     */
    protected volatile APTextureView mTextureView;
    private boolean mUseManualFocus;
    private boolean mUseNewRecognizeExecutor;
    private boolean mUseNewSurface;
    private boolean mUseSensorManager;
    private ViewFrameRecognizeHandler mViewFrameRecognizeHandler;
    private String multiCodesConfig;
    /**
     * Time of the last onResume on the elapsedRealtime clock, so device clock changes do not
     * affect it.
     */
    private long onResumeTime;
    private boolean recordMemoryInfo;
    public boolean requireShowBizTabs;
    public boolean requireShowPay;
    protected String targetBizType;
    public String torchConfig;
    private boolean useXnn;

    /**
     * Joins the decode-info listener and the result callback into one type, so
     * makeScanResultCallback can return a single object that the engine uses for both roles.
     */
    interface MaScanCallbackWithDecodeInfoSupport extends IOnMaSDKDecodeInfo, MaScanCallback
    {
    }


    public static final String KEY_ADJUST_RATE = "adjust_rate_value";

    public WindowScanConfig windowScanConfig;
    /**
     * Starts at -1. The open-camera notice is hidden on the first frame and in realStopPreview
     * only while this value is positive.
     */
    private long cameraWatchDogDuration;

    private boolean key_UseFrontCamera;

    private boolean isRecordCameraInfo;
    public boolean useFrontCamera;

    private boolean mStatisticsCamera;

    private boolean networkPreCheck;
    private boolean blockPreCheck;
    private boolean toastPreCheck;
    private boolean netBrokenCheck;
    private boolean netPermCheck;
    private boolean weakNetPreCheck;
    private int preLinkFailedCount;
    private int preCheckQos;
    private boolean netWifiInvalidCheck;

    private final String KEY_USE_FRONT_CAMERA = "use_front_camera";


    /**
     * Becomes true when the service reports the first preview frame and false again in
     * realStopPreview.
     */
    private volatile boolean isSystemFrameCallback;
    private volatile boolean isStopViewFrameRecognize;
    private boolean enableViewFrameRecognize;
    private boolean enableScanAnimationAhead;
    private boolean removeCameraTask;
    private boolean guidFeedback;

    private boolean isSavePowerMonitor;
    /**
     * Delay in milliseconds for the power-saving check message; 600000 ms is ten minutes.
     */
    private long savePowerMonitorDuration;
    private int quickForeGroundBackGroundSwitchCount;
    private boolean useFrameAhead;

    private boolean supportLocalRouter;
    /**
     * Camera index used by autoStartScan and reStartAutoScan. initScanSdk treats index 1 as the
     * front camera, and the default 0 is treated as the back camera.
     */
    private int cameraId;

    /**
     * A value of 1.0 leaves the preview unscaled. Above 1.0, onCreateView scales the texture view
     * by this factor around the screen center.
     */
    public float stretchRate;
    public boolean isNewScanUIUsed;
    public boolean isWindowScanUsed;
    public boolean isCommonCameraUsed;
    public boolean isSupportImmersion;
    public boolean isNotShowCodePos;
    public boolean isLoadingDegraded;
    public boolean isNotSupportFocusArea;

    private boolean isMultiCodesChooseOpt;

    private int oldNetworkStatus;

    public boolean isSupportScanEverything;

    public boolean isOlderPeople;

    /**
     * Must be called before any camera error or permission denial can occur, because those paths
     * call the router without checking it.
     */
    public void setRouter(ScanRouter scanRouter)
    {
        this.scanRouter = scanRouter;
    }

    /**
     * Creates the handler on the main looper the first time it is needed, with this fragment as
     * its callback, so handleMessage always runs on the main thread. It always returns true, which
     * lets callers use it inside a condition.
     */
    boolean ensureMonitorHandler()
    {
        if (this.mMonitorHandler == null)
            this.mMonitorHandler = new Handler(Looper.getMainLooper(), this);
        return true;
    }

    /**
     * The same object serves as the overlay top view and as the receiver of scan failures. Setting
     * it before afterSetContentView keeps the factory from creating a default top view.
     */
    public void setCustomScanView(MPCustomScanView scanView)
    {
        this.mScanTopView = scanView;
        this.mCustomScanView = scanView;
    }

    /**
     * No dialog is shown here: it clears the permission flag so later stop or restart calls skip
     * the camera, tells the top view that the camera failed to open, and reports a no-permission
     * error to the router.
     */
    void showPermissionDeniedDlg()
    {
        Logger.d("BaseScanFragment", new Object[] { "showDeniedForCamera" });
        this.isPermissionGranted = false;
        if(mScanTopView != null) {
            mScanTopView.onCameraOpenFailed();
        }
        scanRouter.onScanError(MPScanError.becauseNoCameraPermission());
    }


    /**
     * Tab listeners. Each one is told when the scan camera closes and receives the Camera object
     * when the camera is ready.
     */
    protected List<PageListener.CameraCallback> listeners = new ArrayList<>();

    private boolean isPermissionGuide;
    private boolean isTools;

    private boolean canGuide;
    private volatile long beginInitTimestamp;
    private volatile boolean isScanSuccess;
    private boolean windowFocusEnable;
    private boolean isWindowFocusLost;
    private boolean useNotScanTag;
    protected final String TAG;
    protected boolean isPermissionGranted;
    protected BQCCameraParam.MaEngineType mKeyDecodeType;
    protected ScanBizType mScanBizType;
    private NBaseScanTopView.LaunchPerformance mLaunchPerformance;
    /**
     * True after onCreate or a permission grant has started the camera itself. It stops onResume
     * and restartScan from starting a second time until onPause clears it.
     */
    protected boolean firstAutoStarted = false;
    /**
     * Ensures the scan rectangle and the preview-shown UI run once per camera opening. onPause
     * resets it, and so does a camera close while listeners are registered.
     */
    protected volatile boolean previewFrameShown = false;
    /**
     * Lifecycle marker: -1 after onPause, 1 after onResume, and 0 at construction or after a
     * permission grant. Camera callbacks do nothing while it is -1.
     */
    protected int pauseOrResume = 0;
    /**
     * Size of the on-screen preview view, measured again on each call to initScanRect.
     */
    protected int previewViewHeight;
    protected int previewViewWith;
    protected Bundle schemeParams;
    protected boolean scanSuccess = false;
    protected long scanBeginTime;
    protected Rect scanRect;


    protected ScanBridge scanBridge;
    protected ScanHandler scanHandler;
    protected ScanRouter scanRouter;
    public boolean showMultiCodeUI;
    /**
     * Read from the system status-bar dimension in onViewCreated and passed to the top view when
     * the scan rectangle is computed; it stays 0 if the resource is not found.
     */
    protected int statusBarHeight = 0;

    private boolean firstEnterOtherTab = false;

    private boolean skipOpenCameraForSchema;

    /**
     * Starts at -1 until onParametersSetted stores the value the service provides. The same value
     * is passed back to cameraScanHandler.release on every release path.
     */
    protected volatile long postcode = -1L;

    /**
     * Camera and service events, registered with cameraScanHandler in initScanSdk. Several
     * handlers return early after onPause or when the activity is gone, so late events cannot
     * touch released views.
     */
    private BQCScanCallback bqcCallback = new BQCScanCallback()
    {
        // One of the two halves of preview setup. It records the postcode and the ready flag,
        // enables the xnn engine parameter when enableAI was passed, binds the prepared
        // SurfaceTexture, and then tries configPreviewAndRecognitionEngine. If the surface is not
        // ready yet, that call does nothing, and the surface-side callbacks finish the work later.
        public void onParametersSetted(long postcode)
        {
            Logger.d("BaseScanFragment", new Object[]{"BqcCallback: onParameterSet()"});
            if (mAttachedActivity != null) {
                NewScanFragment.this.postcode = postcode;
                NewScanFragment.this.bqcServiceSet = true;

                if (useXnn) {
                    // Sized for its single entry.
                    Map<String, Object> xnnMap = new HashMap<String, Object>(1);
                    xnnMap.put("use_xnn", true);
                    bqcScanService.setEngineParameters(xnnMap);
                }

                if (mSurfaceTexture != null) {
                    bqcScanService.setDisplayTexture(mSurfaceTexture);
                }

                configPreviewAndRecognitionEngine();

                Logger.d("Performance", new Object[] { "End to onParametersSet" });
            }
        }

        public void onParametersConfirmed()
        {
        }

        // Ignored after onPause, so a surface that appears late does not reopen a released camera.
        public void onSurfaceAvaliable()
        {
            if (pauseOrResume == -1) {
                return;
            }
            if (bqcScanService != null)
                cameraScanHandler.onSurfaceViewAvailable();
        }

        public void onStartingPreview()
        {
        }

        // From here on, onWindowFocusChanged records focus loss, and any earlier loss is
        // forgotten.
        public void onPreOpenCamera()
        {
            windowFocusEnable = true;
            isWindowFocusLost = false;
        }

        public void onCameraAutoFocus(boolean focus) {

        }

        public void onCameraOpened()
        {
        }

        // Tells each registered tab listener that a new camera is about to open. previewFrameShown
        // is reset only when at least one listener exists, so the next preview frame runs the
        // preview-shown work again.
        public void onCameraClose()
        {
            firstEnterOtherTab = false;
            if (listeners.size() > 0)
            {
                for (int i = 0; i < listeners.size(); i++)
                {
                    PageListener.CameraCallback listener = listeners.get(i);
                    if (listener != null)
                    {
                        listener.onStartOpenNewCamera();
                        Logger.d("BaseScanFragment", new Object[]{"TabSwitcher Scan Camera Close, onStartOpenNewCamera"});
                    }
                }
                previewFrameShown = false;
            }
        }

        public void onCameraParametersSetFailed()
        {

        }
        public void onCameraErrorResult(int code) {

        }
        public void onCameraFrameRecognized(boolean recognized, long time) {

        }

        // Runs the first-frame work once per camera opening: it sets the scan rectangle, tells the
        // top view the preview is showing, stamps scanBeginTime and hides the open-camera notice
        // when the watchdog is positive. After onPause or once the activity is finishing it does
        // nothing beyond marking the system frame callback.
        public void onPreviewFrameShow()
        {
            Logger.d("BaseScanFragment", new Object[]{"onPreviewFrameShow"});
            isSystemFrameCallback = true;
            if (pauseOrResume == -1) {
                return;
            }
            if ((mAttachedActivity == null) || (mAttachedActivity.isFinishing())) {
                return;
            }
            if(mBqcUseCamera2){
                // On the camera2 path the check and setting of previewFrameShown happen on the
                // main thread. If the top view does not exist yet, the flag is still set, and
                // afterSetContentView later calls doInitScan because previewFrameShown and
                // mBqcUseCamera2 are both true.
                new Handler(Looper.getMainLooper()).post(new Runnable(){

                    @Override
                    public void run() {
                        Logger.d("BaseScanFragment", new Object[]{"onPreviewFrameShow, previewFrameShown: ", previewFrameShown});
                        if (previewFrameShown) {
                            return;
                        }
                        previewFrameShown = true;
                        if (mScanTopView == null) {
                            return;
                        }

                        doInitScan();
                    }

                });
            } else {
                // On the camera1 path the work is posted through the top view, so it runs on the
                // UI thread. previewFrameShown is checked there so repeated frame callbacks
                // trigger it only once.
                mScanTopView.post(new Runnable()
                {
                    public void run()
                    {
                        Logger.d("BaseScanFragment", new Object[]{"mScanTopView.post"});
                        // Removes the container's background once real preview frames are
                        // arriving.
                        if (mContentView != null)
                            mContentView.setBackground(null);
                        if (mScanTopView != null)
                            if ((null != mAttachedActivity) && (!mAttachedActivity.isFinishing()) && !previewFrameShown)
                            {
                                previewFrameShown = true;
                                initScanRect();
                                mScanTopView.onPreviewShow();
                            }
                        checkNetworkMaskLayerStatus();
                    }
                });
            }
            // The scan clock starts at the first preview frame, not at camera open.
            scanBeginTime = System.currentTimeMillis();
            try
            {
                // The parameter is cast to Boolean only for logging. The catch keeps a missing or
                // differently typed value from breaking the frame callback.
                if (NewScanFragment.this.bqcScanService != null)
                    Logger.d("BaseScanFragment", new Object[]{
                            "onCameraPreviewShow: getPictureSizeValid: ", (Boolean) bqcScanService.getCameraParam("Max_Picture_Size_Valid")});
            } catch(Exception e){
                    Logger.e("BaseScanFragment", new Object[]{"Set Local PictureSize Valid Failed"});
            }
            if (mAttachedActivity == null || mAttachedActivity.isFinishing()) {
                return;
            }
            try {
                if (mScanTopView != null
                        && mScanTopView.isMainScanTopView()
                        && cameraWatchDogDuration > 0L) {
                    mScanTopView.post(new Runnable() {
                        @Override
                        public void run() {
                            if ((mAttachedActivity != null)
                                    && (!mAttachedActivity.isFinishing())
                                    && mScanTopView.isMainScanTopView()) {
                                mScanTopView.showOpenCameraUnusualNotice(false);
                            }
                        }
                    });
                }
            } catch (Throwable throwable) {
                Logger.e("BaseScanFragment", new Object[]{throwable.getMessage()});
            }
        }



        public void onFirstFrameRecognized()
        {
        }

        // Handles camera2 errors only. It returns true for any camera2 error and false otherwise.
        // Callback-type errors are dropped. Error code 1103 is treated as a back-camera open
        // failure when the front-camera key is set and the default tab is showing, and it is then
        // handled on the UI thread.
        private boolean sheduleAPI2CameraErrorDialog(BQCScanError error) {
            if ((error != null) && (error.apiType == BQCScanError.CameraAPIType.API2)) {
                int errorCode = error.errorCode;
                String msg = error.msg;
                BQCScanError.ErrorType type = error.type;
                Logger.d("BaseScanFragment", new Object[]{"CAMERA2 Error: msg=", msg, " code=", errorCode, " type=", type.toString()});

                if(type == BQCScanError.ErrorType.ERROR_CAMERA_CALLBACK){
                    Logger.d("BaseScanFragment", new Object[]{"ERROR_CAMERA_CALLBACK type do nothing"});
                    return true ;
                }
                // Defaults to true when there is no top view; otherwise it is true only if the
                // current tab's biz type matches the default type, ignoring case.
                boolean isCurShowBackCamera = true;
                if (mScanTopView != null) {
                    String curTabBizType = mScanTopView.getCurTabBizType();
                    isCurShowBackCamera = ScanBizType.DEFAULT.getBizType().equalsIgnoreCase(curTabBizType);
                }

                if (isCurShowBackCamera && key_UseFrontCamera && errorCode == 1103) {
                    if (mAttachedActivity != null && !mAttachedActivity.isFinishing()) {
                        mAttachedActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                processBackCameraOpenError();
                                Logger.d("BaseScanFragment", new Object[]{"Camera2 processBackCameraOpenError"});
                            }
                        });
                    }
                }
                return true;
            } else {
                return false;
            }
        }

        // Ignored after onPause. Otherwise, while the activity is alive, the custom scan view (if
        // any) and then the router each receive the error converted from the service error.
        public void onError(BQCScanError error)
        {
            Logger.d("BaseScanFragment", new Object[]{"onError()"});
            if (pauseOrResume == -1) {
                Logger.d("BaseScanFragment", new Object[]{"pauseOrResume == -1"});
                return;
            }
            if ((mAttachedActivity != null) && (!mAttachedActivity.isFinishing())) {
                if (mCustomScanView != null) {
                    mCustomScanView.onScanFailed(mAttachedActivity, MPScanError.fromBQCScanError(error));
                }
                scanRouter.onScanError(MPScanError.fromBQCScanError(error));

            } else {
                Logger.d("BaseScanFragment", new Object[]{"mAttachedActivity is finishing"});
            }
        }

        public void onEngineLoadSuccess()
        {
        }

        // Gives each non-null listener the service's current Camera. If any listener throws, the
        // error is logged and the remaining listeners are not notified, because the catch returns.
        public void onCameraReady()
        {
            for (int i = 0; i < listeners.size(); i++)
                try
                {
                    PageListener.CameraCallback listener = listeners.get(i);
                    if ((listener == null) || (NewScanFragment.this.bqcScanService == null))
                        continue;
                    listener.onScanCameraReady(NewScanFragment.this.bqcScanService.getCamera());
                    Logger.d("BaseScanFragment", new Object[]{"TabSwitcher onScanCameraReady"});
                }
                catch (Throwable throwable)
                {
                    Logger.e("BaseScanFragment", new Object[] { "onCameraReady error:" }, throwable);
                    return;
                }
        }
        public void onSetEnable() {

        }

        public void onOuterEnvDetected(boolean detected) {

        }

        public void onSurfaceUpdated()
        {
        }

        public void onCameraManualFocusResult(boolean result)
        {
            Logger.d("BaseScanFragment", new Object[]{"onCameraManualFocusResult: result = ", result});
        }


    };

    private static boolean firstEnterScan = true;

    /**
     * Sets every flag to its default state: nothing is granted or started, the default biz type
     * and decode type are used, there is no watchdog (-1), the stretch is 1.0 and camera 0 is
     * used.
     */
    public NewScanFragment()
    {
        this.TAG = "BaseScanFragment";
        this.isPermissionGranted = false;
        this.mNeedScanMemoryStatistics = false;
        this.enableViewFrameRecognize = false;
        this.isStopViewFrameRecognize = false;
        this.enableScanAnimationAhead = false;
        this.supportLocalRouter = false;
        this.isNewScanUIUsed = false;
        this.isWindowScanUsed = false;
        this.isCommonCameraUsed = false;
        this.mScanBizType = ScanBizType.DEFAULT;
        this.mKeyDecodeType = BQCCameraParam.MaEngineType.DEFAULT;
        this.skipOpenCameraForSchema = false;
        this.isPermissionGuide = false;
        this.isTools = false;
        this.canGuide = false;
        this.beginInitTimestamp = -1L;
        this.isScanSuccess = false;
        this.windowFocusEnable = false;
        this.isWindowFocusLost = false;
        this.useNotScanTag = false;
        this.cameraWatchDogDuration = -1L;
        this.key_UseFrontCamera = false;
        this.isRecordCameraInfo = true;
        this.useFrontCamera = false;
        this.mStatisticsCamera = false;
        this.networkPreCheck = false;
        this.blockPreCheck = false;
        this.toastPreCheck = false;
        this.netBrokenCheck = false;
        this.netPermCheck = false;
        this.weakNetPreCheck = false;
        this.preLinkFailedCount = -1;
        this.preCheckQos = -1;
        this.netWifiInvalidCheck = false;
        this.isSystemFrameCallback = false;
        this.removeCameraTask = false;
        this.guidFeedback = false;
        this.isSavePowerMonitor = false;
        this.savePowerMonitorDuration = 600000L;
        this.quickForeGroundBackGroundSwitchCount = 0;
        this.useFrameAhead = false;
        this.stretchRate = 1.0F;
        this.isSupportImmersion = false;
        this.isNotShowCodePos = false;
        this.isLoadingDegraded = false;
        this.isNotSupportFocusArea = false;
        this.requireShowPay = false;
        this.requireShowBizTabs = false;
        this.isMultiCodesChooseOpt = false;
        this.cameraId = 0;
    }

    /**
     * Bridge from the top view back to the fragment. albumState tracks picture selection: 0 idle,
     * 1 after onSelectPicture, and other values written by the top view; startPreview resets -2 to
     * 0 and onResume resets -1 to 0.
     */
    protected NBaseScanTopView.TopViewCallback topViewCallback = new NBaseScanTopView.TopViewCallback() {
        private int albumState = 0;
        @Override
        public boolean turnTorch() {
            return NewScanFragment.this.turnTorch();
        }

        @Override
        public void onSelectPicture() {
            // Also records "album" as the engine's stop reason, so the service knows why scanning
            // paused.
            albumState = 1;
            NewScanFragment.this.bqcScanService.setEngineExtInfo("stopReason", "album");
        }

        // Recreates ScanHandler if onDestroy dropped it. The camera is reopened only when the
        // service currently holds no camera, and only in tools mode or with permission granted.
        @Override
        public void startPreview() {
            Logger.d("BaseScanFragment", new Object[]{"End of selecting pictures, startPreview(): albumState = ", albumState});

            if (scanHandler == null) {
                scanHandler = new ScanHandler();
                scanHandler.setMPaasScanService(bqcScanService);
            }

            if(albumState == -2){
                albumState = 0;
            }

            if (bqcScanService != null && bqcScanService.getCamera() == null) {
                if(isTools || isPermissionGranted){
                    autoStartScan();
                }
            }
        }
        // Always stops the preview the normal way, whatever calledFromOnPause says.
        @Override
        public void stopPreview(boolean calledFromOnPause) {
            realStopPreview(false);
        }
        @Override
        public void scanSuccess() {
            scanSuccess = true;
        }

        @Override
        public int getPictureSelectionState() {
            return albumState;
        }

        @Override
        public void setPictureSelectionState(int pictureSelectionState){
            albumState = pictureSelectionState;
        }

        // Ignored until initScanRect has produced scanRect. The tap coordinates are passed to the
        // service unchanged as the focus position.
        @Override
        public void onFinderViewClick(int x, int y)
        {
            if (scanRect == null)
            {
                return;
            }
            if ((mAttachedActivity != null) && (!mAttachedActivity.isFinishing()) && (NewScanFragment.this.bqcScanService != null)) {
                NewScanFragment.this.bqcScanService.setFocusPosition(x, y);
            }
        }

        // The move amount goes straight to the service's exposure adjustment, and only while the
        // activity is alive.
        @Override
        public void onFinderViewMove(int move)
        {
            if ((mAttachedActivity != null) && (!mAttachedActivity.isFinishing()) && (NewScanFragment.this.bqcScanService != null)) {
                NewScanFragment.this.bqcScanService.adjustExposureState(move);
            }
        }

        @Override
        public void onTitleBarBackPressed() {

        }

        @Override
        public void turnEnvDetection(boolean enable) {

        }

    };

    public void setScanBeginTime()
    {
        scanBeginTime = System.currentTimeMillis();
    }

    /**
     * Returns false when no service exists.
     */
    public boolean isTorchOn()
    {
        return (bqcScanService != null) && (bqcScanService.isTorchOn());
    }

    public void revertZoom()
    {
        if (bqcScanService != null)
            bqcScanService.setZoom(Integer.MIN_VALUE);
    }

    /**
     * Creates the zoom operator once, with this fragment as its ZoomCallback, so each zoom step
     * comes back through setZoom. A call is ignored while the activity is missing or finishing.
     */
    public void startContinueZoom(int direction)
    {
        if ((mAttachedActivity != null) && (!mAttachedActivity.isFinishing()))
        {
            if (autoZoomOperator == null)
                autoZoomOperator = new AutoZoomOperator(this);
            autoZoomOperator.startZoom(direction, 0);
        }
    }

    /**
     * Does nothing if onCreate or a permission grant already started the camera, if a result
     * exists and force is false, or if the top view is decoding a bitmap. Otherwise it clears the
     * result flag and restarts only when permission is granted, logging any exception.
     */
    public void restartScan(boolean force,Bundle bundle)
    {
        if ((firstAutoStarted) || ((!force) && (scanSuccess)) || (mScanTopView.isBitmapRecognizing()))
        {
            return;
        }

        this.scanSuccess = false;
        if (this.isPermissionGranted)
        {
            try
            {
                this.autoStartScan();
            }
            catch (Exception e)
            {
                Logger.e("BaseScanFragment", new Object[] { "autoStartScan: Exception " }, e);
            }
        }
    }

    /**
     * The steps must run in this order: the top view shows its init state, the init time is
     * stamped, ScanHandler gets the activity and this producer, the camera handler is initialised
     * with bqcCallback, and only then is the camera opened. scanHandler must already exist;
     * onCreate and onResume create it.
     */
    protected void autoStartScan()
    {
        if (this.mScanTopView != null)
            this.mScanTopView.onInitCamera();
        Logger.d("BaseScanFragment", new Object[] { "start cameraScanHandler.init()" });
        beginInitTimestamp = System.currentTimeMillis();

        scanHandler.setContext(mAttachedActivity, NewScanFragment.this);
        initScanSdk(cameraId);
        startPreview();
    }

    /**
     * Besides initialising the camera handler, it records whether the front camera (index 1) is in
     * use and tells the top view.
     */
    private void initScanSdk(int cameraIndex) {
        cameraScanHandler.init(mAttachedActivity, bqcCallback, cameraIndex);
        useFrontCamera = cameraIndex == 1;
        if(null != mScanTopView) {
            mScanTopView.setUseFrontCamera(useFrontCamera);
        }
    }


    /**
     * Marks the fragment as paused first, so late camera callbacks return early. It clears the
     * start flags so the next onResume opens the camera again, stops the preview before releasing
     * the camera with the stored postcode, then resets ScanHandler and pauses the top view.
     */
    public void onPause()
    {
        Logger.d("BaseScanFragment", new Object[]{"onPause, start"});
        super.onPause();
        pauseOrResume = -1;
        firstAutoStarted = false;
        previewFrameShown = false;
        realStopPreview(false);
        if (this.bqcScanService != null) {
            cameraScanHandler.release(getContext(), postcode);
        }
        scanHandler.reset();
        if (mScanTopView != null)
        {
            mScanTopView.onPause();
        }

        Logger.d("BaseScanFragment", new Object[]{"onPause, stop"});
    }

    /**
     * Opening the camera happens in initCameraParams; this method only delegates and logs.
     */
    public void startPreview()
    {
        initCameraParams();
        Logger.d("BaseScanFragment", new Object[]{"startPreview()"});
    }

    /**
     * The camera is closed only if permission was granted. In every case it stops frame tracking
     * and view-frame recognition and drops all pending monitor messages, so no delayed network or
     * power check runs after the stop.
     */
    protected void realStopPreview(boolean isFromOnPause) {
        if (isPermissionGranted) {
            cameraScanHandler.closeCamera(getContext(), removeCameraTask);
            if (mScanTopView != null) {
                // The top view update is posted to the UI thread because this method is also
                // called from the engine's result callback.
                mAttachedActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mScanTopView.onStopScan();
                    }
                });
            }
        }
        isSystemFrameCallback = false;
        isStopViewFrameRecognize = true;

        if(ensureMonitorHandler()){
            mMonitorHandler.removeCallbacksAndMessages(null);
        }

        // Outside tools mode, with a live activity and the main top view, the open-camera notice
        // is hidden when a watchdog is configured.
        if(!isTools){
            if((mAttachedActivity != null) && (!mAttachedActivity.isFinishing())){
                if(this.mScanTopView.isMainScanTopView()) {
                    if (cameraWatchDogDuration > 0L) {
                        mAttachedActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mScanTopView.showOpenCameraUnusualNotice(false);
                                } catch (Throwable throwable) {
                                    Logger.e("BaseScanFragment", new Object[] { throwable.getMessage() });
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Computes the scan rectangle that the engine decodes and the focus region. The cached values
     * are reused unless they are missing or the region reaches past the camera preview size. In
     * that case the top view recomputes both from the preview size, the view size, the status bar
     * height and the camera rotation.
     */
    protected void initScanRect()
    {

        if (!NewScanFragment.this.mUseNewSurface)
        {
            previewViewWith = mTextureView.getWidth();
            previewViewHeight = mTextureView.getHeight();
        } else {
            previewViewWith = mSurfaceView.getWidth();
            previewViewHeight = mSurfaceView.getHeight();
        }

        Integer paraPreViewWidth = (Integer) bqcScanService.getCameraParam("Preview_Width");
        Integer paraPreViewHeight = (Integer) bqcScanService.getCameraParam("Preview_Height");

        // Example: with a camera preview of 1280x720 and a cached region whose right edge is 1300,
        // the region is out of range, so both rectangles are rebuilt. A missing preview size
        // leaves this false.
        boolean needInitScan = (paraPreViewWidth != null) && (paraPreViewHeight != null) && (mScanRegion != null) && ((mScanRegion.right >= paraPreViewWidth)||(mScanRegion.bottom >= paraPreViewHeight));

        Logger.d("BaseScanFragment", new Object[] { "initScanRect, mScanRegion:", mScanRegion, ", needInitScan:", needInitScan });

        if (scanRect != null&& mScanRegion != null&& !needInitScan)
        {
            if (bqcScanService != null) {
                Logger.d("BaseScanFragment", new Object[]{"bqcScanService.setScanRegion(scanRect);"});
                bqcScanService.setScanRegion(scanRect);
                bqcScanService.setFocusArea(mScanRegion);
            }
        }
        else
        {
            // Both the preview rate and the rectangle scale are fixed at 1.
            float previewViewRate = 1.0F;
            float sRectScale = 1f;
            // A rotation of 90 is assumed when the service does not report one.
            Integer cameraRotation = (Integer) bqcScanService.getCameraParam("Camera_Rotate_Orientation");
            if (cameraRotation == null) {
                Logger.d("BaseScanFragment", new Object[]{"cameraRotation == null"});
                cameraRotation = 90;
            }

            // An unknown preview size is passed to the top view as 0.
            int previewWidth = paraPreViewWidth == null ? 0 : paraPreViewWidth;
            int previewHeight = paraPreViewHeight == null ? 0 : paraPreViewHeight;
            scanRect = mScanTopView.getScanRect(previewWidth, previewHeight, previewViewWith, previewViewHeight, statusBarHeight, cameraRotation, previewViewRate, sRectScale);
            mScanRegion = mScanTopView.getScanRegion();

            // A rectangle is sent to the engine only if all of its edges are non-negative. The
            // view size goes with it so the service can relate the rectangle to the on-screen
            // preview.
            if ((bqcScanService != null) && (scanRect != null && scanRect.left >= 0 && scanRect.top >= 0 && scanRect.bottom >= 0 && scanRect.right >= 0))
            {
                Logger.d("BaseScanFragment", new Object[] { "bqcScanService.setScanRegion1(scanRect):", scanRect == null ? "null" : scanRect.toString() });
                bqcScanService.setScanRegion(scanRect, new Point(previewViewWith, previewViewHeight));
            } else {
                Logger.d("BaseScanFragment", new Object[] { "bqcScanService.setScanRegion1: scanRect is illegal " });
            }

            if ((bqcScanService != null) && (mScanRegion != null && mScanRegion.left >= 0 && mScanRegion.top >= 0 && mScanRegion.bottom >= 0 && mScanRegion.right >= 0))
            {
                Logger.d("BaseScanFragment", new Object[] { "#NewScanUI# the scanRegion is ", this.mScanRegion == null ? "null" : this.mScanRegion.toString() });
                bqcScanService.setFocusArea(mScanRegion);
            }
        }
    }

    /**
     * Flips the torch and then reads its state back, so the return value is the state the service
     * reached, not the one requested. It returns false when there is no service.
     */
    boolean turnTorch()
    {
        if (bqcScanService != null) {
            boolean torchOn = bqcScanService.isTorchOn();
            bqcScanService.setTorch(!torchOn);
            return bqcScanService.isTorchOn();
        } else {
            return false;
        }
    }

    /**
     * Performs the first-frame work on the UI thread through the top view. Callers must guarantee
     * it runs once; both callers check or set previewFrameShown before calling.
     */
    private void doInitScan() {
        Logger.d("BaseScanFragment", new Object[]{"doInitScan"});
        mScanTopView.post(new Runnable() {
            @Override
            public void run() {
                if (mContentView != null)
                    mContentView.setBackground(null);
                if (mScanTopView != null && (null != mAttachedActivity) && (!mAttachedActivity.isFinishing())) {
                    initScanRect();

                    mScanTopView.onPreviewShow();
                }
                checkNetworkMaskLayerStatus();
            }
        });
    }

    /**
     * Handles a failed back-camera open by stopping the preview, releasing the camera with the
     * stored postcode, and showing the top view's failure state. It does nothing once the activity
     * is gone.
     */
    private void processBackCameraOpenError() {
        if ((null == mAttachedActivity)||(mAttachedActivity.isFinishing())) {
            return;
        }
        realStopPreview(false);
        if (this.bqcScanService != null) {
            cameraScanHandler.release(getContext(), postcode);
        }
        this.mScanTopView.onCameraOpenFailed();
        Logger.d("BaseScanFragment", new Object[]{"processBackCameraOpenError"});
    }

    protected void topViewOnCameraError(boolean showErrorPage, boolean showToast, int errorCode, String msg)
    {
        // Only the failure state of the top view is used here; the other arguments are not read.
        if((mAttachedActivity != null) && (!mAttachedActivity.isFinishing()))
        {
            mScanTopView.onCameraOpenFailed();
        }

    }

    /**
     * Skips the call when the type is unchanged and not forced, or when there is no service. The
     * engine type is switched between disableScan and enableScan so that no frame is decoded under
     * a half-applied type. mKeyDecodeType may be null when a recognizeType argument was given.
     */
    public void setScanType(ScanBizType type, boolean forceSetEngine) {
        if (((!forceSetEngine) && (mScanBizType == type)) || bqcScanService == null) {
            return;
        }
        mScanBizType = type;
        scanHandler.disableScan();
        scanHandler.setScanType(ScanType.getType(mScanBizType.getBizType()), mKeyDecodeType, mExtraRecognizeType);
        scanHandler.enableScan();
    }

    public void registerEngine(ScanBizType bizType) {
        if (bqcScanService != null && mScanBizType == bizType) {
            return;
        }
    }

    public ScanBizType getScanType()
    {
        return mScanBizType;
    }

    /**
     * The stored activity doubles as the "still attached" test in nearly every callback; onDetach
     * clears it.
     */
    public void onAttach(Activity activity)
    {
        PerfTrace.begin("BaseScanFragment", "onAttach");
        super.onAttach(activity);
        this.mAttachedActivity = ((FragmentActivity)activity);
        PerfTrace.end("BaseScanFragment", "onAttach");
    }

    public void onStart()
    {
        PerfTrace.begin("BaseScanFragment", "onStart");
        super.onStart();
        PerfTrace.end("BaseScanFragment", "onStart");
    }

    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState)
    {
        PerfTrace.begin("BaseScanFragment", "onInflate");
        super.onInflate(context, attrs, savedInstanceState);
        PerfTrace.end("BaseScanFragment", "onInflate");
    }

    /**
     * Releases resources in order: zoom, ScanHandler (the context is removed before destroy), top
     * view, service reference, and then the camera handler's deep release after its init timer is
     * set to -2. The view-frame handler is released only under the conditions used to create it,
     * plus the main top view. ScanBizType.reset clears state shared by the whole process.
     */
    public void onDestroy()
    {
        Logger.d("BaseScanFragment", new Object[]{"BaseScanFragment onDestroy"});
        super.onDestroy();
        if(autoZoomOperator != null)
        autoZoomOperator.release();
        if (scanHandler != null)
        {
            scanHandler.removeContext();
            scanHandler.destroy();
            scanHandler = null;
        }
        if (mScanTopView != null)
            mScanTopView.onDestroy();
        this.bqcServiceSet = false;
        this.bqcScanService = null;
        try
        {
            if (NewScanFragment.this.cameraScanHandler != null)
                NewScanFragment.this.cameraScanHandler.mInitRunDuringTime = -2L;
            this.isScanSuccess = false;
        }
        catch (Exception e)
        {
            Logger.e("BaseScanFragment", new Object[]{e.getMessage()});
        }
        if (cameraScanHandler != null)
            cameraScanHandler.releaseDeeply();
        if(!NewScanFragment.this.mUseNewSurface) {
            if (enableViewFrameRecognize && !isTools && !NewScanFragment.this.mUseNewSurface && !this.mBqcUseCamera2 && this.mScanTopView.isMainScanTopView() && mViewFrameRecognizeHandler != null) {
                mViewFrameRecognizeHandler.release();
                mViewFrameRecognizeHandler = null;
            }
        }

        ScanBizType.reset();
    }

    /**
     * After this, callbacks that check mAttachedActivity return early instead of touching the old
     * activity.
     */
    public void onDetach()
    {
        super.onDetach();
        this.mAttachedActivity = null;
    }

    /**
     * Opens the camera with an empty parameter map, so the camera handler's own defaults apply.
     */
    protected void initCameraParams() {

        HashMap<String, Object> params = new HashMap<String, Object>();

        cameraScanHandler.configAndOpenCamera(getContext(), params);

    }
    /**
     * Enabling also clears the last engine performance string.
     */
    public void setScanEnable(boolean enable) {
        if (enable) {
            mLastMaEngineRunningPerfInfo = null;
            scanHandler.enableScan();
        } else {
            scanHandler.disableScan();
        }
    }

    public void setPreviewCallback() {
        if (bqcScanService != null) {
            bqcScanService.setPreviewCallback();
        }
    }
    public Camera getCamera()
    {
        // Returns null when there is no service.
        return bqcScanService != null ? this.bqcScanService.getCamera() : null;
    }
    public boolean isPermissionGranted()
    {
        return isPermissionGranted;
    }

    public void reStartAutoScan()
    {
        // Reopens the camera with the current camera index.
        reStartAutoScan(cameraId);
    }

    /**
     * Resets the result flag and the top view to a fresh scanning state (stops any bitmap decode
     * and re-enables all views), then reopens the camera at the given index. The delayed
     * initScanRect picks up the new preview size.
     */
    public void reStartAutoScan(int cameraIndex)
    {
        scanSuccess = false;
        mScanTopView.stopBitmapRecognizing();
        mScanTopView.onRestartOpenScan();
        mScanTopView.onStartScan();
        mScanTopView.setAllViewsEnable(true);
        openScanCamera(cameraIndex);
        // the scan rect is recalculated once the reopened preview has been laid out
        mScanTopView.postDelayed(new Runnable() {
            @Override
            public void run() {
                initScanRect();
            }
        }, 300L);
    }

    /**
     * Same sequence as autoStartScan, without the top view's init call. The camera opens only with
     * permission, and exceptions are logged rather than thrown.
     */
    private void openScanCamera(int cameraIndex)
    {
        if (scanHandler == null)
        {
            scanHandler = new ScanHandler();
            scanHandler.setMPaasScanService(bqcScanService);
        }
        if (isPermissionGranted)
        {
            try
            {
                beginInitTimestamp = System.currentTimeMillis();
                scanHandler.setContext(mAttachedActivity, NewScanFragment.this);
                initScanSdk(cameraIndex);
                startPreview();
            }
            catch (Exception e)
            {
                Logger.e("BaseScanFragment", new Object[] { "autoStartScan: Exception " }, e);
            }
        }
    }

    /**
     * Gives the SurfaceTexture prepared in onCreate to the texture view once the view is attached.
     * This runs only on the texture path with camera2 or frame-ahead, the same condition under
     * which that texture was made. Errors from setSurfaceTexture are logged and ignored.
     */
    @Override
    public void onTextureViewAttach() {
        PerfTrace.begin("BaseScanFragment", "onTextureViewAttach");
        if (!this.mUseNewSurface && (mBqcUseCamera2 || useFrameAhead)) {
            Logger.d("BaseScanFragment", new Object[]{"onTextureViewAttach"});
            if (mSurfaceTexture != null && mTextureView != null) {
                try {
                    mTextureView.setSurfaceTexture(mSurfaceTexture);
                } catch (Throwable throwable) {
                    Logger.d("BaseScanFragment", new Object[]{"setSurfaceTexture error:", throwable.getMessage()});
                }
            }
            PerfTrace.end("BaseScanFragment", "onTextureViewAttach");
        } else {
            PerfTrace.end("BaseScanFragment", "onTextureViewAttach");
        }
    }

    /**
     * Reads the argument flags, builds and configures the scan service, and decides whether to
     * open the camera now or ask for permission. It must run before onCreateView, which depends on
     * mSurfaceTexture and the preview size.
     */
    public void onCreate(Bundle savedInstanceState) {
        PerfTrace.begin(TAG, "onCreate");
        Logger.d(TAG, new Object[]{"In onCreate()"});
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {
            String recType = b.getString("recognizeType");
            if (recType != null) {
                // A recognizeType argument replaces the default decode type with null and passes
                // the string as the extra recognition type to setScanType.
                mKeyDecodeType = null;
                mExtraRecognizeType = recType;
            }
            // Unlike the other flags, which accept "yes" in any case, this one must be exactly
            // "true".
            mUseNewSurface = TextUtils.equals(b.getString("scan_use_new_surface", null), "true");
            useFrameAhead = "yes".equalsIgnoreCase(b.getString("use_frame_ahead", null));
            mServiceOperationConfigs = b.getString("service_operation_configs", "");
            mCameraFrameDelay = b.getString("camera_frame_delay", null);
            mUseManualFocus = "yes".equalsIgnoreCase(b.getString("key_support_manual_focus", null));
            mStatisticsCamera = "yes".equalsIgnoreCase(b.getString("service_statistics_camera", null));
            mServicePpsConfigs = b.getString("service_pps_config", "");
            mNeedScanMemoryStatistics = "yes".equalsIgnoreCase(b.getString("scan_memory_statistics"));
            enableViewFrameRecognize = "yes".equalsIgnoreCase(b.getString("enable_view_frame_recognize"));
            mUseNewRecognizeExecutor = "yes".equalsIgnoreCase(b.getString("scan_new_executor", null));
            enableScanAnimationAhead = "yes".equalsIgnoreCase(b.getString("scan_animation_ahead"));
            removeCameraTask = "yes".equalsIgnoreCase(b.getString("camera_remove_task"));
            // Both of these are forced to true whenever arguments are present, whatever the
            // arguments say.
            isNewScanUIUsed= true;
            isWindowScanUsed = "yes".equalsIgnoreCase(b.getString("use_window_scan_ui"));
            isLoadingDegraded = "yes".equalsIgnoreCase(b.getString("scan_loading_degraded"));
            useNotScanTag = "yes".equalsIgnoreCase(b.getString("use_no_scan_full_link"));
            showMultiCodeUI = true;
            isMultiCodesChooseOpt = "yes".equalsIgnoreCase(b.getString("multi_codes_choose_opt"));
            isCommonCameraUsed = "yes".equalsIgnoreCase(b.getString("scan_use_common_camera"));
            isSupportImmersion = "yes".equalsIgnoreCase(b.getString("scan_support_immersion"));
            isNotShowCodePos = "yes".equalsIgnoreCase(b.getString("not_show_code_pos"));
            bigScanGrayValue = b.getString("big_scan_gray_value");
            isNotSupportFocusArea = "yes".equalsIgnoreCase(b.getString("not_support_focus_area"));
            recordMemoryInfo = "yes".equalsIgnoreCase(b.getString("record_memory_info"));
            useXnn = b.getBoolean("enableAI", false);
            fetchMultiMaResults = b.getBoolean("fetchMultiMaResult", false);
            Logger.d(TAG, new Object[]{"isNewScanUIUsed= ", isNewScanUIUsed, " ,stretchRate=", stretchRate, "isWindowScanUsed=", isWindowScanUsed});
        }

        // The service must be created, given its logger, initialised and given its parameters
        // before useAPI2 and getCameraHandler are read. That is why camera2 detection and the
        // camera handler are taken only afterwards.
        bqcScanService = new MPaasScanServiceImpl();
        bqcScanService.setTraceLogger(new AlipayBqcLogger());
        // MPaas ScanService Init
        bqcScanService.serviceInit(null);
        // Boolean options are passed to the service as the strings "yes" and "no".
        Map<String, String> serviceParameters = new HashMap<String, String>();
        serviceParameters.put("scan_use_new_surface", mUseNewSurface ? "yes" : "no");
        serviceParameters.put("service_operation_configs", mServiceOperationConfigs);
        if (mCameraFrameDelay != null) {
            serviceParameters.put("camera_frame_delay", mCameraFrameDelay);
        }
        serviceParameters.put("service_statistics_camera", mStatisticsCamera ? "yes" : "no");
        if (mServicePpsConfigs != null) {
            serviceParameters.put("service_pps_config", mServicePpsConfigs);
        }
        serviceParameters.put("scan_memory_statistics", mNeedScanMemoryStatistics ? "yes" : "no");
        serviceParameters.put("scan_new_executor", mUseNewRecognizeExecutor ? "yes" : "no");
        bqcScanService.setServiceParameters(serviceParameters);
        mBqcUseCamera2 = bqcScanService.useAPI2();
        cameraScanHandler = bqcScanService.getCameraHandler();
        scanHandler = new ScanHandler();
        scanHandler.setMPaasScanService(bqcScanService);
        // The SurfaceTexture is prepared early only for the texture path when camera2 or
        // frame-ahead is in use. A null result from produceSurfaceTextureView leaves the plain
        // texture-view display in place.
        if (!NewScanFragment.this.mUseNewSurface && (mBqcUseCamera2 || useFrameAhead)) {
            mSurfaceTexture = produceSurfaceTextureView();
        }

        // Uses the activity stored in onAttach. Request code 1 must match the code checked in
        // onRequestPermissionsResult.
        boolean granted =  PermissionChecker.checkSelfPermission(NewScanFragment.this.mAttachedActivity, Manifest.permission.CAMERA)==PermissionChecker.PERMISSION_GRANTED;
        NewScanFragment.this.isPermissionGranted = granted;
        if (!granted) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            Logger.d(TAG, new Object[]{"In onCreate isPermissionGranted is false"});
        } else {
            // Marking the start here makes the first onResume skip its own start, so the camera is
            // not opened twice.
            firstAutoStarted = true;
            try {
                autoStartScan();
            } catch (Exception e) {
                Logger.e(TAG, new Object[]{"autoStartScan: Exception "}, e);
            }
        }

        // The view-frame recognizer is created only on the texture path with camera1 and outside
        // tools mode, and only when enable_view_frame_recognize is "yes".
        if (enableViewFrameRecognize && !isTools && !NewScanFragment.this.mUseNewSurface && !this.mBqcUseCamera2) {
            mViewFrameRecognizeHandler = new ViewFrameRecognizeHandler();
        }

        Logger.d(TAG, new Object[]{"BaseScanFragment end onCreate"});
        PerfTrace.end(TAG, "onCreate");
    }

    /**
     * The container and the preview view are built once and reused if the view is created again.
     * The SurfaceView path is locked to the camera preview size when that size is known;
     * getPreviewWidth returns -1 otherwise.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        PerfTrace.begin("BaseScanFragment", "onCreateView");
        if (mContentView == null)
        {
            mContentView = new FrameLayout(getContext());
            mContentView.setBackgroundColor(Color.TRANSPARENT);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            if (mUseNewSurface)
            {
                mSurfaceView = new SurfaceView(getContext());
                int previewWidth = getPreviewWidth();
                int previewHeight = getPreviewHeight();
                if (previewWidth > 0 && previewHeight > 0)
                    mSurfaceView.getHolder().setFixedSize(previewWidth, previewHeight);
                mContentView.addView(mSurfaceView, params);
                mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback()
                {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder)
                    {
                        Logger.d("BaseScanFragment", new Object[]{"surfaceCreated surface frame"});
                        mSurfaceHolder = holder;
                        // Configuration is triggered from whichever callback sees the holder in a
                        // usable state: here when the frame size differs from the preview size,
                        // and in surfaceChanged when the new size equals the preview size.
                        Rect surfaceFrame = mSurfaceHolder.getSurfaceFrame();
                        if (getPreviewWidth() != surfaceFrame.width() || getPreviewHeight() != surfaceFrame.height())
                            configPreviewAndRecognitionEngine();
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
                    {
                        Logger.d("BaseScanFragment", new Object[]{"surfaceChanged size:", width, "x", height});
                        if (width == getPreviewWidth() && height == getPreviewHeight())
                            configPreviewAndRecognitionEngine();
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder)
                    {
                        Logger.d("BaseScanFragment", new Object[]{"surfaceDestroyed"});
                        // Clearing the holder makes configPreviewAndRecognitionEngine skip the
                        // SurfaceView path until a new surface is created.
                        mSurfaceHolder = null;
                    }
                });
            }
            else
            {
                // Example of the stretch: with stretchRate 1.2 on a 1080x2340 screen, the preview
                // is scaled by 1.2 around (540, 1170), so its edges extend past the screen.
                mTextureView = new APTextureView(getContext());
                if (isNewScanUIUsed && stretchRate > 1.0F)
                {
                    // stretch the preview around the screen center
                    Matrix matrix = new Matrix();
                    WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                    float screenWidth = windowManager.getDefaultDisplay().getWidth();
                    float screenHeight = windowManager.getDefaultDisplay().getHeight();
                    matrix.setScale(stretchRate, stretchRate, screenWidth / 2.0F, screenHeight / 2.0F);
                    mTextureView.setTransform(matrix);
                }
                mContentView.addView(mTextureView);
                // The attach listener is needed only when a SurfaceTexture was prepared in
                // onCreate.
                if (mSurfaceTexture != null)
                    mTextureView.setOnTextureViewAttachListener(this);
            }
        }
        PerfTrace.end("BaseScanFragment", "onCreateView");
        return mContentView;
    }

    /**
     * On the texture path the view now exists, so this tries the preview configuration; it
     * completes only if onParametersSetted has already run. The SurfaceView path waits for the
     * holder callbacks. Top view setup follows, then the status bar height is read.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        PerfTrace.begin("BaseScanFragment", "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        if (!mUseNewSurface)
            configPreviewAndRecognitionEngine();
        afterSetContentView();
        int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0)
            statusBarHeight = getResources().getDimensionPixelSize(identifier);
        PerfTrace.end("BaseScanFragment", "onViewCreated");
    }

    /**
     * Creates or reuses the top view, passes it launch flags through the fragment arguments
     * (creating a Bundle if there are none), wires the router and callback, and schedules the
     * deferred work. This includes the animation start on idle, any missed camera2 first-frame
     * work, and the monitor messages.
     */
    public void afterSetContentView()
    {
        PerfTrace.begin("BaseScanFragment", "afterSetContentView");
        TopViewFactory topViewFactory = new TopViewFactory();
        Bundle arguments = getArguments();
        if (arguments == null)
            arguments = new Bundle();
        try
        {
            if (bqcScanService != null)
                arguments.putBoolean("bqcservice_first_setup", bqcScanService.getFirstSetup());
        }
        catch (Exception e)
        {
            Logger.e("BaseScanFragment", new Object[]{e.getMessage()});
        }
        arguments.putString("use_new_scan_ui", isNewScanUIUsed ? "yes" : "no");
        arguments.putString("scan_use_common_camera", isCommonCameraUsed ? "yes" : "no");
        arguments.putString("Support_Scan_Everything", isSupportScanEverything ? "yes" : "no");
        // The factory is used only when setCustomScanView did not supply a top view.
        if (mScanTopView == null)
            mScanTopView = topViewFactory.createTopView(mAttachedActivity, this, arguments);
        if (mLaunchPerformance != null && bqcScanService != null)
            bqcScanService.needDowngrade(mLaunchPerformance.needDowngrade());
        // A view created again reuses the container, which still holds the top view.
        if (mScanTopView.getParent() == null)
            mContentView.addView(mScanTopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mScanTopView.onInitCamera();
        mScanTopView.setRouter(scanRouter);
        mScanTopView.setTopViewCallback(topViewCallback);
        // The idle handler runs once, because it returns false, and starts the scan animation only
        // if the activity is alive and permission is granted.
        if (enableScanAnimationAhead && Looper.myLooper() != null)
        {
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler()
            {
                @Override
                public boolean queueIdle()
                {
                    if ((mAttachedActivity != null) && (!mAttachedActivity.isFinishing()) && isPermissionGranted)
                        mScanTopView.onStartScan();
                    Logger.d("BaseScanFragment", new Object[]{"queueIdle scan animation start"});
                    return false;
                }
            });
        }
        // Catches up on a camera2 first frame that arrived before the top view existed.
        if (previewFrameShown && mBqcUseCamera2)
            doInitScan();
        // Removes any messages queued by an earlier view before scheduling new ones.
        if (mMonitorHandler != null)
            mMonitorHandler.removeCallbacksAndMessages(null);
        if (!isTools)
        {
            // The power-saving check is scheduled only for the old UI; onCreate sets
            // isNewScanUIUsed to true whenever arguments are present.
            if (!isNewScanUIUsed && isSavePowerMonitor && ensureMonitorHandler())
            {
                Message msg = Message.obtain();
                msg.what = MSG_POST_CHECK_STILL;
                mMonitorHandler.sendMessageDelayed(msg, savePowerMonitorDuration);
            }
            if (ensureMonitorHandler())
            {
                Message msg = Message.obtain();
                msg.what = MSG_POST_CHECK_NETWORK;
                // The network check runs 50 ms later on the main-looper handler.
                mMonitorHandler.sendMessageDelayed(msg, 50L);
            }
        }
        PerfTrace.end("BaseScanFragment", "afterSetContentView");
    }

    /**
     * Finishes preview setup only when both halves are ready: the service has confirmed its
     * parameters and the display (texture view, or SurfaceView holder) exists. Several callers
     * invoke it, and the one that arrives second does the work. Each successful call rebinds the
     * display, signals that the surface is available, registers all engines and forces the scan
     * type again.
     */
    protected void configPreviewAndRecognitionEngine()
    {
        if (bqcScanService == null)
        {
            Logger.d("BaseScanFragment", new Object[]{"bqcScanService is null"});
            return;
        }
        if (!mUseNewSurface)
        {
            Logger.d("BaseScanFragment", new Object[]{"mTextureView is null:", mTextureView == null, ", bqcServiceSet:", bqcServiceSet});
            if (mTextureView != null && bqcServiceSet)
            {
                if (scanHandler == null)
                {
                    scanHandler = new ScanHandler();
                    scanHandler.setMPaasScanService(bqcScanService);
                }
                // The second argument says whether a prepared SurfaceTexture is in use for this
                // texture view.
                bqcScanService.setDisplay(mTextureView, mSurfaceTexture != null);
                cameraScanHandler.onSurfaceViewAvailable();
                scanHandler.registerAllEngine();
                setScanType(mScanBizType, true);
            }
        }
        else
        {
            Logger.d("BaseScanFragment", new Object[]{"mSurfaceView is null:", mSurfaceHolder == null, ", bqcServiceSet:", bqcServiceSet});
            if (bqcServiceSet && mSurfaceHolder != null)
            {
                if (scanHandler == null)
                {
                    scanHandler = new ScanHandler();
                    scanHandler.setMPaasScanService(bqcScanService);
                }
                bqcScanService.setDisplay(mSurfaceView);
                cameraScanHandler.onSurfaceViewAvailable();
                scanHandler.registerAllEngine();
                setScanType(mScanBizType, true);
            }
        }
    }

    /**
     * Returns true for the two known message codes and false for anything else, so unknown
     * messages fall through to the handler's default handling.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        if (msg != null)
        {
            if (msg.what == MSG_POST_CHECK_STILL)
            {
                handleNeedSavePower();
                return true;
            }
            if (msg.what == MSG_POST_CHECK_NETWORK)
            {
                checkNetworkPreToastShow();
                checkNetworkMaskLayerStatus();
                return true;
            }
        }
        return false;
    }

    @Override
    public void setZoom(int zoom) {
        if (bqcScanService != null) {
            bqcScanService.setZoom(zoom);
        }
    }

    public TextureView getPreviewTextureView() {
        return mTextureView;
    }

    /**
     * Handles only request code 1. It finds the camera entry: a denial reports the error through
     * showPermissionDeniedDlg, while a grant marks the start and permission, resets pauseOrResume
     * to 0 so callbacks are not ignored, and opens the camera. The call is always passed on to
     * super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 10 && requestCode == 1 && permissions != null && grantResults != null) {
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (TextUtils.equals(permissions[i], Manifest.permission.CAMERA)) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        showPermissionDeniedDlg();
                    } else {
                        firstAutoStarted = true;
                        isPermissionGranted = true;
                        Logger.d(TAG, new Object[]{"In onCreate isPermissionGranted is true"});
                        pauseOrResume = 0;
                        try {
                            autoStartScan();
                        } catch (Exception e) {
                            Logger.e(TAG, new Object[]{"autoStartScan: Exception "}, e);
                        }
                    }
                    break;
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs the top view's pending tab runnable on the main looper, and only for the main top view.
     */
    private void gotoARPendingRunnable() {
        if ((mScanTopView != null && mScanTopView.isMainScanTopView())) {
            Runnable mTabInPendingRunnableForOther = mScanTopView.mTabInPendingRunnableForOther;
            if (mTabInPendingRunnableForOther != null) {
                new Handler(Looper.getMainLooper()).post(mTabInPendingRunnableForOther);
            }
        }
    }

    public boolean onBackPressed() {
        if(mScanTopView != null){
            return mScanTopView.onBackPressed();
        }
        return false;
    }

    /**
     * Builds a new engine callback on each call. It forwards proportion, gray level and
     * result-type hints to the top view, moves the focus area toward a detected code, and finishes
     * the scan when a result arrives.
     */
    @Override
    public BQCScanEngine.EngineCallback makeScanResultCallback(final ScanType scanType) {
        return new MaScanCallbackWithDecodeInfoSupport() {
            private String[] metroText = new String[3];
            private boolean[] blurResult = new boolean[3];
            private int blurIndex = 0;

            // -2 is passed as the source when the engine reports only a proportion.
            @Override
            public void onGetMaProportion(float proportion) {
                onGetMaProportionAndSource(proportion, -2);
            }

            @Override
            public void onGetMaProportionAndSource(float proportion, int source) {
                if (mScanTopView != null) {
                    mScanTopView.onGetMaProportionAndSource(proportion, source);
                }
            }

            @Override
            public void onGetMaPosition(int x, int y, int radius) {
                // The focus area is a square of side 2*radius around the code, clipped to
                // scanRect. For example, x=500, y=400, radius=100 inside scanRect
                // (450,300,900,800) gives (450,300,600,500). Ignored until initScanRect has
                // computed scanRect.
                if (bqcScanService != null && scanRect != null) {
                    //Note: 更新对焦区域
                    Rect rect = new Rect(Math.max(x - radius, scanRect.left),
                            Math.max(y - radius, scanRect.top),
                            Math.min(x + radius, scanRect.right),
                            Math.min(y + radius, scanRect.bottom));
                    Logger.d("BaseScanFragment", new Object[]{"set focus area ", rect});
                    bqcScanService.setFocusArea(rect);
                }
            }

            // When the code is lost, focus goes back to the whole scan region computed in
            // initScanRect.
            @Override
            public void onLostMaPosition() {
                Logger.d("BaseScanFragment", new Object[]{"reset focus area ", mScanRegion});
                if (bqcScanService != null) {
                    bqcScanService.setFocusArea(mScanRegion);
                }
            }

            @Override
            public void onGetAvgGray(int avgGray) {
                if (mScanTopView != null) {
                    mScanTopView.onGetAvgGray(avgGray);
                }
            }

            @Override
            public void onScanResultType(int resultType, MultiMaScanResult result) {
                if ((mAttachedActivity == null) || (mAttachedActivity.isFinishing()) || (mScanTopView == null)) {
                    return;
                }
                if (mScanTopView.isMainScanTopView()) {
                    mScanTopView.showScanResultTypeTip(resultType);
                }
            }

            @Override
            public void onGetRecognizeStage(int stage) {
            }

            @Override
            public void onGetWhetherFrameBlur(float scaleX, float scaleY,boolean blur) {
            }

            @Override
            public void onGetWhetherFrameBlurSVM(boolean isBlur, long svmTime,long threshold){
            }

            // scanSuccess is set before the activity check, so even during finishing the next
            // onResume will not restart the camera. The shutter sound plays first, then the
            // preview stops and the camera is released with the stored postcode, and the top view
            // gets the result on the UI thread.
            @Override
            public void onResultMa(MultiMaScanResult result) {
                MultiMaScanResult maScanResult = preMultiCodesChooseOpt(result);
                Logger.d("BaseScanFragment", new Object[]{"onResultMa scan frame type= ", maScanResult.frameType});
                scanSuccess = true;
                if ((null == mAttachedActivity)||(mAttachedActivity.isFinishing())) {
                    return ;
                }

                // 先播声音
                if (!NewScanFragment.this.mNotShootSound) {
                    scanHandler.shootSound();
                }

                realStopPreview(false);
                if (bqcScanService != null) {
                    cameraScanHandler.release(getContext(), postcode);
                }
                mAttachedActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mScanTopView != null)
                            mScanTopView.onStopScan();
                        if (mScanTopView != null)
                            mScanTopView.onResultMa(maScanResult);
                    }
                });
            }

            @Override
            public boolean onMaCodeInterceptor(List<String> codes) {
                return false;
            }
        };
    }

    public String getSourceId()
    {
        return "";
    }

    /**
     * Starts the camera only if onCreate or a permission grant did not already do so, no result is
     * pending and no bitmap decode is running. Because onCreate leaves firstAutoStarted true, the
     * first resume skips this and later resumes after onPause start it. A picture-selection state
     * of -1 is reset to 0 and the main top view's controls are re-enabled.
     */
    public void onResume()
    {
        Logger.d("BaseScanFragment", new Object[] { "onResume" });
        super.onResume();
        PerfTrace.begin("BaseScanFragment", "onResume");
        NewScanFragment.this.onResumeTime = SystemClock.elapsedRealtime();
        pauseOrResume = 1;
        if (scanHandler == null)
        {
            scanHandler = new ScanHandler();
            scanHandler.setMPaasScanService(bqcScanService);
        }
        if ((!firstAutoStarted) && (!scanSuccess) && (!mScanTopView.isBitmapRecognizing()))
        {
            if (topViewCallback != null && topViewCallback.getPictureSelectionState() == -1)
            {
                topViewCallback.setPictureSelectionState(0);
                if (this.mScanTopView.isMainScanTopView())
                {
                    this.mScanTopView.setAllViewsEnable(true);
                }
            }
            if (isPermissionGranted)
            {
                try
                {
                    autoStartScan();
                }
                catch (Exception e)
                {
                    Logger.e("BaseScanFragment", new Object[] { "autoStartScan: Exception " }, e);
                }

            }
        }

        if (mScanTopView != null)
        {
            mScanTopView.onResume();
        }

        // Static, so it records the first resume of any instance in the process, not per fragment.
        if (firstEnterScan)
        {
            firstEnterScan = false;
        }
        PerfTrace.end("BaseScanFragment", "onResume");
    }

    /**
     * Clears the result flag so that onResume or restartScan may open the camera again.
     */
    public void resetScanSuccessState(){scanSuccess = false;}

    /**
     * Returns -1 when there is no service, the parameter is missing, or its value is not an
     * Integer (the cast failure is caught and logged).
     */
    public int getPreviewWidth() {
        if (bqcScanService == null) {return -1;}
        Object previewWidth = bqcScanService.getCameraParam("Preview_Width");
        if (previewWidth == null) {
            return -1;
        } else {
            int width = -1;
            try {
                width = ((Integer)previewWidth).intValue();
            } catch (Exception e) {
                Logger.e(TAG, new Object[]{"getFrameGap() : "}, e);
            }

            return width;
        }
    }

    /**
     * Same rules as getPreviewWidth: -1 for a missing service, a missing value or a wrong type.
     */
    public int getPreviewHeight() {
        if (bqcScanService == null) {return -1;}
        Object previewHeight = bqcScanService.getCameraParam("Preview_Height");
        if (previewHeight == null) {
            return -1;
        } else {
            int height = -1;
            try {
                height = ((Integer)previewHeight).intValue();
            } catch (Exception e) {
                Logger.e(TAG, new Object[]{"getFrameGap() : "}, e);
            }

            return height;
        }
    }

    /**
     * On Android O and later it builds a CompatSurfaceTexture with false. On older versions it
     * finds a SurfaceTexture constructor taking one boolean by reflection and calls it with false.
     * Any reflection failure is logged and returns null, which turns off the prepared-texture
     * path.
     */
    private SurfaceTexture produceSurfaceTextureView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new CompatSurfaceTexture(false);
        } else {
            try {
                Class<?> surfaceTextureClass = Class.forName("android.graphics.SurfaceTexture");
                Constructor<?> surfaceTextureConstructor = surfaceTextureClass.getDeclaredConstructor(boolean.class);
                surfaceTextureConstructor.setAccessible(true);
                return (SurfaceTexture) surfaceTextureConstructor.newInstance(false);
            } catch (ClassNotFoundException e) {
                Logger.e(TAG, new Object[]{"ClassNotFoundException"});
                return null;
            } catch (NoSuchMethodException e) {
                Logger.e(TAG, new Object[]{"NoSuchMethodException"});
                return null;
            } catch (IllegalAccessException e) {
                Logger.e(TAG, new Object[]{"IllegalAccessException"});
                return null;
            } catch (java.lang.InstantiationException e) {
                Logger.e(TAG, new Object[]{"InstantiationException"});
                return null;
            } catch (InvocationTargetException e) {
                Logger.e(TAG, new Object[]{"InvocationTargetException"});
                return null;
            }
        }
    }

    /**
     * Focus loss is recorded only after onPreOpenCamera has enabled tracking.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (windowFocusEnable) {
            isWindowFocusLost = !hasFocus;
        }
    }

    private void checkNetworkMaskLayerStatus() {
    }

    public void networkMaskLayerShow(int status) {
    }

    /**
     * Request code 1 carries the picked album image: its data string goes to the top view. Results
     * with no data are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 1:
                mScanTopView.onSystemAlbumResult(data.getDataString());
                break;
        }
    }

    private void initScanNetworkChangeListener() {
    }

    public void reportTorchOpen() {
    }

    private void checkNetworkPreToastShow() {
    }

    private void handleNeedSavePower() {
    }

    private void startReportCameraBuryPoint(int sceneType, String kvCid, String statusReason, boolean isSuccess) {
    }

    private boolean isCurrTabSupportNetworkCheck() {
        return false;
    }

    private void recordAllScanCodes(MultiMaScanResult result) {
    }

    private MultiMaScanResult preMultiCodesChooseOpt(MultiMaScanResult result) {
        return result;
    }

    private void checkPermissionStorageForAr() {
    }
}
