/*
 * Passes singleBufferMode straight to the SurfaceTexture constructor that makes a texture with no
 * GL texture attached.
 */
package com.alipay.mobile.scansdk.ui;

import android.graphics.SurfaceTexture;

/**
 * The fragment's own preview texture, created detached from any GL context (API 26 and up).
 */
public class CompatSurfaceTexture extends SurfaceTexture {

    public CompatSurfaceTexture(boolean singleBufferMode) {
        super(singleBufferMode);
    }
}
