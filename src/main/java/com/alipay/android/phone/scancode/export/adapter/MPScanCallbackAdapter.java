/*
 * Gives scan callbacks default handling, so a subclass needs to implement only the single-result
 * onScanFinish. A missing camera permission shows a toast, other errors are written to the trace
 * log, and cancel and result lists are simply accepted.
 */
package com.alipay.android.phone.scancode.export.adapter;

import android.content.Context;
import android.widget.Toast;

import com.alipay.android.phone.scancode.export.R;
import com.alipay.mobile.common.logging.api.LoggerFactory;

import java.util.List;

public abstract class MPScanCallbackAdapter implements MPScanCallback {

    private static final String TAG = "MPScanCallbackAdapter";

    /**
     * 没有相机权限时提示用户，其他错误写入日志
     *
     * @param context   上下文
     * @param scanError 扫码错误类型
     */
    @Override
    public boolean onScanError(Context context, MPScanError scanError) {
        // With a null context nothing is shown or logged, but true is still returned.
        if (context != null) {
            // scanError must be non-null here, because getType is called on it without a check.
            if (scanError.getType() == MPScanError.Type.NoCameraPermission) {
                Toast.makeText(context.getApplicationContext(),
                        context.getText(R.string.camera_no_permission), Toast.LENGTH_SHORT).show();
            } else {
                LoggerFactory.getTraceLogger().error(TAG,
                        "onScanError: " + scanError.getMsg() + ", errorCode = " + scanError.getCode());
            }
        }
        // All three overrides in this class return true whatever input they get.
        return true;
    }

    /**
     * 处理扫码界面点击返回
     *
     * @param context 上下文
     */
    @Override
    public boolean onScanCancel(Context context) {
        return true;
    }

    /**
     * 处理扫码结果列表<br>
     */
    @Override
    public boolean onScanFinish(Context context, List<MPScanResult> scanResults,
                                MPScanStarter scanResultStarter) {
        return true;
    }
}
