package com.alipay.mobile.bqcscanservice;

/**
 * Base of an engine's result.
 */
public class BQCScanResult {
}
