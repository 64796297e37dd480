/*
 * Singleton that wires up the base SDK. Its constructor registers the Adjust trace manager when
 * that class is found; init loads the game and SDK configs and registers three named functions
 * with GalaBaseSdkManager; initTraceSdk starts Adjust with its app token. The same
 * traceSdkManagers map is passed to TraceFunction, so the game's trace calls reach the managers
 * created here.
 */
package com.rendario.galabasesdk.base;

import android.app.Application;

import com.rendario.galabasesdk.adjust.GalaAdjustManager;
import com.rendario.galabasesdk.base.functions.GetAttributionDataFunction;
import com.rendario.galabasesdk.base.functions.GetStartWayFunction;
import com.rendario.galabasesdk.base.functions.TraceFunction;
import com.rendario.galabasesdk.utils.baseInterface.IGalaTraceSDKManager;
import com.rendario.galabasesdk.utils.dataProcessing.ClassUtil;
import com.rendario.galabasesdk.utils.dataProcessing.PropertiesHelper;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads the configs, registers the base SDK's functions and starts the trace SDKs.
 */
public class GalaBaseSdkConfig {
    private static final GalaBaseSdkConfig instance = new GalaBaseSdkConfig();
    /** The trace SDKs by the traceWayType the game names. */
    private final Map<String, IGalaTraceSDKManager> traceSdkManagers = new LinkedHashMap<>();

    private GalaBaseSdkConfig() {
        // Without this class the map stays empty, so trace calls for Adjust find no manager and
        // initTraceSdk starts nothing.
        if (ClassUtil.checkIfExistsClass("com.rendario.galabasesdk.adjust.GalaAdjustManager")) {
            traceSdkManagers.put("Adjust", new GalaAdjustManager());
        }
    }

    public static GalaBaseSdkConfig getInstance() {
        return instance;
    }

    public void init(Application application) {
        // The returned configs are not used here.
        PropertiesHelper.getGameConfig(application);
        PropertiesHelper.getSdkConfig(application);
        GalaBaseSdkManager manager = GalaBaseSdkManager.getGalaBaseSdkManagerInstance();
        // putAndCover replaces any function already under these names, so a second init registers
        // them again without duplicates.
        manager.putAndCoverGalaBaseSdkFunction2Map("gala_base_sdk_trace", new TraceFunction(traceSdkManagers));
        manager.putAndCoverGalaBaseSdkFunction2Map("gala_base_get_attribution_data", new GetAttributionDataFunction());
        manager.putAndCoverGalaBaseSdkFunction2Map("gala_base_get_start_way", new GetStartWayFunction());
    }

    /**
     * Starts each trace SDK with its app token from the SDK config.
     */
    public void initTraceSdk(Application application) {
        // With no Adjust manager in the map this method does nothing.
        IGalaTraceSDKManager adjust = traceSdkManagers.get("Adjust");
        if (adjust != null) {
            String appToken = PropertiesHelper.getSdkConfig(application).getString("gala_base_adjust_app_token");
            GalaLogManager.LogD("Adjust sdkInit, app token: " + appToken);
            // The third argument is passed as an empty string.
            adjust.sdkInit(application, appToken, "");
        }
    }
}
