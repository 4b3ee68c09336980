/*
 * Wraps the base MA decoding engine with start-up parameter parsing, per-session performance
 * statistics and result delivery to the UI callback. init parses the caller's map, sets MaDecode
 * statics and the SDK filter config, optionally starts an AIBoostManager, and passes unrecognised
 * keys to the base init. Each frame goes through process, then doProcess, then the base doProcess;
 * a RecognizedPerformance object, created on the first frame, gathers frame counts, timings and
 * blur time along the way. onProcessFinish routes decoded results to maCallback, and destroy
 * builds phase info, records timeout or failure, uploads the statistics and releases MaLogger and
 * MaBury, so init must run again before reuse.
 */
package com.alipay.mobile.mascanengine.impl;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alipay.ma.MaBury;
import com.alipay.ma.MaLogger;
import com.alipay.ma.aiboost.AIBoostManager;
import com.alipay.ma.decode.MaDecode;
import com.alipay.ma.decode.MaSdkConfigManager;
import com.alipay.mobile.ScanLogger;
import com.alipay.mobile.bqcscanservice.BQCScanEngine;
import com.alipay.mobile.bqcscanservice.BQCScanResult;
import com.alipay.mobile.bqcscanservice.MPaasLogger;
import com.alipay.mobile.mascanengine.FocusChangeHelper;
import com.alipay.mobile.mascanengine.MaEngineService;
import com.alipay.mobile.mascanengine.MaUtils;
import com.alipay.mobile.mascanengine.MultiMaScanResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Engine used for a scan session: init, then start, then process calls for frames, then destroy.
 * The statistics object and cached phase info are per-session state cleared at init, start or
 * destroy.
 */
public class MaScanEngineImpl extends MaEngineService {
    private static final String TAG = "MaScanEngineImpl";
    /**
     * Key in the init map whose value, if present, must be a Boolean; it is cast directly, and
     * true starts an AIBoostManager.
     */
    public static final String KEY_USE_XNN = "use_xnn";
    /**
     * Init key whose value "yes" (any case) turns on the base engine's inDebugMode; any other
     * string turns it off.
     */
    public static final String KEY_IN_DEBUG_MODE = "in_debug_mode";
    private boolean scanUploadImage = false;
    private boolean camera2UploadImage = false;
    private boolean diagnoseScanFocus;
    private long initTimestamp;
    private long lastFrameTimestamp;
    private AIBoostManager aiBoostManager;

    //running info reported to the caller
    private Map<String, String> runningInfo = new HashMap<String, String>();

    /**
     * Performance data of the interval from beginning to recognized
     */
    public RecognizedPerformance mRecognizedPerformance;

    /**
     * Cached phase map returned by getResultExtInfo. Init sets it to null; destroy or the first
     * getResultExtInfo call fills it. It is volatile, so a map built on one thread is seen by
     * others.
     */
    private volatile Map<String, String> resultExtInfo;

    /**
     * Performance data of recognized, which is a static class
     */
    public static class RecognizedPerformance {
        /**
         * Key under which getRunningInfo reports durationOfBlur as a decimal string.
         */
        public static final String DURATION_BLUR = "DurationOfBlur";

        /**
         * type of engine used
         */
        public String type;
        /**
         * the recognize type of the scan
         */
        public int scanType;
        /**
         * number of unrecognized frame from beginning to recognized
         */
        public int unrecognizedFrame;
        /**
         * total time of unrecognized frame
         */
        public long sumDurationOfUnrecognized;
        /**
         * time spent of recognized
         */
        public long durationOfRecognized;

        /**
         * calculate the total time of frames which is judged as blur
         */
        public long durationOfBlur;

        /**
         * timestamp when engine start to scan
         */
        public long startScanTimestamp;

        /**
         * timestamp of the last engine callback counted as blur
         */
        public long lastEngineTimestamp;

        /**
         * performance parameters merged from the SDK
         */
        public JSONObject perfJson;

        /**
         * blur detect svm method statistics.
         */

        public long durationOfBlurSVM;
        /**
         * Filled in destroy from the base engine's blur SVM handle, after the base destroy has
         * run, just before the statistics are uploaded.
         */
        public long detectFrameCountBlurSVM;
        public float detectAvgDurationBlurSVM;
        public long durationOfNoNeedCheckBlurSVM;

