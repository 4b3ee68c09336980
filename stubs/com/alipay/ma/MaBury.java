package com.alipay.ma;

import java.util.Map;

/**
 * Replacement for the decode SDK's tracking ("bury") recorder, which can't be had here. It logs
 * what it is given and keeps the recorder it is handed.
 */
public class MaBury {
    private static final String TAG = "MaBury";

    /**
     * A recorder the host installs; the SDK calls nothing on it here.
     */
    public interface Recorder {
    }

    private static Recorder recorder;

    public static void setRecorder(Recorder r) {
        recorder = r;
    }

    public static void recordPerformance(Object performance) {
        MaLogger.debug(TAG, "recordPerformance: " + performance + ", recorder=" + recorder);
    }

    public static void recordScanTimeout(Map<String, byte[]> decodeInfo) {
        MaLogger.debug(TAG, "recordScanTimeout: " + keys(decodeInfo));
    }

    public static void record(String event, String subEvent, Map<String, byte[]> decodeInfo) {
        MaLogger.debug(TAG, "record: " + event + "/" + subEvent + " " + keys(decodeInfo));
    }

    public static void recordScanSuccess(Object result) {
        MaLogger.debug(TAG, "recordScanSuccess: " + result);
    }

    public static void release() {
        recorder = null;
    }

    private static Object keys(Map<String, byte[]> info) {
        return info == null ? null : info.keySet();
    }
}
