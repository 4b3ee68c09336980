/*
 * A single tappable marker in the multi-code guide. It holds the code's result and the centre
 * where the guide placed it. It draws either the given image resource or a default dot. Attaching
 * it starts an endless scale pulse, and detaching it cancels the pulse, so a marker only animates
 * while it is on screen.
 */
package com.alipay.mobile.scansdk.ui2;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.alipay.mobile.mascanengine.MaScanResult;
import com.alipay.mobile.scansdk.util.DensityUtil;

/**
 * One marker of the multi-code guide, placed on its code. It breathes (grows and shrinks) while
 * it is on screen. Without an image of its own it is a blue dot with a white ring.
 */
public class MultiCodeBreatheItem extends ImageView {

    private final MaScanResult maScanResult;
    /**
     * The centre is in the guide's own coordinates, worked out from the code's rectangle in the
     * camera frame.
     */
    private final int centerX;
    private final int centerY;
    private ObjectAnimator breathe;

    /**
     * imageRes -1 means the default dot.
     */
    MultiCodeBreatheItem(Context context, MaScanResult maScanResult, int centerX, int centerY, int imageRes) {
        super(context);
        this.maScanResult = maScanResult;
        this.centerX = centerX;
        this.centerY = centerY;
        // -1 is the sentinel for "no image of its own"; any other value is used as a drawable
        // resource id.
        if (imageRes != -1) {
            setImageResource(imageRes);
        } else {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.parseColor("#1677FF"));
            // The white stroke is 3 dp wide, drawn around the blue oval, so the ring is what marks
            // the dot against a light still.
            dot.setStroke(DensityUtil.dip2px(context, 3), Color.WHITE);
            setImageDrawable(dot);
        }
    }

    public MaScanResult getMaScanResult() {
        return maScanResult;
    }

    public int getCenterX() {
        return centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new animator is built on every attach, because detaching cancels the old one. It
        // scales from 1 to 1.25 in 600 ms and REVERSE brings it back, so one full breath takes 1.2
        // s.
        breathe = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat(SCALE_X, 1f, 1.25f),
                PropertyValuesHolder.ofFloat(SCALE_Y, 1f, 1.25f));
        breathe.setDuration(600);
        breathe.setRepeatCount(ValueAnimator.INFINITE);
        breathe.setRepeatMode(ValueAnimator.REVERSE);
        breathe.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // An INFINITE animator would keep running for a view that has been removed, so it is
        // stopped here. breathe is non-null because attach always comes before detach.
        breathe.cancel();
        super.onDetachedFromWindow();
    }
}
