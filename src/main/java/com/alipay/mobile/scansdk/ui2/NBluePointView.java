/*
 * Draws a single code marker at a given point in the view: a fill circle with a white ring 1.25
 * times its radius. show cancels any running growth, places the point, sends state 1, and then
 * either draws at full size and sends state 2 at once, or animates progress from 0 to 1 over 300
 * ms and sends state 2 when the animation ends. hidePoint cancels the growth, hides the view and
 * sends state 0. A growth that is cancelled never sends state 2.
 */
package com.alipay.mobile.scansdk.ui2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.alipay.mobile.scansdk.util.DensityUtil;

/**
 * The marker drawn on a found code: a white-ringed dot that grows in at the code's place. Its
 * callback hears state 1 when the dot starts to show, 2 once it is fully shown and 0 when it is
 * hidden.
 */
public class NBluePointView extends View {

    public interface StateCallback {
        void stateCallback(int state);
    }

    private static final long GROW_MS = 300;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The fill radius at full size is 12 dp. The ring is drawn at 1.25 times that, so a white band
     * 3 dp wide shows around the fill.
     */
    private final float radius;
    private StateCallback callback;
    private ValueAnimator grow;
    private int pointX;
    private int pointY;
    /**
     * Runs from 0 to 1 and scales both circles. At 1, the full radius is drawn.
     */
    private float progress;

    /**
     * isLoadingDegraded asks for the dot without a loading animation; this view has none, so the
     * dot is the same either way.
     */
    public NBluePointView(Context context, boolean isLoadingDegraded) {
        super(context);
        radius = DensityUtil.dip2px(context, 12);
        fillPaint.setColor(Color.parseColor("#1677FF"));
        ringPaint.setColor(Color.WHITE);
        // Hidden until the first show, so nothing is drawn at 0,0 before a point has been placed.
        setVisibility(INVISIBLE);
    }

    public void setListener(StateCallback callback) {
        this.callback = callback;
    }

    /**
     * color is a colour string that Color.parseColor reads, e.g. "#FF6600".
     */
    public void setMaPositionMarkViewColor(String color) {
        fillPaint.setColor(Color.parseColor(color));
        invalidate();
    }

    public void showPoint(int x, int y) {
        show(x, y, true);
    }

    /**
     * The code chosen in the multi-code guide; animate lets the dot grow in.
     */
    public void showChosenPoint(int x, int y, boolean animate) {
        show(x, y, animate);
    }

    private void show(int x, int y, boolean animate) {
        // Cancelling first makes the old animator fire its cancel and end callbacks right away.
        // Its cancelled flag then suppresses a stale state 2 before the new point is shown.
        cancelGrow();
        pointX = x;
        pointY = y;
        setVisibility(VISIBLE);
        // State 1 always comes before state 2. Without animation both are sent synchronously
        // inside this call.
        notifyState(1);
        if (!animate) {
            progress = 1f;
            invalidate();
            notifyState(2);
            return;
        }
        // Reset to 0 so the first frame before the animator ticks draws nothing, instead of a dot
        // left over at full size.
        progress = 0f;
        grow = ValueAnimator.ofFloat(0f, 1f);
        grow.setDuration(GROW_MS);
        grow.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        grow.addListener(new AnimatorListenerAdapter() {
            // Each animator has its own flag, so cancelling one growth cannot hide the end of the
            // next.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    notifyState(2);
                }
            }
        });
        grow.start();
    }

    public void hidePoint() {
        cancelGrow();
        setVisibility(INVISIBLE);
        // State 0 is sent even when the point was already hidden.
        notifyState(0);
    }

    private void cancelGrow() {
        if (grow != null) {
            grow.cancel();
            grow = null;
        }
    }

    private void notifyState(int state) {
        if (callback != null) {
            callback.stateCallback(state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With a density of 3, radius is 36 px. At progress 0.5 the fill is 18 px and the ring
        // 22.5 px; at progress 0 both circles have radius 0 and nothing shows.
        float r = radius * progress;
        canvas.drawCircle(pointX, pointY, r * 1.25f, ringPaint);
        canvas.drawCircle(pointX, pointY, r, fillPaint);
    }
}
