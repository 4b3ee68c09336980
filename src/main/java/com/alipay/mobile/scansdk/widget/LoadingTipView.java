/*
 * A TextView whose two methods change its text and visibility together.
 */
package com.alipay.mobile.scansdk.widget;

import android.content.Context;
import android.widget.TextView;

/**
 * Text shown while a picture is being recognized.
 */
public class LoadingTipView extends TextView {

    public LoadingTipView(Context context) {
        super(context);
    }

    public void showLoading(String text) {
        setText(text);
        setVisibility(VISIBLE);
    }

    public void hideLoading() {
        // GONE rather than INVISIBLE, so the hidden tip takes no layout space.
        setVisibility(GONE);
    }
}
