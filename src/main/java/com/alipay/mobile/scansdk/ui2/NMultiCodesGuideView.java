/*
 * An overlay for a frame that holds several codes. showMultiCodes clears old markers and maps each
 * code centre from camera coordinates into the preview. It adds one MultiCodeBreatheItem per code
 * that can be placed, and shows the guide only if at least two were placed, putting the still
 * behind them when one is available. Choosing goes through dismissForChoose and then finishChoose,
 * which keep the still until cleanup. Closing goes through dismissForClose and then finishClose,
 * which hide the still as well. The listener is called from the marker and cancel clicks and must
 * not be null.
 */
package com.alipay.mobile.scansdk.ui2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alipay.android.phone.scancode.export.R;
import com.alipay.mobile.bqcscanservice.Logger;
import com.alipay.mobile.mascanengine.MaScanResult;
import com.alipay.mobile.scansdk.util.DensityUtil;
import com.alipay.mobile.scansdk.util.DimensTransformation;

import java.util.ArrayList;
import java.util.List;

/**
 * Shown when one frame holds several codes: a still of the preview with one tappable marker per
 * code, a tip and a cancel button. A tap on a marker goes to the listener as the choice, cancel
 * as a close. The guide only shows camera frames, so the picture path it hands back is null.
 */
public class NMultiCodesGuideView extends FrameLayout {

    private static final String TAG = "NMultiCodesGuideView";

    public interface OnGuideOperateListener {
        void onOpCloseGuideView(String maImgPath);

        void onOpChooseBreatheView(MultiCodeBreatheItem breatheView, String maImgPath);
    }

    private final OnGuideOperateListener listener;
    private final TextView tipView;
    /**
     * 36 dp on each side; the marker's centre is placed by subtracting half of this from its
     * margins.
     */
    private final int markerSize;
    /**
     * Only the markers are tracked here, so removeItems never removes the tip or the cancel
     * button.
     */
    private final List<MultiCodeBreatheItem> items = new ArrayList<MultiCodeBreatheItem>();
    private BgPreviewContainer bgPreviewContainer;
    private Bitmap previewBitmap;
    /**
     * -1 means the default dot, matching MultiCodeBreatheItem's sentinel.
     */
    private int breatheImageRes = -1;

    public NMultiCodesGuideView(Context context, DimensTransformation dt, OnGuideOperateListener l) {
        super(context);
        this.listener = l;
        markerSize = DensityUtil.dip2px(context, 36);
        // Dims the still so the markers stand out; taps between markers stop here.
        setBackgroundColor(0x66000000);
        setClickable(true);

        tipView = new TextView(context);
        tipView.setText(R.string.multi_code_tip);
        tipView.setTextColor(Color.WHITE);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dt.transformTextSize(16f));
        LayoutParams tipLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        tipLp.topMargin = DensityUtil.dip2px(context, 96);
        addView(tipView, tipLp);

