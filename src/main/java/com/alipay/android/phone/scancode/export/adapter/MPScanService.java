package com.alipay.android.phone.scancode.export.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alipay.android.phone.scancode.export.ScanCallback;
import com.alipay.android.phone.scancode.export.ScanRequest;
import com.alipay.mobile.mascanengine.MultiMaScanResult;

import java.util.List;

/**
 * MPScan looks up both scan methods by reflection, using these exact parameter lists: (Activity,
 * ScanRequest, ScanCallback) and (Activity, ScanRequest, MPScanCallback). Any change to these
 * signatures must match the strings and classes passed there, or the lookup throws. The notify
 * methods mirror the MPScanCallback methods one for one.
 */
public interface MPScanService {

    /**
     * 扫描码
     *
     * @param activity     Activity
     * @param scanRequest  扫描码请求参数
     * @param scanCallback 结果回调
     */
    void scan(Activity activity, ScanRequest scanRequest, ScanCallback scanCallback);

    /**
     * 扫描码
     *
     * @param activity       Activity
     * @param scanRequest    扫描码请求
     * @param mpScanCallback 结果回调
     */
    void scan(Activity activity, ScanRequest scanRequest, MPScanCallback mpScanCallback);

    /**
     * 处理单个扫码结果<br>
     *
     * @param context           上下文
     * @param scanResult        扫码结果
     * @param scanResultStarter 重试扫码
     */
    void notifyScanFinish(Context context, MPScanResult scanResult,
                          MPScanStarter scanResultStarter);

    /**
     * 处理扫码结果列表<br>
     *
     * @param context           上下文
     * @param scanResults       扫码结果
     * @param scanResultStarter 重试扫码
     */
    void notifyScanFinish(Context context, List<MPScanResult> scanResults,
                          MPScanStarter scanResultStarter);

    /**
     * @param context 上下文
     * @param scanError    扫码错误类型
     */
    void notifyScanError(Context context, MPScanError scanError);

    /**
     * 处理扫码界面点击返回
     *
     * @param context 上下文
     */
    void notifyScanCancel(Context context);

    /**
     * 通知扫码结果
     *
     * @param success     是否成功
     * @param queryResult 结果数据
     */
    void notifyScanResult(boolean success, Intent queryResult);

    /**
     * 通过路径同步识别码
     *
     * @param path                 需要识别的文件路径
     * @param behaviourSpmId       行为日志
     * @param recognizeLocation    当前识别的位置
     */
    MultiMaScanResult syncScanBitmapResultFromPath(String path, String appId, String behaviourSpmId,
                                                   String recognizeLocation, boolean needResultIntentData);

    /**
     * 同步识别图片
     *
     * @param behaviourSpmId 行为日志
     */
    MultiMaScanResult syncScanBitmapResultFromPath(String path, String behaviourSpmId, String source);

    /**
     * Only the path is given; the other overloads add the logging, source and location arguments.
     */
    MultiMaScanResult syncScanBitmapResultFromPath(String path);
}
