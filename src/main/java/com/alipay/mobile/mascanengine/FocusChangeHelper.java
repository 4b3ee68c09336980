/*
 * Holds the init parameter names for the focus interval and the scan-focus adjustment switch.
 */
package com.alipay.mobile.mascanengine;

/**
 * Init keys of the engine's focus help.
 */
public class FocusChangeHelper {
    public static final String KEY_CAMERA_FOCUS_INTERVAL = "camera_focus_interval";
    public static final String KEY_ADJUST_SCAN_FOCUS = "adjust_scan_focus";
}