        /**
         * Also copied from the blur SVM handle in destroy; it holds whether that handle saw
         * repeated Laplace values, and sameLaplaceValueCount holds how many.
         */
        public boolean whetherGetTheSameLaplaceValue;
        public int sameLaplaceValueCount;

        /**
         * reset runs first, so its null type and zero scanType are then overwritten.
         * startScanTimestamp is wall-clock time, which destroy compares against
         * System.currentTimeMillis for its 8000 ms timeout check.
         */
        public RecognizedPerformance(String type, int scanType) {
            reset();
            this.type = type;
            this.scanType = scanType;
            startScanTimestamp = System.currentTimeMillis();
        }

        /**
         * Counts one decoded frame. A time of zero or less is dropped, so a frame measured at 0 ms
         * is not counted. An unrecognised frame raises the counter and adds to the running sum. A
         * recognised frame replaces durationOfRecognized rather than adding to it.
         */
        public void increaseFrame(boolean recognized, long time) {
            if (time <= 0) {
                return;
            }
            if (!recognized) {
                // Once the sum comes within 1000 of Long.MAX_VALUE, further unrecognised frames
                // are ignored, both count and time, so the sum cannot overflow. For example, a 40
                // ms frame added to a sum of Long.MAX_VALUE minus 500 is skipped.
                if (sumDurationOfUnrecognized < Long.MAX_VALUE - 1000) {
                    unrecognizedFrame++;
                    sumDurationOfUnrecognized += time;
                }
            } else {
                durationOfRecognized = time;
            }
        }

        /**
         * merge cost parameters from SDK, called after recognized succeeded.
         */
        public void mergeMaSdkParameters() {
            // Only the recognised path of the preview-frame doProcess calls this, right after
            // increaseFrame(true, ...).
            MaLogger.debug(TAG, "mergeMaSdkParameters: " + MaEngineService.statisticsPerfData);
            // statisticsPerfData is the base-class flag that init sets from scan_statistics_perf.
            // When it is off, perfJson stays empty.
            if (!statisticsPerfData) {
                return;
            }
            Map<String, byte[]> decodeResultInfo = MaDecode.getDecodeInfoJ();
            // 该变量通过 scan_statistics_perf=yes 来控制
            if (decodeResultInfo == null) {
                MaLogger.debug(TAG, "decodeResultInfo: null");
                return;
            } else {
                MaLogger.debug(TAG, "decodeResultInfo: " + decodeResultInfo + ", size=" + decodeResultInfo.size());
            }
            try {
                // Timing entries go through microsecondsStringToMilliSeconds; counts, flags, zoom
                // and detector entries are copied as text. If any step throws, the rest are
                // skipped, but keys already put stay in perfJson.
                String decodeThreadTime = MaUtils.microsecondsStringToMilliSeconds(MaUtils.utfBytesToString(decodeResultInfo.get("decodeThreadTime")));
                perfJson.put("decodeThreadTime", decodeThreadTime);
                String wholeRealTimeCost = MaUtils.microsecondsStringToMilliSeconds(MaUtils.utfBytesToString(decodeResultInfo.get("wholeRealTimeCost")));
                perfJson.put("wholeRealTimeCost", wholeRealTimeCost);
                String wholeThreadTime = MaUtils.microsecondsStringToMilliSeconds(MaUtils.utfBytesToString(decodeResultInfo.get("wholeThreadTime")));
                perfJson.put("wholeThreadTime", wholeThreadTime);
                String scanNothingDuration = MaUtils.microsecondsStringToMilliSeconds(MaUtils.utfBytesToString(decodeResultInfo.get("scanNothingDuration")));
                perfJson.put("scanNothingDuration", scanNothingDuration);
                String firstFrameInDurationTime = MaUtils.microsecondsStringToMilliSeconds(MaUtils.utfBytesToString(decodeResultInfo.get("firstFrameInDurationTime")));
                perfJson.put("firstFrameInDurationTime", firstFrameInDurationTime);
                String cameraZoomFactor = MaUtils.utfBytesToString(decodeResultInfo.get("cameraZoomFactor"));
                perfJson.put("cameraZoomFactor", cameraZoomFactor);
                String detectorResultList = MaUtils.utfBytesToString(decodeResultInfo.get("DecodeStep_find_DetectorResult"));
                perfJson.put("DecodeStep_find_DetectorResult", detectorResultList);
                String xNNStartTime = MaUtils.microsecondsStringToMilliSeconds(MaUtils.utfBytesToString(decodeResultInfo.get("xNNStartTime")));
                perfJson.put("xNNStartTime", xNNStartTime);
                String xNNRectTotalFrame = MaUtils.utfBytesToString(decodeResultInfo.get("xNNRectTotalFrame"));
                perfJson.put("xNNRectTotalFrame", xNNRectTotalFrame);
                String isAIDetected = MaUtils.utfBytesToString(decodeResultInfo.get("isAIDetected"));
                perfJson.put("isAIDetected", isAIDetected);
                // The SDK key "xnnFrameCount" is stored under "xNNFrameCount", with different
                // letter case, in perfJson.
                String xNNFrameCount = MaUtils.utfBytesToString(decodeResultInfo.get("xnnFrameCount"));
                perfJson.put("xNNFrameCount", xNNFrameCount);

                String decodeFrameCount = MaUtils.utfBytesToString(decodeResultInfo.get("decodeFrameCount"));
                perfJson.put("decodeFrameCount", decodeFrameCount);

                String usingBinaryID = MaUtils.utfBytesToString(decodeResultInfo.get("usingBinaryID"));
                perfJson.put("usingBinaryID", usingBinaryID);

                //crop size
                String cropH = MaUtils.utfBytesToString(decodeResultInfo.get("CROP_H"));
                // The crop keys are renamed from CROP_H and CROP_W to cropH and cropW.
                perfJson.put("cropH", cropH);
                String cropW = MaUtils.utfBytesToString(decodeResultInfo.get("CROP_W"));
                perfJson.put("cropW", cropW);


            } catch (Exception e) {
                MaLogger.warn(TAG, "mergeSdkParameters: " + e.getMessage());
            }

        }