        TextView cancelView = new TextView(context);
        cancelView.setText(R.string.multi_code_cancel);
        cancelView.setTextColor(Color.WHITE);
        cancelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dt.transformTextSize(16f));
        int pad = DensityUtil.dip2px(context, 16);
        cancelView.setPadding(pad, pad, pad, pad);
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guide holds no picture path, so the close always reports null.
                listener.onOpCloseGuideView(null);
            }
        });
        LayoutParams cancelLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START);
        cancelLp.topMargin = DensityUtil.dip2px(context, 24);
        addView(cancelView, cancelLp);
    }

    public void setBgPreviewContainer(BgPreviewContainer container) {
        this.bgPreviewContainer = container;
    }

    /**
     * -1 keeps the default dot as marker.
     */
    public void setBreatheViewImage(int resId) {
        this.breatheImageRes = resId;
    }

    public void setTip(String tip) {
        tipView.setText(tip);
    }

    /**
     * The still shown behind the markers; null shows the live view behind the dimming.
     */
    public void setPreviewBitmap(Bitmap bitmap) {
        this.previewBitmap = bitmap;
    }

    /**
     * Places a marker on every code whose centre lies inside the camera frame, mapped to the
     * preview as the top view maps its blue point (camera x along the view's height, camera y
     * against its width, the usual rotation of 90). Returns false, showing nothing, when fewer
     * than two codes can be placed. The last two arguments are not read.
     */
    public boolean showMultiCodes(MaScanResult[] results, int cameraPreviewHeight, int cameraPreviewWidth,
                                  int cameraRotation, int previewHeight, int previewWidth,
                                  Object extra1, Object extra2) {
        // Clearing first keeps repeated calls from piling markers on top of each other, and leaves
        // a failed call with no markers.
        removeItems();
        // Camera sizes are divided by below, so zero or negative sizes end the call here.
        if (results == null || cameraPreviewWidth <= 0 || cameraPreviewHeight <= 0) {
            return false;
        }
        for (final MaScanResult result : results) {
            if (result == null || result.rect == null) {
                continue;
            }
            int x = result.rect.centerX();
            int y = result.rect.centerY();
            // Only centres strictly inside the frame count, so a code on the edge or at 0 is
            // skipped.
            if (x <= 0 || y <= 0 || x >= cameraPreviewWidth || y >= cameraPreviewHeight) {
                continue;
            }
            // Example: camera 1920 wide by 1080 high, preview 1080 wide by 1920 high, centre (960,
            // 270) gives viewX 1080 - 270*1080/1080 = 810 and viewY 1920*960/1920 = 960.
            int viewX = previewWidth - y * previewWidth / cameraPreviewHeight;
            int viewY = previewHeight * x / cameraPreviewWidth;
            final MultiCodeBreatheItem item = new MultiCodeBreatheItem(getContext(), result, viewX, viewY,
                    breatheImageRes);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onOpChooseBreatheView(item, null);
                }
            });
            LayoutParams lp = new LayoutParams(markerSize, markerSize, Gravity.TOP | Gravity.START);
            // With a 108 px marker at density 3, the example's margins are 756 and 906, so the
            // marker is centred on (810, 960).
            lp.leftMargin = viewX - markerSize / 2;
            lp.topMargin = viewY - markerSize / 2;
            addView(item, lp);
            items.add(item);
        }
        Logger.d(TAG, "showMultiCodes codes=", results.length, ", placed=", items.size());
        // Markers already added are taken off again, so a false return leaves the guide empty.
        if (items.size() < 2) {
            removeItems();
            return false;
        }
        // The still is shown only when both the container and a bitmap are present; otherwise the
        // live view stays behind the dimming.
        if (bgPreviewContainer != null && previewBitmap != null) {
            bgPreviewContainer.setImageBitmap(previewBitmap);
            bgPreviewContainer.setVisibility(VISIBLE);
        }
        setVisibility(VISIBLE);
        return true;
    }

    public void onBreatheViewChosen(MultiCodeBreatheItem item) {
        // This only logs; the chosen code is still carried by the item the listener received.
        Logger.d(TAG, "chosen code ", item.getMaScanResult().text);
    }

    /**
     * The still stays behind the chosen code's point.
     */
    public void dismissForChoose() {
        setVisibility(GONE);
    }

    public void finishChoose() {
        // Run after dismissForChoose. It removes the markers and drops the bitmap reference, so
        // the next showMultiCodes needs a fresh still.
        removeItems();
        previewBitmap = null;
    }

    /**
     * The still goes too, since the camera comes back.
     */
    public void dismissForClose() {
        setVisibility(GONE);
        if (bgPreviewContainer != null) {
            bgPreviewContainer.setVisibility(GONE);
        }
    }

    /**
     * The counterpart of finishChoose after a close: markers are removed and the still is dropped.
     */
    public void finishClose() {
        removeItems();
        previewBitmap = null;
    }

    private void removeItems() {
        for (MultiCodeBreatheItem item : items) {
            removeView(item);
        }
        items.clear();
    }
}
