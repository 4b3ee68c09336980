/*
 * Keeps the fragment unaware of where its output goes. ScanActivity implements this by turning
 * each call into a service notification, and the choice between full-screen and single-result
 * handling is made there.
 */
package com.alipay.mobile.scansdk.activity;

import com.alipay.android.phone.scancode.export.adapter.MPScanError;
import com.alipay.mobile.mascanengine.MaScanResult;

/**
 * Where the scan screen sends its results, errors and exit. The caller or the scan activity
 * supplies it through NewScanFragment.setRouter.
 */
public interface ScanRouter {

    void onScanError(MPScanError error);

    /**
     * Every code of one frame or picture at once; fromAlbum marks a picture from the album.
     */
    void routeMultiResults(MaScanResult[] results, boolean fromAlbum);

    /**
     * One code. An album result may be null when the picture held no code.
     */
    void routeResult(MaScanResult result, boolean fromAlbum);

    /**
     * The back button closed the screen.
     */
    void onExit();
}
