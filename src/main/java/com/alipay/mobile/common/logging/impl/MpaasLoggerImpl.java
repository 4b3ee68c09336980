/*
 * Builds mPaaS log records for behaviour, performance, diagnose and dataflow data and appends each
 * one to the shared LogContext. Most public methods follow the same steps: pick a category, return
 * early if LogFilter rejects it, tag the record with the static baseline and the category as
 * mp_baseline and mp_module, then append a LogEvent. Behavor and Performance objects are handed
 * over wrapped by PendingRender.create together with the matching render. Lag, ANR, traffic,
 * dex-AOP and dataflow data are rendered on the spot by calling render and passing its result. The
 * baseline is read once from an asset file when the class loads, and every instance reads that
 * same value.
 */
package com.alipay.mobile.common.logging.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.mobile.common.logging.LogFilter;
import com.alipay.mobile.common.logging.api.BizType;
import com.alipay.mobile.common.logging.api.LogCategory;
import com.alipay.mobile.common.logging.api.LogContext;
import com.alipay.mobile.common.logging.api.LogEvent;
import com.alipay.mobile.common.logging.api.LogEvent.Level;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.behavior.MpaasLogger;
import com.alipay.mobile.common.logging.api.behavor.Behavor;
import com.alipay.mobile.common.logging.api.monitor.DataflowID;
import com.alipay.mobile.common.logging.api.monitor.DataflowModel;
import com.alipay.mobile.common.logging.api.monitor.Performance;
import com.alipay.mobile.common.logging.api.monitor.PerformanceID;
import com.alipay.mobile.common.logging.render.BehavorRender;
import com.alipay.mobile.common.logging.render.DataflowRender;
import com.alipay.mobile.common.logging.render.DiagnoseRender;
import com.alipay.mobile.common.logging.render.PendingRender;
import com.alipay.mobile.common.logging.render.PerformanceRender;
import com.alipay.mobile.common.logging.util.ApplicationInfoProvider;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

public class MpaasLoggerImpl implements MpaasLogger {

    /**
     * Target of every appendLogEvent call; the four renders below are built from this same
     * context.
     */
    private LogContext logContext;
    private BehavorRender behavorRender;
    private PerformanceRender performanceRender;
    private DiagnoseRender diagnoseRender;
    private DataflowRender dataflowRender;
    /**
     * Static and public, so one value is shared by all instances and stamped as mp_baseline on
     * later records; it keeps this default unless the asset file supplies a non-empty "baseline"
     * property.
     */
    public static String baseline = "10.1.68.23_default"; // init baseline

    static {

    	// Runs once at class load, so the application context must already be registered with
    	// ApplicationInfoProvider; otherwise the resulting exception is caught in
    	// loadBaselineConfig and the default baseline stays.
    	loadBaselineConfig();

    }

    public MpaasLoggerImpl(LogContext logContext) {
        this.logContext = logContext;
        this.behavorRender = new BehavorRender(logContext);
        this.performanceRender = new PerformanceRender(logContext);
        this.diagnoseRender = new DiagnoseRender(logContext);
        this.dataflowRender = new DataflowRender(logContext);
    }

