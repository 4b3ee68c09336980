package com.alipay.android.phone.scancode.export.api;

import com.alipay.android.phone.scancode.export.R;

/**
 * Resource ids that the scan API classes read, taken from the library's R.
 */
public final class O {

    public static final class string {
        public static final int camera_no_permission = R.string.camera_no_permission;
    }
}
