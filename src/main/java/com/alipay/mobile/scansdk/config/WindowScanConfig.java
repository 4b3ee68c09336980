/*
 * Plain public fields with no initial values other than zero and false. A new instance therefore
 * shows neither the bar nor the mask and grows nothing until the caller sets values.
 */
package com.alipay.mobile.scansdk.config;

/**
 * Layout of the window scan (a small scan window in the middle of the screen): back bar and
 * camera mask switches, how much the ray view grows on each side, and how much the scan rect grows
 * beyond the ray view on each side.
 */
public class WindowScanConfig {

    public boolean showBackBar;
    public boolean showCameraMaskView;

    public float leftRayScale;
    public float rightRayScale;
    public float topRayScale;
    public float bottomRayScale;

    public float topAdjustRate;
    public float bottomAdjustRate;
    public float leftAdjustRate;
    public float rightAdjustRate;
}
