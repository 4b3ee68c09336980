package com.alipay.android.phone.scancode.export.camera;

import android.content.Context;

import com.alipay.mobile.bqcscanservice.BQCCameraParam;
import com.alipay.mobile.bqcscanservice.BQCScanEngine;
import com.alipay.mobile.bqcscanservice.MPaasScanService;

/**
 * Joins the scan service and the recognition engine: registers the engine, switches scan types
 * and scanning, and plays the result beep.
 */
public class ScanHandler {

    public interface ScanResultCallbackProducer {
        BQCScanEngine.EngineCallback makeScanResultCallback(ScanType scanType);
    }

    private MPaasScanService scanService;
    private Context context;
    private ScanResultCallbackProducer producer;

    public void setMPaasScanService(MPaasScanService service) {
        scanService = service;
    }

    public void setContext(Context context, ScanResultCallbackProducer producer) {
        this.context = context;
        this.producer = producer;
    }

    public void removeContext() {
        context = null;
        producer = null;
    }

    public void registerAllEngine() {
    }

    public void setScanType(ScanType scanType, BQCCameraParam.MaEngineType engineType, String extraRecognizeType) {
    }

    public void enableScan() {
    }

    public void disableScan() {
    }

    public void shootSound() {
    }

    public void reset() {
    }

    public void destroy() {
    }
}