        /**
         * Clears the counters and replaces perfJson with an empty object. The blur SVM frame
         * count, average, no-check duration and Laplace fields are not cleared here.
         */
        public void reset() {
            type = null;
            scanType = 0;
            unrecognizedFrame = 0;
            sumDurationOfUnrecognized = 0;
            durationOfRecognized = 0;
            durationOfBlur = 0;
            lastEngineTimestamp = 0;
            perfJson = new JSONObject();
            durationOfBlurSVM = 0;
            MaLogger.debug(TAG, "reset perf object");
        }

        /**
         * Sends the record only if at least one frame was counted or a recognition time was
         * stored; otherwise there is nothing to report.
         */
        public void uploadRecognized() {
            if (durationOfRecognized > 0 || unrecognizedFrame > 0) {
                MaBury.recordPerformance(this);
            }
        }

        @Override
        public String toString() {
            // Builds caret-separated key=value pairs ending with a caret. This string is attached
            // to each returned scan result as recognizedPerformance.
            return ("type=" + type + "^scanType=" + this.scanType + "^unrecognizedFrame=" + unrecognizedFrame +
                    "^sumDurationOfUnrecognized=" + sumDurationOfUnrecognized +
                    "^durationOfRecognized=" + durationOfRecognized + "^durationOfBlur=" + durationOfBlur +
                    "^durationOfBlurSVM=" + durationOfBlurSVM + "^detectFrameCountBlurSVM=" + detectFrameCountBlurSVM +
                    "^detectAvgDurationBlurSVM=" + detectAvgDurationBlurSVM +
                    "^durationOfNoNeedCheckBlurSVM=" + durationOfNoNeedCheckBlurSVM +
                    "^whetherGetTheSameLaplaceValue=" + whetherGetTheSameLaplaceValue +
                    "^sameLaplaceValueCount=" + sameLaplaceValueCount + "^");
        }
    }

    /**
     * indicate first frame passed
     */
    public boolean mEngineFirstFrameMarked ;

    @Override
    public void setResultCallback(BQCScanEngine.EngineCallback callback) {
        super.setResultCallback(callback);
    }

