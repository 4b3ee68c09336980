package com.alipay.ma.statistics.blur;

/**
 * Replacement for the decode SDK's blur checker switch, which can't be had here. It keeps the
 * switch only: ZXing has no blur detector, so no frame is judged blurry.
 */
public class BlurChecker {
    private static volatile boolean enabled;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
