/*
 * Decides, once per process start, which startup optimisations to switch on for an external
 * launch, based on the launch URI, the launching component and rules kept in default
 * SharedPreferences. The constructor reads the startup data, may rewrite the URI with stored regex
 * rules, and then runs init. init first sorts the launch into a link type (native landing, cashier
 * scheme pay, cashier activity, bird-nest deduct, or a plain scheme launch). It then builds a
 * per-launch key list from preferences, regex rules or whitelists, and applyConfigs or the inline
 * branch sets boolean flags. Each decision is mirrored as "true"/"false" strings in the shared
 * configs map, which other code reads through the getters.
 */
package com.alipay.mobile.common.logging.util;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alipay.mobile.common.logging.api.LoggerFactory;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lazily created singleton, so the instance and static flags describe one launch per process
 * unless init is called again with another URI.
 */
public class ExtSchemeJudge {
    
    /**
     * Feature keys. Each doubles as a URI query parameter name (value YES, any case, turns it on),
     * as an entry in a comma-separated per-list, and as a key in the configs map.
     */
    public final static String PRE_LOGIN = "preLogin";
    public final static String PREINIT_UC = "preInitUC";
    public final static String MINI_RPC_CONNECT = "miniRpcConnect";
    public final static String UC_MAIN_RENDER = "ucMainRender";
    public final static String MAINCONNECT_DELAYPUSH = "mainConnectDelayPush";
    public final static String DELAY_PIPELINE = "delayPipeline";
    public final static String INIT_CUSTOM_SERVICE = "initCustomService";
    public final static String DEBUG_APPLOG = "debugApplog";
    public final static String SKIP_HOME_PAGE = "pikshemo";
    public final static String FAST_VERIFY_LOGIN = "fastVerifyLogin";
    public final static String LOGIN_SESSION_INVALID_TIME = "loginSessionInvalidTime";
    public final static String THREAD_CONTROL_BY_T2 = "threadControlByT2";
    public final static String ENABLE_HOT_BOOT = "enableHotBoot";
    public final static String ENABLE_THREAD_CONTROL = "thd_con";

    /**
     * Values stored in linkType by init; linkType stays -1 when no category matched.
     */
    public final static int LINK_TYPE_TINY_APP = 0;
    public final static int LINK_TYPE_NATIVE_LANDING = 1;
    public final static int LINK_TYPE_CASHIER_PAY = 2;
    public final static int LINK_TYPE_CASHIER_SIGN_BIRD_NEST = 3;
    public final static int LINK_TYPE_CASHIER_SCHEME_PAY = 4;
    public final static int LINK_TYPE_EXT_JUMP_DELAY_PUSH = 5;

    /**
     * mWhiteList starts null and is only non-null after setExtJumpAppWhiteList; the other two
     * start as empty lists. The setters replace each with a fixed-size view of the given array.
     */
    public static List<String> mWhiteList, mPerWhiteList = new ArrayList<String>(),
            mPerBlackList = new ArrayList<String>();
    /**
     * Instance flags. Several are only ever set to true by init/applyConfigs, so a second init
     * call cannot turn them off; the setters below are the only way back to false.
     */
    private boolean mainConnectDelayPushEnabled = false;
    private boolean miniRpcConnectEnabled = false;
    private boolean delayPipelineEnabled = false;
    private boolean preInitUCEnabled = false;
    private boolean initCustomServiceEnabled = false;
    private boolean ucMainRenderEnabled = false;
    private boolean threadControlByT2Enabled = false;
    /**
     * Static flags shared across calls; threadControlEnabled and skipHomePage are reassigned
     * outright by applyConfigs, the others only raised to true there.
     */
    private static boolean threadControlEnabled = false;
    private static boolean debugApplogEnabled = false;
    private static boolean skipHomePage = false;
    private static boolean preLoginEnabled = false;
    private boolean fastVerifyLoginEnabled = false;
    private static boolean instantStartApp = false;
    private static boolean hotBootEnabled = false;
    private static boolean nativeLanding = false;
    /**
     * Decisions keyed by the feature constants, values String.valueOf(boolean) except
     * loginSessionInvalidTime, which keeps the raw query value.
     */
    private static Map<String, String> configs = new HashMap<String, String>();
    public static final String JUMP_CASHIER_ACTIVITY = "com.alipay.android.app.TransProcessPayActivity";
    public static final String JUMP_CASHIER_ACTIVITY_2 = "com.alipay.android.app.flybird.ui.window.FlyBirdWindowActivity";
    /**
     * URI as received by the last schemeUriChangeIfNeed call, before any rewrite.
     */
    public Uri mOriginSchemeUri;

    // updated by init() and schemeUriChangeIfNeed()
    private static Uri startUri = null;

    private int linkType = -1;
    private String schemeAppId = null;

