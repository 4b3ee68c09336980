/*
 * A centred white tip label. showTip shows the given text, or the default string when the text is
 * empty. When asked to, and when a second text has been set, it also schedules that text to
 * replace the first after secondTipDelay ms. Every showTip and hideTip cancels the pending
 * replacement first, so only the latest tip can be replaced.
 */
package com.alipay.mobile.scansdk.ui2;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.alipay.android.phone.scancode.export.R;
import com.alipay.mobile.scansdk.util.DimensTransformation;

/**
 * The tip under the finder. An empty tip shows the default text. When a second tip is set, it
 * replaces the first one after a delay (5 s unless set).
 */
public class NCenterScanReminderView extends TextView {

    private static final long DEFAULT_SECOND_TIP_DELAY_MS = 5000;

    private final String defaultTip;
    private String secondTipText;
    /**
     * Read when showTip schedules the replacement, so a change takes effect only on the next
     * showTip.
     */
    private long secondTipDelay = DEFAULT_SECOND_TIP_DELAY_MS;

    /**
     * The same Runnable instance is used every time, so removeCallbacks in cancelDelayedTip can
     * find and drop it.
     */
    private final Runnable secondTipRunnable = new Runnable() {
        @Override
        public void run() {
            // This only changes the text and leaves visibility alone, so it never brings back a
            // hidden tip.
            setText(secondTipText);
        }
    };

    public NCenterScanReminderView(Context context, AttributeSet attrs, DimensTransformation dt) {
        super(context, attrs);
        defaultTip = getResources().getString(R.string.scan_tip);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, dt.transformTextSize(14f));
        setGravity(Gravity.CENTER);
    }

    public void setSecondTipText(String text) {
        this.secondTipText = text;
    }

    public void setSecondTipDelayTime(long delay) {
        this.secondTipDelay = delay;
    }

    /**
     * withSecondTip schedules the second tip, if there is one.
     */
    public void showTip(String text, boolean withSecondTip) {
        // Without this, a replacement scheduled for an earlier tip could overwrite the new text.
        cancelDelayedTip();
        setText(TextUtils.isEmpty(text) ? defaultTip : text);
        setVisibility(VISIBLE);
        if (withSecondTip && !TextUtils.isEmpty(secondTipText)) {
            // The runnable is posted on the view's own handler, so it runs on the UI thread after
            // the delay.
            postDelayed(secondTipRunnable, secondTipDelay);
        }
    }

    public void hideTip() {
        cancelDelayedTip();
        setVisibility(GONE);
    }

    /**
     * Public, so an owner can keep the current text on screen without it being replaced.
     */
    public void cancelDelayedTip() {
        removeCallbacks(secondTipRunnable);
    }
}
