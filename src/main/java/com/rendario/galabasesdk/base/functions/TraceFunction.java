/*
 * Routes the game's trace call to one trace SDK manager: traceWayType picks the manager from the
 * map given by GalaBaseSdkConfig, and traceType picks which of its methods gets the whole JSON
 * text. Unknown managers and types are logged and dropped. Every path returns empty text.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.baseInterface.IGalaTraceSDKManager;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import org.json.JSONObject;

import java.util.Map;

/**
 * gala_base_sdk_trace: {"traceWayType":"Adjust","traceType":"OnEvent",...} goes to that trace SDK's
 * on... method with the whole data.
 */
public class TraceFunction implements GalaSdkIFunction {
    /**
     * The map is kept as given and is not copied.
     */
    private final Map<String, IGalaTraceSDKManager> managers;

    public TraceFunction(Map<String, IGalaTraceSDKManager> managers) {
        this.managers = managers;
    }

    @Override
    public Object call(String data, Activity act) {
        try {
            JSONObject json = new JSONObject(data);
            // A missing traceWayType is looked up as an empty name.
            IGalaTraceSDKManager manager = managers.get(json.optString("traceWayType"));
            if (manager == null) {
                GalaLogManager.LogE("trace sdk not found: " + data);
                return "";
            }
            // Example: {"traceWayType":"Adjust","traceType":"OnLogin"} calls onLogin with the
            // original string, not the parsed object; names must match exactly, case included.
            switch (json.optString("traceType")) {
                case "OnSetLevel": manager.onSetLevel(data); break;
                case "OnLogin": manager.onLogin(data); break;
                case "OnStartPay": manager.onStartPay(data); break;
                case "OnPay": manager.onPay(data); break;
                case "OnPurchase": manager.onPurchase(data); break;
                case "OnRegister": manager.onRegister(data); break;
                case "OnMissionFail": manager.onMissionFail(data); break;
                case "OnMissionCompleted": manager.onMissionCompleted(data); break;
                case "OnEvent": manager.onEvent(data); break;
                case "OnMissionBegin": manager.onMissionBegin(data); break;
                case "OnReward": manager.onReward(data); break;
                case "OnUse": manager.onUse(data); break;
                case "OnShare": manager.onShare(data); break;
                default: GalaLogManager.LogE("unknown traceType: " + data);
            }
        } catch (Exception e) {
            // Malformed JSON and exceptions thrown by a manager are logged here and go no further.
            GalaLogManager.e(e);
        }
        return "";
    }
}
