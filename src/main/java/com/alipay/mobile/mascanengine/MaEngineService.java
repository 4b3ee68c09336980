/*
 * Turns camera frames and pictures into MultiMaScanResult values. init parses the code types to
 * read and starts a MaDecode session. Each frame then goes from doProcess to decodeFrame, which
 * clips the crop to the frame, decodes it and reports the region's gray. It then either reports a
 * located but unread QR code or reports that one was lost. lastLocatedAt holds that located state
 * and is reset by init, start and destroy. Subclasses supply process and the other abstract
 * queries.
 */
package com.alipay.mobile.mascanengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alipay.ma.decode.MaDecode;
import com.alipay.ma.statistics.blur.BlurSvmChecker;
import com.alipay.mobile.bqcscanservice.BQCScanEngine;
import com.alipay.mobile.bqcscanservice.BQCScanResult;
import com.alipay.mobile.bqcscanservice.MPaasLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The base ma (QR and bar code) engine: decodes frames through MaDecode inside the scan region
 * and reports to its MaScanCallback: each frame's average gray, and where a QR code sits that is
 * located but not read yet.
 */
public abstract class MaEngineService extends BQCScanEngine {
    private static final String TAG = "MaEngineService";

    /**
     * Init key: comma-separated list of qrCode, barCode, dmCode, pdf417Code; null or empty means
     * every type.
     */
    public static final String KEY_RECOGNIZE_TYPE = "recognizeType";

    /**
     * The code types to decode, as MaDecode's type bits.
     */
    public static class RecognizeType {
        private final int type;

        public RecognizeType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * Names are split on commas and trimmed, so "qrCode, barCode" gives TYPE_QR | TYPE_BAR.
         * Duplicates OR the same bit again, and unknown names add nothing. A list holding only
         * unknown names therefore yields 0, not TYPE_ALL.
         */
        static RecognizeType parse(String list) {
            if (TextUtils.isEmpty(list)) {
                return new RecognizeType(MaDecode.TYPE_ALL);
            }
            int type = 0;
            for (String name : list.split(",")) {
                name = name.trim();
                if ("qrCode".equals(name)) {
                    type |= MaDecode.TYPE_QR;
                } else if ("barCode".equals(name)) {
                    type |= MaDecode.TYPE_BAR;
                } else if ("dmCode".equals(name)) {
                    type |= MaDecode.TYPE_DM;
                } else if ("pdf417Code".equals(name)) {
                    type |= MaDecode.TYPE_PDF417;
                }
            }
            return new RecognizeType(type);
        }
    }

    protected static boolean statisticsPerfData;
    protected boolean inDebugMode;
    protected Map<String, byte[]> mDecodeInfo;
    protected RecognizeType recognizeType;
    protected boolean whetherBlur;
    protected boolean whetherBlurSVM;
    protected long lastCallbackTimestamp;
    protected long mBlurCheckInterval = 1000;
    protected BlurSvmChecker mBlurSVM;
    protected MaScanCallback maCallback;

    private String stopReason;
    private boolean focusEnabled = true;
    /**
     * Starts at 0. Until adjustFocusFallbackDuration runs, a located code is reported lost on the
     * first frame where it is not located again.
     */
    private long focusFallbackDuration;
    // When the located code was last seen; -1 while none is reported.
    private long lastLocatedAt = -1;

    /**
     * Decodes every code type in a picture; null when it holds no code.
     */
    public static MultiMaScanResult decodeBitmap(Bitmap bitmap) {
        // Copies the bitmap into width*height ARGB ints, with a stride equal to the width. It
        // always decodes every type, whatever recognizeType an engine holds. The bitmap must not
        // be null.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return toResult(MaDecode.pixelsDecode(pixels, width, height, MaDecode.TYPE_ALL), "picture");
    }

    @Override
    public void setResultCallback(BQCScanEngine.EngineCallback callback) {
        // A callback that is not a MaScanCallback sets maCallback to null. Frames are still
        // decoded, but gray and position reports stop.
        maCallback = callback instanceof MaScanCallback ? (MaScanCallback) callback : null;
    }

