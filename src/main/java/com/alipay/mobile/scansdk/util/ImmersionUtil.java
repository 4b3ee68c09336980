/*
 * Reports the status bar height and the platform level at which that height stops applying to
 * screen positions.
 */
package com.alipay.mobile.scansdk.util;

import android.content.Context;
import android.os.Build;

public class ImmersionUtil {

    /**
     * The platform's status bar height, or 0 if the platform has no such dimension.
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when no resource of that name exists, which is why only a
        // positive id is looked up.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * From Android 15 windows are drawn edge to edge, so a view's place on screen already counts
     * from the top of the screen and the status bar height must not be taken off it.
     */
    public static boolean ignoreStatusBarHeight() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM;
    }
}
