/*
 * A plain data object describing a failure: the camera API in use, the kind of error, a numeric
 * code and a message.
 */
package com.alipay.mobile.bqcscanservice;

/**
 * An error of the camera or of an engine, reported through BQCScanCallback.onError.
 */
public class BQCScanError {

    public enum CameraAPIType {
        API1,
        API2
    }

    public enum ErrorType {
        NoError,
        CameraOpenError,
        CameraPreviewError,
        initEngineError,
        ScanTypeNotSupport,
        ERROR_CAMERA_CALLBACK
    }

    /**
     * Defaults to API1, the only API that MPaasScanServiceImpl runs.
     */
    public CameraAPIType apiType = CameraAPIType.API1;
    public ErrorType type;
    /**
     * MPaasScanServiceImpl always passes 0.
     */
    public int errorCode;
    public String msg;

    public BQCScanError(ErrorType type, int errorCode, String msg) {
        this.type = type;
        this.errorCode = errorCode;
        this.msg = msg;
    }
}