    @Override
    public boolean init(Context context, Map<String, Object> paramMap) {

        // Per-session state is cleared before parameter parsing, so a second init on the same
        // instance starts with no first-frame mark and no cached phase info.
        initTimestamp = SystemClock.elapsedRealtime();
        lastFrameTimestamp = 0;
        mEngineFirstFrameMarked = false;
        resultExtInfo = null;
        MaLogger.setLogger(new ScanLogger());

        // bury record
        try {
            // The recorder class is loaded by name. It is installed only if it implements
            // MaBury.Recorder. A missing or non-instantiable class is logged, and init goes on
            // without a recorder.
            Class<?> clazz = Class.forName("com.alipay.mobile.mascanengine.BuryRecord");
            if (clazz != null) {
                Object buryRecord = clazz.newInstance();
                if (buryRecord instanceof MaBury.Recorder) {
                    MaBury.setRecorder((MaBury.Recorder) buryRecord);
                }
            }
        } catch (ClassNotFoundException e) {
            MaLogger.error(TAG, e);
        } catch (IllegalAccessException e) {
            MaLogger.error(TAG, e);
        } catch (InstantiationException e) {
            MaLogger.error(TAG, e);
        }
        // bury record end

        //parse param
        Map<String, Object> otherParam = new HashMap<String, Object>();
        // Defaults used when the map lacks these keys. scanSourceId is assigned to MaDecode only
        // when the value is non-empty.
        String scanUiType = "oldUI";
        String scanSourceId = "null";
        String scanInnerToken = "null";
        String multiCodesConfig = null;
        if (paramMap != null) {

            // Keys with null values are skipped entirely, not forwarded. Flag keys accept only
            // String values and count as true only for "yes", in any case. A key matched by name
            // but holding a non-String value falls through to otherParam.
            for (String key : paramMap.keySet()) {

                Object value = paramMap.get(key);
                if (value != null) {
                    if (TextUtils.equals(key, "scan_upload_image") && (value instanceof String)) {
                        String strValue = (String) value;
                        scanUploadImage = "yes".equalsIgnoreCase(strValue);
                    } else if (TextUtils.equals(key, "camera2_upload_image") && (value instanceof String)) {
                        String strValue = (String) value;
                        camera2UploadImage = "yes".equalsIgnoreCase(strValue);
                    } else if (TextUtils.equals(key, "diagnose_scan_focus") && (value instanceof String)) {
                        String strValue = (String) value;
                        diagnoseScanFocus = "yes".equalsIgnoreCase(strValue);
                    } else if (TextUtils.equals(key, KEY_IN_DEBUG_MODE) && (value instanceof String)) {
                        String strValue = (String) value;
                        inDebugMode = "yes".equalsIgnoreCase(strValue);
                    } else if (TextUtils.equals(key, "key_enable_blur") && (value instanceof String)) {
                        String strValue = (String) value;
                        com.alipay.ma.statistics.blur.BlurChecker.setEnabled("yes".equalsIgnoreCase(strValue));
                    } else if (TextUtils.equals(key, "key_enable_blur_svm") && (value instanceof String)) {
                        String strValue = (String) value;
                        com.alipay.ma.statistics.blur.BlurSvmChecker.setEnabled("yes".equalsIgnoreCase(strValue));
                    } else if (TextUtils.equals(key, "key_blur_svm_params") && (value instanceof String)) {
                        String strValue = (String) value;
                        com.alipay.ma.statistics.blur.BlurSvmChecker.setParams(strValue);
                    } else if (TextUtils.equals(key, "scan_statistics_perf") && (value instanceof String)) {

                        String strValue = (String) value;
                        MaLogger.debug(TAG, "scan_statistics_perf=" + strValue);
                        statisticsPerfData = "yes".equalsIgnoreCase(strValue);
                    } else if (TextUtils.equals(key, "callback_pace_second") && (value instanceof String)) {
                        String strValue = (String) value;
                        // The pace string is passed as-is to the base class, which parses it.
                        adjustCallbackPaceSecond(strValue);
                    } else if (TextUtils.equals(key, "scanUIType") && value instanceof String) {
                        scanUiType = (String) value;
                    } else if (TextUtils.equals(key, "scan_SourceId") && value instanceof String) {
                        scanSourceId = (String) value;
                    } else if (TextUtils.equals(key, "scanInnerToken") && value instanceof String) {
                        scanInnerToken = (String) value;
                    } else if (TextUtils.equals(key, "masdk_filter_config") && value instanceof String) {
                        multiCodesConfig = (String) value;
                    } else if (TextUtils.equals(key, FocusChangeHelper.KEY_CAMERA_FOCUS_INTERVAL) && value instanceof String) {
                        String strValue = (String) value;
                        adjustFocusFallbackDuration(strValue);
                    } else if (TextUtils.equals(key, FocusChangeHelper.KEY_ADJUST_SCAN_FOCUS) && value instanceof String) {
                        String strValue = (String) value;
                        setFocusEnabled(strValue);
                    } else {
                        // Keys not handled above, such as use_xnn, are collected and given to the
                        // base init.
                        otherParam.put(key, value);
                    }
                }
            }
        }

        MaLogger.debug(TAG, "MultiCodesConfigManager multiCodesConfig= " + multiCodesConfig);
        // Runs on every init, even when masdk_filter_config was absent and multiCodesConfig is
        // null.
        MaSdkConfigManager.refreshConfig(multiCodesConfig);
        MaDecode.scanUIType=scanUiType;
        MaDecode.scanInnerToken=scanInnerToken;
        if(!TextUtils.isEmpty(scanSourceId)) {
            MaDecode.scanSourceId = scanSourceId;
        }
        MaLogger.debug(TAG, "scanUiType= " + scanUiType + ",scanSourceId=" + scanSourceId);

        // containsKey is checked first, so a missing key skips AI boost. A present key with a
        // non-Boolean value makes the cast throw.
        if (otherParam.containsKey(KEY_USE_XNN) && (Boolean) otherParam.get(KEY_USE_XNN)) {
            aiBoostManager = new AIBoostManager();
            aiBoostManager.init();
        }

        // The base init receives only the leftover parameters, after MaDecode statics and the SDK
        // config are set.
        super.init(context, otherParam);
        //刷新初始化参数到上层日志中
        if(statisticsPerfData){
            MaDecode.refreshInitedReaderParams();
        }
        //统计数据
        mDecodeInfo = null;
        mRecognizedPerformance = null;
        return true;
    }

