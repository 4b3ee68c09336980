/*
 * One process-wide instance. Each scan call stores its callback, clears the other kind, and opens
 * ScanActivity with the request turned into fragment arguments. ScanActivity later calls the
 * notify methods, which read the current callback once and deliver to it. MPScanCallback
 * deliveries may close the activity; ScanCallback deliveries never do. Picture decoding runs
 * synchronously on the calling thread, and the extra arguments of its overloads only reach the
 * log.
 */
package com.alipay.mobile.scansdk.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.alipay.android.phone.scancode.export.ScanCallback;
import com.alipay.android.phone.scancode.export.ScanRequest;
import com.alipay.android.phone.scancode.export.adapter.MPScanCallback;
import com.alipay.android.phone.scancode.export.adapter.MPScanError;
import com.alipay.android.phone.scancode.export.adapter.MPScanResult;
import com.alipay.android.phone.scancode.export.adapter.MPScanService;
import com.alipay.android.phone.scancode.export.adapter.MPScanStarter;
import com.alipay.mobile.bqcscanservice.Logger;
import com.alipay.mobile.mascanengine.MaEngineService;
import com.alipay.mobile.mascanengine.MultiMaScanResult;
import com.alipay.mobile.scansdk.activity.ScanActivity;

import java.util.List;

/**
 * The scan service MPScan loads by name. A scan keeps its callback, replacing the one of an
 * earlier scan, and starts ScanActivity, whose router hands results back through the notify
 * methods. A full-screen callback that answers true closes the screen (the context it was given).
 */
public class MPScanServiceImpl implements MPScanService {

    private static final String TAG = "MPScanServiceImpl";

    private static MPScanServiceImpl instance;

    /**
     * Volatile, so a callback stored by scan is seen by whichever thread delivers the
     * notifications. Only one of the two callbacks is set at a time.
     */
    private volatile ScanCallback scanCallback;

    private volatile MPScanCallback mpScanCallback;

    /**
     * Created lazily under the class lock. The context is not used.
     */
    public static synchronized MPScanServiceImpl getInstance(Context context) {
        if (instance == null) {
            instance = new MPScanServiceImpl();
        }
        return instance;
    }

    @Override
    public void scan(Activity activity, ScanRequest scanRequest, ScanCallback scanCallback) {
        // Clearing the full-screen callback means a full-screen screen still open from an earlier
        // scan now delivers nothing.
        this.mpScanCallback = null;
        this.scanCallback = scanCallback;
        startScanActivity(activity, scanRequest, false);
    }

    @Override
    public void scan(Activity activity, ScanRequest scanRequest, MPScanCallback mpScanCallback) {
        // The reverse: a callback-mode screen still open now delivers nothing.
        this.scanCallback = null;
        this.mpScanCallback = mpScanCallback;
        startScanActivity(activity, scanRequest, true);
    }

    /**
     * The request becomes the scan fragment's arguments: a QR-only request reads QR codes only.
     */
    private void startScanActivity(Activity activity, ScanRequest scanRequest, boolean fullScreen) {
        Bundle arguments = new Bundle();
        // scanRequest must not be null. Any other scan type adds no recognize type, which the
        // engine reads as every code type.
        if (scanRequest.getScanType() == ScanRequest.ScanType.QRCODE) {
            arguments.putString(MaEngineService.KEY_RECOGNIZE_TYPE, "qrCode");
        }
        Logger.d(TAG, "scan: fullScreen=", fullScreen, ", arguments=", arguments);
        Intent intent = new Intent(activity, ScanActivity.class);
        intent.putExtra(ScanActivity.EXTRA_ARGUMENTS, arguments);
        intent.putExtra(ScanActivity.EXTRA_FULL_SCREEN, fullScreen);
        // Returns at once. Results come later through the notify methods, not from this call.
        activity.startActivity(intent);
    }

    @Override
    public void notifyScanFinish(Context context, MPScanResult scanResult,
                                 MPScanStarter scanResultStarter) {
        MPScanCallback callback = mpScanCallback;
        // true closes the context. false leaves the screen open, so the callback can keep scanning
        // through the MPScanStarter it received.
        if (callback != null && callback.onScanFinish(context, scanResult, scanResultStarter)) {
            close(context);
        }
    }

    @Override
    public void notifyScanFinish(Context context, List<MPScanResult> scanResults,
                                 MPScanStarter scanResultStarter) {
        MPScanCallback callback = mpScanCallback;
        // The same closing rule applies when a frame yields several codes.
        if (callback != null && callback.onScanFinish(context, scanResults, scanResultStarter)) {
            close(context);
        }
    }

    @Override
    public void notifyScanError(Context context, MPScanError scanError) {
        // scanError must not be null, because it is logged before the callback is checked. When
        // only a ScanCallback is set, nothing is delivered here.
        Logger.d(TAG, "notifyScanError: ", scanError.getType(), " ", scanError.getMsg());
        MPScanCallback callback = mpScanCallback;
        if (callback != null && callback.onScanError(context, scanError)) {
            close(context);
        }
    }

    @Override
    public void notifyScanCancel(Context context) {
        MPScanCallback callback = mpScanCallback;
        // Cancel never closes the context, unlike the other full-screen notifications.
        if (callback != null) {
            callback.onScanCancel(context);
        }
    }

    @Override
    public void notifyScanResult(boolean success, Intent queryResult) {
        ScanCallback callback = scanCallback;
        if (callback != null) {
            // In callback mode, errors, the exit and cancels all arrive here as false with null
            // data.
            callback.onScanResult(success, queryResult);
        }
    }

    @Override
    public MultiMaScanResult syncScanBitmapResultFromPath(String path, String appId, String behaviourSpmId,
                                                          String recognizeLocation, boolean needResultIntentData) {
        Logger.d(TAG, "syncScanBitmapResultFromPath: appId=", appId, ", spmId=", behaviourSpmId,
                ", location=", recognizeLocation, ", needResultIntentData=", needResultIntentData);
        // appId, spmId, location and the intent-data flag only reach the log. The result is the
        // same as the one-argument form.
        return syncScanBitmapResultFromPath(path);
    }

    @Override
    public MultiMaScanResult syncScanBitmapResultFromPath(String path, String behaviourSpmId, String source) {
        Logger.d(TAG, "syncScanBitmapResultFromPath: spmId=", behaviourSpmId, ", source=", source);
        // spmId and source only reach the log.
        return syncScanBitmapResultFromPath(path);
    }

    /**
     * Decodes the picture file as the album does; null when it is no picture or holds no code.
     */
    @Override
    public MultiMaScanResult syncScanBitmapResultFromPath(String path) {
        // decodeFile also gives null for a missing or unreadable file, so those cases return null
        // too.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            Logger.d(TAG, "not a picture: ", path);
            return null;
        }
        return MaEngineService.decodeBitmap(bitmap);
    }

    private static void close(Context context) {
        // A context that is not an Activity is left open. Closing works only when the activity
        // itself was passed, as ScanActivity does.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
