/*
 * Creates or restores the scan fragment and makes this activity its router. Each router call
 * becomes a service notification, chosen by the fullScreen extra read at creation. Back presses go
 * to the fragment first, and activity results are forwarded to it. In callback mode the activity
 * finishes itself after a result or an error. In full-screen mode the service decides whether to
 * close it.
 */
package com.alipay.mobile.scansdk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.alipay.android.phone.scancode.export.adapter.MPScanError;
import com.alipay.android.phone.scancode.export.adapter.MPScanResult;
import com.alipay.android.phone.scancode.export.adapter.MPScanService;
import com.alipay.android.phone.scancode.export.adapter.MPScanStarter;
import com.alipay.mobile.mascanengine.MaScanResult;
import com.alipay.mobile.scansdk.service.MPScanServiceImpl;
import com.alipay.mobile.scansdk.ui2.NewScanFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The scan screen: hosts NewScanFragment and routes what it reports to MPScanServiceImpl. A
 * full-screen scan goes to the MPScanCallback; otherwise the first code, an error or the exit
 * goes to the ScanCallback and the screen closes.
 */
public class ScanActivity extends FragmentActivity implements ScanRouter, MPScanStarter {

    public static final String EXTRA_ARGUMENTS = "arguments";

    public static final String EXTRA_FULL_SCREEN = "fullScreen";

    private MPScanService service;

    private NewScanFragment fragment;

    private boolean fullScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared service holds the callback of the most recent scan request.
        service = MPScanServiceImpl.getInstance(getApplicationContext());
        // Absent means callback mode.
        fullScreen = getIntent().getBooleanExtra(EXTRA_FULL_SCREEN, false);
        // A fragment restored after recreation is kept. The router is set before a new fragment
        // is added, since its onCreate already opens the camera and may report an error.
        fragment = (NewScanFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new NewScanFragment();
            // If no arguments bundle was passed, the fragment gets null arguments and reads every
            // code type.
            fragment.setArguments(getIntent().getBundleExtra(EXTRA_ARGUMENTS));
        }
        fragment.setRouter(this);
        if (!fragment.isAdded()) {
            // commitNow adds the fragment synchronously, so it is attached before onCreate
            // returns.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling and the exit report run only when the fragment returns true.
        // onExit does not finish the activity; super does.
        if (fragment.onBackPressed()) {
            super.onBackPressed();
            onExit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void restart() {
        // Reached through the MPScanStarter handed to the full-screen callback, so that callback
        // can scan again on this screen.
        fragment.reStartAutoScan();
    }

    @Override
    public void onScanError(MPScanError error) {
        // In callback mode, every error becomes a failed result with no data, and the screen
        // closes.
        if (fullScreen) {
            service.notifyScanError(this, error);
        } else {
            service.notifyScanResult(false, null);
            finish();
        }
    }

    @Override
    public void routeMultiResults(MaScanResult[] results, boolean fromAlbum) {
        if (!fullScreen) {
            // Only the first code is kept, so results must hold at least one element.
            routeResult(results[0], fromAlbum);
            return;
        }
        List<MPScanResult> list = new ArrayList<MPScanResult>();
        for (MaScanResult result : results) {
            // Each code is converted on its own, in the order read.
            list.add(MPScanResult.fromMaScanResult(result));
        }
        service.notifyScanFinish(this, list, this);
    }

    /**
     * An album picture without a code arrives as null and is reported as an empty result.
     */
    @Override
    public void routeResult(MaScanResult result, boolean fromAlbum) {
        if (result == null) {
            onScanError(MPScanError.becauseEmptyScanResult());
        } else if (fullScreen) {
            service.notifyScanFinish(this, MPScanResult.fromMaScanResult(result), this);
        } else {
            // The code's text becomes the result intent's data through Uri.parse, which accepts
            // any text.
            service.notifyScanResult(true, new Intent().setData(Uri.parse(result.text)));
            finish();
        }
    }

    @Override
    public void onExit() {
        if (fullScreen) {
            // Cancel only notifies; any closing happens in onBackPressed.
            service.notifyScanCancel(this);
        } else {
            service.notifyScanResult(false, null);
        }
    }
}