    @Override
    public Class<? extends BQCScanEngine> getEngineClazz() {
        return MaScanEngineImpl.class;
    }

    @Override
    public void destroy() {
        MaLogger.debug(TAG, "MaScanEngine Destroy");
        initTimestamp = 0;
        lastFrameTimestamp = 0;
        diagnoseScanFocus = false;

        // The phase info is built before super.destroy and before the statistics are cleared. It
        // is then kept until the next init, so getResultExtInfo after destroy returns the map from
        // this session.
        if (resultExtInfo == null) {
            // The phase info has to be built here because buildPhaseInfo may fill mDecodeInfo from
            // MaDecode, and the checks below need mDecodeInfo to be non-null.
            resultExtInfo = buildPhaseInfo();
        }

        mEngineFirstFrameMarked = false;
        // Both are needed: mRecognizedPerformance exists only after a frame was processed, and
        // mDecodeInfo only after buildPhaseInfo or getResultExtInfo fetched it.
        if (mRecognizedPerformance != null && mDecodeInfo != null) {
            // 扫码时长超时8000ms,就需要统计扫码总时长
            if (System.currentTimeMillis() - mRecognizedPerformance.startScanTimestamp >= 8000
                    && mRecognizedPerformance.durationOfRecognized == 0) {
                MaBury.recordScanTimeout(mDecodeInfo);
            }
            // Failure is recorded only when decode info is non-empty, nothing was recognised and
            // the exit was not for album decoding. A session can be recorded both as timed out and
            // as failed.
            if (mDecodeInfo != null && mDecodeInfo.size() != 0
                    && mRecognizedPerformance.durationOfRecognized == 0
                    && !isExitForAlbumDecode()) {
                MaBury.record("SCAN_CODE_FAILED", "SCAN_CODE_FAILED", mDecodeInfo);
            }
        }

        // Released before the base destroy and set to null, so a later destroy does not uninit it
        // twice.
        if (aiBoostManager != null) {
            aiBoostManager.uninit();
            aiBoostManager = null;
        }

        super.destroy();

        // 这里的mBlurSVM是父类的blur svm method的handle

        if (mRecognizedPerformance != null) {

            // The SVM statistics are copied into the record just before upload, so the upload
            // carries them; they are read after the base destroy has run.
            if (mBlurSVM != null) {
                mRecognizedPerformance.detectFrameCountBlurSVM = mBlurSVM.getDetectFrameCount();
                mRecognizedPerformance.detectAvgDurationBlurSVM = mBlurSVM.getDetectAvgDuration();
                //完全不需要checkBlur执行时间
                mRecognizedPerformance.durationOfNoNeedCheckBlurSVM = mBlurSVM.getDurationOfNoNeedCheck();

                //获取的时间序列中出现相同值的情况
                mRecognizedPerformance.whetherGetTheSameLaplaceValue = mBlurSVM.whetherGetTheSameLaplaceValue();
                //获取连续相同的值的次数
                mRecognizedPerformance.sameLaplaceValueCount = mBlurSVM.getSameLaplaceValueCount();
            }
            mRecognizedPerformance.uploadRecognized();
        }

        // Clears the same map that getRunningInfo returned, so callers holding that map see it
        // emptied.
        if (runningInfo != null) {
            runningInfo.clear();
        }

        // Set to null after upload, so getRecognizeResult returns null and getDurationOfBlur
        // returns -1 until the next frame.
        mRecognizedPerformance = null;

        // Logger and recorder are released last because the steps above still log and record
        // through them.
        MaLogger.release();
        MaBury.release();

    }

