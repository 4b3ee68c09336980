package com.alipay.ma.decode;

import com.alipay.ma.MaLogger;

/**
 * Replacement for the decode SDK's multi-code filter configuration, which can't be had here. The
 * ZXing decoder has no filter, so the configuration is only logged.
 */
public class MaSdkConfigManager {

    public static void refreshConfig(String multiCodesConfig) {
        MaLogger.debug("MaSdkConfigManager", "refreshConfig: " + multiCodesConfig);
    }
}
