/*
 * Each method writes one fixed event line to the log under one tag. No state is kept, so calls
 * need no order and can repeat.
 */
package com.alipay.mobile.scansdk.util;

import android.app.Activity;

import com.alipay.mobile.bqcscanservice.Logger;

/**
 * Click and exposure events of the scan screen. Nothing is uploaded here: each event is written to
 * the log.
 */
public class SpmTracker {

    private static final String TAG = "SpmTracker";

    public static void clickMultiCodeClose() {
        Logger.d(TAG, "click multiCodeClose");
    }

    public static void clickMultiCodeChoose() {
        Logger.d(TAG, "click multiCodeChoose");
    }

    public static void exposeScanAll() {
        Logger.d(TAG, "expose scanAll");
    }

    public static void exposeScanAllEntry() {
        Logger.d(TAG, "expose scanAllEntry");
    }

    public static void exposePayEntry() {
        Logger.d(TAG, "expose payEntry");
    }

    public static void clickQuestionClose(Activity activity) {
        // Only the activity's class name is logged. The activity must not be null, or its getClass
        // call throws.
        Logger.d(TAG, "click questionClose in ", activity.getClass().getName());
    }

    public static void clickAlbum() {
        Logger.d(TAG, "click album");
    }
}