    @Override
    public void start() {
        MaLogger.debug(TAG, "MaScanEngine Start");
        super.start();
        // Discards statistics from before start; the next doProcess call creates a new
        // RecognizedPerformance.
        this.mRecognizedPerformance = null;

    }

    @Override
    protected MultiMaScanResult doProcess(byte[] imageData, Camera camera, Rect cropRect, Camera.Size size, int orientation) {
        if (imageData == null) {
            return null;
        }

        if (mRecognizedPerformance == null) {
            // With no recognizeType set, the record uses scanType 0.
            int recognizeType = this.recognizeType == null ? 0 : this.recognizeType.getType();
            mRecognizedPerformance = new RecognizedPerformance("Normal", recognizeType);
        }

        MultiMaScanResult maScanResult = super.doProcess(imageData, camera, cropRect, size, orientation);

        // Blur time is added once per distinct base-engine callback timestamp. If two frames share
        // lastCallbackTimestamp, mBlurCheckInterval is added only for the first. For example, with
        // an interval of 200 and three frames over two callbacks, the total grows by 400.
        if ((whetherBlur || whetherBlurSVM) && mRecognizedPerformance.lastEngineTimestamp != lastCallbackTimestamp) {
            if (MaLogger.isDebugEnabled()) {
                MaLogger.debug(TAG, "doProcess: whetherBlur=" + whetherBlur + ", whetherBlurSVM=" + whetherBlurSVM + ",blurInterval=" + mBlurCheckInterval);
            }
            if (whetherBlur) {
                mRecognizedPerformance.durationOfBlur = mRecognizedPerformance.durationOfBlur + mBlurCheckInterval;
            }

            if (whetherBlurSVM) {
                mRecognizedPerformance.durationOfBlurSVM = mRecognizedPerformance.durationOfBlurSVM + mBlurCheckInterval;
            }

            mRecognizedPerformance.lastEngineTimestamp = lastCallbackTimestamp;
        }

        if (mRecognizedPerformance != null && maScanResult != null) {
            maScanResult.recognizedPerformance = mRecognizedPerformance.toString();
        }

        return maScanResult;
    }

    @Override
    protected MultiMaScanResult doProcess(byte[] imageData, Rect cropRect, Point previewSize, int width, int height) {
        if (imageData == null) {
            return null;
        }
        long t1 = System.currentTimeMillis();
        if (mRecognizedPerformance == null) {
            int recognizeType = this.recognizeType == null ? 0 : this.recognizeType.getType();
            mRecognizedPerformance = new RecognizedPerformance("Normal", recognizeType);
        }

        MultiMaScanResult maScanResult = super.doProcess(imageData, cropRect, previewSize, width, height);
        long duration = -1;
        if (t1 > 0) {
            duration = System.currentTimeMillis() - t1;
        }
        // A null result counts as an unrecognised frame. A non-null result stores the recognition
        // time and merges the SDK timings into perfJson.
        if (maScanResult == null) {
            mRecognizedPerformance.increaseFrame(false, duration);
        } else {
            mRecognizedPerformance.increaseFrame(true, duration);
            mRecognizedPerformance.mergeMaSdkParameters();
        }

        if ((whetherBlur || whetherBlurSVM) && mRecognizedPerformance.lastEngineTimestamp != lastCallbackTimestamp) {
            if (MaLogger.isDebugEnabled()) {
                MaLogger.debug(TAG, "doProcess: whetherBlur=" + whetherBlur + ", whetherBlurSVM=" + whetherBlurSVM + ",blurInterval=" + mBlurCheckInterval);
            }
            if (whetherBlur) {
                mRecognizedPerformance.durationOfBlur = mRecognizedPerformance.durationOfBlur + mBlurCheckInterval;
            }

            if (whetherBlurSVM) {
                mRecognizedPerformance.durationOfBlurSVM = mRecognizedPerformance.durationOfBlurSVM + mBlurCheckInterval;
            }
            mRecognizedPerformance.lastEngineTimestamp = lastCallbackTimestamp;
        }

        // The record always exists at this point, since it is created above if missing; only the
        // result can be null.
        if (mRecognizedPerformance != null && maScanResult != null) {
            maScanResult.recognizedPerformance = mRecognizedPerformance.toString();
        }

        return maScanResult;
    }


