/*
 * An ImageView that stretches whatever still it is given to fill its own bounds.
 */
package com.alipay.mobile.scansdk.ui2;

import android.content.Context;
import android.widget.ImageView;

/**
 * Holds a still picture of the preview behind the multi-code guide, so the codes stay where they
 * were while the camera is stopped.
 */
public class BgPreviewContainer extends ImageView {

    public BgPreviewContainer(Context context) {
        super(context);
        // FIT_XY ignores the picture's aspect ratio, so the still covers the whole preview area.
        setScaleType(ScaleType.FIT_XY);
    }
}
