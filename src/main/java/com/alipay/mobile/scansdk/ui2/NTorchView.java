/*
 * A text button for the torch whose label and background follow the state set on it from outside.
 * A click does not change that state itself: it only calls onTorchStateSwitch on the registered
 * NBaseScanTopView, and what the button shows changes when that side calls setTorchState. The
 * label is picked from openText or closeText each time setTorchState runs, so the custom text
 * setters rerun it with the current state.
 */
package com.alipay.mobile.scansdk.ui2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alipay.android.phone.scancode.export.R;
import com.alipay.mobile.scansdk.util.DensityUtil;
import com.alipay.mobile.scansdk.util.DimensTransformation;

/**
 * The torch button. Its text offers the next action (turn on or turn off) and its background
 * shows whether the torch is on. A tap goes to the top view's onTorchStateSwitch. Hidden, it
 * stays INVISIBLE.
 */
public class NTorchView extends TextView implements View.OnClickListener {

    private String openText;
    private String closeText;
    /**
     * Last state given to setTorchState; the text setters reuse it to refresh the label.
     */
    private boolean torchOn;
    private NBaseScanTopView torchClickListener;

    /**
     * torchConfig is not read: the top view passes none.
     */
    public NTorchView(Context context, AttributeSet attrs, DimensTransformation dt, String torchConfig) {
        super(context, attrs);
        openText = getResources().getString(R.string.torch_open);
        closeText = getResources().getString(R.string.torch_close);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, dt.transformTextSize(13f));
        setGravity(Gravity.CENTER);
        int padH = DensityUtil.dip2px(context, 16);
        int padV = DensityUtil.dip2px(context, 8);
        setPadding(padH, padV, padH, padV);
        // The selected state, which setTorchState(true) sets, shows the first drawable. Every
        // other state falls to the empty state set, which must be added last because a
        // StateListDrawable takes the first match.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected}, rounded(Color.parseColor("#E6AD6800")));
        background.addState(new int[]{}, rounded(Color.parseColor("#99000000")));
        setBackground(background);
        setOnClickListener(this);
        setTorchState(false);
    }

    private GradientDrawable rounded(int color) {
        // Each call builds a new drawable, so the two states never share one.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(DensityUtil.dip2px(getContext(), 20));
        return drawable;
    }

    public void setOnTorchClickListener(NBaseScanTopView listener) {
        this.torchClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (torchClickListener != null) {
            torchClickListener.onTorchStateSwitch();
        }
    }

    public void setTorchState(boolean isTurnOn) {
        torchOn = isTurnOn;
        setSelected(isTurnOn);
        // The label names the action a tap will ask for: the close text while on, the open text
        // while off.
        setText(isTurnOn ? closeText : openText);
    }

    public void setCustomOpenTorchText(String text) {
        openText = text;
        setTorchState(torchOn);
    }

    public void setCustomCloseTorchText(String text) {
        closeText = text;
        setTorchState(torchOn);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // INVISIBLE rather than GONE, so the hidden button keeps its space in the layout.
        setVisibility(INVISIBLE);
    }
}
