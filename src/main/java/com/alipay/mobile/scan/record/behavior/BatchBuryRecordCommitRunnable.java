package com.alipay.mobile.scan.record.behavior;

/**
 * Declared only: NewScanFragment has a field of this type and never uses it.
 */
public class BatchBuryRecordCommitRunnable {
}
