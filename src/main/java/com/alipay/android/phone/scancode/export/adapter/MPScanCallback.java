package com.alipay.android.phone.scancode.export.adapter;

import android.content.Context;

import java.util.List;

/**
 * Callbacks for the full-screen scan. MPScanCallbackAdapter supplies the error, cancel and
 * list-result methods, so a subclass of it needs only the single-result onScanFinish.
 */
public interface MPScanCallback {
    /**
     * 扫描到码返回结果
     *
     * @param context           上下文
     * @param scanResult        扫码结果
     * @param scanResultStarter 重试扫码
     */
    boolean onScanFinish(Context context, MPScanResult scanResult, MPScanStarter scanResultStarter);

    /**
     * 扫描到码返回结果列表
     *
     * @param context           上下文
     * @param scanResults       扫码结果
     * @param scanResultStarter 重试扫码
     */
    boolean onScanFinish(Context context, List<MPScanResult> scanResults, MPScanStarter scanResultStarter);

    /**
     * 扫码过程中出现错误回调
     *
     * @param context 上下文
     * @param scanError    错误内容
     */
    boolean onScanError(Context context, MPScanError scanError);

    /**
     * 扫码界面点击返回的回调
     *
     * @param context 上下文
     */
    boolean onScanCancel(Context context);
}
