/*
 * The abstract contract between NewScanFragment and the overlay drawn on top of the camera
 * preview. The fragment pushes camera, scan, torch, brightness and album events into the overlay
 * through the abstract callbacks. The overlay calls back into the fragment through
 * TopViewCallback, set with setTopViewCallback, and hands results to the ScanRouter set with
 * setRouter. Both must be set before the overlay can act on anything. The base class itself keeps
 * only the flag for a running picture recognition and the torch thresholds; the rest of the
 * behaviour belongs to subclasses.
 */
package com.alipay.mobile.scansdk.ui2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.alipay.mobile.bqcscanservice.BQCScanResult;
import com.alipay.mobile.bqcscanservice.Logger;
import com.alipay.mobile.scansdk.activity.ScanRouter;

/**
 * Base of the overlay that NewScanFragment lays over the camera preview. The fragment drives it
 * through these members; results leave through the router, and requests to the fragment through
 * the TopViewCallback.
 */
public abstract class NBaseScanTopView extends RelativeLayout {

    private static final String TAG = "NBaseScanTopView";

    /**
     * The top view's calls into the fragment.
     */
    public interface TopViewCallback {

        /**
         * Switches the torch and returns its state read back afterwards.
         */
        boolean turnTorch();

        void onSelectPicture();

        void startPreview();

        void stopPreview(boolean calledFromOnPause);

        void scanSuccess();

        /**
         * The chooser sets this to -1 while the picker is open and to 0 once a picture has come
         * back.
         */
        int getPictureSelectionState();

        void setPictureSelectionState(int state);

        /**
         * x and y are the point tapped inside the finder.
         */
        void onFinderViewClick(int x, int y);

        void onFinderViewMove(int move);

        void onTitleBarBackPressed();

        /**
         * enable switches the fragment's environment detection on or off.
         */
        void turnEnvDetection(boolean enable);
    }

    /**
     * Tells whether the launch should take the lighter path.
     */
    public interface LaunchPerformance {
        boolean needDowngrade();
    }

    protected Activity mActivity;
    protected NewScanFragment mBaseScanFragment;
    protected View bottomView;
    protected ScanRouter scanRouter;
    /**
     * Null until setTopViewCallback runs, so subclasses calling into it before then must check.
     */
    protected TopViewCallback topViewCallback;
    /**
     * Average-gray bounds of the torch button in window scan: below the low one it shows, above
     * the high one it hides.
     */
    protected int low_threshold = 50;
    protected int high_threshold = 90;
    Runnable mTabInPendingRunnableForOther;

    /**
     * Set and cleared through the methods below, possibly from different threads, so it is
     * volatile.
     */
    private volatile boolean bitmapRecognizing;

    public NBaseScanTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This view has the one main scan tab.
     */
    public boolean isMainScanTopView() {
        // Subclasses with other tabs override this; the base always reports the main view.
        return true;
    }

    public String getCurTabBizType() {
        // Kept in step with isMainScanTopView: the base always reports the MAIN tab's biz type.
        return ScanBizType.MAIN.getBizType();
    }

    /**
     * True from the start of a picture's recognition until the fragment restarts scanning.
     */
    public boolean isBitmapRecognizing() {
        return bitmapRecognizing;
    }

    public void startBitmapRecognizing() {
        bitmapRecognizing = true;
    }

    public void stopBitmapRecognizing() {
        bitmapRecognizing = false;
    }

    public void setUseFrontCamera(boolean useFrontCamera) {
        // The base only logs the choice; a subclass that mirrors or relabels its views for the
        // front camera overrides this.
        Logger.d(TAG, "useFrontCamera=", useFrontCamera);
    }

    public void setRouter(ScanRouter router) {
        this.scanRouter = router;
    }

    public void setTopViewCallback(TopViewCallback callback) {
        this.topViewCallback = callback;
    }

    /**
     * The engine's kind of result for a frame. This view shows no tip for it; it is logged.
     */
    public void showScanResultTypeTip(int resultType) {
        Logger.d(TAG, "scan result type ", resultType);
    }

    public void onResume() {
        Logger.d(TAG, "onResume");
    }

    public void onPause() {
        Logger.d(TAG, "onPause");
    }

    /**
     * The base view has no title bar of its own; subclasses hide and show theirs.
     */
    public void hideTitleBar() {
    }

    public void showTitleBar() {
    }

    public abstract void onArguments(Bundle arguments);

    /**
     * The three overloads take more adjustments in turn: the width rate only, then width and
     * height rates, then both rates plus the camera's rotation.
     */
    public abstract Rect getScanRect(int cameraPreviewWidth, int cameraPreviewHeight, int previewWidth,
                                     int previewHeight, int statusBarHeight, float adjustWidthRate);

    public abstract Rect getScanRect(int cameraPreviewWidth, int cameraPreviewHeight, int previewWidth,
                                     int previewHeight, int statusBarHeight, float adjustWidthRate,
                                     float adjustHeightRate);

    public abstract Rect getScanRect(int cameraPreviewWidth, int cameraPreviewHeight, int previewWidth,
                                     int previewHeight, int statusBarHeight, int cameraRotation,
                                     float adjustWidthRate, float adjustHeightRate);

    /**
     * The finder region already computed, with no new calculation.
     */
    public abstract Rect getScanRegion();

    public abstract void setBottomViewEnabled(boolean enabled);

    public abstract void onDestroy();

    public abstract boolean isScanMaskLayerVisibility();

    public abstract void showOpenCameraUnusualNotice(boolean show);

    public abstract void onGetMaProportion(float area);

    public abstract void onGetMaProportionAndSource(float qrArea, int source);

    public abstract void onInitCamera();

    public abstract void onStartScan();

    protected abstract void onRestartOpenScan();

    public abstract void onPreviewShow();

    public abstract void onStopScan();

    public abstract void onGetWhetherFrameBlur(float allValue, float gradientValue, boolean isNeedAutoZoomTP);

    public abstract void onGetWhetherFrameBlurSVM(boolean isCom, long decodeTime, long blurTime);

    /**
     * The engine's result for the current frame, which the overlay passes on through the router.
     */
    public abstract void onResultMa(BQCScanResult result);

    public abstract void onLostMaPosition();

    /**
     * x and y give where a code was found and radius its size; onLostMaPosition undoes this.
     */
    public abstract void onGetMaPosition(int x, int y, int radius);

    public abstract void onGetRecognizeStage(int stage);

    public abstract void showTorch();

    public abstract void onTorchState(boolean isTurnOn);

    public abstract void resetTorch();

    public abstract void onCameraOpenFailed();

    public abstract void hideTorch();

    /**
     * albumPath is the picked picture as a content or file URI string, the same value
     * TMImageChoose.processSelectedImage receives.
     */
    public abstract void onSystemAlbumResult(String albumPath);

    /**
     * grayValue is what low_threshold and high_threshold are compared against.
     */
    public abstract void onGetAvgGray(int grayValue);

    /**
     * The torch button was tapped.
     */
    public abstract void onTorchStateSwitch();

    /**
     * Returns false when the view handled the back press itself and the page stays.
     */
    public abstract boolean onBackPressed();

    /**
     * Turns the overlay's controls on or off together, for example while a picture is being
     * recognized.
     */
    protected abstract void setAllViewsEnable(boolean enable);
}
