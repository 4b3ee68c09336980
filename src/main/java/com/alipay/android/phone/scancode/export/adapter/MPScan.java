/*
 * Starts a scan screen through whichever scan service is available, choosing it once and keeping
 * the choice in static fields. init first looks up a ScanService in the launcher's
 * micro-application context. If that yields nothing, it loads a fixed implementation class by
 * reflection, gets its instance through a static getInstance(Context) and caches both of its scan
 * overloads. Both start methods call init and then use the registered service when there is one,
 * and otherwise the cached reflective instance and method. Because this state is static and set up
 * only once, the first Context passed decides which application context the reflective instance
 * gets.
 */
package com.alipay.android.phone.scancode.export.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.alipay.android.phone.scancode.export.ScanCallback;
import com.alipay.android.phone.scancode.export.ScanRequest;
import com.alipay.android.phone.scancode.export.ScanService;
import com.alipay.mobile.common.logging.api.BizType;
import com.alipay.mobile.common.logging.api.MPLoggerInside;
import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.lang.reflect.Method;

public class MPScan {
    private static final String TAG = "MPScan";

    /**
     * Set before any lookup is tried, so a lookup or load that fails is not attempted again on
     * later init calls.
     */
    private static boolean hasInit = false;

    private static ScanService scanService;

    /**
     * Filled only on the reflective path; it stays null while scanService is in use.
     */
    private static Object mpScanService;

    /**
     * The reflective class's scan overloads, one per callback type, are resolved only when no
     * ScanService was found.
     */
    private static Method scanMethod;

    private static Method scanFullScreenMethod;

    /**
     * 启动扫描码界面
     *
     * @param activity     调用的 Context
     * @param scanRequest  扫描配置
     * @param scanCallback 扫码结果回调
     */
    public static void startMPaasScanActivity(Activity activity, ScanRequest scanRequest,
                                              ScanCallback scanCallback) {
        init(activity);
        if (scanService != null) {
            scanService.scan(activity, scanRequest, scanCallback);
        } else {
            try {
                // Reached only when the lookup gave no ScanService; any exception here is caught
                // and printed, so in that case the caller gets no callback at all.
                scanMethod.invoke(mpScanService, activity, scanRequest, scanCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 启动扫描码全屏界面
     *
     * @param activity       调用的 Context
     * @param scanRequest    扫描配置
     * @param mpScanCallback 扫码结果回调
     */
    public static void startMPaasScanFullScreenActivity(Activity activity, ScanRequest scanRequest,
                                                        MPScanCallback mpScanCallback) {
        init(activity);
        if (scanService != null) {
            scanService.scan(activity, scanRequest, mpScanCallback);
        } else {
            try {
                scanFullScreenMethod.invoke(mpScanService, activity, scanRequest, mpScanCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化：优先使用通过 quinox 提供的{@link ScanService}实现，
     * 找不到时通过 java 反射加载扫码服务实现类并实例化。
     *
     * @param application application
     */
    public static void init(Context application) {
        if (!hasInit) {
            hasInit = true;
            try {
                // Any Throwable from the lookup is logged and leaves scanService null, which sends
                // init down the reflective branch below.
                scanService = (ScanService) LauncherApplicationAgent.getInstance()
                        .getMicroApplicationContext().findServiceByInterface(ScanService.class.getName());
            } catch (Throwable e) {
                Log.e(TAG, "ScanService not found, use MpaasScanService.");
            }
            if (scanService == null) {
                try {
                    Class<?> cls = Class.forName("com.alipay.mobile.scansdk.service.MPScanServiceImpl");
                    Method getInstanceMethod = cls.getDeclaredMethod("getInstance", Context.class);
                    // getInstance is static, so the receiver is null; it is given the application
                    // context rather than the Context that was passed in.
                    mpScanService = getInstanceMethod.invoke(null, application.getApplicationContext());
                    scanMethod = cls.getDeclaredMethod("scan", Activity.class, ScanRequest.class,
                            ScanCallback.class);
                    scanFullScreenMethod = cls.getDeclaredMethod("scan", Activity.class,
                            ScanRequest.class, MPScanCallback.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The logger is set up only on this fallback branch, and the cast requires the
                // application context to be an Application.
                MPLoggerInside.init((Application) application.getApplicationContext(), BizType.SCAN);
            }
        }
    }

}
