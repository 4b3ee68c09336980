/*
 * Tests MaScanEngineImpl without a camera. init's parameters are checked through static fields of
 * MaDecode and MaEngineService, and onProcessFinish is checked through a proxy callback that logs
 * every call. process runs on gray NV21 frames from ScanServiceTest.frame. initWithCallback
 * installs the proxy before init, so the calls it logs land in calls. The fields init writes are
 * static, so values from one init stay for later calls in the same test.
 */
package com.alipay.mobile.mascanengine;

import static com.alipay.mobile.bqcscanservice.impl.ScanServiceTest.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;

import com.alipay.ma.decode.MaDecode;
import com.alipay.mobile.mascanengine.impl.MaScanEngineImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MaScanEngineImpl's own rules on top of the base engine.
 */
@RunWith(RobolectricTestRunner.class)
public class MaScanEngineImplTest {
    private static final int W = 640;
    private static final int H = 480;

    private final Context context = RuntimeEnvironment.getApplication();
    private final MaScanEngineImpl engine = new MaScanEngineImpl();
    private final List<String> calls = new ArrayList<String>();
    /**
     * What the proxy returns from onMaCodeInterceptor. true makes onProcessFinish keep the result
     * from onResultMa.
     */
    private boolean intercept;

    private void initWithCallback(Map<String, Object> params) {
        engine.setResultCallback((MaScanCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MaScanCallback.class}, (proxy, method, args) -> {
                    // Logs the method name and its last argument, such as onMaCodeInterceptor
                    // [code] for a list; methods without arguments log only the name.
                    calls.add(method.getName() + (args == null ? "" : " " + args[args.length - 1]));
                    // Every other method gets null back, so only methods returning void or an
                    // object can go through this proxy.
                    return method.getName().equals("onMaCodeInterceptor") ? intercept : null;
                }));
        engine.init(context, params);
    }

    @Test
    public void initKeysAreConsumedAndTheRestReachTheBaseEngine() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("scan_SourceId", "source-1");
        params.put("scanUIType", "newUI");
        params.put("scan_statistics_perf", "yes");
        params.put("use_xnn", true);
        params.put("recognizeType", "qrCode,dmCode");
        engine.init(context, params);
        assertEquals("source-1", MaDecode.scanSourceId);
        assertEquals("newUI", MaDecode.scanUIType);
        // No token was passed, and the field holds the string null, not a null reference.
        assertEquals("null", MaDecode.scanInnerToken);
        assertTrue(MaEngineService.statisticsPerfData);
        // qrCode,dmCode becomes the OR of the QR and DM type bits.
        assertEquals(MaDecode.TYPE_QR | MaDecode.TYPE_DM, engine.recognizeType.getType());

        // An empty source id keeps the last one; no recognizeType means every type.
        params.clear();
        params.put("scan_SourceId", "");
        // no switches the statistics flag back off.
        params.put("scan_statistics_perf", "no");
        engine.init(context, params);
        assertEquals("source-1", MaDecode.scanSourceId);
        assertFalse(MaEngineService.statisticsPerfData);
        assertEquals(MaDecode.TYPE_ALL, engine.recognizeType.getType());
    }

    @Test
    public void processFinishNotifiesNullResultsAndLetsTheInterceptorConsume() {
        initWithCallback(null);
        MultiMaScanResult result = new MultiMaScanResult();
        result.maScanResults = new MaScanResult[]{new MaScanResult()};
        result.maScanResults[0].text = "code";

        // A null result returns false and is passed to onScanResultType with a null last argument.
        assertFalse(engine.onProcessFinish(null));
        assertEquals("[onScanResultType null]", calls.toString());

        calls.clear();
        intercept = true;
        // When the interceptor consumes the codes, onResultMa is not called and false is returned.
        assertFalse(engine.onProcessFinish(result));
        assertEquals("[onMaCodeInterceptor [code]]", calls.toString());

        calls.clear();
        intercept = false;
        // Only when the interceptor returns false does onResultMa follow, and then true is
        // returned.
        assertTrue(engine.onProcessFinish(result));
        assertEquals("[onMaCodeInterceptor [code], onResultMa " + result + "]", calls.toString());
    }

    @Test
    public void recognizeResultCountsUnreadFramesPlusTheReadOne() throws Exception {
        initWithCallback(null);
        // There is no result array before any frame.
        assertNull(engine.getRecognizeResult());
        byte[] blank = frame(200, null, 0, 0, 0, 0, 0);
        for (int i = 0; i < 3; i++) {
            assertNull(engine.process(blank, null, null, W, H));
        }
        // Element 0 counts the three unread frames as 3, and the frame that is read makes it 4.
        assertEquals(3, engine.getRecognizeResult()[0]);
        assertTrue(engine.process(frame(200, "code", 200, 50, 50, 0, 0), null, null, W, H) != null);
        assertEquals(4, engine.getRecognizeResult()[0]);
    }

    @Test
    public void resultExtInfoComesFromTheDecoderStatistics() throws Exception {
        initWithCallback(null);
        byte[] blank = frame(200, null, 0, 0, 0, 0, 0);
        // Marks the first frame at Robolectric's clock; advanceBy moves SystemClock, so the costs
        // come out exact.
        engine.markFirstFrameIn(SystemClock.elapsedRealtime());
        engine.process(blank, null, null, W, H);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        engine.process(frame(200, "code", 200, 50, 50, 0, 0), null, null, W, H);
        ShadowSystemClock.advanceBy(Duration.ofMillis(700));
        engine.process(blank, null, null, W, H);

        Map<String, String> info = engine.getResultExtInfo();
        // 1500 ms passed between the marked first frame and the frame with the code, and 700 ms
        // between that frame and the blank one after it.
        assertEquals("{\"type\":\"COST\",\"value\":\"1500\"}", info.get("PHASE_SCAN_CODE_IND_USELESS"));
        assertEquals("{\"type\":\"COST\",\"value\":\"700\"}", info.get("PHASE_SCAN_CODE_IND_USELESS2"));
    }
}
