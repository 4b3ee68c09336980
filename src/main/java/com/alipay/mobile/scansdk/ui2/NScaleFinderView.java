/*
 * Draws the blue corner marks of the scan square and turns touches on it into taps and zoom.
 * onTouchEvent sends every event to a ScaleGestureDetector first, and to a GestureDetector only
 * while no pinch is running, so one gesture is never both a pinch and a tap. The pinch listener
 * keeps a running product of scale factors in pinchScale and converts it to a zoom value for the
 * OnZoomOperatedListener. The tap listener passes the touch point to the OnFinderClickListener.
 * Both listeners are optional and may be set at any time after construction.
 */
package com.alipay.mobile.scansdk.ui2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.alipay.mobile.scansdk.util.DensityUtil;

/**
 * The finder frame: four corner marks around the square where codes are read. A tap reports its
 * position; a pinch zooms the camera, and pinching back to the starting size or smaller reverts
 * the zoom.
 */
public class NScaleFinderView extends View {

    public interface OnFinderClickListener {
        void onClick(int x, int y);
    }

    public interface OnZoomOperatedListener {
        void setZoom(float zoom);

        void onZoomReverted();
    }

    /**
     * Camera zoom steps per doubling of the pinch span.
     */
    private static final float ZOOM_PER_PINCH = 20f;

    private final boolean degradedWindowScan;
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector tapDetector;
    private OnZoomOperatedListener zoomListener;
    private OnFinderClickListener clickListener;
    /**
     * Product of all pinch scale factors so far. It is not reset between gestures, so a new pinch
     * goes on from the zoom the last one left. It is held at 1 or more only while a zoom listener
     * is set, because the clamp sits inside the listener check.
     */
    private float pinchScale = 1f;

    /**
     * In window scan the frame is the 230 dp window in the middle; otherwise it is a square of 70%
     * of the shorter side.
     */
    public NScaleFinderView(Context context, boolean degradedWindowScan) {
        super(context);
        this.degradedWindowScan = degradedWindowScan;
        cornerPaint.setColor(Color.parseColor("#1677FF"));
        cornerPaint.setStrokeWidth(DensityUtil.dip2px(context, 3));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                pinchScale *= detector.getScaleFactor();
                if (zoomListener != null) {
                    // At or under 1 the scale is pinned back to 1 and the listener is told to
                    // revert, instead of being sent a zoom of 0 or below.
                    if (pinchScale <= 1f) {
                        pinchScale = 1f;
                        zoomListener.onZoomReverted();
                    } else {
                        // The zoom is log2 of the total scale times ZOOM_PER_PINCH. A span grown
                        // to 2 times gives 20, 4 times gives 40, and 1.5 times gives about 11.7.
                        zoomListener.setZoom((float) (Math.log(pinchScale) / Math.log(2)) * ZOOM_PER_PINCH);
                    }
                }
                return true;
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is what lets the detector follow the gesture on to
                // onSingleTapUp; with false it would see none of the later events.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (clickListener != null) {
                    clickListener.onClick((int) e.getX(), (int) e.getY());
                }
                return true;
            }
        });
    }

    public void setOnZoomOperatedListener(OnZoomOperatedListener listener) {
        this.zoomListener = listener;
    }

    public void setOnFinderClickListener(OnFinderClickListener listener) {
        this.clickListener = listener;
    }

    public void hideFinder() {
        setVisibility(INVISIBLE);
    }

    public void showFinder() {
        setVisibility(VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            tapDetector.onTouchEvent(event);
        }
        // Returning true for every event keeps the whole gesture coming to this view, including
        // the later moves of a pinch.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Full screen at 1080 x 1920 px gives side = 756, left = 162, top = 582 and arm = 94.5. In
        // window scan the side is 230 dp whatever the view size.
        int side = degradedWindowScan ? DensityUtil.dip2px(getContext(), 230) : (int) (Math.min(w, h) * 0.7f);
        float left = (w - side) / 2f;
        float top = (h - side) / 2f;
        float right = left + side;
        float bottom = top + side;
        // Each corner is two lines of one eighth of the side that meet at the corner point.
        float arm = side / 8f;
        canvas.drawLine(left, top, left + arm, top, cornerPaint);
        canvas.drawLine(left, top, left, top + arm, cornerPaint);
        canvas.drawLine(right, top, right - arm, top, cornerPaint);
        canvas.drawLine(right, top, right, top + arm, cornerPaint);
        canvas.drawLine(left, bottom, left + arm, bottom, cornerPaint);
        canvas.drawLine(left, bottom, left, bottom - arm, cornerPaint);
        canvas.drawLine(right, bottom, right - arm, bottom, cornerPaint);
        canvas.drawLine(right, bottom, right, bottom - arm, cornerPaint);
    }
}
