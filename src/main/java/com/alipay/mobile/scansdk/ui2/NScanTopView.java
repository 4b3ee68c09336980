/*
 * Builds and drives the overlay drawn over a live camera preview for code scanning: a back button,
 * an album entry, a torch button, tip text, a scan-ray animation, a finder, a blue marker for a
 * found code and a multi-code chooser. inflate() adds all of these as children in a fixed drawing
 * order. Camera callbacks from the base class come in here: preview shown, average gray, code
 * proportion and results. The view reacts by toggling those children, asking the fragment to zoom,
 * or passing results to scanRouter. getScanRect converts the on-screen scan area into camera-frame
 * pixels and stores the preview sizes and rotation that onResultMa and the multi-code guide reuse,
 * so it has to run before results arrive for the marker to land correctly. Album picks go through
 * a TMImageChoose that is created on first use, and its listener routes the decoded result the
 * same way.
 */
package com.alipay.mobile.scansdk.ui2;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.android.phone.scancode.export.R;
import com.alipay.mobile.bqcscanservice.BQCScanResult;
import com.alipay.mobile.bqcscanservice.Logger;
import com.alipay.mobile.mascanengine.MaScanResult;
import com.alipay.mobile.mascanengine.MultiMaScanResult;
import com.alipay.mobile.scansdk.compat.CompatibleConfig;
import com.alipay.mobile.scansdk.config.WindowScanConfig;
import com.alipay.mobile.scansdk.record.ScanRecorder;
import com.alipay.mobile.scansdk.ui.ma.TMImageChoose;
import com.alipay.mobile.scansdk.util.DensityUtil;
import com.alipay.mobile.scansdk.util.DimensTransformation;
import com.alipay.mobile.scansdk.util.ImmersionUtil;
import com.alipay.mobile.scansdk.util.SpmTracker;
import com.alipay.mobile.scansdk.widget.LoadingTipView;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Besides the base-class callbacks, this view handles its own back and album clicks, the finder's
 * zoom and click events and the torch button's clicks. The fragment-driven flags are copied in the
 * constructor before any child exists.
 */
public class NScanTopView extends NBaseScanTopView implements View.OnClickListener, NScaleFinderView.OnZoomOperatedListener, NScaleFinderView.OnFinderClickListener {

    private static final String TAG = "NScanTopView";
    
    /**
     * One shared runnable that onGetAvgGray posts to the UI thread; torchSwitch is set just before
     * each post and decides whether run() shows or hides the torch button.
     */
    private TorchRunnable torchRunnable = new TorchRunnable();
    private RelativeLayout backView;
    private LinearLayout albumView;
    private NBluePointView mNBluePointView;
    private NScaleFinderView mNScaleFinderView;
    private NTorchView mNTorchView;
    private LoadingTipView loadingTipView;
    /**
     * Scan region in camera-frame pixels, written by getScanRect or getWindowScanRect and read by
     * getScanRegion. It stays null until one of them runs with valid camera sizes.
     */
    private Rect mFinalRect;
    private String torchConfig;
    private NCenterScanReminderView centerScanReminderView;
    /**
     * Set from the "notSupportAlbum" argument. While it is true, none of the paths in this class
     * that show the album entry (common UI, preview shown, guide closed) make it visible.
     */
    private boolean notSupportAlbum;
    private TMImageChoose tmImageChoose;
    private long mAlbumStartTime;
    /**
     * Becomes true in onPreviewShow and is never reset here; updateMiddleContent restarts the ray
     * only once it is true.
     */
    private boolean isPreviewShown = false;
    /**
     * When true, getScanRegion returns null even for a valid region.
     */
    private boolean notSupportFocusRegion = false;
    public boolean requireShowPay = true;
    /**
     * Full-size backdrop that is given to the multi-code guide and otherwise kept hidden;
     * onRestartOpenScan hides it again if it was left visible.
     */
    private BgPreviewContainer bgPreviewContainer;
    private NMultiCodesGuideView mNMultiCodesGuideView;
    /**
     * Copied from the fragment; when false, scheduleMultiCodesGuide returns false at once and
     * every result takes the single-code path.
     */
    private boolean showMultiCodeUI;
    private CompatibleConfig compatibleConfig;
    private String externalThroughStr;
    /**
     * Counts frames whose code area exceeded 1 while auto zoom was allowed; it is compared with
     * frameThreshold before zooming.
     */
    private int frameNum;
    private boolean supportAutoZoom = true;
    /**
     * -1 means unset; the first qualifying frame turns it into 0.
     */
    private int frameThreshold = -1;
    /**
     * Makes the zoom-enlarge record happen once per view instance, on the first zoom request.
     */
    private boolean isFirstEnlagerZoom = false;
    private boolean isLoadingDegraded = true;
    private boolean albumShowMultiCodeUI;
    /**
     * Copied from fragment.isWindowScanUsed. It selects the smaller window layout for the ray, the
     * window rect calculation and the base-class gray thresholds.
     */
    private boolean degradedWindowScan = false;
    /**
     * When null, every window-scan setting falls back to its default: a 230dp ray box, 0.1 expand
     * rates, no back bar and the mask background drawn.
     */
    private WindowScanConfig windowScanConfig;
    /**
     * When true, onResultMa neither draws the blue marker nor records the code position.
     */
    private boolean isNotShowCodePos = false;
    private boolean useImmersion;
    private NScanRayView scanRayView;
    /**
     * Stored by getScanRect on every valid call. They stay 0 until then, which onResultMa treats
     * as out of range.
     */
    private int cameraPreviewWidth, cameraPreviewHeight, previewWidth, previewHeight;
    private String firstTipText;
    /**
     * Non-window torch thresholds on the average gray: below smallGrayValue the torch button is
     * shown, above bigGrayValue it is hidden.
     */
    private int bigGrayValue = 90;
    private int smallGrayValue = 50;
    /**
     * Starts with normal sizes; the constructor replaces it with the older-people sizing when the
     * fragment asks for it.
     */
    private DimensTransformation dimensTransformation = new DimensTransformation(false);
    private boolean isOlderPeople;
    /**
     * -1 until getScanRect stores the rotation it was given; it is handed to the multi-code guide.
     */
    private int cameraRotation = -1;
    /**
     * Elapsed-realtime mark of the last onPreviewShow; album click cost is measured from it.
     */
    private long beginTimeStamp;
    /**
     * When true, each result, live or album, goes to routeMultiResults as a whole, and the marker
     * and guide are skipped.
     */
    private boolean fetchMultiMaResults;
    /**
     * True from a live result until the next preview show or restart; onStartScan leaves the ray
     * stopped while it is set.
     */
    private boolean isScanSuccess = false;
    private static List<String> NOT_SHOW_PAY_DEFAULT;
    private Stack<String> mCurBizTypeStack = new Stack<String>();
    private String sourceId;
    private boolean isShownBlackCodeTip;
    private boolean isShownPayEntry;
    private boolean supportScanEverything;
    /**
     * When it holds exactly two values, [0] is the zoom for code areas of 2 and above and [1] the
     * zoom for smaller areas; any other length keeps the built-in 10 and 20.
     */
    private int[] zoomEnLagerParam;

    /**
     * Cancelled and cleared when the view is detached, so it cannot outlive the window.
     */
    private ValueAnimator tipAndEntryIconAnimator;

