package com.alipay.ma.aiboost;

import com.alipay.ma.MaLogger;

/**
 * Replacement for the decode SDK's AI (xNN) detector manager, which can't be had here. There is
 * no AI model, so it only logs its life cycle.
 */
public class AIBoostManager {
    private static final String TAG = "AIBoostManager";

    public void init() {
        MaLogger.debug(TAG, "init: no AI detector available");
    }

    public void uninit() {
        MaLogger.debug(TAG, "uninit");
    }
}
