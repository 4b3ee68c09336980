/*
 * Names the business whose tag MPLoggerInside.init sets in front of each trace line.
 */
package com.alipay.mobile.common.logging.api;

/**
 * The business a logger writes for.
 */
public enum BizType {
    SCAN,
}
