package com.alipay.ma.decode;

import android.graphics.Rect;
import android.os.SystemClock;

import com.alipay.ma.MaLogger;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.google.zxing.qrcode.detector.Detector;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the decode SDK's native decoder (com.alipay.ma.decode.MaDecode), which can't be
 * had here. It hands decoding to ZXing: camera frames (the Y plane of NV21) and a picture's
 * pixels. The session statistics of getDecodeInfoJ() are counted from the frames decoded since
 * startSession(); times are taken with SystemClock.
 */
public class MaDecode {
    // Code type bits of a decode request.
    public static final int TYPE_QR = 1;
    public static final int TYPE_BAR = 2;
    public static final int TYPE_DM = 4;
    public static final int TYPE_PDF417 = 8;
    public static final int TYPE_ALL = TYPE_QR | TYPE_BAR | TYPE_DM | TYPE_PDF417;

    public static String scanUIType;
    public static String scanInnerToken;
    public static String scanSourceId;

    /**
     * One read code: ZXing's format name, its text and its bounds in frame coordinates.
     */
    public static class Code {
        public String format;
        public String text;
        public Rect rect;
    }

    /**
     * The codes read in a frame; when none was read, where a QR code was located (or null).
     */
    public static class FrameResult {
        public Code[] codes;
        public Rect qrLocation;
    }

    // Session statistics; times in ms of SystemClock.elapsedRealtime.
    private static long sessionStart;
    private static long firstFrameIn = -1;
    private static long lastEngineFrameIn = -1;
    private static long firstCodeAt = -1;
    private static long lastCodeAt = -1;
    private static long lastFrameEnd = -1;
    private static int decodeFrameCount;
    private static int locatedFrameCount;
    private static long decodeThreadTime;
    private static long wholeThreadTime;
    private static int cropW;
    private static int cropH;

    /**
     * Starts new statistics, at engine init.
     */
    public static synchronized void startSession() {
        sessionStart = SystemClock.elapsedRealtime();
        firstFrameIn = lastEngineFrameIn = firstCodeAt = lastCodeAt = lastFrameEnd = -1;
        decodeFrameCount = locatedFrameCount = cropW = cropH = 0;
        decodeThreadTime = wholeThreadTime = 0;
    }

    public static synchronized void markFirstFrameIn(long timestamp) {
        firstFrameIn = timestamp;
    }

    public static synchronized void markEngineFrameIn(long timestamp) {
        lastEngineFrameIn = timestamp;
    }

    /**
     * Logs the parameters the decoder was set up with.
     */
    public static void refreshInitedReaderParams() {
        MaLogger.debug("MaDecode", "reader params: scanUIType=" + scanUIType + ", scanSourceId=" + scanSourceId
                + ", scanInnerToken=" + scanInnerToken);
    }

    /**
     * Decodes the Y plane of a camera frame inside crop, which lies within the frame.
     */
    public static FrameResult yuvDecode(byte[] yuv, int width, int height, Rect crop, int types) {
        long start = SystemClock.elapsedRealtime();
        long threadStart = SystemClock.currentThreadTimeMillis();
        LuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, crop.left, crop.top,
                crop.width(), crop.height(), false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        FrameResult frame = new FrameResult();
        long decodeStart = SystemClock.currentThreadTimeMillis();
        frame.codes = decode(bitmap, types, false, crop.left, crop.top);
        if (frame.codes.length == 0 && (types & TYPE_BAR) != 0) {
            frame.codes = decodeTurnedBars(yuv, width, crop);
        }
        long decodeTime = SystemClock.currentThreadTimeMillis() - decodeStart;
        if (frame.codes.length == 0 && (types & TYPE_QR) != 0) {
            frame.qrLocation = locateQr(bitmap, crop.left, crop.top);
        }
        synchronized (MaDecode.class) {
            decodeFrameCount++;
            decodeThreadTime += decodeTime;
            wholeThreadTime += SystemClock.currentThreadTimeMillis() - threadStart;
            cropW = crop.width();
            cropH = crop.height();
            if (frame.qrLocation != null) {
                locatedFrameCount++;
            }
            if (frame.codes.length > 0 || frame.qrLocation != null) {
                if (firstCodeAt < 0) {
                    firstCodeAt = start;
                }
                lastCodeAt = start;
            }
            lastFrameEnd = SystemClock.elapsedRealtime();
        }
        return frame;
    }