    /**
     * Reads the mpaas_baseline.config asset as a Properties file and overwrites baseline only when
     * its "baseline" key is non-empty; any failure leaves the previous value in place.
     */
    private static void loadBaselineConfig() {
        InputStreamReader reader = null;
        BufferedReader bufReader= null;
        try {
            Context context = ApplicationInfoProvider.getInstance()
                    .getContext();
            reader = new InputStreamReader(context.getResources().getAssets()
                    .open("mpaas_baseline.config"));

            bufReader = new BufferedReader(reader);
            Properties config = new Properties();
            config.load(bufReader);
            String baselineLabel = config.getProperty("baseline");
            // A missing key gives null and an empty value gives "", and both keep the default.
            if (!TextUtils.isEmpty(baselineLabel)) {
                baseline = baselineLabel;
            }

        } catch (Throwable e) {

            // Catching Throwable covers a missing asset, a null context and parse errors alike, so
            // class loading never fails here and only a debug line is written.
            Log.d("MpaasLogger", "read mpaas_baseline.config fail: " + e.getMessage());

        } finally {
            // Closes the buffered reader first and then the wrapped stream reader; failures while
            // closing are ignored so neither close can stop the other.
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (Throwable e) {

                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable e) {

                }
            }
        }
    }

    /**
     * The BizType overloads all funnel into the String overload through getDesc, filling null for
     * an omitted sdkVersion or kvs, so bizType itself must be non-null.
     */
    @Override
    public void behavior(String seedId, BizType bizType, String sdkVersion,
                         Map<String, String> kvs) {
        behavior(seedId, bizType.getDesc(), sdkVersion, kvs);
    }

    @Override
    public void behavior(String seedId, BizType bizType, Map<String, String> kvs) {
        behavior(seedId, bizType, null, kvs);
    }

    @Override
    public void behavior(String seedId, BizType bizType, String sdkVersion) {
        behavior(seedId, bizType, sdkVersion, null);
    }

    @Override
    public void behavior(String seedId, BizType bizType) {
        behavior(seedId, bizType, null, null);
    }

    /**
     * Builds a Behavor from the seed id and string category, tags it, adds the caller's pairs and
     * appends it with the Behavor's own logger level and the "event" op.
     */
    @Override
    public void behavior(String seedId, String bizType, String sdkVersion, Map<String, String> kvs) {
       //如果bizType判空，用默认值
        if (TextUtils.isEmpty(bizType)) {
            // An empty category falls back to the mPaaS behaviour category and the substitution is
            // reported through the trace logger; the filter check below then uses the substituted
            // value.
            bizType = LogCategory.CATEGORY_MPAAS_BEHAVIOR;
            LoggerFactory.getTraceLogger().error("MpaasLogger", "bizType is empty, use " + bizType + " instead, seedId=" + seedId + ", sdkVersion=" + sdkVersion);
        }
        String category = bizType;
        //如果filter判断true了， 直接不执行
        if (LogFilter.getInstance().shouldFilter(category)) {
            return;
        }
        Behavor behavor = new Behavor();
        behavor.setSeedID(seedId);
        behavor.setBehaviourPro(category);
        // The mp_* tags are added before the caller's kvs, so a caller key with the same name
        // reaches addExtParam later.
        behavor.addExtParam("mp_baseline", baseline);
        behavor.addExtParam("mp_module", category);
        if (!TextUtils.isEmpty(sdkVersion)) {
            behavor.addExtParam("mp_version", sdkVersion);
        }
        if (kvs != null && kvs.size() > 0) {
            for (Entry<String, String> entry : kvs.entrySet()) {
                behavor.addExtParam(entry.getKey(), entry.getValue());
            }
        }
        logContext.appendLogEvent(new LogEvent(category, null, new Level(behavor.getLoggerLevel()), null, PendingRender.create(behavorRender, "event", behavor)));
    }

    @Override
    public void behavior(Behavor behavor, BizType bizType, String sdkVersion) {
        behavior(behavor, bizType, sdkVersion, "event");
    }

    /**
     * Unlike the seed-id overloads, this one takes a ready Behavor, checks it for null before
     * consulting the filter, and only sets behaviourPro when the caller left it empty.
     */
    @Override
    public void behavior(Behavor behavor, BizType bizType, String sdkVersion, String op) {
        if (behavor == null) {
            LoggerFactory.getTraceLogger().error("MpaasLogger", "bizType=" + bizType.getDesc() + ", behavior can't be null.");
            return;
        }
        //如果filter判断true了， 直接不执行
        if (LogFilter.getInstance().shouldFilter(bizType.getDesc())) {
            return;
        }
        if (TextUtils.isEmpty(behavor.getBehaviourPro())) {
            behavor.setBehaviourPro(bizType.getDesc());
        }
        behavor.addExtParam("mp_baseline", baseline);
        behavor.addExtParam("mp_module", bizType.getDesc());
        if (!TextUtils.isEmpty(sdkVersion)) {
            behavor.addExtParam("mp_version", sdkVersion);
        }
        // The caller-supplied op string is passed to the render in place of the fixed "event" used
        // elsewhere.
        logContext.appendLogEvent(new LogEvent(bizType.getDesc(), null, new Level(behavor.getLoggerLevel()), null, PendingRender.create(behavorRender, op, behavor)));
    }

    /**
     * The Performance is tagged in place, while kvs is not merged into it; kvs and rpcID go to the
     * PendingRender alongside the record.
     */
    @Override
    public void performance(Performance performance, String rpcID, Map<String, String> kvs, BizType bizType, String sdkVersion) {
        if (performance == null) {
            LoggerFactory.getTraceLogger().error("MpaasLogger", "bizType=" + bizType.getDesc() + ", performanceId=" + rpcID + ", performance can't be null.");
            return;
        }
        //如果filter判断true了， 直接不执行
        if (LogFilter.getInstance().shouldFilter(bizType.getDesc())) {
            return;
        }
        performance.addExtParam("mp_baseline", baseline);
        performance.addExtParam("mp_module", bizType.getDesc());
        if (!TextUtils.isEmpty(sdkVersion)) {
            performance.addExtParam("mp_version", sdkVersion);
        }
        logContext.appendLogEvent(new LogEvent(bizType.getDesc(), null, new Level(performance.getLoggerLevel()), null, PendingRender.create(performanceRender, rpcID, performance, kvs)));
    }

    /**
     * Records an activity ping with the fixed seed "reportActive"; the level is always Level.ERROR
     * rather than taken from the Behavor.
     */
    @Override
    public void clientLaunch() {
        String category = LogCategory.CATEGORY_ALIVE;
        if (LogFilter.getInstance().shouldFilter(category)) {
            return;
        }
        Behavor behavor = new Behavor();
        behavor.setSeedID("reportActive");
        behavor.setBehaviourPro(category);
        behavor.addExtParam("mp_baseline", baseline);
        behavor.addExtParam("mp_module", category);
        logContext.appendLogEvent(new LogEvent(category, null, Level.ERROR, null, PendingRender.create(behavorRender, "event", behavor)));
    }

    /**
     * Same shape as clientLaunch with seed "login"; the location is carried in param1.
     */
    @Override
    public void userLogin(String location) {
        String category = LogCategory.CATEGORY_ALIVE;
        if (LogFilter.getInstance().shouldFilter(category)) {
            return;
        }
        Behavor behavor = new Behavor();
        behavor.setSeedID("login");
        behavor.setBehaviourPro(category);
        behavor.setParam1(location);
        behavor.addExtParam("mp_baseline", baseline);
        behavor.addExtParam("mp_module", category);
        logContext.appendLogEvent(new LogEvent(category, null, Level.ERROR, null, PendingRender.create(behavorRender, "event", behavor)));
    }

    /**
     * Unlike behavior(), events built here carry no mp_baseline or mp_module tags, only the
     * caller's pairs; an empty category becomes the user-behaviour category.
     */
    @Override
    public void event(String seedId, String category, Map<String, String> kvs) {
        if(TextUtils.isEmpty(category)) {
            category = LogCategory.CATEGORY_USER_BEHAVIOR;
        }

        if (LogFilter.getInstance().shouldFilter(category)) {
            return;
        }

        Behavor behavor = createBehavor(seedId, category, kvs);
        logContext.appendLogEvent(new LogEvent(category, null, new Level(behavor.getLoggerLevel()), null, PendingRender.create(behavorRender, "event", behavor)));
    }

    /**
     * Shared by event and eventLog; a null or empty map simply adds no ext params.
     */
    private static Behavor createBehavor(String seedId, String category, Map<String, String> kvs) {
        Behavor behavor = new Behavor();
        behavor.setSeedID(seedId);
        behavor.setBehaviourPro(category);

        if (kvs != null && kvs.size() > 0) {
            for (Entry<String, String> entry : kvs.entrySet()) {
                behavor.addExtParam(entry.getKey(), entry.getValue());
            }
        }

        return behavor;
    }

    /**
     * Builds the same record as event but does not append it; it returns the event's message text,
     * or null when the category is filtered.
     */
    @Override
    public String eventLog(String seedId, String category, Map<String, String> kvs) {
        if(TextUtils.isEmpty(category)) {
            category = LogCategory.CATEGORY_USER_BEHAVIOR;
        }

        if (LogFilter.getInstance().shouldFilter(category)) {
            return null;
        }

        Behavor behavor = createBehavor(seedId, category, kvs);
        LogEvent event = new LogEvent(category, null, new Level(behavor.getLoggerLevel()), null, PendingRender.create(behavorRender, "event", behavor));
        return event.getMessage();
    }

    /**
     * Sends the startup time as a Performance record; for example time 1200 with isFirst true
     * gives param1 "1200" and param2 "0", and isFirst false would give "1".
     */
    @Override
    public void launchTime(long time, boolean isFirst) {
        String category = LogCategory.CATEGORY_LAUNCH;
        if (LogFilter.getInstance().shouldFilter(category)) {
            return;
        }
        Performance.Builder builder = new Performance.Builder();
        builder.setSubType("time_startup");
        builder.setParam1(String.valueOf(time));
        builder.setParam2(String.valueOf(isFirst ? 0 : 1));
        builder.addExtParam("mp_baseline", baseline);
        builder.addExtParam("mp_module", category);
        Performance performance = builder.build();
        logContext.appendLogEvent(new LogEvent(category, null, new Level(performance.getLoggerLevel()), null, PendingRender.create(performanceRender, "performance", performance, null)));
    }

    /**
     * Rendered immediately through the diagnose render under "performance"/"lag"; the tags are
     * written into the caller's own map, and a null map is passed through untagged.
     */
    @Override
    public void lag(Map<String, String> kvs) {
        String category = LogCategory.CATEGORY_LAG;
        if (LogFilter.getInstance().shouldFilter(category)) {
            return;
        }
        if (kvs != null) {
            kvs.put("mp_baseline", baseline);
            kvs.put("mp_module", category);
        }

        logContext.appendLogEvent(new LogEvent(category, null, Level.INFO, diagnoseRender.render("performance", "lag", null, kvs)));
    }

    /**
     * Renders a key-business-trace performance point marked as BIZ_APM/APM_ANR with code "1000";
     * the caller's map is tagged in place when non-null.
     */
    @Override
    public void anr(Map<String, String> kvs) {
        String category = LogCategory.CATEGORY_ANR;
        if (LogFilter.getInstance().shouldFilter(category)) {
            return;
        }
        if (kvs != null) {
            kvs.put("mp_baseline", baseline);
            kvs.put("mp_module", category);
        }

        logContext.appendLogEvent(new LogEvent(category, null, Level.INFO, performanceRender.render(PerformanceID.MONITORPOINT_KEYBIZTRACE, "BizCanNotUse", "BIZ_APM", "APM_ANR", "1000", kvs)));
    }

    /**
     * Filtered and tagged under the ANR category; it builds its own map, so no caller data is
     * modified, and the mtr text goes in the third render argument.
     */
    @Override
    public void mtr(String mtr) {
        String category = LogCategory.CATEGORY_ANR;
        if (LogFilter.getInstance().shouldFilter(category)) {
            return;
        }
        Map<String, String> kvs = new HashMap<String, String>();
        kvs.put("mp_baseline", baseline);
        kvs.put("mp_module", category);

        logContext.appendLogEvent(new LogEvent(category, null, Level.INFO, performanceRender.render(PerformanceID.MONITORPOINT_MTR, "MTR", mtr, "", "",kvs)));
    }

    /**
     * Same as anr but reported as BIZ_FRAME/FRAME_CLIENT_STARTUP_DEAD with code "1111".
     */
    @Override
    public void launchAnr(Map<String, String> kvs) {
        String category = LogCategory.CATEGORY_ANR;
        if (LogFilter.getInstance().shouldFilter(category)) {
            return;
        }
        if (kvs != null) {
            kvs.put("mp_baseline", baseline);
            kvs.put("mp_module", category);
        }

        logContext.appendLogEvent(new LogEvent(category, null, Level.INFO, performanceRender.render(PerformanceID.MONITORPOINT_KEYBIZTRACE, "BizCanNotUse", "BIZ_FRAME", "FRAME_CLIENT_STARTUP_DEAD","1111", kvs)));
    }

    /**
     * Here the filter is checked before the null check, so a filtered automation category returns
     * silently even for a null Behavor.
     */
    @Override
    public void autoOpenPage(Behavor behavor) {
        String category = LogCategory.CATEGORY_AUTOMATION;
        if (LogFilter.getInstance().shouldFilter(category)) {
            return;
        }
        if (behavor == null) {
            LoggerFactory.getTraceLogger().error("MpaasLogger", "autoOpenPage: behavior can't be null.");
            return;
        }
        behavor.addExtParam("mp_baseline", baseline);
        behavor.addExtParam("mp_module", category);
        // The op string "auto_openPage" is what distinguishes this record from autoEvent and
        // autoClick, which share the same category and tagging.
        logContext.appendLogEvent(new LogEvent(category, null, new Level(behavor.getLoggerLevel()), null, PendingRender.create(behavorRender, "auto_openPage", behavor)));
    }

    @Override
    public void autoEvent(Behavor behavor) {
        String category = LogCategory.CATEGORY_AUTOMATION;
        if (LogFilter.getInstance().shouldFilter(category)) {
            return;
        }
        if (behavor == null) {
            LoggerFactory.getTraceLogger().error("MpaasLogger", "autoEvent: behavior can't be null.");
            return;
        }
        behavor.addExtParam("mp_baseline", baseline);
        behavor.addExtParam("mp_module", category);
        logContext.appendLogEvent(new LogEvent(category, null, new Level(behavor.getLoggerLevel()), null, PendingRender.create(behavorRender, "auto_event", behavor)));
    }

    @Override
    public void autoClick(Behavor behavor) {
        String category = LogCategory.CATEGORY_AUTOMATION;
        if (LogFilter.getInstance().shouldFilter(category)) {
            return;
        }
        if (behavor == null) {
            LoggerFactory.getTraceLogger().error("MpaasLogger", "autoClick: behavior can't be null.");
            return;
        }
        behavor.addExtParam("mp_baseline", baseline);
        behavor.addExtParam("mp_module", category);
        logContext.appendLogEvent(new LogEvent(category, null, new Level(behavor.getLoggerLevel()), null, PendingRender.create(behavorRender, "auto_click", behavor)));
    }

    /**
     * Rendered at once by the diagnose render as "traffic"/"size"; a null map is forwarded without
     * the mp_* tags.
     */
    @Override
    public void traffic(Map<String, String> kvs) {
        String category = LogCategory.CATEGORY_TRAFFIC;
        if (LogFilter.getInstance().shouldFilter(category)) {
            return;
        }
        if (kvs != null) {
            kvs.put("mp_baseline", baseline);
            kvs.put("mp_module", category);
        }

        logContext.appendLogEvent(new LogEvent(category, null, Level.INFO, diagnoseRender.render("traffic", "size", null, kvs)));
    }

    @Override
    public void rpc(Map<String, String> kvs) {
        // Delegates to logDataflow with request type RPC_NET under the APM network category,
        // passing the caller's map as the model's params.
        logDataflow("RPC_NET", LogCategory.CATEGORY_APM_NET, kvs);
    }

    @Override
    public void customNet(String method, long cost, int respSize) {
        // The response size is stored under the "code" key and the cost under "rt", both as
        // decimal strings; for example cost 35 and respSize 512 give rt "35" and code "512".
        Map<String, String> ext = new HashMap<String, String>();
        ext.put("op", method);
        ext.put("rt", String.valueOf(cost));
        ext.put("code", String.valueOf(respSize));
        logDataflow("CUSTOM_NET", LogCategory.CATEGORY_APM_NET_CUSTOM, ext);
    }

    /**
     * Shared by rpc and customNet: filters on bizType, obtains a DataflowModel with zero sizes and
     * null extra, tags it and renders it immediately with bizType as both bundle and event
     * category.
     */
    private void logDataflow(String requestC, String bizType, Map<String, String> kvs) {
        if (LogFilter.getInstance().shouldFilter(bizType)) {
            return;
        }
        DataflowModel model = DataflowModel.obtain(DataflowID.HTTPCLIENT_RPC, requestC, 0, 0, null);
        // params is replaced by the caller's map before the tags are added through putParam.
        model.params = kvs;
        model.putParam("mp_baseline", baseline).putParam("mp_module", bizType);
        model.bundle = bizType;
        logContext.appendLogEvent(new LogEvent(bizType, null, Level.INFO, dataflowRender.render(model)));
    }

    /**
     * The only entry point that skips the LogFilter check, so dex-AOP records are appended
     * whatever the filter says; the operation type and exception text become the first two render
     * arguments.
     */
    @Override
    public void dexaop(String operationType, String exception, Map<String, String> kvs) {
        if (kvs != null) {
            kvs.put("mp_baseline", baseline);
            kvs.put("mp_module", LogCategory.CATEGORY_DEX_AOP);
        }

        logContext.appendLogEvent(new LogEvent(LogCategory.CATEGORY_DEX_AOP, null, Level.INFO, diagnoseRender.render(operationType, exception, null, kvs)));
    }

}
