package com.alipay.mobile.bqcscanservice.impl;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.TextureView;

import com.alipay.mobile.bqcscanservice.BQCScanEngine;
import com.alipay.mobile.bqcscanservice.CameraHandler;
import com.alipay.mobile.bqcscanservice.MPaasScanService;

import java.util.Map;

/**
 * The scan service on android.hardware.Camera.
 */
public class MPaasScanServiceImpl implements MPaasScanService {

    @Override
    public void setTraceLogger(AlipayBqcLogger logger) {
    }

    @Override
    public void serviceInit(Object unused) {
    }

    @Override
    public void setServiceParameters(Map<String, String> params) {
    }

    @Override
    public boolean useAPI2() {
        return false;
    }

    @Override
    public CameraHandler getCameraHandler() {
        return null;
    }

    @Override
    public boolean getFirstSetup() {
        return false;
    }

    @Override
    public void needDowngrade(boolean downgrade) {
    }

    @Override
    public void setEngineParameters(Map<String, Object> params) {
    }

    @Override
    public void setEngineExtInfo(String key, String value) {
    }

    @Override
    public void regScanEngine(String type, Class<? extends BQCScanEngine> engineClass, BQCScanEngine.EngineCallback callback) {
    }

    @Override
    public void setScanType(String type) {
    }

    @Override
    public void setScanEnable(boolean enable) {
    }

    @Override
    public void setDisplayTexture(SurfaceTexture texture) {
    }

    @Override
    public void setDisplay(TextureView textureView, boolean ownSurfaceTexture) {
    }

    @Override
    public void setDisplay(SurfaceView surfaceView) {
    }

    @Override
    public Object getCameraParam(String key) {
        return null;
    }

    @Override
    public Camera getCamera() {
        return null;
    }

    @Override
    public void setPreviewCallback() {
    }

    @Override
    public boolean isTorchOn() {
        return false;
    }

    @Override
    public void setTorch(boolean on) {
    }

    @Override
    public void setZoom(int zoom) {
    }

    @Override
    public void setFocusPosition(int x, int y) {
    }

    @Override
    public void setFocusArea(Rect area) {
    }

    @Override
    public void adjustExposureState(int move) {
    }

    @Override
    public void setScanRegion(Rect scanRect) {
    }

    @Override
    public void setScanRegion(Rect scanRect, Point previewViewSize) {
    }
}