    /**
     * Startup reason map from the process info; only its "ComponentName" entry is used, by
     * isCashierActivity.
     */
    private Map<String, String> startupReason = null;
    private String componentName = null;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed object.
     */
    private static volatile ExtSchemeJudge instance;
    /**
     * Defaults to construction time; initConfigUpdateTime may replace it with a stored
     * epoch-millis value, which matchSchemeRegs compares against a fixed threshold.
     */
    private long configUpdateTime = System.currentTimeMillis();

    private ExtSchemeJudge() {
        startUri = LoggerFactory.getProcessInfo().getStartupData();
        startupReason = LoggerFactory.getProcessInfo().getStartupReason();
        if (null != startupReason) {
            componentName = startupReason.get("ComponentName");
        }
        // The rewrite must run before init so that init classifies the rewritten URI, not the raw
        // startup data.
        schemeUriChangeIfNeed(startUri, null);
        init(startUri);
    }

    /**
     * Throws NullPointerException on a null array, since Arrays.asList needs a non-null argument.
     */
    public static void setExtJumpPerBlackList(String[] blacklist) {
        mPerBlackList = Arrays.asList(blacklist);
    }

    public static void setExtJumpPerWhiteList(String[] whitelist) {
        mPerWhiteList = Arrays.asList(whitelist);
    }

    /**
     * Appids in this list enable mainConnectDelayPush, delayPipeline and initCustomService in
     * init's appId branch, subject to mPerBlackList.
     */
    public static void setExtJumpAppWhiteList(String[] whitelist) {
        mWhiteList = Arrays.asList(whitelist);
    }

    /**
     * Double-checked locking: the unsynchronised read avoids locking after creation, the second
     * check stops two threads that both saw null from building two instances.
     */
    public static ExtSchemeJudge getInstance() {
        if (instance == null) {
            synchronized (ExtSchemeJudge.class) {
                if (instance == null) {
                    instance = new ExtSchemeJudge();
                }
            }
        }
        return instance;
    }