    @Override
    public boolean init(Context context, Map<String, Object> params) {
        // A null params map, or a value that is not a String, falls back to every code type.
        Object types = params == null ? null : params.get(KEY_RECOGNIZE_TYPE);
        recognizeType = RecognizeType.parse(types instanceof String ? (String) types : null);
        MPaasLogger.d(TAG, new Object[]{"init: recognizeType=", recognizeType.getType(), ", params=", params});
        // A new decode session starts on every init. Clearing lastLocatedAt stops a location from
        // an earlier scan from triggering onLostMaPosition.
        MaDecode.startSession();
        lastLocatedAt = -1;
        return true;
    }

    @Override
    public void start() {
        // Clears the located state so the first frames after start cannot report a loss for a code
        // seen earlier.
        lastLocatedAt = -1;
    }

    @Override
    public void destroy() {
        lastLocatedAt = -1;
        // Dropping stopReason makes isExitForAlbumDecode false for the next scan.
        stopReason = null;
    }

    /**
     * "stopReason" tells why scanning stops ("album": the user decodes a picture instead).
     */
    @Override
    public void setEngineExtInfo(String key, String value) {
        if ("stopReason".equals(key)) {
            stopReason = value;
        }
    }

    /**
     * Seconds between blur checks (the ZXing stand-in runs none).
     */
    protected void adjustCallbackPaceSecond(String value) {
        try {
            // For example, "1.5" gives 1500 ms, truncated toward zero. If the value fails to
            // parse, the interval keeps its previous value, which starts at 1000.
            mBlurCheckInterval = (long) (Float.parseFloat(value) * 1000);
        } catch (NumberFormatException e) {
            MPaasLogger.e(TAG, new Object[]{"callback pace: ", value}, e);
        }
    }

    /**
     * Milliseconds a located code may go unseen before onLostMaPosition.
     */
    protected void adjustFocusFallbackDuration(String value) {
        try {
            // Whole milliseconds only. For example, "800" gives 800, while "0.8" is logged and the
            // old duration is kept.
            focusFallbackDuration = Long.parseLong(value);
        } catch (NumberFormatException e) {
            MPaasLogger.e(TAG, new Object[]{"focus fallback: ", value}, e);
        }
    }

    /**
     * Only "yes" keeps reporting where located codes sit, as with the other init flags.
     */
    protected void setFocusEnabled(String value) {
        // Case is ignored. Any other value, null included, turns position reports off. They are on
        // until this is called.
        focusEnabled = "yes".equalsIgnoreCase(value);
    }

    protected boolean isExitForAlbumDecode() {
        return "album".equals(stopReason);
    }

    /**
     * A MultiMaScanResult gives all of its texts in order, and a MaScanResult gives its single
     * text. null, any other type, or a multi result with a null array gives an empty list.
     */
    protected List<String> translate2MaCodeList(BQCScanResult result) {
        List<String> codes = new ArrayList<String>();
        if (result instanceof MultiMaScanResult && ((MultiMaScanResult) result).maScanResults != null) {
            for (MaScanResult one : ((MultiMaScanResult) result).maScanResults) {
                codes.add(one.text);
            }
        } else if (result instanceof MaScanResult) {
            codes.add(((MaScanResult) result).text);
        }
        return codes;
    }

    protected MultiMaScanResult doProcess(byte[] imageData, Camera camera, Rect cropRect, Camera.Size size, int orientation) {
        // Only the preview size is used. camera and orientation are not passed on, so no rotation
        // is applied here.
        return decodeFrame(imageData, size.width, size.height, cropRect);
    }

    /**
     * A frame without a camera (width x height, NV21).
     */
    protected MultiMaScanResult doProcess(byte[] imageData, Rect cropRect, Point previewSize, int width, int height) {
        // previewSize is ignored. width and height must be the frame's own size, because they
        // index the luminance bytes.
        return decodeFrame(imageData, width, height, cropRect);
    }

