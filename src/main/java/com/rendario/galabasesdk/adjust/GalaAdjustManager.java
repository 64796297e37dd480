/*
 * Forwards game tracking calls to the Adjust SDK as revenue, level and custom events. sdkInit must
 * run first: it stores the Context that the other methods use for property lookups and as the sign
 * that initialization happened, starts Adjust, starts the asynchronous attribution and adid reads,
 * then sends revenue events that onPay queued earlier. Event tokens are read from SDK property
 * entries whose keys start with gala_base_adjust_. getAttribution serves the cached attribution as
 * JSON and restarts the reads while none is cached.
 */
package com.rendario.galabasesdk.adjust;

import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAdidReadListener;
import com.adjust.sdk.OnAttributionReadListener;
import com.rendario.galabasesdk.galalog.log.LogManager;
import com.rendario.galabasesdk.utils.baseInterface.IGalaTraceSDKManager;
import com.rendario.galabasesdk.utils.dataProcessing.FileUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adjust归因管理器
 */
public class GalaAdjustManager implements IGalaTraceSDKManager {
    /**
     * Null until sdkInit sets it; every property lookup in this class reads through it.
     */
    private static Context context;
    
    // 缓存 AdjustAttribution 和 adid
    private static volatile AdjustAttribution cachedAttribution;
    /**
     * Both caches are volatile because Adjust listener callbacks write them while getAttribution
     * reads them without a lock.
     */
    private static volatile String cachedAdid;

    /**
     * 收入事件缓存：SDK 未初始化时暂存 onPay 数据，
     * 等 Adjust SDK 初始化完成后由 sdkInit() 末尾补发。
     */
    private static final List<String> pendingPayEvents =
            Collections.synchronizedList(new ArrayList<String>());
    private static final int MAX_PENDING_PAY = 50;

    @Override
    public void sdkInit(Context context, String appId, String appKey) {
        GalaAdjustManager.context = context;
        // Production is the default; sandbox is chosen when the log switch is open or the property
        // gala_base_adjust_environment_sandbox equals "true", and only sandbox gets verbose Adjust
        // logging.
        String adjustEnvironment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        if (GalaLogManager.isLogSwitchOpened() || "true".equals(FileUtil.readSDKPropertyInfo(context, "gala_base_adjust_environment_sandbox"))) {
            adjustEnvironment = AdjustConfig.ENVIRONMENT_SANDBOX;
        }
        AdjustConfig config = new AdjustConfig(context, appId, adjustEnvironment);
        if (adjustEnvironment.equals(AdjustConfig.ENVIRONMENT_SANDBOX)) {
            config.setLogLevel(LogLevel.VERBOSE);
        }
        // Initialization precedes the attribution reads and the flush, so both act on a started
        // SDK.
        Adjust.initSdk(config);

        // SDK 初始化完成后缓存 attribution 和 adid
        fetchAttribution();

        // SDK 初始化完成：补发初始化前缓存的收入事件
        flushPendingPayEvents();
    }

    /**
     * Both values arrive through listeners, so the caches fill some time after this returns;
     * called from sdkInit and again from getAttribution while no attribution is cached.
     */
    private static void fetchAttribution() {
        Adjust.getAttribution(new OnAttributionReadListener() {
            @Override
            public void onAttributionRead(AdjustAttribution attribution) {
                cachedAttribution = attribution;
                GalaLogManager.LogD("Adjust attribution cached");
            }
        });
        Adjust.getAdid(new OnAdidReadListener() {
            @Override
            public void onAdidRead(String adid) {
                cachedAdid = adid;
                GalaLogManager.LogD("Adjust adid cached: " + adid);
            }
        });
    }

