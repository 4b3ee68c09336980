/*
 * Declares the one callback through which a finished scan reports its outcome to the caller.
 */
package com.alipay.android.phone.scancode.export;

import android.content.Intent;

/**
 * Result of a scan: success with the code text as the intent's data, or false with no intent
 * when the scan ended without a code.
 */
public interface ScanCallback {

    void onScanResult(boolean success, Intent data);
}
