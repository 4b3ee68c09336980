/*
 * A base for overlays supplied by the caller. It keeps the top view's contract and adds one error
 * callback.
 */
package com.alipay.mobile.scansdk.ui2;

import android.content.Context;
import android.util.AttributeSet;

import com.alipay.android.phone.scancode.export.adapter.MPScanError;

/**
 * A scan overlay that the caller supplies (NewScanFragment.setCustomScanView) in place of
 * NScanTopView. It is also told of service errors.
 */
public abstract class MPCustomScanView extends NBaseScanTopView {

    public MPCustomScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every subclass must decide how to show a service failure; the base class gives no default.
     */
    public abstract void onScanFailed(Context context, MPScanError error);
}
