/*
 * Answers device compatibility queries for the scan screen with fixed values.
 */
package com.alipay.mobile.scansdk.compat;

/**
 * Device compatibility switches of the scan screen.
 */
public class CompatibleConfig {

    /**
     * No device is known here to mishandle automatic zoom, so it is always supported.
     */
    public boolean isSupportAutoZoom() {
        return true;
    }
}
