/*
 * Starts a QR-only scan screen for debugging a mini program. The scanned URI, with the caller's
 * debug payload, goes to a debug entry point found by reflection. The scan runs through MPScan, so
 * MPScan's choice of service applies. A failed scan and a failed reflective call each end in a
 * short toast posted to the UI thread.
 */
package com.alipay.android.phone.scancode.export.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.alipay.android.phone.scancode.export.ScanCallback;
import com.alipay.android.phone.scancode.export.ScanRequest;
import com.alipay.android.phone.scancode.export.ScanService;
import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.lang.reflect.Method;

/**
 * <p>Tiny App debug</p>
 * <p>小程序调试</p>
 *
 */
public class TinyAppDebug {


    /**
     * <p>Tiny App debug</p>
     * <p>小程序调试入口</p>
     *
     * @param activity     activity
     * @param debugPayload debug payload
     */
    public static void scan(final Activity activity, final Bundle debugPayload) {
        ScanService scanService = (ScanService) LauncherApplicationAgent.getInstance()
            .getMicroApplicationContext().findServiceByInterface(ScanService.class.getName());

        // scanType为QRCODE
        ScanRequest scanRequest = new ScanRequest();
        scanRequest.setScanType(ScanRequest.ScanType.QRCODE);
        MPScan.startMPaasScanActivity(activity, scanRequest, new ScanCallback() {

            @Override
            public void onScanResult(boolean success, Intent data) {
                // A missing intent and an unsuccessful scan both end in the same toast, and
                // nothing is debugged.
                if (data == null || !success) {
                    showScanError(activity, "scan error, result is null");
                    return;
                }
                // getData may return null; the value is passed on unchanged.
                Uri uri = data.getData();
                try {
                    // The class and method are found by name at run time, so if either is absent
                    // the catch below shows the error toast.
                    Class<?> mriverDebugClass = Class.forName("com.mpaas.mriver.api.debug.MriverDebug");
                    Method debugAppByUri = mriverDebugClass.getMethod("debugAppByUri", Activity.class, Uri.class, Bundle.class);
                    // The method is static, so the receiver is null.
                    debugAppByUri.invoke(null, activity, uri, debugPayload);
                } catch (final Exception e) {
                    // The toast goes through runOnUiThread, so it is shown on the UI thread
                    // whatever thread delivers the scan result.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "debugAppByUri error: " + String.valueOf(e), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    private static void showScanError(final Activity activity, final String message) {
        // runOnUiThread runs the action at once when called on the UI thread and otherwise posts
        // it there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
