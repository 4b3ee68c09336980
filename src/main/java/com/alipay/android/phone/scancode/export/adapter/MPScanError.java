/*
 * Describes a scan failure as a message, a numeric code and a Type category. The constructor is
 * private, so instances come from the static factories. Three factories build fixed errors for an
 * empty request, a missing camera permission and an empty result, and leave code at 0.
 * fromBQCScanError translates an engine error by copying its message and code and mapping its
 * type.
 */
package com.alipay.android.phone.scancode.export.adapter;

import com.alipay.mobile.bqcscanservice.BQCScanError;

public class MPScanError {

    private String msg;

    /**
     * Stays 0 unless fromBQCScanError or setCode sets it.
     */
    private int code;

    private Type type;

    private MPScanError() {
    }

    /**
     * EmptyScanRequest, NoCameraPermission and EmptyScanResult are set only by this class's own
     * factories, never by the engine mapping below.
     */
    public enum Type {

        /**
         * 打开系统相机失败
         */
        CameraOpen,

        /**
         * 加载引擎失败
         */
        EngineInit,

        /**
         * 相机预览失败
         */
        CameraPreview,

        /**
         * 不支持的扫码识别类型
         */
        ScanTypeNotSupport,

        /**
         * 没有错误
         */
        NoError,

        /**
         * EmptyScanRequest
         */
        EmptyScanRequest,

        /**
         * NoCameraPermission
         */
        NoCameraPermission,

        /**
         * EmptyScanResult
         */
        EmptyScanResult,

        /**
         * 未知错误
         */
        Unknown,

    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public static MPScanError becauseEmptyScanRequest() {
        MPScanError result = new MPScanError();
        result.msg = "scan request can't be empty.";
        result.type = Type.EmptyScanRequest;
        return result;
    }

    public static MPScanError becauseNoCameraPermission() {
        MPScanError result = new MPScanError();
        result.msg = "no camera permission.";
        result.type = Type.NoCameraPermission;
        return result;
    }

    public static MPScanError becauseEmptyScanResult() {
        MPScanError result = new MPScanError();
        result.msg = "scan result is empty.";
        result.type = Type.EmptyScanResult;
        return result;
    }

    public static MPScanError fromBQCScanError(BQCScanError error) {
        MPScanError result = new MPScanError();
        result.msg = error.msg;
        result.code = error.errorCode;
        // Any engine type not listed here falls to Unknown. For example, an initEngineError
        // becomes EngineInit.
        switch (error.type) {
            case CameraOpenError:
                result.type = Type.CameraOpen;
                break;
            case initEngineError:
                result.type = Type.EngineInit;
                break;
            case CameraPreviewError:
                result.type = MPScanError.Type.CameraPreview;
                break;
            case ScanTypeNotSupport:
                result.type = MPScanError.Type.ScanTypeNotSupport;
                break;
            // NoError is kept as its own category, so a caller can receive an MPScanError that
            // reports no error.
            case NoError:
                result.type = MPScanError.Type.NoError;
                break;
            default:
                result.type = MPScanError.Type.Unknown;
                break;
        }
        return result;
    }

}