    @Override
    public BQCScanResult process(byte[] imageData, Rect cropRect, Point previewSize, int width, int height) {
        // Both process overloads go through the matching doProcess, so every frame passes through
        // the statistics code.
        return doProcess(imageData, cropRect, previewSize, width, height);
    }

    @Override
    public BQCScanResult process(byte[] imageData, Camera camera, Rect cropRect, Camera.Size size, int orientation) {
        return doProcess(imageData, camera, cropRect, size, orientation);
    }

    //解码成功或失败时回调UI层
    @Override
    public boolean onProcessFinish(BQCScanResult result) {
        // A null result with a callback set reports result type 0 and no data, then returns false.
        if (result == null && maCallback != null) {
            maCallback.onScanResultType(0, null);
        }

        // If the interceptor accepts the translated code list, the result is neither recorded nor
        // delivered, and false is returned, as for no result.
        if (result != null && maCallback != null && maCallback.onMaCodeInterceptor(translate2MaCodeList(result))) {
            MaLogger.debug(TAG, "scan ma code is intercepted,result=" + result);
            return false;
        } else

            if (result != null && maCallback != null && result instanceof MultiMaScanResult) {
                try {
                    String finalCode = "";
                    long lastBlackCode2FirstCleanCodeDuration = 0;
                    boolean isFinalBlackCode = false;
                    String initedCodeWithBlackArea = null;
                    MaLogger.debug(TAG, "recordScanSuccessResult, finalCode="
                            + finalCode + ",lastBlackCode="
                            + initedCodeWithBlackArea + ",firstScanBlackCode2SuccessDuration=" + lastBlackCode2FirstCleanCodeDuration
                            + ",isFinalBlackCode=" + isFinalBlackCode);

                    // Only the first entry of maScanResults is recorded as the success. Any
                    // exception here, including an empty array, is swallowed so delivery still
                    // happens.
                    MaBury.recordScanSuccess(((MultiMaScanResult) result).maScanResults[0]);

                } catch (Throwable e) {
                    //donothing
                }
                if (maCallback != null) {
                    maCallback.onResultMa((MultiMaScanResult) result);
                }
            }

        // True for any non-null result that was not intercepted, even one that is not a
        // MultiMaScanResult and was therefore not delivered.
        if (result == null) {
            return false;
        } else {
            return true;
        }
    }


    @Override
    public void markFirstFrameIn(long timestamp) {
        // Passes only the first frame's timestamp to MaDecode each session; init and destroy clear
        // the flag.
        if (!mEngineFirstFrameMarked) {
            MaDecode.markFirstFrameIn(timestamp);
            mEngineFirstFrameMarked = true;
        }
    }

    @Override
    public void markEachEngineFrameIn(long timestamp) {
        // Unlike markFirstFrameIn, this passes every frame's timestamp to MaDecode.
        MaDecode.markEngineFrameIn(timestamp);
    }

    @Override
    public void setWhetherFirstSetup(boolean whetherFirstSetup) {
    }

    @Override
    public long[] getRecognizeResult() {
        // Only index 0 is filled: unrecognised frames plus one if a recognition time was stored.
        // For example, 7 failed frames followed by a success gives 8. Returns null when no record
        // exists.
        long result[] = new long[5];
        if (mRecognizedPerformance != null) {
            result[0] = mRecognizedPerformance.unrecognizedFrame;
            if (mRecognizedPerformance.durationOfRecognized > 0) {
                result[0] += 1;
            }
            return result;
        }
        return null;
    }

    //判断bqcScanCallback是否注册
    @Override
    public boolean whetherBqcScanCallbackRegisted() {
        // True when the base engine has a maCallback set.
        return maCallback != null;
    }

