package com.alipay.ma.statistics.blur;

/**
 * Replacement for the decode SDK's SVM blur checker, which can't be had here. It keeps the switch
 * and parameters only: ZXing has no blur detector, so the engine creates no checker and its
 * statistics stay empty.
 */
public class BlurSvmChecker {
    private static volatile boolean enabled;
    private static volatile String params;

    private long detectFrameCount;
    private long detectDuration;
    private long durationOfNoNeedCheck;
    private int sameLaplaceValueCount;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setParams(String p) {
        params = p;
    }

    public long getDetectFrameCount() {
        return detectFrameCount;
    }

    public float getDetectAvgDuration() {
        return detectFrameCount == 0 ? 0 : (float) detectDuration / detectFrameCount;
    }

    public long getDurationOfNoNeedCheck() {
        return durationOfNoNeedCheck;
    }

    public boolean whetherGetTheSameLaplaceValue() {
        return sameLaplaceValueCount > 0;
    }

    public int getSameLaplaceValueCount() {
        return sameLaplaceValueCount;
    }
}
