/*
 * A TextureView for the camera preview that calls one optional listener each time the view is
 * attached to a window.
 */
package com.alipay.mobile.scansdk.ui;

import android.content.Context;
import android.view.TextureView;

/**
 * Camera preview view that tells a listener when it is attached to a window.
 */
public class APTextureView extends TextureView {

    public interface OnTextureViewAttachListener {
        void onTextureViewAttach();
    }

    private OnTextureViewAttachListener attachListener;

    public APTextureView(Context context) {
        super(context);
    }

    public void setOnTextureViewAttachListener(OnTextureViewAttachListener listener) {
        this.attachListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener runs after the TextureView's own attach work and on every attach, not just
        // the first; with no listener set, attaching does nothing extra.
        if (attachListener != null) {
            attachListener.onTextureViewAttach();
        }
    }
}
