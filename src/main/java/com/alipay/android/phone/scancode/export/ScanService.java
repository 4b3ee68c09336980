/*
 * Each overload starts a scan from an activity. The outcome goes to one of two callback types: the
 * plain ScanCallback or the adapter's MPScanCallback.
 */
package com.alipay.android.phone.scancode.export;

import android.app.Activity;

import com.alipay.android.phone.scancode.export.adapter.MPScanCallback;

/**
 * The scan service the app framework hands out (findServiceByInterface); MPScan uses it when the
 * framework has one.
 */
public interface ScanService {

    void scan(Activity activity, ScanRequest scanRequest, ScanCallback scanCallback);

    void scan(Activity activity, ScanRequest scanRequest, MPScanCallback mpScanCallback);
}
