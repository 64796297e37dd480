package com.rendario.galabasesdk.utils.baseInterface;

import android.content.Context;

/**
 * A trace (attribution) SDK; each on... method takes the JSON data the game sent.
 */
public interface IGalaTraceSDKManager {
    void sdkInit(Context context, String appId, String appKey);
    void onSetLevel(String data);
    void onLogin(String data);
    void onStartPay(String data);
    void onPay(String data);
    void onPurchase(String data);
    void onRegister(String data);
    void onMissionFail(String data);
    void onMissionCompleted(String data);
    void onEvent(String data);
    void onMissionBegin(String data);
    void onReward(String data);
    void onUse(String data);
    void onShare(String data);
}