    /**
     * Listener that TMImageChoose calls while an album image is decoded. onProcessing shows the
     * loading tip; processFinish hands back the result, and its work is posted so every view
     * change runs on this view's message queue.
     */
    private TMImageChoose.OnSelectedBitmapProcessListener onSelectedBitmapProcessListener = new TMImageChoose.OnSelectedBitmapProcessListener() {

        @Override
        public void onProcessing() {
            loadingTipView.showLoading(getResources().getString(R.string.activity_result_loading));
            startBitmapRecognizing();
            // Start time of album decoding, kept for timing.
            mAlbumStartTime = System.currentTimeMillis();
        }

        @Override
        public void processFinish(final MultiMaScanResult result, final String maImgPath) {
            // Nothing is done once the activity is gone or finishing, so no child is touched after
            // teardown.
            if (mActivity != null && !mActivity.isFinishing()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // No decode result: onAlbumResult still hides the loading tip and routes
                        // null to scanRouter as an album result, leaving the failure to the
                        // router.
                        if (result == null) {
                            try {
                                onAlbumResult(null, maImgPath);
                            } catch (Exception e) {
                                Logger.e(TAG, new Object[]{"onAlbumResult1 error: "}, e);
                            }
                        } else {
                            // Multi-result mode bypasses the chooser. Every decoded code goes to
                            // routeMultiResults flagged as from the album, then reset() hides the
                            // controls and stops the ray.
                            if (fetchMultiMaResults) {
                                loadingTipView.hideLoading();
                                if (scanRouter != null) {
                                    scanRouter.routeMultiResults(result.maScanResults, true);
                                }
                                reset();
                            } else {
                                // maybe need highlight mutil-code
                                boolean isConsumed = scheduleMultiCodesGuide(result, maImgPath);
                                // If the guide took the result, routing waits for the user's pick.
                                // Otherwise the first code is routed; an empty maScanResults array
                                // makes index 0 throw, and the catch logs it.
                                if (isConsumed) {
                                    loadingTipView.hideLoading();
                                } else {
                                    try {
                                        onAlbumResult(result.maScanResults[0], maImgPath);
                                    } catch (Exception e) {
                                        Logger.e(TAG, new Object[]{"onAlbumResult2 error: "}, e);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    };

    static {
        NOT_SHOW_PAY_DEFAULT = new ArrayList<String>();
        NOT_SHOW_PAY_DEFAULT.add("visitorMainEntry");
    }

    private boolean networkHintShow = false;

    /**
     * Delegates with a null fragment, so every fragment-driven flag keeps its field default.
     */
    public NScanTopView(Context context, AttributeSet attrs) {
        this(context, attrs, null);
    }

    /**
     * context is cast, so it must be an Activity. The fragment flags are copied before init()
     * because inflate() reads degradedWindowScan, useImmersion, isOlderPeople and
     * dimensTransformation. Without a fragment they keep their defaults, and dimensTransformation
     * keeps the normal sizes.
     */
    public NScanTopView(Context context, AttributeSet attrs, NewScanFragment fragment){
        super(context, attrs);
        this.mActivity = (Activity) context;
        this.mBaseScanFragment = fragment;
        if (fragment != null) {
            degradedWindowScan = fragment.isWindowScanUsed;
            isNotShowCodePos = fragment.isNotShowCodePos;
            showMultiCodeUI = fragment.showMultiCodeUI;
            albumShowMultiCodeUI = fragment.albumShowMultiCodeUI;
            useImmersion = fragment.isSupportImmersion;
            isOlderPeople = fragment.isOlderPeople;
            fetchMultiMaResults = fragment.fetchMultiMaResults;

            dimensTransformation = new DimensTransformation(isOlderPeople);

            bigGrayValue = 90;
            smallGrayValue = 50;
            Logger.d(TAG, "bigGrayValue=", bigGrayValue);
        }
        this.init();
    }

    /**
     * Same as the two-argument form with no attributes.
     */
    public NScanTopView(Context context) {
        this(context, null);
    }

    /**
     * inflate() must run first because every listener below is attached to a child it creates, and
     * each listener is this view.
     */
    private void init() {
        inflate();
        mNScaleFinderView.setOnZoomOperatedListener(this);
        mNScaleFinderView.setOnFinderClickListener(this);
        mNTorchView.setOnTorchClickListener(this);
        scanRayView.setFinderView(mNScaleFinderView);
        albumView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    /**
     * Children are added in drawing order, later ones on top: preview backdrop, blue marker,
     * finder, bottom spacer, multi-code guide, back button, scan ray, album entry, loading tip,
     * torch button and tip. The mask background is set last.
     */
    private void inflate() {
        this.bgPreviewContainer = new BgPreviewContainer(getContext());
        LayoutParams bgLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(bgPreviewContainer, bgLp);
        // Hidden here; it is handed to the multi-code guide below.
        bgPreviewContainer.setVisibility(GONE);

        mNBluePointView = new NBluePointView(getContext(), isLoadingDegraded);
        LayoutParams nbLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mNBluePointView.setListener(new NBluePointView.StateCallback() {
            @Override
            public void stateCallback(int state) {
                // State 2 from the marker view hides the finder. The change is posted, so it runs
                // on this view's queue whatever thread reported the state.
                if (state == 2) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (mNScaleFinderView != null) {
                                mNScaleFinderView.hideFinder();
                            }
                        }
                    });
                }
            }
        });
        this.addView(mNBluePointView, nbLp);
        mNScaleFinderView = new NScaleFinderView(getContext(), degradedWindowScan);
        LayoutParams finderLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(mNScaleFinderView, finderLp);

        // Invisible rather than GONE, so it still takes its height at the bottom and has a real
        // position; getScanRect uses its top as the lower edge of the scan area.
        bottomView = new LinearLayout(getContext());
        bottomView.setVisibility(INVISIBLE);
        LayoutParams bottomLp = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.scroll_bottom_view_height_3));
        bottomLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.addView(bottomView, bottomLp);

        mNMultiCodesGuideView = new NMultiCodesGuideView(getContext(), dimensTransformation, new NMultiCodesGuideView.OnGuideOperateListener() {
            @Override
            public void onOpCloseGuideView(String maImgPath) {
                Logger.d(TAG, "MultiCodesGuide backView click");
                if (TextUtils.isEmpty(maImgPath)) {
                    SpmTracker.clickMultiCodeClose();
                }
                NScanTopView.this.backMultiCodesGuide(false);
                mBaseScanFragment.reStartAutoScan();
            }

            @Override
            public void onOpChooseBreatheView(MultiCodeBreatheItem breatheView, String maImgPath) {
                // Nothing happens when no item is given.
                if (breatheView == null) {
                    return;
                }
                //隐藏多码引导view
                NScanTopView.this.backMultiCodesGuide(true);

                // The guide was dismissed for a choice, which leaves the ray stopped and the tip
                // hidden because a result follows.
                final MaScanResult chooseMaScanResult = breatheView.getMaScanResult();
                Logger.d(TAG, "MultiCodesGuide BreatheView is clicked, code=", chooseMaScanResult
                        .text, ",imagePath=", maImgPath);

                // The chosen item's centre places the blue marker over the code the user picked.
                int centerX = breatheView.getCenterX();
                int centerY = breatheView.getCenterY();
                if (NScanTopView.this.mNMultiCodesGuideView != null) {
                    NScanTopView.this.mNMultiCodesGuideView.onBreatheViewChosen(breatheView);
                }
                if (NScanTopView.this.mNBluePointView != null) {
                    NScanTopView.this.mNBluePointView.showChosenPoint(centerX, centerY, true);
                }
                // An empty path routes the code as a live-camera result and records the choose
                // click; otherwise it is routed as an album result.
                if (TextUtils.isEmpty(maImgPath)) {
                    routeMaResult(chooseMaScanResult);
                    SpmTracker.clickMultiCodeChoose();
                } else {
                    routeMaResultFromAlbum(chooseMaScanResult, maImgPath);
                }
            }
        });
        LayoutParams bvp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // The guide shares the hidden backdrop and starts GONE until scheduleMultiCodesGuide shows
        // it.
        mNMultiCodesGuideView.setBgPreviewContainer(bgPreviewContainer);
        mNMultiCodesGuideView.setVisibility(GONE);
        this.addView(mNMultiCodesGuideView, bvp);

        int titleBackTopMargin = 0;
        int titleBackHalfTopMargin = 0;
        // In immersive mode the status bar overlays this view, so the back button is pushed down
        // by the status-bar height; the same height, halved, is later added to the window-scan ray
        // container.
        if (useImmersion) {
            titleBackTopMargin = ImmersionUtil.getStatusBarHeight(getContext());
            titleBackHalfTopMargin = ImmersionUtil.getStatusBarHeight(getContext());
        }
        backView = new RelativeLayout(getContext());
        backView.setId(R.id.title_bar_back);
        backView.setContentDescription(getResources().getString(R.string.scan_exit));
        ImageView backIcon = new ImageView(getContext());
        backIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        backIcon.setImageResource(R.drawable.cancel_new);
        LayoutParams backLp;
        LayoutParams backContainerLayout;
        // Window scan with a back bar gives a full-width translucent top bar with the icon at the
        // left. Otherwise the icon sits centred in a fixed box at the top-left corner, shifted
        // down by the status-bar margin.
        if (degradedWindowScan && windowScanConfig != null && windowScanConfig.showBackBar) {
            backLp = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.back_view_height), getResources().getDimensionPixelSize(R.dimen.back_view_width));
            backLp.addRule(ALIGN_PARENT_LEFT);
            backLp.addRule(CENTER_VERTICAL);
            backView.addView(backIcon, backLp);

            backContainerLayout = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.back_view_height_downgrade));
            backContainerLayout.addRule(ALIGN_PARENT_TOP);
            backView.setPadding(DensityUtil.dip2px(getContext(), 20f), 0, 0, 0);
            backView.setBackgroundColor(0xB3000000);
        } else {
            backLp = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.back_view_height), getResources().getDimensionPixelSize(R.dimen.back_view_width));
            backLp.addRule(CENTER_IN_PARENT);
            backView.addView(backIcon, backLp);
            backContainerLayout = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.back_view_container_height), getResources().getDimensionPixelSize(R.dimen.back_view_container_width));
            backContainerLayout.addRule(ALIGN_PARENT_TOP);
            backContainerLayout.addRule(ALIGN_PARENT_LEFT);
            backContainerLayout.setMargins(getResources().getDimensionPixelSize
                            (R.dimen.back_view_margin_left),
                    titleBackTopMargin + getResources().getDimensionPixelSize
                            (R.dimen.back_view_margin_top), 0, 0);
        }
        addView(backView, backContainerLayout);

        //扫描区域动画view
        scanRayView = new NScanRayView(getContext(), degradedWindowScan);
        scanRayView.setId(R.id.scan_ray_view);
        LayoutParams scanRayViewPostion;
        // Window scan wraps the ray in its own centred container sized in dp; the full mode lets
        // the ray fill the space below the back button.
        if(degradedWindowScan) {
            RelativeLayout relativeLayout = new RelativeLayout(getContext());

            // The base box is 230dp square, grown by the config's per-side scales. Example:
            // leftRayScale 0.1 and rightRayScale 0.2 give (int)(23 + 230) = 253, plus 46 from the
            // right side, so the box is 299dp wide.
            int widthDimens=230;
            int heightDimens=230;
            if (windowScanConfig != null) {
                widthDimens=(int) ((int) (windowScanConfig.leftRayScale * widthDimens + widthDimens) +
                widthDimens * windowScanConfig.rightRayScale);
                heightDimens=(int) ((int) (windowScanConfig.topRayScale * heightDimens + heightDimens) + heightDimens
                        * windowScanConfig.bottomRayScale);
            }
            Logger.d(TAG, "NScanRayView widthDimens=",widthDimens, ",heightDimens=",heightDimens);

            LayoutParams scanRayViewLP = new LayoutParams(DensityUtil.dip2px(getContext(),
                    widthDimens),
                    DensityUtil.dip2px(getContext(),
                            heightDimens));
            relativeLayout.addView(scanRayView,scanRayViewLP);

            // The container's height reuses the grown width plus 120dp, so 230 becomes 350dp, and
            // adds half the status-bar margin; its width wraps the ray box.
            widthDimens+=120;
            scanRayViewPostion = new LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(getContext(),widthDimens)+titleBackHalfTopMargin/2);
            // With a back bar the container is padded by the bar's height, so the ray box starts
            // below the bar.
            if (windowScanConfig != null && windowScanConfig.showBackBar) {
                relativeLayout.setPadding(0,getResources().getDimensionPixelSize(R.dimen
                        .back_view_height_downgrade),0,0);
            }
            scanRayViewPostion.addRule(CENTER_IN_PARENT);
            this.addView(relativeLayout, scanRayViewPostion);
        }else{
            // Full mode fills from the back button down to the bottom, inset by the ray margins at
            // the top and bottom.
            scanRayViewPostion = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            scanRayViewPostion.addRule(BELOW, backView.getId());
            scanRayViewPostion.addRule(ALIGN_PARENT_BOTTOM);
            scanRayViewPostion.setMargins(0, (int) getResources().getDimension(R.dimen.scan_ray_margin_top), 0, (int) getResources().getDimension(R.dimen.scan_ray_margin_bottom));
            addView(scanRayView, scanRayViewPostion);
        }

        // The album entry is a vertical icon-and-label box that stays GONE until preview or common
        // UI shows it.
        albumView = new LinearLayout(getContext());
        albumView.setOrientation(LinearLayout.VERTICAL);
        albumView.setId(R.id.title_bar_album);
        albumView.setVisibility(View.GONE);
        GradientDrawable albumViewBg = new GradientDrawable();
        // Translucent black with rounded corners; the older-people mode uses the larger radius.
        albumViewBg.setColor(Color.parseColor("#5C000000"));
        float albumRadius = getResources().getDimension(R.dimen.album_corner_radius);
        albumViewBg.setCornerRadius(isOlderPeople ? getResources().getDimension
                (R.dimen.album_corner_big_radius) : albumRadius);
        albumViewBg.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        albumView.setBackground(albumViewBg);
        // Top padding is 7.2dp normally and 12.7dp with older-people sizing; bottom padding is
        // always 6dp.
        int albumPadding = dimensTransformation == null || !dimensTransformation.isOlderPeople() ? DensityUtil.dip2px(getContext(), 7.2f) : DensityUtil.dip2px(getContext(), 12.7f);
        albumView.setPadding(0, albumPadding, 0, DensityUtil.dip2px(getContext(), 6f));
        int albumWidth = (int) getResources().getDimension(R.dimen.album_view_width);
        if (dimensTransformation != null && dimensTransformation.isOlderPeople()) {
            albumWidth = (int) getResources().getDimension(R.dimen.album_view_older_people_width);
        }
        // Square box pinned bottom-right; the bottom margin lifts it above the bottom area, with a
        // taller margin for older-people sizing.
        LayoutParams albumContainerLayout = new LayoutParams(albumWidth, albumWidth);
        albumContainerLayout.addRule(ALIGN_PARENT_RIGHT);
        albumContainerLayout.addRule(ALIGN_PARENT_BOTTOM);
        int albumMarginRight = (int) getResources().getDimension(R.dimen.scan_image_margin_left);
        int albumMarginBottom = (int) (dimensTransformation != null && dimensTransformation.isOlderPeople() ?
                getResources().getDimension(
                R.dimen.scroll_bottom_view_height_2_1) : getResources().getDimension
                (R.dimen.scroll_bottom_view_height_2));
        albumContainerLayout.setMargins(0, 0, albumMarginRight, albumMarginBottom);
        addView(albumView, albumContainerLayout);
        albumView.setGravity(Gravity.CENTER_HORIZONTAL);
        Drawable db = getResources().getDrawable(R.drawable.album_new);
        ImageView albumIcon = new ImageView(getContext());
        // 19.3dp icon, scaled by dimensTransformation for older-people sizing.
        LinearLayout.LayoutParams albumLayout = new LinearLayout.LayoutParams(dimensTransformation.transformSize(DensityUtil.dip2px(getContext(), 19.3f)), dimensTransformation.transformSize(DensityUtil.dip2px(getContext(), 19.3f)));
        albumIcon.setImageDrawable(db);
        albumLayout.gravity = Gravity.CENTER_HORIZONTAL;
        albumView.addView(albumIcon, albumLayout);
        TextView albumText = new TextView(getContext());
        albumText.setText(getResources().getString(R.string.activity_entry_album));
        albumText.setTextColor(Color.WHITE);
        albumText.setGravity(Gravity.CENTER);
        albumText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dimensTransformation.transformTextSize(11.7f));
        LinearLayout.LayoutParams tvParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        tvParams.setMargins(0, dimensTransformation.transformSize(DensityUtil.dip2px(getContext(), 0.67f)), 0, 0);
        tvParams.gravity = Gravity.CENTER_HORIZONTAL;
        albumView.addView(albumText, tvParams);

        // Centred loading text shown while an album image is decoded; onAlbumResult or the
        // multi-result path hides it.
        loadingTipView = new LoadingTipView(getContext());
        loadingTipView.setGravity(Gravity.CENTER);
        loadingTipView.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.scan_ray_padding));
        loadingTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dimensTransformation.transformSize(16));
        loadingTipView.setTextColor(Color.WHITE);
        loadingTipView.setVisibility(View.GONE);
        LayoutParams loadingTipLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingTipLayout.addRule(CENTER_IN_PARENT);
        addView(loadingTipView, loadingTipLayout);

        // Torch button starts hidden; showTorch reveals it when the frame is dark.
        mNTorchView = new NTorchView(getContext(), null, dimensTransformation, torchConfig);
        mNTorchView.hide();
        LayoutParams torchLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int torchMarginBottom = (int) (dimensTransformation != null && dimensTransformation.isOlderPeople() ?
                getResources().getDimension(
                R.dimen.torch_margin_bottom_2) : getResources().getDimension(R.dimen.torch_margin_bottom));
        torchLayout.setMargins(0, 0, 0, torchMarginBottom);
        torchLayout.addRule(CENTER_HORIZONTAL);
        torchLayout.addRule(ALIGN_PARENT_BOTTOM);
        addView(mNTorchView, torchLayout);

        // Tip text pinned at the bottom; its height and bottom margin switch with older-people
        // sizing.
        centerScanReminderView = new NCenterScanReminderView(getContext(), null, dimensTransformation);
        centerScanReminderView.setVisibility(View.GONE);
        LayoutParams reminderLayout = new LayoutParams(LayoutParams.WRAP_CONTENT,
                dimensTransformation != null && dimensTransformation.isOlderPeople() ? getResources()
                        .getDimensionPixelSize(R.dimen.center_reminder_height_2) : getResources()
                        .getDimensionPixelSize(R.dimen.center_reminder_height));
        reminderLayout.addRule(CENTER_HORIZONTAL);
        reminderLayout.addRule(ALIGN_PARENT_BOTTOM);
        int guideTextMarginBottom = (int) (dimensTransformation != null && dimensTransformation
                .isOlderPeople() ? getResources().getDimension(R.dimen.scan_guide_text_margin_2) :
                getResources().getDimension(R.dimen.scan_guide_text_margin));
        reminderLayout.setMargins(0, 0, 0, guideTextMarginBottom);
        addView(centerScanReminderView, reminderLayout);

        // The mask background is drawn unless a window-scan config turns it off; with no config it
        // is always set.
        if (degradedWindowScan && windowScanConfig != null && !windowScanConfig.showCameraMaskView) {
            Logger.d(TAG, "windowScanConfig isShowCameraMaskView is false");
        } else {
            setBackground(getResources().getDrawable(R.drawable.camera_rectangle));
        }
    }

    /**
     * Reads optional overrides from the launching bundle, where empty strings are ignored so
     * defaults stay. It writes into children created by inflate(), so it only works after
     * construction.
     */
    @Override
    public void onArguments(Bundle arguments) {
        if (arguments != null) {
            String firstTipText = arguments.getString("viewText", null);
            if (!TextUtils.isEmpty(firstTipText)) {
                this.firstTipText = firstTipText;
            }
            String torchTipOn = arguments.getString("openTorchText", null);
            if (!TextUtils.isEmpty(torchTipOn)) {
                mNTorchView.setCustomOpenTorchText(torchTipOn);
            }

            String torchTipOff = arguments.getString("closeTorchText", null);
            if (!TextUtils.isEmpty(torchTipOff)) {
                mNTorchView.setCustomCloseTorchText(torchTipOff);
            }
            // Read on every call with a default of false, so a bundle without the key re-enables
            // the album.
            notSupportAlbum = arguments.getBoolean("notSupportAlbum", false);
            String bluePointColor = arguments.getString("maTargetColor", null);
            if (!TextUtils.isEmpty(bluePointColor)) {
                mNBluePointView.setMaPositionMarkViewColor(bluePointColor);
            }

            // -1 when the key is absent; the value is passed through as is.
            int theImgRes = arguments.getInt("multiMaMarker", -1);
            mNMultiCodesGuideView.setBreatheViewImage(theImgRes);

            String tipText = arguments.getString("multiMaTipText");
            // Unlike the other strings, an empty tip is still applied; only a missing key is
            // skipped.
            if (tipText != null) {
                mNMultiCodesGuideView.setTip(tipText);
            }
            String secondTipText = arguments.getString("delayTipText", null);
            // The delay only applies together with a non-empty second tip; 0 or a negative delay
            // keeps the reminder's own delay.
            if (!TextUtils.isEmpty(secondTipText)) {
                centerScanReminderView.setSecondTipText(secondTipText);
                long delay = arguments.getLong("delayTipTime", 0);
                if (delay > 0) {
                    centerScanReminderView.setSecondTipDelayTime(delay);
                }
            }
        }
        notifyEnginesOnCreate();
    }

    // two rect results:
    // 1. the returned rect, which has been fitted
    // 2. the scan region, saved in mFinalRect
    private Rect getWindowScanRect(int cameraWidth, int cameraHeight, int previewWidth, int
            previewHeight, int diffHeight) {
        // Uses the window location whenever its x is smaller than the screen x.
        int[] location = new int[2];
        scanRayView.getLocationOnScreen(location);

        int[] windowLocation = new int[2];
        scanRayView.getLocationInWindow(windowLocation);
        if (location[0] > windowLocation[0]) {
            location = windowLocation;
        }
        // When the helper says to ignore the status bar, the caller's offset is dropped and the
        // screen y is used as is.
        if (ImmersionUtil.ignoreStatusBarHeight()) {
            diffHeight = 0;
        }
        // get scanRayView's rect (by screen)
        final Rect scanRect = new Rect(location[0], location[1] - diffHeight, location[0] +
                scanRayView.getWidth(), location[1] - diffHeight + scanRayView.getHeight());

        // The ratios map view pixels to camera pixels with the axes crossed: view x scales by
        // cameraHeight/previewWidth and view y by cameraWidth/previewHeight. Example: a 1920x1080
        // camera on a 1080x1920 preview gives 1.0 for both.
        final double temPreviewHeight = (double) cameraHeight / previewWidth;
        final double temPreviewWidth = (double) cameraWidth / previewHeight;

        float scaleMinus, scaleAdd, tempScaleMinusHeight, tempScaleAddHeight;
        scaleMinus = scaleAdd = tempScaleMinusHeight = tempScaleAddHeight = 0.1f;
        // Each side grows the ray box by 10% of its size plus the config's adjust rate for that
        // side. Example: a 600px-wide ray with leftAdjustRate 0.05 expands left by (int)(600 *
        // 0.15) = 90.
        if (windowScanConfig != null) {
            tempScaleAddHeight = windowScanConfig.topAdjustRate + 0.1f;
            tempScaleMinusHeight = windowScanConfig.bottomAdjustRate + 0.1f;
            scaleMinus = windowScanConfig.leftAdjustRate + 0.1f;
            scaleAdd = 0.1f + windowScanConfig.rightAdjustRate;
        }
        Logger.d(TAG, "getWindowScanRect adjustRate Left:", scaleMinus, ", Right:", scaleAdd, ", Top:", tempScaleAddHeight, ", Bottom:", tempScaleMinusHeight);
        int expandLeft = (int) (scanRayView.getWidth() * scaleMinus);
        int expandRight = (int) (scanRayView.getWidth() * scaleAdd);//往右边扩展的偏移量
        int expandTop = (int) (scanRayView.getHeight() * tempScaleAddHeight);
        int expandBottom = (int) (scanRayView.getHeight() * tempScaleMinusHeight);
        Logger.d(TAG, "getWindowScanRect expandLeft:", expandLeft, ", expandRight:", expandRight, ", expandTop:", expandTop, ", expandBottom:", expandBottom);
        // Camera x comes from the screen top and bottom, and camera y from the screen left and
        // right.
        Rect cameraSize = new Rect((int) ((scanRect.top - expandTop) * temPreviewWidth), (int) ((scanRect.left - expandLeft) * temPreviewHeight), (int) ((scanRect.bottom + expandBottom) * temPreviewWidth), (int) ((scanRect.right + expandRight) * temPreviewHeight));
        // Clamps the origin at zero. The third and fourth values stored here are the expanded
        // width and height, capped at the camera size.
        mFinalRect = new Rect(cameraSize.left < 0 ? 0 : cameraSize.left, cameraSize.top < 0 ? 0 : cameraSize.top, cameraSize.width() > cameraWidth ? cameraWidth : cameraSize.width(), cameraSize.height() > cameraHeight ? cameraHeight : cameraSize.height());
        // Rounds every value down to a multiple of 4, so 422 becomes 420. This origin-and-size
        // rect is what the method returns.
        Rect scanRect2 = new Rect(mFinalRect.left / 4 * 4, mFinalRect.top / 4 * 4, mFinalRect.right / 4 * 4, mFinalRect.bottom / 4 * 4);
        Logger.d(TAG, "getWindowScanRect scanRect(left:", scanRect2.left, ", top:", scanRect2.top, ", right:", scanRect2.right, ", bottom:", scanRect2.bottom);

        // Turns origin plus size back into edges for the region.
        mFinalRect = new Rect(scanRect2.left, scanRect2.top, (scanRect2.left + scanRect2.right), (scanRect2.top + scanRect2.bottom));
        // Shifts the region so its gaps to the camera edges are equal. Example: left 400 and right
        // 1000 in a 1920 frame shift by (1920 - 400 - 1000) / 2 = 260, giving 660 and 1260, with a
        // 660 margin on both sides.
        int nScanXOff = (cameraWidth - mFinalRect.left - mFinalRect.right) / 2;
        int nScanYOff = (cameraHeight - mFinalRect.top - mFinalRect.bottom) / 2;
        mFinalRect.left += nScanXOff;
        mFinalRect.right += nScanXOff;
        mFinalRect.top += nScanYOff;
        mFinalRect.bottom += nScanYOff;
        // A final clamp keeps the shifted region inside the frame.
        mFinalRect.left = (mFinalRect.left < 0) ? 0 : mFinalRect.left;
        mFinalRect.top = (mFinalRect.top < 0) ? 0 : mFinalRect.top;
        mFinalRect.right = (mFinalRect.right > cameraWidth) ? cameraWidth : mFinalRect.right;
        mFinalRect.bottom = (mFinalRect.bottom > cameraHeight) ? cameraHeight : mFinalRect.bottom;
        Logger.d(TAG, "getWindowScanRect ScanRegion(left:", mFinalRect.left, ", top:", mFinalRect.top, ", right:", mFinalRect.right, ", bottom:", mFinalRect.bottom);

        return scanRect2;
    }

    /**
     * This overload fixes the camera rotation at 90.
     */
    @Override
    public Rect getScanRect(int cameraPreviewWidth, int cameraPreviewHeight, int previewWidth,
                            int previewHeight, int statusBarHeight, float adjustWidthRate, float
            adjustHeightRate) {
        return getScanRect(cameraPreviewWidth, cameraPreviewHeight, previewWidth, previewHeight,
                statusBarHeight, 90, adjustWidthRate, adjustHeightRate);
    }

    /**
     * Returns the adjusted UI scan area in camera space and, separately, stores a centred focus
     * square in mFinalRect for getScanRegion. Window scan takes its own path after the sizes are
     * stored.
     */
    @Override
    public Rect getScanRect(int cameraPreviewWidth, int cameraPreviewHeight, int previewWidth, int previewHeight, int statusBarHeight, int cameraRotation, float adjustWidthRate, float adjustHeightRate) {
        // Non-positive camera sizes return null before anything is stored, so the sizes from an
        // earlier good call survive.
        if (cameraPreviewWidth <= 0 || cameraPreviewHeight <= 0) {
            Logger.d(TAG, "getScanRect(): cameraPreviewSize is invalid");
            return null;
        }
        this.cameraRotation = cameraRotation;
        this.cameraPreviewWidth = cameraPreviewWidth;
        this.cameraPreviewHeight = cameraPreviewHeight;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        //传入相机宽高，首先判断是否需要特殊中切处理
        if (degradedWindowScan) {
            return getWindowScanRect(cameraPreviewWidth, cameraPreviewHeight, previewWidth, previewHeight, statusBarHeight);
        }
        //启动扫描过程中的中切区域计算，以下为非中切扫码算法

        int[] location = new int[2];
        // The scan area runs from this view's top down to the top of the invisible bottomView.
        bottomView.getLocationOnScreen(location);
        int[] windowLocation = new int[2];
        bottomView.getLocationInWindow(windowLocation);
        if (location[0] > windowLocation[0]) {
            location = windowLocation;
        }

        int[] viewLocation = new int[2];
        getLocationOnScreen(viewLocation);
        int[] viewWindowLocation = new int[2];
        getLocationInWindow(viewWindowLocation);
        if (viewLocation[0] > viewWindowLocation[0]) {
            viewLocation = viewWindowLocation;
        }
        int statusBarHeightWhenFotImmersion = statusBarHeight;
        if (ImmersionUtil.ignoreStatusBarHeight()) {
            statusBarHeightWhenFotImmersion = 0;
        }
        // The fourth value is bottomView's top minus this view's top. Example: this view at screen
        // y 0 on a 1080-wide screen with bottomView's top at 1600 gives (0, 0, 1080, 1600).
        final Rect bgGrayRect = new Rect(viewLocation[0], viewLocation[1] - statusBarHeightWhenFotImmersion, viewLocation[0] + this.getWidth(), location[1] - viewLocation[1]);
        Logger.d(TAG, "ScanRectCalculate Scan UI Rect(left:", bgGrayRect.left, ", top:", bgGrayRect.top, ", right:", bgGrayRect.right, ", bottom:", bgGrayRect.bottom, ",adjustWidthRate:",adjustWidthRate,",adjustHeightRate:",adjustHeightRate);

        // Same crossed-axis ratios as the window path, giving 1.0 for both with a 1920x1080 camera
        // on a 1080x1920 preview.
        final double temPreviewHeight = (double) cameraPreviewHeight / previewWidth;
        final double temPreviewWidth = (double) cameraPreviewWidth / previewHeight;

        int w = bgGrayRect.width();
        int h = bgGrayRect.height();

        // Rates outside [0.5, 1] fall back to 1, which means no shrink, so 0.3 becomes 1. A width
        // rate of exactly 1 also ends up as 1.
        if (adjustWidthRate < 0.5 || adjustWidthRate >= 1.0f) {
            adjustWidthRate = 1.0f;
        }
        if (adjustHeightRate < 0.5 || adjustHeightRate > 1.0f) {
            adjustHeightRate = 1.0f;
        }

        //adjust width and height to true scan rect
        int tempXOff = (int) ((1 - adjustWidthRate) * w / 2.0f);
        // Shrinking is centred: half of the removed size becomes the offset. Example: w 1080 at
        // rate 0.8 gives an x offset of 108 and a width of 864.
        int tempYOff = (int) ((1 - adjustHeightRate) * h / 2.0f);

        w = (int) (adjustWidthRate * w);
        h = (int) (adjustHeightRate * h);

        // Swaps the axes into camera space. The last two values are the scaled height and width,
        // so scanRect and scanRect2 carry an origin and a size rather than far edges.
        final Rect cameraSize = new Rect((int) ((bgGrayRect.top + tempYOff) * temPreviewWidth),
                (int) ((bgGrayRect.left + tempXOff) * temPreviewHeight),
                (int) (h * temPreviewWidth),
                (int) (w * temPreviewHeight));
        Logger.d(TAG, "ScanRectCalculate Scan adjust Rect(left:", cameraSize.left, ", top:", cameraSize.top, ", right:", cameraSize.right, ", bottom:", cameraSize.bottom);
        //摄像头拍摄到的图像的宽高，这里计算最终扫描框的实际大小并保证不超过图像大小
        Rect scanRect = new Rect(cameraSize.left < 0 ? 0 : cameraSize.left,
                cameraSize.top < 0 ? 0 : cameraSize.top,
                cameraSize.right > cameraPreviewWidth ? cameraPreviewWidth : cameraSize.right,
                cameraSize.bottom > cameraPreviewHeight ? cameraPreviewHeight : cameraSize.bottom);
        // round down to multiples of 4
        Rect scanRect2 = new Rect(scanRect.left / 4 * 4,
                scanRect.top / 4 * 4,
                scanRect.right / 4 * 4,
                scanRect.bottom / 4 * 4);
        Logger.d(TAG, "ScanRectCalculate Scan adjust2 Rect(left:", scanRect2.left, ", top:", scanRect2.top, ", right:", scanRect2.right, ", bottom:", scanRect2.bottom);

        // The focus region is a separate square, 70% of the short edge, centred in the UI rect; it
        // feeds mFinalRect, not the returned rect.
        Rect mDefualt = caculateDefaultFocusAreaForUI(bgGrayRect);
        if (mDefualt != null) {
            // Continuing the 1080x1600 example with 1.0 ratios, the square (162, 422, 918, 1178)
            // maps to camera (422, 162, 1178, 918).
            Rect cameraSizeDefaultArea = new Rect((int) (mDefualt.top * temPreviewWidth), (int)
                    (mDefualt.left * temPreviewHeight), (int) (mDefualt.bottom * temPreviewWidth), (int) (mDefualt.right * temPreviewHeight));
            mFinalRect = new Rect(cameraSizeDefaultArea.left < 0 ? 0 : cameraSizeDefaultArea.left,
                    cameraSizeDefaultArea.top < 0 ? 0 : cameraSizeDefaultArea.top,
                    cameraSizeDefaultArea.right > cameraPreviewWidth ? cameraPreviewWidth : cameraSizeDefaultArea.right,
                    cameraSizeDefaultArea.bottom > cameraPreviewHeight ? cameraPreviewHeight : cameraSizeDefaultArea.bottom);

            // Centring: (1920 - 422 - 1178) / 2 = 160 on x and (1080 - 162 - 918) / 2 = 0 on y
            // give (582, 162, 1338, 918), a 756-wide square with equal margins.
            int nScanXOff = (cameraPreviewWidth - mFinalRect.left - mFinalRect.right) / 2;
            int nScanYOff = (cameraPreviewHeight - mFinalRect.top - mFinalRect.bottom) / 2;

            mFinalRect.left = mFinalRect.left + nScanXOff;
            mFinalRect.right = mFinalRect.right + nScanXOff;
            mFinalRect.top = mFinalRect.top + nScanYOff;
            mFinalRect.bottom = mFinalRect.bottom + nScanYOff;
            // A last clamp keeps the region inside the camera frame after the shift.
            mFinalRect.left = (mFinalRect.left < 0) ? 0 : mFinalRect.left;
            mFinalRect.top = (mFinalRect.top < 0) ? 0 : mFinalRect.top;
            mFinalRect.right = (mFinalRect.right > cameraPreviewWidth) ? cameraPreviewWidth : mFinalRect.right;
            mFinalRect.bottom = (mFinalRect.bottom > cameraPreviewHeight) ? cameraPreviewHeight : mFinalRect.bottom;
            Logger.d(TAG, "ScanRectCalculate Final ScanRegion(left:", mFinalRect.left, ", top:", mFinalRect.top, ", right:", mFinalRect.right, ", bottom:", mFinalRect.bottom);
        }
        // A null focus square leaves mFinalRect as it was from the previous call.
        return scanRect2;
    }

    /**
     * Builds a square of 70% of the shorter side. The short-side inset always goes to left and the
     * long-side centring to top, whichever side is longer. Example 1080x1600: shortLen 756, left
     * (1080 - 756) / 2 = 162, top (1600 - 756) / 2 = 422, giving (162, 422, 918, 1178). Negative
     * insets are clamped to 0.
     */
    private Rect caculateDefaultFocusAreaForUI(Rect rect) {
        if (rect == null) {
            return null;
        }
        int w = rect.width();
        int h = rect.height();
        int longEdge = w > h ? w : h;
        int shortEdge = w > h ? h : w;
        int shortLen = (int) (shortEdge * 0.7);
        int des = (shortEdge - shortLen) / 2;
        if (des <= 0) {
            des = 0;
        }
        int itemStart = (longEdge - shortLen) / 2;
        if (itemStart <= 0) {
            itemStart = 0;
        }
        int theLeft = des;
        int theTop = itemStart;
        int theRight = theLeft + shortLen;
        int theBottom = theTop + shortLen;
        Logger.d(TAG, "caculateDefaultFocusAreaForUI  Rect(left:", theLeft, ", top:", theTop, ", right:", theRight, ", bottom:", theBottom, ",areaWidth=", shortLen);
        return new Rect(theLeft, theTop, theRight, theBottom);
    }

    /**
     * The single-rate form uses the same rate for width and height and reaches rotation 90 through
     * the other overload.
     */
    @Override
    public Rect getScanRect(int cameraPreviewWidth, int cameraPreviewHeight, int previewWidth,
                            int previewHeight, int statusBarHeight, float adjustWidthRate) {
        return getScanRect(cameraPreviewWidth, cameraPreviewHeight, previewWidth, previewHeight,
                statusBarHeight, adjustWidthRate, adjustWidthRate);
    }

    @Override
    public Rect getScanRegion() {
        if (mFinalRect == null) {
            return null;
        } else {
            // A left or top of 0 also counts as invalid, so a region that the clamp pushed to the
            // frame edge makes this return null, as does a region with no area.
            if (mFinalRect.left <= 0 || mFinalRect.top <= 0
                    || mFinalRect.right <= mFinalRect.left
                    || mFinalRect.bottom <= mFinalRect.top) {
                return null;
            }
            if (notSupportFocusRegion) {
                Logger.d(TAG, "getScanRegion null,notSupportFocusRegion is true");
                return null;
            }
            return mFinalRect;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Cancels the animator on detach so it stops running once the view has left the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (tipAndEntryIconAnimator != null) {
            tipAndEntryIconAnimator.cancel();
            tipAndEntryIconAnimator = null;
        }
    }

    /**
     * Records exposure events; the pay entry event is sent only when isShownPayEntry is set.
     */
    private void recordScanAllSpmExposure() {
        SpmTracker.exposeScanAll();
        SpmTracker.exposeScanAllEntry();
        if (isShownPayEntry) {
            SpmTracker.exposePayEntry();
        }
    }

    /**
     * Only logs; the bottom view's enabled state is not changed here.
     */
    @Override
    public void setBottomViewEnabled(boolean enabled) {
        Logger.d(TAG, "setBottomViewEnabled ", enabled);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Engine notification hooks are empty, so resume and pause only run the base behaviour.
        notifyEnginesOnResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        notifyEnginesOnPause();
    }

    /**
     * Drops the fragment reference; every call that checks mBaseScanFragment for null then does
     * nothing.
     */
    @Override
    public void onDestroy() {
        mBaseScanFragment = null;
    }

    /**
     * Hides the tip and album entry before a result is shown; it is also used by reset().
     */
    private void hideAllCommonUi() {
        if (centerScanReminderView != null) {
            centerScanReminderView.hideTip();
        }
        if (albumView != null) {
            albumView.setVisibility(View.GONE);
        }
        showOrHidePayView(false);
    }

    public void showOrHidePayView(boolean isShown) {
        // do not care.
    }

    public void showScanResultOverLayLayer(String title, String subTitle, String description, String buttonOrder) {
        // do not care.
    }

    /**
     * biztype is only logged. Restores the first tip, the album entry (unless disabled) and the
     * back button, turns the torch off if it was lit, and hides the torch button.
     */
    private void showOrHideCommonUi(String biztype) {
        Logger.d(TAG, "showOrHideCommonUi ", biztype);
        if (centerScanReminderView != null){
            centerScanReminderView.showTip(firstTipText, true);
        }
        if (albumView != null && !notSupportAlbum) {
            albumView.setVisibility(View.VISIBLE);
        }
        if (backView != null) {
            backView.setVisibility(VISIBLE);
        }
        resetTorch();
        if (mNTorchView != null) {
            mNTorchView.hide();
        }
    }

    /**
     * Besides the base title bar, the back button is hidden too; showTitleBar brings it back.
     */
    @Override
    public void hideTitleBar() {
        super.hideTitleBar();
        backView.setVisibility(GONE);
    }

    @Override
    public void showTitleBar() {
        super.showTitleBar();
        backView.setVisibility(VISIBLE);
    }

    private void retryScanByOverLay() {
        // do not care.
    }

    /**
     * The MAIN biz type shows the finder and back button, restarts the ray once a preview has been
     * shown, and marks the torch off. Other types hide the finder and stop the ray without
     * animation.
     */
    private void updateMiddleContent(boolean notifyEnginesOut, String biztype) {
        Logger.d(TAG, "updateMiddleContent, needNotifyOut=", notifyEnginesOut, ", bizType=", biztype);
        showOrHideCommonUi(biztype);
        if (TextUtils.equals(biztype, ScanBizType.MAIN.getBizType())) {
            mNScaleFinderView.showFinder();
            backView.setVisibility(VISIBLE);
            if(isPreviewShown && scanRayView != null) {
                scanRayView.startScan();
            }
            onTorchState(false);
        } else {
            mNScaleFinderView.hideFinder();
            scanRayView.stopScan(false);
        }
        Logger.d(TAG, "updateMiddleContent needNotifyOut=", notifyEnginesOut);
    }

    private void hideOthersTabNetworkMaskLayer() {
        // do not care.
    }

    private void showOthersTabNetworkMaskLayer() {
        // do not care.
    }

    private boolean isOthersTabSupportNetworkMaskLayer(int btnID) {
        // do not care.
        return false;
    }

    private void notifyEnginesOnAttachWindow() {
    }

    private void notifyEnginesOnCreate() {
    }

    private void notifyEnginesOnDetachWindow() {
    }

    private void notifyEnginesOnPause() {
    }

    private void notifyEnginesOnPreviewShow() {
    }

    private void notifyEnginesOnResume() {
    }

    private void notifyEnginesOnTabEngineOut(String bizType, String source) {
    }

    @Override
    public boolean isScanMaskLayerVisibility() {
        // do not care.
        return false;
    }

    @Override
    public void showOpenCameraUnusualNotice(boolean show) {
    }

    @Override
    public void onGetMaProportion(float area) {
        //do nothing
    }

    /**
     * Zoom request driven by how large the code is in the frame; nothing happens once the activity
     * is finishing.
     */
    @Override
    public void onGetMaProportionAndSource(final float qrArea, int idType) {
        if (mActivity != null && !mActivity.isFinishing()) {
            Logger.d(TAG, "onGetMaProportionAndSource proportion=", qrArea, "^source=", idType);
            // CompatibleConfig is made on the first call only, so supportAutoZoom is read once and
            // cached for the life of the view.
            if (compatibleConfig == null) {
                this.compatibleConfig = new CompatibleConfig();
                supportAutoZoom = compatibleConfig.isSupportAutoZoom();
            }
            if (!supportAutoZoom) {
                Logger.d(TAG, "onGetMaProportion(!supportAutoZoom), qrArea = ", qrArea);
                return;
            } else if (qrArea <= 1) {
                Logger.d(TAG, "onGetMaProportion(qrArea = ", qrArea);
                return;
            }
            // An unset threshold of -1 becomes 0. Because frameNum is incremented before the
            // check, every qualifying frame then passes.
            if (frameThreshold < 0) {
                frameThreshold = 0;
            }

            frameNum++;
            if (frameNum < frameThreshold) {
                Logger.d(TAG, "frameNum: ", frameNum, " less than frameThreshold: ", frameThreshold);
                return;
            }

            // The first zoom request is recorded once with its area and source.
            if(!isFirstEnlagerZoom){
                ScanRecorder.recordZoomEnlarge(qrArea,idType);
                isFirstEnlagerZoom = true;
            }

            // The default zoom is 10 for areas between 1 and 2 and 20 for 2 and above. With
            // zoomEnLagerParam {30, 15}, an area of 2.5 gives 30 and 1.5 gives 15.
            int zoom = 10;
            if (qrArea >= 2) {
                zoom = 20;
            }
            try {
                if (zoomEnLagerParam != null && zoomEnLagerParam.length == 2) {
                    zoom = zoomEnLagerParam[1];
                    if (qrArea >= 2) {
                        zoom = zoomEnLagerParam[0];
                    }
                    Logger.d(TAG, "curZoom=", zoom, ", v=", qrArea);
                }
            } catch (Exception e) {
                Logger.d(TAG, e.getMessage());
            }

            final int finalZoom = zoom;
            // The zoom is applied on the UI thread; a fragment cleared by onDestroy makes it a
            // no-op.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "onGetMaProportion(startContinuousZoom)");
                    if (mBaseScanFragment != null) {
                        mBaseScanFragment.setZoom(finalZoom);
                    }
                }
            });
        } else {
            Logger.d(TAG, "onGetMaProportion(activity=null), qrArea = ", qrArea);
        }
    }

    @Override
    public void onInitCamera() {
        // A freshly opened camera starts with the torch button showing off.
        onTorchState(false);
    }

    @Override
    public void onStartScan() {
        // The mask check always passes here, so only isScanSuccess can keep the ray stopped after
        // a result.
        if (isScanMaskLayerVisibility()) {
            return;
        }
        if (scanRayView != null && !isScanSuccess) {
            Logger.d(TAG, "onStartScan called");
            scanRayView.startScan();
        }
    }

    @Override
    protected void onRestartOpenScan() {
        // Clears the success flag first so onStartScan may restart the ray. On the main thread the
        // UI is restored inline; otherwise it is posted, and a view without a handler, for example
        // one not attached, skips the restore.
        isScanSuccess = false;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (mNBluePointView != null) {
                mNBluePointView.hidePoint();
            }
            mNScaleFinderView.showFinder();
            if (bgPreviewContainer != null && bgPreviewContainer.getVisibility() == VISIBLE) {
                bgPreviewContainer.setVisibility(GONE);
            }
            showOrHideCommonUi(ScanBizType.MAIN.getBizType());
        } else {
            if (getHandler() == null) {
                return;
            }
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mNScaleFinderView != null) {
                        mNScaleFinderView.showFinder();
                    }
                    if (mNBluePointView != null) {
                        mNBluePointView.hidePoint();
                    }
                    if (bgPreviewContainer != null && bgPreviewContainer.getVisibility() == VISIBLE) {
                        bgPreviewContainer.setVisibility(GONE);
                    }
                    showOrHideCommonUi(ScanBizType.MAIN.getBizType());
                }
            });
        }
    }

    private void setTabSwitchEventEnable(boolean enable) {
        // do not care.
    }

    @Override
    public void onPreviewShow() {
        // The time and preview flag are set before the mask check, so both are recorded even when
        // the method returns early.
        beginTimeStamp = SystemClock.elapsedRealtime();
        isPreviewShown = true;
        if (isScanMaskLayerVisibility()) {
            return;
        }
        // Re-enables the album and tip, starts the ray, shows the tip and album if hidden, and
        // hides the torch button after turning the torch off if it was lit.
        setAllViewsEnable(true);
        if (scanRayView != null) {
            scanRayView.startScan();
        }
        if (centerScanReminderView != null) {
            boolean isShowing = centerScanReminderView.getVisibility() == View.VISIBLE;
            if (!isShowing) {
                centerScanReminderView.showTip(firstTipText, true);
            }
        }
        if (albumView != null) {
            if (albumView.getVisibility() != View.VISIBLE && !notSupportAlbum) {
                albumView.setVisibility(View.VISIBLE);
            }
        }
        hideTorch();
        isScanSuccess = false;
    }

    @Override
    public void onStopScan() {
        if (scanRayView != null) {
            // The stop is animated only when the activity is finishing.
            boolean withAnim = mActivity != null && mActivity.isFinishing();
            scanRayView.stopScan(withAnim);
        }
    }

    @Override
    public void onGetWhetherFrameBlur(float allValue, float gradientValue, boolean
            isNeedAutoZoomTP) {
    }

    @Override
    public void onGetWhetherFrameBlurSVM(boolean isCom, long decodeTime, long blurTime) {
        //do nothing
    }

    @Override
    public void onResultMa(BQCScanResult result) {
        // The album and tip are disabled and success is marked before any routing. Every later
        // step depends on the marker view existing, and results are cast to MultiMaScanResult, so
        // callers must pass that type.
        setAllViewsEnable(false);
        isScanSuccess = true;
        if (mNBluePointView != null) {
            // Multi-result mode routes every code as a live result and clears the scan UI; no
            // marker is drawn.
            if (fetchMultiMaResults) {
                if (scanRouter != null) {
                    scanRouter.routeMultiResults(((MultiMaScanResult) result).maScanResults, false);
                }
                reset();
                return;
            }

            // WIDTH HIGHLIGHT MULTI-CODE GUIDE UI
            boolean isConsumed = scheduleMultiCodesGuide(result, null);
            // If the guide took over, routing waits for the user's pick in the guide listener.
            if (isConsumed) {
                Logger.d(TAG, "MultiCodesGuide is consumed");
                return;
            }

            MultiMaScanResult multiMaScanResult = (MultiMaScanResult) result;
            // Only the first code is used from here on; an empty array throws at this index.
            final MaScanResult maScanResult = multiMaScanResult.maScanResults[0];
            //NOT WITH MULTI-CODE UI
            if (!isNotShowCodePos && maScanResult.rect != null) {
                // The code rectangle's centre, in camera pixels, is the point that gets placed on
                // the preview.
                Rect codeRect = maScanResult.rect;
                int x = codeRect.centerX();
                int y = codeRect.centerY();
                int viewToLeft = 0;
                int viewToTop = 0;
                // Centres outside the stored camera size are logged and recorded instead of drawn.
                // Before getScanRect stores the sizes they are 0, so every centre lands in this
                // branch.
                if (codeRect.top < 0 || codeRect.left < 0 || x <= 0 || y <= 0 || x >= cameraPreviewWidth || y >= cameraPreviewHeight) {
                    Logger.d(TAG, "NBluePointView pos error, x=", x, "_", "y=", y, ",left=", codeRect.left, ",top=", codeRect.top);
                    ScanRecorder.recordPositionError(x,y,maScanResult.text);
                } else {
                    int offsetY = (cameraPreviewHeight - cameraPreviewHeight) / 2;
                    int offsetX = (cameraPreviewWidth - cameraPreviewWidth) / 2;
                    // Camera y maps to view x mirrored, and camera x maps to view y. Example:
                    // camera 1920x1080, preview 1080x1920, centre (960, 540): left 1080 - 540 *
                    // 1080 / 1080 = 540 and top 1920 * 960 / 1920 = 960.
                    if (cameraPreviewWidth != 0 && cameraPreviewHeight != 0) {
                        // map the camera position to the preview view
                        viewToLeft = previewWidth - (y + offsetY) * previewWidth / cameraPreviewHeight;
                        viewToTop = previewHeight * (x + offsetY) / cameraPreviewWidth;
                        Logger.w(TAG, "NBluePointView cameraLong=", cameraPreviewWidth, "_cameraShort",
                                cameraPreviewHeight, ",", "View width=", mNBluePointView.getMeasuredWidth(),
                                "height_", mNBluePointView.getMeasuredHeight(), ",", "PreviewView Width=",
                                previewWidth, "height_", previewHeight, ",", "View toLeft=" + viewToLeft,
                                "_toTop", viewToTop, ",", "Camera x=", x, "_y=", y);
                        final int finalX = viewToLeft;
                        final int finalY = viewToTop;
                        // Posted so hiding the common UI and drawing the marker happen on this
                        // view's queue, after the routing below has started.
                        this.post(new Runnable() {
                            @Override
                            public void run() {
                                hideAllCommonUi();
                                if (mNTorchView != null) {
                                    mNTorchView.hide();
                                }
                                if (mNBluePointView != null) {
                                    mNBluePointView.showPoint(finalX,finalY);
                                }
                            }
                        });
                    } else {
                        Logger.d(TAG, "NBluePointView cameraLong", cameraPreviewWidth, "_", "cameraLong", cameraPreviewWidth);
                    }
                }
                // Recorded whether or not the position was valid; the view offsets stay 0 for an
                // invalid centre.
                ScanRecorder.recordCodePosition(codeRect.left,codeRect.top,maScanResult.text,cameraPreviewWidth,cameraPreviewHeight,viewToLeft,viewToTop,previewWidth,previewHeight);
            }
            // The first code is routed as a live-camera result.
            if (result instanceof MultiMaScanResult) {
                routeMaResult(((MultiMaScanResult) result).maScanResults[0]);
            }
        }
    }

    // rewrite if need
    private void routeMaResult(BQCScanResult result) {
        // Casts to MaScanResult and routes with the album flag false.
        if (scanRouter != null) {
            scanRouter.routeResult((MaScanResult)result, false);
        }
    }

    // rewrite if need
    private void routeMaResultFromAlbum(BQCScanResult result, String multiMaImgPath) {
        // The image path is not passed on; only the album flag differs from routeMaResult.
        if (scanRouter != null) {
            scanRouter.routeResult((MaScanResult)result, true);
        }
    }

    @Override
    public void onLostMaPosition() {
    }

    @Override
    public void onClick(int x, int y) {
    }

    @Override
    public void onGetMaPosition(int x, int y, int radius) {

    }

    private void startPayCodeApp() {
        // do not care.
    }

    @Override
    public void onGetRecognizeStage(int stage) {
        //do nothing
    }

    @Override
    public void showTorch() {
        // Showing the button also cancels the pending delayed tip and hides the current tip, so
        // the tip is not shown alongside the button.
        if (mNTorchView != null) {
            mNTorchView.show();
        }

        if (centerScanReminderView != null) {
            centerScanReminderView.cancelDelayedTip();
            centerScanReminderView.hideTip();
        }
    }

    @Override
    public void onTorchState(boolean isTurnOn) {
        if (mNTorchView != null) {
            mNTorchView.setTorchState(isTurnOn);
        }
    }

    @Override
    public void resetTorch() {
        // Acts only when the fragment reports the torch lit. The callback toggles it and the
        // returned state updates the button, so calling this with the torch off changes nothing.
        if (mBaseScanFragment != null && mBaseScanFragment.isTorchOn()) {
            if (topViewCallback != null) {
                onTorchState(topViewCallback.turnTorch());
            }
        }
    }

    @Override
    public void onCameraOpenFailed() {
        // Camera failure stops the ray, turns the torch off and hides its button and the tip.
        if (scanRayView != null) {
            boolean withAnim = mActivity != null && mActivity.isFinishing();
            scanRayView.stopScan(withAnim);
        }
        hideTorch();
        if (centerScanReminderView != null) {
            centerScanReminderView.hideTip();
        }
        setTabSwitchEventEnable(false);
    }

    @Override
    public void hideTorch() {
        // Turns the torch off first, then hides the button. The first tip comes back only if the
        // button had been visible, so repeated calls do not re-show it.
        resetTorch();
        if (mNTorchView != null) {
            boolean visible = mNTorchView.getVisibility() == VISIBLE;
            mNTorchView.hide();
            if (centerScanReminderView != null && visible) {
                centerScanReminderView.showTip(firstTipText, true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The first onBackPressed either closes a visible multi-code guide and returns false,
        // which ends here, or stops the ray and returns true. The album chooser is then closed,
        // and after the check passes again the callback is told, the activity finishes and the
        // router exits.
        if (v.getId() == R.id.title_bar_back) {
            if (onBackPressed()) {
                if (tmImageChoose != null) {
                    tmImageChoose.close(true);
                }
                if (onBackPressed()) {
                    if (topViewCallback != null) {
                        topViewCallback.onTitleBarBackPressed();
                    }
                    mActivity.finish();
                    scanRouter.onExit();

                    // SPM EVENT
                    String curBizType = getCurTabBizType();
                    if ("QUESTION".equals(curBizType)) {
                        SpmTracker.clickQuestionClose(mActivity);
                    }
                }
            }
        } else if (v.getId() == R.id.title_bar_album) {
            // SPM EVENT
            SpmTracker.clickAlbum();

            // The callback hears of the album pick before the chooser opens.
            if (topViewCallback != null) {
                topViewCallback.onSelectPicture();
            }
            // TMImageChoose is made once and reused; the activity is set again on every click.
            if (tmImageChoose == null) {
                tmImageChoose = new TMImageChoose(topViewCallback);
                tmImageChoose.setOnSelectedBitmapProcessListener(onSelectedBitmapProcessListener);
            }

            tmImageChoose.setActivity(mActivity);
            tmImageChoose.openAlbum();
            // The album and tip stay disabled until the next preview show re-enables them.
            setAllViewsEnable(false);

            // Time from preview shown to the click; if no preview was shown, beginTimeStamp is 0
            // and this is the time since boot.
            long clickTime = SystemClock.elapsedRealtime() - beginTimeStamp;
            Logger.d(TAG, "recordQuickEntryClickCostTime album ", clickTime);
            ScanRecorder.recordQuickEntryClickCostTime("album",clickTime);
        } else if (v.getId() == R.id.title_bar_payCode) {
            startPayCodeApp();
        }
    }

    @Override
    public void onSystemAlbumResult(String albumPath) {
        // Without an earlier album click tmImageChoose is null and the path is dropped.
        if (tmImageChoose != null) {
            tmImageChoose.processSelectedImage(albumPath);
        }
    }

    @Override
    public void onGetAvgGray(int grayValue) {
        if (isScanMaskLayerVisibility()) {
            return;
        }
        // Shows the torch button when the frame is darker than the low threshold and hides it when
        // it is brighter than the high one; values in between change nothing, so the button does
        // not flicker around one level. Example, non-window: 40 shows it, 95 hides it, 70 keeps
        // the current state.
        int lowVal;
        int highVal;
        if (degradedWindowScan) {
            lowVal = low_threshold;
            highVal = high_threshold;
        } else {
            lowVal = smallGrayValue;
            highVal = bigGrayValue;
        }

        if (grayValue < lowVal) { //动态开启闪光灯
            // A post happens only when the button is not already visible, so repeated dark frames
            // do not queue more work.
            if (null != mNTorchView && mNTorchView.getVisibility() != View.VISIBLE) {
                torchRunnable.setTorchSwitch(true);
                mActivity.runOnUiThread(torchRunnable);
            }
        } else if (grayValue > highVal) { // 动态关闭闪光灯
            // Hiding is skipped while the torch is lit, so a torch the user turned on keeps its
            // button.
            if (null != mBaseScanFragment && !mBaseScanFragment.isTorchOn()) {
                if (null != mNTorchView && mNTorchView.getVisibility() != View.INVISIBLE) {
                    torchRunnable.setTorchSwitch(false);
                    mActivity.runOnUiThread(torchRunnable);
                }
            }
        }
    }

    @Override
    public void onZoomReverted() {
        if (mBaseScanFragment != null) {
            mBaseScanFragment.revertZoom();
        }
    }

    @Override
    public void setZoom(float zoom) {
        if (mBaseScanFragment != null) {
            // The float zoom is truncated, so 2.7 becomes 2.
            mBaseScanFragment.setZoom((int) zoom);
        }
    }

    @Override
    public void onTorchStateSwitch() {
        if (topViewCallback != null) {
            // The callback toggles the torch and its returned state updates the button.
            onTorchState(topViewCallback.turnTorch());
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns false after closing a visible multi-code guide so the caller stays on the scan
        // page; otherwise it stops the ray with animation and returns true.
        if (mNMultiCodesGuideView != null && mNMultiCodesGuideView.getVisibility() == VISIBLE) {
            backMultiCodesGuide(false);
            return false;
        }
        if (scanRayView != null) {
            scanRayView.stopScan(true);
        }
        return true;
    }

    // rewrite if need
    private void onAlbumResult(MaScanResult result, String multiMaImgPath) {
        // The loading tip is hidden first and scanSuccess is reported only for a non-null result.
        // Routing still happens for null, after the controls are disabled and hidden.
        loadingTipView.hideLoading();
        if (result != null) {
            if (topViewCallback != null) {
                topViewCallback.scanSuccess();
            }
        }
        if (scanRouter != null) {
            Logger.d(TAG, "process album routeBarQrCode");
            setAllViewsEnable(false);
            hideAllCommonUi();
            if (mNTorchView != null) {
                mNTorchView.hide();
            }
            scanRouter.routeResult(result, true);
        }
    }

    @Override
    protected void setAllViewsEnable(boolean enable) {
        // Only the album entry and the tip change their enabled state; the back and torch buttons
        // stay enabled.
        if (albumView != null) {
            albumView.setEnabled(enable);
        }
        if (centerScanReminderView != null) {
            centerScanReminderView.setEnabled(enable);
        }
    }

    /**
     * Clears the scan UI down to the result state: tip, album and torch button hidden, ray stopped
     * without animation, and the title bar with the back button hidden.
     */
    private void reset() {
        this.hideAllCommonUi();
        if (mNTorchView != null) {
            mNTorchView.hide();
        }
        if (scanRayView != null) {
            scanRayView.stopScan(false);
        }
        this.hideTitleBar();
    }

    /**
     * Returns true only when the guide is shown for a live-camera result with at least two codes
     * while showMultiCodeUI is set; true means the caller must not route the result itself.
     */
    private boolean scheduleMultiCodesGuide(BQCScanResult result, String maImgPath) {
        // not default
        if (!showMultiCodeUI) {
            Logger.d(TAG, "MultiCodesGuide new config is not yes");
            return false;
        }
        boolean isAlbum = !TextUtils.isEmpty(maImgPath);
        // not default
        if (isAlbum && !albumShowMultiCodeUI) {
            Logger.d(TAG, "MultiCodesGuide config is not yes");
            return false;
        }
        // check parameter
        MultiMaScanResult multiMaScanResult = (MultiMaScanResult) result;
        // The cast comes before the null check, so a null result gets through the cast and ends in
        // false.
        if (multiMaScanResult != null && multiMaScanResult.maScanResults != null) {
            if (multiMaScanResult.maScanResults.length < 2) {
                return false;
            }
            if (isScanMaskLayerVisibility()) {
                Logger.d(TAG, "MultiCodesGuide scan maskLayer is shown,do nothing");
                return false;
            }
            if (result != null) {
                if (mNMultiCodesGuideView == null) {
                    return false;
                }
            } else {
                return false;
            }
            if (!isAlbum) {
                // A snapshot of the preview texture becomes the guide's background when the
                // fragment has one.
                if (mBaseScanFragment != null && mBaseScanFragment.getPreviewTextureView() != null) {
                    mNMultiCodesGuideView.setPreviewBitmap(mBaseScanFragment.getPreviewTextureView().getBitmap());
                }
                // set data
                boolean ret = mNMultiCodesGuideView.showMultiCodes(multiMaScanResult.maScanResults, cameraPreviewHeight, cameraPreviewWidth, cameraRotation, previewHeight, previewWidth, null, null);
                // The guide received the sizes and rotation stored by getScanRect. When it reports
                // that it is showing, reset() clears the scan UI beneath it.
                if (ret) {
                    this.reset();
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Closing restarts the ray and brings back the album unless disabled. Choosing keeps scanning
     * stopped and hides the tip because a result follows. Both paths restore the title bar and
     * back button.
     */
    private void backMultiCodesGuide(boolean isGoRecognize) {
        if (mNMultiCodesGuideView != null) {
            if (isGoRecognize){
                mNMultiCodesGuideView.dismissForChoose();
                mNMultiCodesGuideView.finishChoose();
            } else {
                mNMultiCodesGuideView.dismissForClose();
                mNMultiCodesGuideView.finishClose();
            }
        }

        if (!isGoRecognize) {
            if (scanRayView != null) {
                scanRayView.startScan();
            }
            if (albumView != null) {
                if (!notSupportAlbum) {
                    albumView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (centerScanReminderView != null) {
                centerScanReminderView.hideTip();
            }
        }
        showTitleBar();
    }

    /**
     * true shows the torch button; false goes through hideTorch, which also turns a lit torch off
     * and may bring back the first tip.
     */
    private class TorchRunnable implements Runnable {
        public boolean torchSwitch;
        public void setTorchSwitch(boolean torchSwitch) {
            this.torchSwitch = torchSwitch;
        }
        @Override
        public void run() {
            if (torchSwitch) {
                showTorch();
            } else {
                hideTorch();
            }
        }
    }

}