    private MultiMaScanResult decodeFrame(byte[] data, int width, int height, Rect cropRect) {
        // The crop is clipped to the frame. Rect.intersect leaves crop unchanged when the rects
        // miss each other, so a region such as (2000,0,2100,100) on a 1280x720 frame decodes the
        // whole frame.
        Rect crop = new Rect(0, 0, width, height);
        if (cropRect != null && !crop.intersect(cropRect)) {
            crop.set(0, 0, width, height);
        }
        // Before init, recognizeType is null, so every type is read.
        int types = recognizeType == null ? MaDecode.TYPE_ALL : recognizeType.getType();
        MaDecode.FrameResult frame = MaDecode.yuvDecode(data, width, height, crop, types);
        // Taken once so the null checks and the calls all use the same callback.
        MaScanCallback callback = maCallback;
        if (callback != null) {
            // Sent for every frame, whether or not a code was read.
            callback.onGetAvgGray(avgGray(data, width, crop));
        }
        MultiMaScanResult result = toResult(frame.codes, "camera");
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so the
        // fallback timing cannot jump.
        long now = SystemClock.elapsedRealtime();
        // Each frame that reads nothing but finds a QR location refreshes lastLocatedAt, which
        // restarts the fallback timer.
        if (result == null && frame.qrLocation != null && focusEnabled) {
            lastLocatedAt = now;
            if (callback != null) {
                Rect code = frame.qrLocation;
                // A zero width is taken as 1 so the division stays finite. For example, a 720x720
                // crop with a 120-pixel code gives 720/360 = 2, meaning zoom in more. A 300-pixel
                // code gives 0.8.
                int side = Math.max(code.width(), 1);
                // A code is read well when it covers a third of the region's short side.
                float proportion = Math.min(crop.width(), crop.height()) / (3f * side);
                // The radius is half the location's width; its height is not used.
                callback.onGetMaPosition(code.centerX(), code.centerY(), side / 2);
                callback.onGetMaProportionAndSource(proportion, MaDecode.TYPE_QR);
            }
        } else if (lastLocatedAt >= 0 && (result != null || now - lastLocatedAt >= focusFallbackDuration)) {
            lastLocatedAt = -1;
            if (callback != null) {
                callback.onLostMaPosition();
            }
        }
        return result;
    }

    /**
     * Averages the first width*height bytes, read as luminance, over the crop. & 0xff reads each
     * byte as 0-255. The long sum cannot overflow. An empty crop divides by 1 and gives 0.
     */
    private static int avgGray(byte[] data, int width, Rect crop) {
        long sum = 0;
        for (int y = crop.top; y < crop.bottom; y++) {
            int row = y * width;
            for (int x = crop.left; x < crop.right; x++) {
                sum += data[row + x] & 0xff;
            }
        }
        return (int) (sum / Math.max(1, crop.width() * crop.height()));
    }

    /**
     * Keeps the decoder's order. A null or empty array gives null, so callers never receive a
     * result with no codes.
     */
    private static MultiMaScanResult toResult(MaDecode.Code[] codes, String frameType) {
        if (codes == null || codes.length == 0) {
            return null;
        }
        MultiMaScanResult result = new MultiMaScanResult();
        result.frameType = frameType;
        result.maScanResults = new MaScanResult[codes.length];
        for (int i = 0; i < codes.length; i++) {
            MaScanResult one = new MaScanResult();
            one.text = codes[i].text;
            one.rect = codes[i].rect;
            one.type = typeOf(codes[i].format);
            result.maScanResults[i] = one;
        }
        return result;
    }

    /**
     * Three decoder names differ from the enum's names and are mapped here. Every other format
     * must equal a constant name exactly: "EAN_13" gives EAN_13, anything else makes valueOf
     * throw.
     */
    private static MaScanResult.MaScanType typeOf(String format) {
        if ("QR_CODE".equals(format)) {
            return MaScanResult.MaScanType.QR;
        } else if ("DATA_MATRIX".equals(format)) {
            return MaScanResult.MaScanType.DM;
        } else if ("PDF_417".equals(format)) {
            return MaScanResult.MaScanType.PDF417;
        }
        return MaScanResult.MaScanType.valueOf(format);
    }

    /**
     * The per-frame entry point that subclasses implement. The doProcess helpers give them the
     * shared decode and callback steps.
     */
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
