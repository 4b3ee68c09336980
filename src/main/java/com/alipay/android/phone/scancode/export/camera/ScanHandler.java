/*
 * Drives an MPaasScanService for a scan screen, and holds two pieces of state that must be
 * supplied first. The service comes from setMPaasScanService and the producer from setContext.
 * registerAllEngine needs both. setScanType then pushes the recognize type and starts the engine
 * under the same enum name. enableScan and disableScan only gate frame delivery, so the engine
 * stays loaded across a pause. Calls made without a service return quietly. destroy frees the beep
 * generator and drops the service, after which every call except shootSound does nothing until a
 * new service is set.
 */
package com.alipay.android.phone.scancode.export.camera;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

import com.alipay.mobile.bqcscanservice.BQCCameraParam;
import com.alipay.mobile.bqcscanservice.BQCScanEngine;
import com.alipay.mobile.bqcscanservice.Logger;
import com.alipay.mobile.bqcscanservice.MPaasScanService;
import com.alipay.mobile.mascanengine.MaEngineService;
import com.alipay.mobile.mascanengine.impl.MaScanEngineImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Joins the scan service and the recognition engine: registers the engine with the callback the
 * producer makes, switches scan types and scanning, and plays the result beep.
 */
public class ScanHandler {
    private static final String TAG = "ScanHandler";

    /**
     * Builds the engine callback for a scan type; registerAllEngine asks it once per registration.
     */
    public interface ScanResultCallbackProducer {
        BQCScanEngine.EngineCallback makeScanResultCallback(ScanType scanType);
    }

    private MPaasScanService scanService;
    private ScanResultCallbackProducer producer;
    private ToneGenerator toneGenerator;

    public void setMPaasScanService(MPaasScanService service) {
        scanService = service;
    }

    /**
     * Only the producer is kept. removeContext clears it, after which registerAllEngine registers
     * nothing.
     */
    public void setContext(Context context, ScanResultCallbackProducer producer) {
        this.producer = producer;
    }

    public void removeContext() {
        producer = null;
    }

    /**
     * Registers the ma engine; nothing happens before setContext gave a producer.
     */
    public void registerAllEngine() {
        if (scanService == null || producer == null) {
            Logger.d(TAG, "registerAllEngine: no service or producer");
            return;
        }
        // The engine is keyed by the enum name, the same string setScanType later passes, so both
        // calls must use the same ScanType for the engine to be found.
        scanService.regScanEngine(ScanType.SCAN_MA.name(), MaScanEngineImpl.class,
                producer.makeScanResultCallback(ScanType.SCAN_MA));
    }

    /**
     * Starts the engine of scanType; extraRecognizeType limits the code types it decodes (see
     * MaEngineService.KEY_RECOGNIZE_TYPE), the engine type is the default one or null.
     */
    public void setScanType(ScanType scanType, BQCCameraParam.MaEngineType engineType, String extraRecognizeType) {
        if (scanService == null) {
            return;
        }
        Logger.d(TAG, "setScanType: ", scanType, ", engine ", engineType, ", recognize ", extraRecognizeType);
        // A fresh map on each call. MPaasScanServiceImpl merges it into its engine parameters, so
        // this recognize type replaces the previous one, and a null extraRecognizeType is stored
        // as a null value.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(MaEngineService.KEY_RECOGNIZE_TYPE, extraRecognizeType);
        // Parameters must be set before the scan type. The engine gets its copy of them in init
        // when the type starts, and later changes don't reach it.
        scanService.setEngineParameters(params);
        scanService.setScanType(scanType.name());
    }

    public void enableScan() {
        if (scanService != null) {
            scanService.setScanEnable(true);
        }
    }

    public void disableScan() {
        if (scanService != null) {
            scanService.setScanEnable(false);
        }
    }

    /**
     * The result beep.
     */
    public void shootSound() {
        if (toneGenerator == null) {
            // Created on the first beep and reused afterwards; destroy releases it.
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        }
        // A 150 ms proportional beep on the music stream at full volume.
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
    }

    /**
     * Scanning stops until it is enabled again (the screen pauses).
     */
    public void reset() {
        disableScan();
    }

    public void destroy() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
        // The producer is left as it is; only removeContext clears it.
        scanService = null;
    }
}
