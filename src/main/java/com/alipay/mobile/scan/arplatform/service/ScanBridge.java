package com.alipay.mobile.scan.arplatform.service;

/**
 * Declared only: NewScanFragment has a field of this type and never uses it.
 */
public interface ScanBridge {
}
