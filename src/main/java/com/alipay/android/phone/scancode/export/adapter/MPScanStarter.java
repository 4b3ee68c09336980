/*
 * Handle that a result handler calls to start scanning again.
 */
package com.alipay.android.phone.scancode.export.adapter;

public interface MPScanStarter {
    void restart();
}