    @Override
    public void onSetLevel(String data) {
        try {
            // Data is parsed before the context check, so malformed JSON is logged as an exception
            // even before init; a missing level becomes an empty string.
            JSONObject jsonObject = new JSONObject(data);
            if (context == null) {
                GalaLogManager.LogE("adjust context==null");
                return;
            }

            AdjustEvent adjustEvent = new AdjustEvent(FileUtil.readSDKPropertyInfo(context, "gala_base_adjust_LevelAchievement"));
            adjustEvent.addCallbackParameter("level", jsonObject.optString("level"));
            Adjust.trackEvent(adjustEvent);
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
    }

    /**
     * The empty handlers here and below send nothing to Adjust.
     */
    @Override
    public void onLogin(String data) {}

    @Override
    public void onStartPay(String data) {
    }

    @Override
    public void onPay(String data) {
        // context is assigned at the start of sdkInit, so null here means sdkInit has not run and
        // the event is queued instead of tracked. The check holds the queue's lock, so an event
        // queued while sdkInit runs is still there when flushPendingPayEvents takes its copy.
        synchronized (pendingPayEvents) {
            if (context == null) {
                // SDK 未初始化：缓存收入事件，初始化完成后由 flushPendingPayEvents() 补发
                // At most 50 events are queued; later ones are dropped but still reported below
                // with their data.
                if (pendingPayEvents.size() < MAX_PENDING_PAY) {
                    pendingPayEvents.add(data);
                }
                reportAdjust("Adjust onPay 时 context==null(SDK未初始化), 收入事件已缓存待补发: " + data);
                GalaLogManager.LogE("adjust onPay context==null, cached. data=" + data);
                return;
            }
        }
        // Tracking runs outside the lock, so JSON parsing and the Adjust call do not hold up other
        // callers.
        trackPayInternal(data, false);
    }

    /**
     * 执行 Adjust 收入事件上报（初始化完成后调用）。
     */
    private void trackPayInternal(String data, boolean fromFlush) {
        try {
            // A missing currencyType or currencyAmount, or a non-numeric amount, throws; the catch
            // reports the raw data and nothing is tracked.
            JSONObject jsonObject = new JSONObject(data);
            AdjustEvent adjustEvent = new AdjustEvent(
                FileUtil.readSDKPropertyInfo(context, "gala_base_adjust_paytoken"));
            // Example: currencyType "USD-1" gives "USD", and one with no dash is kept whole;
            // currencyAmount "499" is read as hundredths and tracked as revenue 4.99.
            String currencyType = jsonObject.getString("currencyType").split("-")[0];
            adjustEvent.setRevenue(Double.valueOf(jsonObject.getString("currencyAmount")) / 100.0,
                    currencyType);
            // 订单号作为去重 ID
            String orderId = jsonObject.optString("orderId");
            // optString yields an empty string for a missing orderId, so the deduplication id is
            // set only when an order number is present.
            if (!TextUtils.isEmpty(orderId)) {
                adjustEvent.setDeduplicationId(orderId);
            }
            Adjust.trackEvent(adjustEvent);
            GalaLogManager.LogD("adjust onPay tracked" + (fromFlush ? "(flush)" : "")
                    + " amount=" + jsonObject.optString("currencyAmount")
                    + " cur=" + currencyType + " orderId=" + orderId);
        } catch (Exception e) {
            reportAdjust("Adjust onPay 上报异常: " + e + " data=" + data);
            GalaLogManager.e(e);
        }
    }

    /** Adjust SDK 初始化完成后，补发初始化前缓存的收入事件。 */
    private void flushPendingPayEvents() {
        List<String> toFlush;
        synchronized (pendingPayEvents) {
            if (pendingPayEvents.isEmpty()) {
                return;
            }
            // Copying and clearing under the lock means each queued event leaves the queue once,
            // and the tracking loop below runs without blocking onPay.
            toFlush = new ArrayList<String>(pendingPayEvents);
            pendingPayEvents.clear();
        }
        reportAdjust("Adjust 初始化完成, 补发缓存收入事件 " + toFlush.size() + " 条");
        // fromFlush only adds "(flush)" to the success log line.
        for (String data : toFlush) {
            trackPayInternal(data, true);
        }
    }

    /**
     * 收入回传问题直连上报，以时间戳 + 状态日志作内容。
     */
    private static void reportAdjust(String message) {
        // Each message is prefixed with the current time in milliseconds.
        LogManager.uploadLogDirectly(
                System.currentTimeMillis() + " " + message, "Adjust收入排查");
    }

    @Override
    public void onPurchase(String data) { }

    @Override
    public void onRegister(String data) { }

    @Override
    public void onMissionFail(String data) {
    }

    @Override
    public void onMissionCompleted(String data) {
    }

    @Override
    public void onEvent(String data) {
        try {
            // 解析传入的JSON字符串
            JSONObject jsonObject = new JSONObject(data);

            // 获取eventId字段
            String eventId = jsonObject.optString("eventId");
            if (!TextUtils.isEmpty(eventId)) {
                // Example: eventId "levelUp" looks up property gala_base_adjust_levelUp; an empty
                // result or the marker "unknow" makes the raw eventId itself the Adjust token.
                String eventToken = FileUtil.readSDKPropertyInfo(context, "gala_base_adjust_" + eventId);
                if (TextUtils.isEmpty(eventToken) || "unknow".equals(eventToken)){
                    AdjustEvent adjustEvent = new AdjustEvent(eventId);
                    Adjust.trackEvent(adjustEvent);
                    GalaLogManager.LogE("Adjust 未找到对应事件Key，按原始数据上传：" + eventId);
                    return;
                }
                AdjustEvent adjustEvent = new AdjustEvent(eventToken);
                Adjust.trackEvent(adjustEvent);
            }
        } catch (JSONException e) {
            GalaLogManager.e(e);
        }
    }

    @Override
    public void onMissionBegin(String data) {
    }

    @Override
    public void onReward(String data) {
    }

    @Override
    public void onUse(String data) {
    }

    // 分享
    @Override
    public void onShare(String data) {}

    public static String getAttribution() {
        // 封装归因数据
        JSONObject jsonObject = new JSONObject();
        // Reading the volatile field once keeps every field below from the same attribution object
        // even if a callback replaces it meanwhile.
        AdjustAttribution currentAttribution = cachedAttribution;
        if (currentAttribution != null) {
            try {
                jsonObject.put("trackerToken", currentAttribution.trackerToken);
                jsonObject.put("trackerName", currentAttribution.trackerName);
                jsonObject.put("network", currentAttribution.network);
                jsonObject.put("campaign", currentAttribution.campaign);
                jsonObject.put("adgroup", currentAttribution.adgroup);
                jsonObject.put("creative", currentAttribution.creative);
                jsonObject.put("clickLabel", currentAttribution.clickLabel);
                // adid has its own cache; while it is still null, put leaves the key out.
                jsonObject.put("adid", cachedAdid);
                jsonObject.put("costType", currentAttribution.costType);
                // JSONObject rejects NaN doubles with an exception, so an unknown cost is written
                // as 0.0.
                jsonObject.put("costAmount", Double.isNaN(currentAttribution.costAmount) ? 0.0 : currentAttribution.costAmount);
                jsonObject.put("costCurrency", currentAttribution.costCurrency);
                jsonObject.put("fbInstallReferrer", currentAttribution.fbInstallReferrer);
            } catch (JSONException e) {
                GalaLogManager.e(e);
            }
        } else {
            // attribution 尚未缓存，记录并重试
            GalaLogManager.LogE("AdjustAttribution is null, not yet fetched, retrying...");
            // The refetch is asynchronous, so this call still returns "{}" and only later calls
            // can see the cached value.
            fetchAttribution();
        }
        return jsonObject.toString();
    }
    
}
