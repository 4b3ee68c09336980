package com.alipay.mobile.mascanengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;

import com.alipay.ma.statistics.blur.BlurSvmChecker;
import com.alipay.mobile.bqcscanservice.BQCScanEngine;
import com.alipay.mobile.bqcscanservice.BQCScanResult;

import java.util.List;
import java.util.Map;

/**
 * The base ma (QR and bar code) engine: decodes frames through MaDecode and reports to its
 * MaScanCallback.
 */
public abstract class MaEngineService extends BQCScanEngine {

    public static class RecognizeType {
        private final int type;

        public RecognizeType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    protected static boolean statisticsPerfData;
    protected boolean inDebugMode;
    protected Map<String, byte[]> mDecodeInfo;
    protected RecognizeType recognizeType;
    protected boolean whetherBlur;
    protected boolean whetherBlurSVM;
    protected long lastCallbackTimestamp;
    protected long mBlurCheckInterval;
    protected BlurSvmChecker mBlurSVM;
    protected MaScanCallback maCallback;

    public static MultiMaScanResult decodeBitmap(Bitmap bitmap) {
        return null;
    }

    @Override
    public void setResultCallback(BQCScanEngine.EngineCallback callback) {
    }

    @Override
    public boolean init(Context context, Map<String, Object> params) {
        return true;
    }

    @Override
    public void start() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void setEngineExtInfo(String key, String value) {
    }

    protected void adjustCallbackPaceSecond(String value) {
    }

    protected void adjustFocusFallbackDuration(String value) {
    }

    protected void setFocusEnabled(String value) {
    }

    protected boolean isExitForAlbumDecode() {
        return false;
    }

    protected List<String> translate2MaCodeList(BQCScanResult result) {
        return null;
    }

    protected MultiMaScanResult doProcess(byte[] imageData, Camera camera, Rect cropRect, Camera.Size size, int orientation) {
        return null;
    }

    protected MultiMaScanResult doProcess(byte[] imageData, Rect cropRect, Point previewSize, int width, int height) {
        return null;
    }

    public abstract BQCScanResult process(byte[] imageData, Rect cropRect, Point previewSize, int width, int height);

    public abstract Class<? extends BQCScanEngine> getEngineClazz();

    public abstract void setWhetherFirstSetup(boolean whetherFirstSetup);

    public abstract long[] getRecognizeResult();

    public abstract boolean whetherBqcScanCallbackRegisted();

    public abstract Map<String, String> getResultExtInfo();

    public abstract Map<String, String> getRunningInfo();

    public abstract long getDurationOfBlur();

    public abstract long getDurationOfNonNeedCheckBlur();
}
