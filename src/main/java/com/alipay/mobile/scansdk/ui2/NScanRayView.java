/*
 * Animates a horizontal line down this view for as long as a scan runs. startScan shows the view
 * and starts one endless ValueAnimator; each of its values, 0 to 1, is stored in progress and
 * triggers a redraw. onDraw turns progress into a y position. stopScan ends the animator either at
 * once or after an alpha fade. Both paths end in stopSweep, which drops the animator so the next
 * startScan builds a new one.
 */
package com.alipay.mobile.scansdk.ui2;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.alipay.mobile.scansdk.util.DensityUtil;

/**
 * The scan ray: a line that sweeps from the top of this view to its bottom while scanning. It
 * sweeps its own bounds in the full-screen and the window layout alike, and is drawn only while
 * the finder frame shows.
 */
public class NScanRayView extends View {

    private static final long SWEEP_MS = 2000;
    private static final long FADE_MS = 300;

    private final Paint rayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private NScaleFinderView finderView;
    private ValueAnimator sweep;
    private float progress;

    public NScanRayView(Context context, boolean degradedWindowScan) {
        super(context);
        rayPaint.setColor(Color.parseColor("#1677FF"));
        rayPaint.setStrokeWidth(DensityUtil.dip2px(context, 2));
        setVisibility(INVISIBLE);
    }

    public void setFinderView(NScaleFinderView finderView) {
        this.finderView = finderView;
    }

    /**
     * Starts the sweep unless it is already running.
     */
    public void startScan() {
        // Cancelling the view animation first matters when a fade from stopScan is still running.
        // A cancelled fade does not run its end action, so it cannot stop the sweep just started,
        // and alpha goes back to 1.
        animate().cancel();
        setAlpha(1f);
        setVisibility(VISIBLE);
        if (sweep != null) {
            return;
        }
        sweep = ValueAnimator.ofFloat(0f, 1f);
        sweep.setDuration(SWEEP_MS);
        sweep.setRepeatCount(ValueAnimator.INFINITE);
        sweep.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        sweep.start();
    }

    /**
     * withAnim fades the ray out before it stops; otherwise it vanishes at once.
     */
    public void stopScan(boolean withAnim) {
        // With no sweep running there is nothing to fade, so that case takes the immediate branch
        // and only hides the view.
        if (withAnim && sweep != null) {
            animate().alpha(0f).setDuration(FADE_MS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    stopSweep();
                }
            });
        } else {
            animate().cancel();
            stopSweep();
        }
    }

    private void stopSweep() {
        if (sweep != null) {
            sweep.cancel();
            sweep = null;
        }
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a finder view set, the ray is always drawn.
        if (finderView != null && finderView.getVisibility() != VISIBLE) {
            return;
        }
        // At a height of 1000 px and progress 0.25 the line sits at y = 250 and spans 15% to 85%
        // of the width.
        float y = progress * getHeight();
        canvas.drawLine(getWidth() * 0.15f, y, getWidth() * 0.85f, y, rayPaint);
    }
}
