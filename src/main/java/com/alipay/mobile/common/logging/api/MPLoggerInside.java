/*
 * Stores the business type in LoggerFactory, then logs that type together with the application's
 * package name.
 */
package com.alipay.mobile.common.logging.api;

import android.app.Application;

import com.alipay.mobile.bqcscanservice.Logger;

/**
 * Sets up LoggerFactory's trace logger for one business.
 */
public class MPLoggerInside {

    private static final String TAG = "MPLoggerInside";

    public static void init(Application application, BizType bizType) {
        // The type is stored before getPackageName is called, so a null application still changes
        // the prefix before the call fails.
        LoggerFactory.setBizType(bizType);
        Logger.d(TAG, "init ", bizType, " for ", application.getPackageName());
    }
}