    /**
     * Bar codes are read along rows, so one lying across the frame's rows (upright in a portrait
     * preview) is read from the crop turned a quarter clockwise; its bounds are turned back.
     */
    private static Code[] decodeTurnedBars(byte[] yuv, int width, Rect crop) {
        int w = crop.width();
        int h = crop.height();
        byte[] turned = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                turned[x * h + h - 1 - y] = yuv[(crop.top + y) * width + crop.left + x];
            }
        }
        Code[] codes = decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(turned, h, w,
                0, 0, h, w, false))), TYPE_BAR, false, 0, 0);
        for (Code code : codes) {
            Rect r = code.rect;
            code.rect = new Rect(crop.left + r.top, crop.top + h - 1 - r.right, crop.left + r.bottom,
                    crop.top + h - 1 - r.left);
        }
        return codes;
    }

    /**
     * Decodes a picture given as ARGB pixels, trying harder than for camera frames.
     */
    public static Code[] pixelsDecode(int[] pixels, int width, int height, int types) {
        return decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
                types, true, 0, 0);
    }

    /**
     * The session statistics as UTF-8 strings (times in microseconds), or null before the first
     * decoded frame.
     */
    public static synchronized Map<String, byte[]> getDecodeInfoJ() {
        if (decodeFrameCount == 0) {
            return null;
        }
        long begin = firstFrameIn >= 0 ? firstFrameIn : sessionStart;
        Map<String, byte[]> info = new HashMap<String, byte[]>();
        put(info, "decodeFrameCount", decodeFrameCount);
        put(info, "decodeThreadTime", decodeThreadTime * 1000);
        put(info, "wholeThreadTime", wholeThreadTime * 1000);
        put(info, "wholeRealTimeCost", (Math.max(lastFrameEnd, lastEngineFrameIn) - begin) * 1000);
        put(info, "scanNothingDuration", ((firstCodeAt >= 0 ? firstCodeAt : lastFrameEnd) - begin) * 1000);
        put(info, "lastHasCodeDuration2", (lastCodeAt >= 0 ? lastCodeAt - begin : 0) * 1000);
        if (firstFrameIn >= 0) {
            put(info, "firstFrameInDurationTime", (firstFrameIn - sessionStart) * 1000);
        }
        put(info, "DecodeStep_find_DetectorResult", locatedFrameCount);
        put(info, "CROP_W", cropW);
        put(info, "CROP_H", cropH);
        return info;
    }

    private static void put(Map<String, byte[]> info, String key, long value) {
        info.put(key, String.valueOf(value).getBytes(StandardCharsets.UTF_8));
    }

    private static Code[] decode(BinaryBitmap bitmap, int types, boolean tryHarder, int offsetX, int offsetY) {
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats(types));
        if (tryHarder) {
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        }
        Result[] results;
        try {
            results = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints);
        } catch (ReaderException e) {
            return new Code[0];
        }
        List<Code> codes = new ArrayList<Code>();
        for (Result result : results) {
            Code code = new Code();
            code.format = result.getBarcodeFormat().name();
            code.text = result.getText();
            code.rect = bounds(result.getResultPoints(), 0, offsetX, offsetY);
            codes.add(code);
        }
        return codes.toArray(new Code[0]);
    }

    /**
     * Finds a QR code's finder patterns even when its data can't be read; returns its bounds.
     */
    private static Rect locateQr(BinaryBitmap bitmap, int offsetX, int offsetY) {
        try {
            DetectorResult found = new Detector(bitmap.getBlackMatrix()).detect(null);
            ResultPoint[] p = found.getPoints();
            int modules = found.getBits().getWidth();
            // p[1] is the top-left and p[2] the top-right finder centre, 7 modules less apart
            // than the code is wide.
            float side = ResultPoint.distance(p[1], p[2]) * modules / (modules - 7);
            return bounds(new ResultPoint[]{p[0], p[1], p[2]}, side * 3.5f / modules, offsetX, offsetY);
        } catch (ReaderException e) {
            return null;
        }
    }

    private static Rect bounds(ResultPoint[] points, float margin, int offsetX, int offsetY) {
        if (points == null || points.length == 0) {
            return null;
        }
        float l = Float.MAX_VALUE, t = Float.MAX_VALUE, r = -Float.MAX_VALUE, b = -Float.MAX_VALUE;
        for (ResultPoint p : points) {
            if (p == null) {
                continue;
            }
            l = Math.min(l, p.getX());
            t = Math.min(t, p.getY());
            r = Math.max(r, p.getX());
            b = Math.max(b, p.getY());
        }
        return new Rect(Math.round(l - margin) + offsetX, Math.round(t - margin) + offsetY,
                Math.round(r + margin) + offsetX, Math.round(b + margin) + offsetY);
    }

    private static EnumSet<BarcodeFormat> formats(int types) {
        EnumSet<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        if ((types & TYPE_QR) != 0) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        if ((types & TYPE_DM) != 0) {
            formats.add(BarcodeFormat.DATA_MATRIX);
        }
        if ((types & TYPE_PDF417) != 0) {
            formats.add(BarcodeFormat.PDF_417);
        }
        if ((types & TYPE_BAR) != 0) {
            formats.addAll(EnumSet.of(BarcodeFormat.CODABAR, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                    BarcodeFormat.CODE_128, BarcodeFormat.EAN_8, BarcodeFormat.EAN_13, BarcodeFormat.ITF,
                    BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E));
        }
        return formats;
    }
}