    //ma sdk 对于decode failed
    private Map<String, String> buildPhaseInfo() {
        try {
            // Uses the decode info already fetched, or asks MaDecode for it. If it is still null,
            // there is no phase info.
            if (mDecodeInfo == null) {
                mDecodeInfo = MaDecode.getDecodeInfoJ();
            }
            if (mDecodeInfo == null) {
                return null;
            }

            byte[] scanNothingDuration = mDecodeInfo.get("scanNothingDuration");
            if (scanNothingDuration != null) {
                Map<String, String> extMap = new HashMap<String, String>();

                JSONObject json = new JSONObject();
                // Decoded with the platform default charset. The last three characters are
                // dropped, and strings of three characters or fewer become "0". For example,
                // "123456" gives "123" and "999" gives "0".
                String str = new String(scanNothingDuration);
                json.put("type", "COST");
                json.put("value", str.length() <= 3 ? "0" : str.substring(0, str.length() - 3));
                extMap.put("PHASE_SCAN_CODE_IND_USELESS", json.toString());

                // whole real time cost minus the last duration with a code, in thousandths
                try {
                    byte[] wholeRealTimeCost = mDecodeInfo.get("wholeRealTimeCost");
                    byte[] lastHasCodeDuration2 = mDecodeInfo.get("lastHasCodeDuration2");
                    // Both strings must parse as ints; a missing entry or non-numeric text sends
                    // control to the catch, leaving only this key out. For example, 5000000 minus
                    // 2000000 gives 3000000, reported as "3000".
                    int uselessDuration = Integer.parseInt(new String(wholeRealTimeCost)) - Integer.parseInt(new String(lastHasCodeDuration2));
                    json = new JSONObject();
                    json.put("type", "COST");
                    json.put("value", String.valueOf(uselessDuration / 1000));
                    extMap.put("PHASE_SCAN_CODE_IND_USELESS2", json.toString());
                } catch (Exception e) {
                    MPaasLogger.e(TAG, new Object[]{"PHASE_SCAN_CODE_IND_USELESS2 error:"}, e);
                }

                // This key is always written with the value "false" whenever scanNothingDuration
                // exists.
                json = new JSONObject();
                json.put("type", "env");
                json.put("value", "false");
                extMap.put("PHASE_SCAN_CODE_IND_IN_BLACKLIST", json.toString());
                return extMap;
            }
        } catch (Exception e) {
        }
        // Null when decode info or scanNothingDuration is missing, or when an exception occurs
        // outside the inner try.
        return null;
    }

    @Override
    public Map<String, String> getResultExtInfo() {
        // A non-null map is built only once a session and then reused. A null result from buildPhaseInfo is
        // retried on the next call.
        if (resultExtInfo != null) {
            return resultExtInfo;
        }
        // 用 resultExtInfo 存储结果
        resultExtInfo = buildPhaseInfo();
        return resultExtInfo;
    }

    @Override
    public Map<String, String> getRunningInfo() {

        // Before the first frame, and after destroy, only keys already in the map are returned.
        if (mRecognizedPerformance != null) {
            runningInfo.put(RecognizedPerformance.DURATION_BLUR, String.valueOf(mRecognizedPerformance.durationOfBlur));
            MPaasLogger.d(TAG, new Object[]{"getEngineRunningInfo: perfJson=", mRecognizedPerformance.perfJson == null ? "null" : mRecognizedPerformance.perfJson.toString()});
            if (mRecognizedPerformance.perfJson != null) {
                // The whole perfJson is stored as one JSON string, refreshed on each call.
                runningInfo.put("key_engine_perf", mRecognizedPerformance.perfJson.toString());
            }
        }

        return runningInfo;
    }

    @Override
    public long getDurationOfBlur() {

        //获取使用blur svm method计算的时间.
        if (mRecognizedPerformance != null) {
            // Returns the SVM blur total, not durationOfBlur, which getRunningInfo reports
            // instead.
            return mRecognizedPerformance.durationOfBlurSVM;
        }

        return -1;
    }

    @Override
    public long getDurationOfNonNeedCheckBlur() {

        //获取blur svm method不需要checkBlur的时间.
        try {
            // Returns 0 when there is no SVM handle or when reading it throws.
            if (mBlurSVM != null) {
                return mBlurSVM.getDurationOfNoNeedCheck();
            }
        } catch (Throwable t) {
            MPaasLogger.e(TAG, new Object[]{"getDurationOfNonNeedCheckBlur:" + t.toString()});
        }

        return 0;
    }
}