    /**
     * Re-evaluates the launch for uri. It resets linkType and instantStartApp, but the other flags
     * and configs entries keep values from earlier calls unless a branch reassigns them. All
     * exceptions are logged and swallowed, leaving whatever state was set before the failure.
     */
    public void init(Uri uri) {
        try {            
            startUri = uri;
            linkType = -1;
            instantStartApp = false;

            // Must run before matchSchemeRegs, which uses configUpdateTime to choose between
            // stored and built-in rules.
            initConfigUpdateTime();
            if (matchesInstantStartApp(uri)) {
                LoggerFactory.getTraceLogger().debug("ExtSchemeJudge", "can i start app");
                instantStartApp = true;
            }

            // The branches are checked in this order and the first hit returns, so a URI that is
            // both a native landing page and a cashier pay link is treated only as a landing page.
            if (isNativeLandingPage(uri)) {
                linkType = LINK_TYPE_NATIVE_LANDING;
                initByLandingPage();
                return;
            } else if (CashierBizUtil.isCashierMqpSchemePay(uri)) {
                linkType = LINK_TYPE_CASHIER_SCHEME_PAY;
                initByCashierSchemePay();
                LoggerFactory.getTraceLogger().info("ExtSchemeJudge","linkType = LINK_TYPE_CASHIER_SCHEME_PAY");
                return;
            } else if (isCashierActivity()) {
                linkType = LINK_TYPE_CASHIER_PAY;
                return;
            }
            // The remaining branches all read startUri, so a null URI ends classification here
            // with linkType still -1 unless set above.
            if (startUri == null) {
                return;
            }
            if (CashierBizUtil.isCashierMDeduct(uri)) {
                linkType = LINK_TYPE_CASHIER_SIGN_BIRD_NEST;
                initByCashierBirdNest();
                LoggerFactory.getTraceLogger().info("ExtSchemeJudge","linkType = LINK_TYPE_CASHIER_SIGN_BIRD_NEST");
                return;
            } else {
                // Only launches with this exact scheme (case-insensitive) get per-feature flags
                // from here on.
                if (!"alipays".equalsIgnoreCase(startUri.getScheme())) {
                    return;
                }
                // Sets the link type but does not return, so the regex and appId checks below
                // still decide the flags.
                if (matchesLinkType(uri)) {
                    LoggerFactory.getTraceLogger().debug("ExtSchemeJudge","can delay push for per");
                    linkType = LINK_TYPE_EXT_JUMP_DELAY_PUSH;
                }
                // A matching stored or built-in regex rule takes priority; when it matches, the
                // appId whitelist branch below is skipped entirely.
                List<String> perList = matchSchemeRegs(startUri.toString());
                if (perList != null) {
                    applyConfigs(perList);
                    return;
                }
                String appid = startUri.getQueryParameter("appId");
                if (TextUtils.isEmpty(appid)) {
                    return;
                }
                // Recorded only when the URI reached this point with a non-empty appId; launches
                // handled by earlier branches leave schemeAppId unchanged.
                schemeAppId = appid;
                // Here a flag turns on when the URI carries key=YES (any case) or the appId is
                // whitelisted, unless the key is in the per blacklist. SDK_INT > KITKAT_WATCH limits some
                // flags to API 21 and up.
                boolean isInAppList = mWhiteList != null && mWhiteList.contains(appid);

                if ("YES".equalsIgnoreCase(startUri.getQueryParameter(MAINCONNECT_DELAYPUSH)) || isInAppList) {
                    if (!mPerBlackList.contains(MAINCONNECT_DELAYPUSH)) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
                            mainConnectDelayPushEnabled = true;
                    }
                }
                configs.put(MAINCONNECT_DELAYPUSH, String.valueOf(mainConnectDelayPushEnabled));

                if ("YES".equalsIgnoreCase(startUri.getQueryParameter(DELAY_PIPELINE)) || isInAppList) {
                    if (!mPerBlackList.contains(DELAY_PIPELINE)) delayPipelineEnabled = true;
                }
                configs.put(DELAY_PIPELINE, String.valueOf(delayPipelineEnabled));

                // Unlike its neighbours, preInitUC ignores both the whitelist and mPerBlackList
                // and is driven only by the query parameter.
                if ("YES".equalsIgnoreCase(startUri.getQueryParameter(PREINIT_UC))) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
                        preInitUCEnabled = true;
                }
                configs.put(PREINIT_UC, String.valueOf(preInitUCEnabled));

                if ("YES".equalsIgnoreCase(startUri.getQueryParameter(INIT_CUSTOM_SERVICE)) || isInAppList) {
                    if (!mPerBlackList.contains(INIT_CUSTOM_SERVICE))
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
                            initCustomServiceEnabled = true;
                }
                configs.put(INIT_CUSTOM_SERVICE, String.valueOf(initCustomServiceEnabled));

                // debugApplog and fastVerifyLogin are set here but never written to configs, so
                // they are readable only through their getters.
                if ("YES".equalsIgnoreCase(startUri.getQueryParameter(DEBUG_APPLOG))) {
                    debugApplogEnabled = true;
                }

                if("YES".equalsIgnoreCase(startUri.getQueryParameter(FAST_VERIFY_LOGIN))){
                	fastVerifyLoginEnabled = true;
                }
                
                // getQueryParam is null-safe, though startUri is already known to be non-null at
                // this point.
                if ("YES".equalsIgnoreCase(getQueryParam(startUri, SKIP_HOME_PAGE))) {
                	skipHomePage = true;
                }
                configs.put(SKIP_HOME_PAGE, String.valueOf(skipHomePage));
            }
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().error("ExtSchemeJudge", e);
        }
    }

    /**
     * Loads the stored rule-update time, only for launches with the expected scheme. An empty
     * stored value keeps the construction-time default; a non-numeric one makes Long.valueOf
     * throw, which is logged and also keeps the previous value.
     */
    private void initConfigUpdateTime() {
        try {
            if (startUri == null) {
                return;
            }
            if (!"alipays".equalsIgnoreCase(startUri.getScheme())) {
                return;
            }

            String mcut = getDefaultSpConfig("reserveConfigKeyResponseTime", null);
            if (TextUtils.isEmpty(mcut)) {
                return;
            }
            configUpdateTime = Long.valueOf(mcut);
            LoggerFactory.getTraceLogger().debug("ExtSchemeJudge", "mcut = "+configUpdateTime);
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().warn("ExtSchemeJudge", "initCTES", e);
        }
    }

    /**
     * Besides answering the check, applies the cashier-activity per-list as a side effect when the
     * component matches either of the two cashier activity names.
     */
    private boolean isCashierActivity() {
        if (JUMP_CASHIER_ACTIVITY.equals(componentName) ||
                JUMP_CASHIER_ACTIVITY_2.equals(componentName)) {
            List<String> perList = loadCashierActivityList();
            applyConfigs(perList);
            return true;
        }
        return false;
    }

    /**
     * Applies flags from the stored native-landing per-list; a missing list still lets URI query
     * parameters turn flags on.
     */
    public void initByLandingPage() {
        List<String> perList = loadNativeLandingList();
        applyConfigs(perList);
    }

    public void initByCashierBirdNest() {
        List<String> perList = loadPerList("ext_jump_cashier_bird_nest_perlist");
        applyConfigs(perList);
    }

    public void initByCashierSchemePay() {
        List<String> perList = loadPerList("ext_jump_cashier_scheme_pay_perlist");
        applyConfigs(perList);
    }

    /**
     * Core flag rule: a feature is on when the current startUri has query value YES (any case) for
     * its key, or perList contains the key exactly. perList may be null, meaning URI parameters
     * alone decide. For example, perList [delayPipeline, pikshemo] with no query parameters turns
     * on delayPipeline and skipHomePage and sets configs to "true" for both.
     */
    private void applyConfigs(List<String> perList) {
        // mainConnect delay push 是否开启
        if ("YES".equalsIgnoreCase(getQueryParam(startUri, MAINCONNECT_DELAYPUSH)) || (perList != null && perList.contains(MAINCONNECT_DELAYPUSH))) {
            // mainConnectDelayPush and initCustomService additionally need API level above
            // KITKAT_WATCH, that is 21 or higher; on older devices they stay false even when
            // requested.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
                mainConnectDelayPushEnabled = true;
        }
        configs.put(MAINCONNECT_DELAYPUSH, String.valueOf(mainConnectDelayPushEnabled));

        // delayPipeline 是否开启
        if ("YES".equalsIgnoreCase(getQueryParam(startUri, DELAY_PIPELINE)) || (perList != null && perList.contains(DELAY_PIPELINE))) {
            delayPipelineEnabled = true;
        }
        configs.put(DELAY_PIPELINE, String.valueOf(delayPipelineEnabled));

        // miniRpcConnectEnabled 是否开启
        if ("YES".equalsIgnoreCase(getQueryParam(startUri, MINI_RPC_CONNECT)) || (perList != null && perList.contains(MINI_RPC_CONNECT))) {
            miniRpcConnectEnabled = true;
        }
        configs.put(MINI_RPC_CONNECT, String.valueOf(miniRpcConnectEnabled));

        // initCustomService 是否开启
        if ("YES".equalsIgnoreCase(getQueryParam(startUri, INIT_CUSTOM_SERVICE)) || (perList != null && perList.contains(INIT_CUSTOM_SERVICE))) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
                initCustomServiceEnabled = true;
        }
        configs.put(INIT_CUSTOM_SERVICE, String.valueOf(initCustomServiceEnabled));

        // UC渲染 是否开启
        if ("YES".equalsIgnoreCase(getQueryParam(startUri, UC_MAIN_RENDER)) || (perList != null && perList.contains(UC_MAIN_RENDER))) {
            ucMainRenderEnabled = true;
        }
        configs.put(UC_MAIN_RENDER, String.valueOf(ucMainRenderEnabled));

       // threadControl 是否开启
        threadControlByT2Enabled = "YES".equalsIgnoreCase(getQueryParam(startUri, THREAD_CONTROL_BY_T2)) || (perList != null && perList.contains(THREAD_CONTROL_BY_T2));
        // Assigned rather than raised on the line above, so this call can also switch
        // threadControlByT2 off; configs always gets its current value.
        configs.put(THREAD_CONTROL_BY_T2, String.valueOf(threadControlByT2Enabled));

        //hot boot 是否开启
        if ("YES".equalsIgnoreCase(getQueryParam(startUri, ENABLE_HOT_BOOT)) || (perList != null && perList.contains(ENABLE_HOT_BOOT))) {
            hotBootEnabled = true;
        }
        configs.put(ENABLE_HOT_BOOT, String.valueOf(hotBootEnabled));

        // Also a plain assignment: a later applyConfigs without the key clears a value set by an
        // earlier one.
        threadControlEnabled = "YES".equalsIgnoreCase(getQueryParam(startUri, ENABLE_THREAD_CONTROL)) || (perList != null && perList.contains(ENABLE_THREAD_CONTROL));
        configs.put(ENABLE_THREAD_CONTROL, String.valueOf(threadControlEnabled));

        // debug log 是否开启
        if ("YES".equalsIgnoreCase(getQueryParam(startUri, DEBUG_APPLOG))) {
            // Only the query parameter can enable debug logging here; a per-list entry for it has
            // no effect.
            debugApplogEnabled = true;
        }

        //skip home page 是否开启
        skipHomePage = "YES".equalsIgnoreCase(getQueryParam(startUri, SKIP_HOME_PAGE)) || (perList != null && perList.contains(SKIP_HOME_PAGE));
        // Overwrites any value that init's appId branch stored for the same key.
        configs.put(SKIP_HOME_PAGE, String.valueOf(skipHomePage));

        //预登录
        if ("YES".equalsIgnoreCase(getQueryParam(startUri, PRE_LOGIN)) || (perList != null && perList.contains(PRE_LOGIN))) {
            preLoginEnabled = true;
        }
        configs.put(PRE_LOGIN, String.valueOf(preLoginEnabled));

        //session 失效时间
        String sessionInvalidTime = getQueryParam(startUri, LOGIN_SESSION_INVALID_TIME);
        // Only a non-empty value is stored, so an older entry survives when the new URI lacks the
        // parameter.
        if (!TextUtils.isEmpty(sessionInvalidTime)) {
            configs.put(LOGIN_SESSION_INVALID_TIME, sessionInvalidTime);
        }
        
       // fastVerifyLogin 是否开启
        fastVerifyLoginEnabled = "YES".equalsIgnoreCase(getQueryParam(startUri, FAST_VERIFY_LOGIN)) || (perList != null && perList.contains(FAST_VERIFY_LOGIN));
        // Reassigned each call, like skipHomePage, so this path can clear fastVerifyLogin.
        configs.put(FAST_VERIFY_LOGIN, String.valueOf(fastVerifyLoginEnabled));
    }

    /**
     * Returns null for a null uri; callers compare with "YES".equalsIgnoreCase, which treats null
     * as not enabled.
     */
    private static String getQueryParam(Uri uri, String param) {
        if (uri == null)
            return null;
        return uri.getQueryParameter(param);
    }

    /**
     * 判断是否落地页(强调原生)
     */
    public boolean isNativeLandingPage(Uri uri) {
        // Null URIs return false without touching the cached nativeLanding flag.
        if (uri != null)
            return isNativeLandingPage(uri.toString());
        return false;
    }

    /**
     * 判断是否落地页(强调原生)
     */
    public static boolean isNativeLandingPage(String url) {
        // Checks a stored kill switch and then the appId and url query parameters. It caches the
        // answer in the static nativeLanding, except on the early returns for an empty url,
        // missing preferences or a disabled switch, which leave the cache as it was.
        if (TextUtils.isEmpty(url))
            return false;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(LoggerFactory.getLogContext().getApplicationContext());
        if (pref == null) {
            return false;
        }

        boolean ret = false;
        try {
            // Missing preference counts as enabled; any stored value other than exactly lowercase
            // "yes" disables the check.
            String configState = pref.getString("config_enable_native_landing", "yes");
            if (!"yes".equals(configState)) {
                return false;
            }
            Uri uri = Uri.parse(url);
            String appId = uri.getQueryParameter("appId");
            // For this appId, all of the following are needed: the nested url parameter must
            // contain both required substrings, and nativeLandingPage must be exactly "true". Any
            // other appId except the second listed one yields false.
            if ("20000067".equals(appId)) {
                String urlTemp = uri.getQueryParameter("url");
                if (!TextUtils.isEmpty(urlTemp) && urlTemp.contains("render.alipay.com") && urlTemp.contains("sceneCode")) {
                    ret = "true".equals(uri.getQueryParameter("nativeLandingPage"));
                }
            } else if ("20002045".equals(appId)) {
                ret = true;
            } else {
                ret = false;
            }
        } catch (Throwable anyEx) {
            ret = false;
        }
        nativeLanding = ret;
        return ret;
    }

    /**
     * Reads a comma-separated key list from preferences; returns null when absent or empty.
     * Entries are not trimmed, so "a, b" yields " b", which will not match a feature key.
     */
    private static List<String> loadNativeLandingList() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(LoggerFactory.getLogContext().getApplicationContext());
        if (pref == null) {
            return null;
        }

        List<String> list = null;
        String mNativeLandingPageList = pref.getString("ext_jump_native_landing_perlist", null);
        if (!TextUtils.isEmpty(mNativeLandingPageList)) {
            String[] perlist = mNativeLandingPageList.split(",");
            if (perlist != null)
                list = Arrays.asList(perlist);
        }
        return list;
    }

    /**
     * Same parsing as the native-landing list, but through getDefaultSpConfig, so a preferences
     * failure also yields null.
     */
    private static List<String> loadPerList(String key) {
        List<String> list = null;
        String perlistVal = getDefaultSpConfig(key, "");
        if (!TextUtils.isEmpty(perlistVal)) {
            String[] perlist = perlistVal.split(",");
            if (perlist != null) {
                list = Arrays.asList(perlist);
            }
        }
        return list;
    }

    /**
     * Per-list used when the launch comes from one of the cashier activities; same comma format
     * and null result when unset.
     */
    private static List<String> loadCashierActivityList() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(LoggerFactory.getLogContext().getApplicationContext());
        if (pref == null) {
            return null;
        }

        List<String> list = null;
        String mCashierActivityList = pref.getString("ext_jump_cashier_activity_perlist", null);
        if (!TextUtils.isEmpty(mCashierActivityList)) {
            String[] perlist = mCashierActivityList.split(",");
            if (perlist != null)
                list = Arrays.asList(perlist);
        }
        return list;
    }

    /**
     * Returns the shared static map itself, so later init calls change what earlier callers see.
     */
    public Map<String, String> getExtJumpConfigs() {
        return configs;
    }

    public static boolean isIsDebugApplog() {
        return debugApplogEnabled;
    }

    public boolean isUcMainRender() {
        return ucMainRenderEnabled;
    }

    public boolean isMainConnectDelayPush() {
        return mainConnectDelayPushEnabled;
    }

    public boolean isDelayPipeline() {
        return delayPipelineEnabled;
    }

    public boolean isPreInitUC() {
        return preInitUCEnabled;
    }

    public boolean isInitCustomService() {
        return initCustomServiceEnabled;
    }

    public void setMainConnectDelayPush(boolean mainConnectDelayPush) {
        this.mainConnectDelayPushEnabled = mainConnectDelayPush;
    }

    public void setDelayPipeline(boolean delayPipeline) {
        this.delayPipelineEnabled = delayPipeline;
    }

    public void setPreInitUC(boolean preInitUC) {
        this.preInitUCEnabled = preInitUC;
    }

    public void setInitCustomService(boolean initCustomService) {
        this.initCustomServiceEnabled = initCustomService;
    }

    public void setUcMainRender(boolean ucMainRender) {
        this.ucMainRenderEnabled = ucMainRender;
    }

    public boolean isMiniRpcConnect() {
        return miniRpcConnectEnabled;
    }

    public void setMiniRpcConnect(boolean miniRpcConnect) {
        this.miniRpcConnectEnabled = miniRpcConnect;
    }

    public boolean isThreadControlByT2() {
        return threadControlByT2Enabled;
    }

    public void setThreadControlByT2(boolean threadControlByT2) {
        this.threadControlByT2Enabled = threadControlByT2;
    }

    public boolean isThreadControl() {
        return threadControlEnabled;
    }

    public void setThreadControl(boolean isThreadControlOn) {
        threadControlEnabled = isThreadControlOn;
    }

    /**
     * Reflects the last isNativeLandingPage call that reached its caching step, or the last
     * explicit set.
     */
    public static boolean isIsNativeLanding() {
        return nativeLanding;
    }

    public static void setIsNativeLanding(boolean isNativeLanding) {
        nativeLanding = isNativeLanding;
    }

    public boolean isFastVerifyLogin() {
        return fastVerifyLoginEnabled;
    }
    
    public boolean isSkipHome() {
        return skipHomePage;
    }

    public void setIsSkipHome(boolean isSkipHomePage) {
        skipHomePage = isSkipHomePage;
    }

    public String getSchemeAppId() {
        return schemeAppId;
    }

    /**
     * One of the LINK_TYPE_ constants from the last init, or -1 when none matched.
     */
    public int getLinkType() {
        return linkType;
    }

    /**
     * init resets this to false and then sets it true only when the instant-startapp regex rule
     * matches.
     */
    public void setExtSchemeAPInstantStartApp(boolean instant) {
        instantStartApp = instant;
    }

    public boolean getExtSchemeAPInstantStartApp() {
        return instantStartApp;
    }

    public long getConfigUpdateTime() {
        return configUpdateTime;
    }

    /**
     * True only when the stored switch is exactly "yes" and applyConfigs has raised
     * hotBootEnabled; the uri only guards against null.
     */
    public static boolean isEnableHotBoot(Uri uri) {
        if (uri == null) {
            return false;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(LoggerFactory.getLogContext().getApplicationContext());
        if (pref == null) {
            return false;
        }
        String enableHotBoot = pref.getString("ext_jump_enable_hot_boot", "");
        return "yes".equals(enableHotBoot) && hotBootEnabled;
    }

    public static void setEnableHotBoot(boolean enableHotBoot) {
        hotBootEnabled = enableHotBoot;
    }

    /**
     * Built-in fallback for the regex rules, in the same "pattern:key,key|..." format as the
     * stored value, with each pattern percent-encoded and decoded in matchSchemeRegs.
     */
    private static final HashMap<String, String> defaultConfigs = new HashMap<String, String>() {{
            put("ext_jump_regs_match_str", "%5Ealipays%3A%2F%2Fplatformapi%2F(startapp%7CstartApp)%5C%5C%3F.*appId%3D20002047.*sceneCode.*shareUserId.*%7C%5Ealipays%3A%2F%2Fplatformapi%2F(startapp%7CstartApp)%5C%5C%3F.*appId%3D20002047.*shareUserId.*sceneCode.*:pikshemo,mainConnectDelayPush,delayPipeline,enableHotBoot|%5Ealipays%3A%2F%2Fplatformapi%2F(startapp%7CstartApp)%5C%5C%3F.*appId%3D20000067.*(20000021%2526b%253Dc%7C20000238%2526target%253Dcommodity%7Calipay.com%252Fp%252Fc%252F17upxv4cn35s%7Calipay.com%252Fp%252Fh5%252FmaterielShop%7Calipay.com%252Fmypa%252FouterDetailSolution%7Calipay.com%252Fp%252Fc%252F17w9coax3kww%7Calipay.com%252Fp%252Fc%252F17vtstsdmm80%7Calipay.com%252Fp%252Fh5%252Finsconsume).*:pikshemo,mainConnectDelayPush,delayPipeline,initCustomService,enableHotBoot,threadControlByT2|%5Ealipays%3A%2F%2Fplatformapi%2Fstartapp%5C%5C%3F.*sceneCode.*shareUserId.*%7C%5Ealipays%3A%2F%2Fplatformapi%2Fstartapp%5C%5C%3F.*shareUserId.*sceneCode.*:pikshemo,mainConnectDelayPush,delayPipeline,initCustomService,enableHotBoot,threadControlByT2,preLogin,ucMainRender|%5Ealipays%3A%2F%2Fplatformapi%2F(startapp%7CstartApp)%5C%5C%3F.*appId%3D(68687752%7C68687770%7C20000160%7C2019072565980504%7C66666674%7C20000193%7C20000987%7C60000002%7C2018010501599786%7C2019112669453030%7C2021001123625885%7C68687438%7C2019060365480225%7C20000199%7C2021001115644956%7C66666672%7C66666798%7C68687761%7C68687760%7C68687763%7C68687775%7C77700316%7C68687773%7C68687774%7C68687772%7C68687779%7C77700314%7C68687806%7C68687880%7C77700257).*:pikshemo,mainConnectDelayPush,delayPipeline,initCustomService,enableHotBoot,threadControlByT2|%5Ealipays%3A%2F%2Fplatformapi%2Fstartapp%5C%5C%3F.*appId%3D20000067.*ur.alipay.com.*:pikshemo,mainConnectDelayPush,delayPipeline,initCustomService,enableHotBoot,threadControlByT2|%5E(alipays%7Calipaylite)%3A%2F%2Fplatformapi%2F(startapp%7CstartApp)%5C%5C%3F.*appId%3D(60000002%7C20000067%7C777%5B0-9%5D%7B5%7D%7C%5B0-9%5D%7B16%2C%7D%7C6868%5B0-9%5D%7B4%7D).*:initCustomService,mainConnectDelayPush,delayPipeline,threadControlByT2,enableHotBoot|%5Ealipays%3A%2F%2Fplatformapi%2F(startapp%7CstartApp)%5C%5C%3F.*appId%3D(20000267).*:pikshemo,mainConnectDelayPush,delayPipeline,enableHotBoot|");
        }
    };

    /**
     * Returns null for an empty key, missing preferences or any exception, otherwise the stored
     * string or defVal. Callers passing "" or null as defVal therefore get null or empty for unset
     * keys.
     */
    public static String getDefaultSpConfig(String spKey, String defVal) {
        if (TextUtils.isEmpty(spKey))
            return null;

        SharedPreferences pref = null;

        try {
            pref = PreferenceManager.getDefaultSharedPreferences(LoggerFactory.getLogContext().getApplicationContext());
            if (pref == null) {
                return null;
            }
            return pref.getString(spKey, defVal);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Finds the key list for the first rule whose decoded pattern matches the whole uri string
     * (String.matches is anchored). Rules come from preferences, unless that value is empty or
     * configUpdateTime is below the fixed threshold, in which case the built-in defaults are used.
     * Example: "P:preLogin,pikshemo|Q:enableHotBoot" with the uri matching decoded P returns
     * [preLogin, pikshemo].
     */
    private List<String> matchSchemeRegs(String uri) {
        String configKey = "ext_jump_regs_match_str";
        String configString = getDefaultSpConfig(configKey, null);
        if (TextUtils.isEmpty(configString) || configUpdateTime < 1627629840000L) {
            configString = defaultConfigs.get(configKey);
            LoggerFactory.getTraceLogger().debug("ExtSchemeJudge","g def v");
        }

        if (TextUtils.isEmpty(configString) || TextUtils.isEmpty(uri)) {
            return null;
        }
        /* regs 数据格式： "eg：regs0:key1,key2,key3|regs1:key1,key2,key3|..."*/
        String[] configStateRegsArray = configString.split("\\|");

        if (configStateRegsArray == null) {
            return null;
        }
        // String.split drops trailing empty strings, so a final "|" adds no empty rule.
        for (String item : configStateRegsArray) {
            // Splitting on ':' before decoding means a colon inside a pattern must stay
            // percent-encoded; only the text up to the second colon is kept as the key list.
            String[] parts = item.split("\\:");
            if (parts == null || parts.length <= 1) {
                continue;
            }

            String keyString = parts[0];
            String valString = parts[1];
            if (keyString == null || valString == null) {
                continue;
            }

            try {
                // Decoding or an invalid regex throws inside this try, which skips just this rule
                // and goes on to the next.
                keyString = URLDecoder.decode(keyString, "UTF-8");
                if (uri.matches(keyString)) {
                    if (TextUtils.isEmpty(valString)) {
                        continue;
                    }
                    // A matching rule with an empty key list is skipped, so a later rule can still
                    // match.
                    String[] vals = valString.split(",");
                    if (vals != null) {
                        return Arrays.asList(vals);
                    }
                }
            } catch (Throwable e) {}
        }
        return null;
    }

    /**
     * Uses the stored patterns only; there is no built-in fallback, so an unset key means no
     * match.
     */
    private static boolean matchesLinkType(Uri uri) {
        return matchesRegsConfig(uri, "ext_jump_link_type_regs_str");
    }

    private static boolean matchesInstantStartApp(Uri uri) {
        return matchesRegsConfig(uri, "ext_jump_instant_startapp_regs_str");
    }

    /**
     * Value format is "pattern|pattern|...", each percent-encoded. Returns true on the first
     * pattern that matches the entire URI string. Any exception, such as a bad regex, ends the
     * scan with false instead of skipping to the next pattern.
     */
    private static boolean matchesRegsConfig(Uri uri, String configKey) {
        try {
            String configString = getDefaultSpConfig(configKey, null);
            if (TextUtils.isEmpty(configString) || uri == null) {
                return false;
            }

            String[] configStateRegsArray = configString.split("\\|");

            if (configStateRegsArray == null) {
                return false;
            }

            for (String reg : configStateRegsArray) {
                if (TextUtils.isEmpty(reg)) {
                    continue;
                }
                reg = URLDecoder.decode(reg, "UTF-8");
                if (uri.toString().matches(reg)) {
                    return true;
                }

            }
        } catch (Throwable t) {
        	LoggerFactory.getTraceLogger().error("ExtSchemeJudge", "getExtConfigState,"+configKey, t);
        }
        return false;
    }

    /**
     * Optionally rewrites the launch URI in the main process using stored rules. Each rule is
     * "pattern:spec" and spec is "regex1^rep1^regex2^rep2^suffix". Only the first rule whose
     * decoded pattern matches is used, and a malformed spec on that rule returns false without
     * trying later ones.
     */
    public boolean schemeUriChangeIfNeed(Uri uri , Intent intent) {
        mOriginSchemeUri = uri;
        boolean changed = false;
        try {
            // Other processes never rewrite; mOriginSchemeUri is still recorded above.
            if (!LoggerFactory.getProcessInfo().isMainProcess()) {
                LoggerFactory.getTraceLogger().debug("ExtSchemeJudge", "schemeUriChangeIfNeed not main process");
                return false;
            }
            if (uri == null || TextUtils.isEmpty(uri.toString())) {
                LoggerFactory.getTraceLogger().debug("ExtSchemeJudge", "schemeUriChangeIfNeed uri is empty");
                return false;
            }

            LoggerFactory.getTraceLogger().debug("ExtSchemeJudge", "originUri = "+ uri.toString());

            String configKey = "ext_jump_scheme_update_regs_str";
            String config = ExtSchemeJudge.getDefaultSpConfig(configKey , "");
            if (TextUtils.isEmpty(config)) {
                return false;
            }

            /* config 数据格式： regs0:va0|regs1:va1|...
               va 部分： regex1^replacement1^regex2^replacement2^suffix  用 "^" 分割
            */
            String[] configStateRegsArray = config.split("\\|");
            if (configStateRegsArray == null || configStateRegsArray.length <= 0) {
                return false;
            }

            // Skips empty entries and entries without a colon, pattern or spec.
            for (String reg : configStateRegsArray) {
                if (TextUtils.isEmpty(reg)) {
                    continue;
                }
                String[] rules = reg.split("\\:");
                if (rules == null || rules.length < 2) {
                    continue;
                }

                String regsKey = rules[0];
                String regsVal = rules[1];
                if (TextUtils.isEmpty(regsKey) || TextUtils.isEmpty(regsVal)) {
                    continue;
                }

                regsKey = URLDecoder.decode(regsKey, "UTF-8");
                String originUri = uri.toString();
                if (originUri.matches(regsKey)) {
                    //解析 va 部分
                    String[] parts = regsVal.split("\\^");
                    // A spec needs at least regex1 and rep1; "a" alone gives one part and stops
                    // the whole method.
                    if (parts == null || parts.length <=1) {
                        return false;
                    }

                    int len = parts.length;
                    String base_old = parts[0];
                    String val_old = parts[1];
                    String base_new = len > 2 ? parts[2] : "";
                    String val_new = len > 3 ? parts[3] : "";
                    String append = len > 4 ? parts[4] : "";

                    if (TextUtils.isEmpty(base_old) || TextUtils.isEmpty(val_old)) {
                        return false;
                    }

                    // replaceFirst treats both arguments as regex and replacement patterns, so '$'
                    // and '\' in the replacement refer to groups and escapes, not literal
                    // characters.
                    String changedUri = originUri.replaceFirst(base_old, val_old);
                    changedUri = changedUri.replaceFirst(base_new, val_new);
                    changed = true;
                    Uri chUri = Uri.parse(changedUri + append);

                    // set uri
                    startUri = chUri;
                    LoggerFactory.getTraceLogger().debug("ExtSchemeJudge", "changedUri = "+startUri.toString());
                    // Updating the intent lets whatever reads its data see the rewritten URI; the
                    // flags themselves change only when init is later run on that URI.
                    if (intent != null) {
                        intent.setData(chUri);
                    }
                    break;
                }
            }
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().warn("ExtSchemeJudge", "schemeUriChangeIfNeed", e);
        } finally {
            // Returning from finally means any exception is already logged and the caller only
            // gets whether a rewrite was applied.
            return changed;
        }
    }
}
