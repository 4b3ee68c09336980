/*
 * Declares MaEngineType, whose sole value DEFAULT is the engine type callers pass.
 */
package com.alipay.mobile.bqcscanservice;

/**
 * Camera parameters of the scan service; only the decode-engine type is used.
 */
public class BQCCameraParam {

    public enum MaEngineType {
        DEFAULT
    }
}
