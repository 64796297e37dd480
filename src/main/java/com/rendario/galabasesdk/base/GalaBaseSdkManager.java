package com.rendario.galabasesdk.base;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.CustomFunctionListener;
import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galabasesdk.utils.macro.GalaContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The functions the game calls by name. {@link #callGalaBaseSdkFunction} is the entry the Unity
 * side calls with a function name and its data.
 */
public class GalaBaseSdkManager {
    private static final GalaBaseSdkManager instance = new GalaBaseSdkManager();
    private final Map<String, GalaSdkIFunction> functionMap = new ConcurrentHashMap<>();
    private volatile CustomFunctionListener customFunctionListener;

    public static GalaBaseSdkManager getGalaBaseSdkManagerInstance() {
        return instance;
    }

    /** Registers a function under a name, replacing the one registered before. */
    public void putAndCoverGalaBaseSdkFunction2Map(String name, GalaSdkIFunction function) {
        functionMap.put(name, function);
    }

    /** The function registered under the name, or null. */
    public GalaSdkIFunction getGalaBaseSdkFunction(String name) {
        return name == null ? null : functionMap.get(name);
    }

    public void setCustomFunctionListener(CustomFunctionListener listener) {
        customFunctionListener = listener;
    }

    /**
     * A registered function answers with its result as text; any other name goes to the
     * custom-function listener. No answer is "".
     */
    public static String callGalaBaseSdkFunction(String functionName, String data) {
        GalaLogManager.LogD("callGalaBaseSdkFunction: " + functionName + " data: " + data);
        Activity activity = GalaContext.mainActivityContext instanceof Activity
                ? (Activity) GalaContext.mainActivityContext : null;
        GalaSdkIFunction function = instance.getGalaBaseSdkFunction(functionName);
        Object result;
        if (function != null) {
            result = function.call(data, activity);
        } else if (instance.customFunctionListener != null && functionName != null) {
            result = instance.customFunctionListener.onEvent(functionName, data);
        } else {
            result = null;
        }
        return result == null ? "" : result.toString();
    }
}
