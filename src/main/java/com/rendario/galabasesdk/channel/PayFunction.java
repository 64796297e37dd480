/*
 * Handles the pay call from the game. If payWayType is "WEBPAY", the call is passed to the base
 * SDK's PayFunction and its result returned. Otherwise the order is bought through ASDKManager,
 * and success or failure reaches the game later as an event.
 */
package com.rendario.galabasesdk.channel;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.base.util.LogUtil;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.dataProcessing.GalaPayCallBackJson;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.renrinex.android.asdk.base.PublicPurchaseListener;
import com.renrinex.android.asdk.core.ASDKManager;

import java.util.Collections;

import org.json.JSONObject;

public class PayFunction implements GalaSdkIFunction {

    @Override
    public Object call(String data, Activity act) {
        LogUtil.commitPayLog("PayFunction: " + data);
        // Declared outside the try so the catch can report it. It is still null if parsing fails
        // before it is read.
        String orderId = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            
            // 检查payWayType字段
            if (jsonObject.has("payWayType")) {
                String payWayType = jsonObject.getString("payWayType");
                // Any other payWayType, or none at all, falls through to the ASDK purchase.
                if ("WEBPAY".equals(payWayType)) {
                    // 如果payWayType为WEBPAY，使用基础SDK的PayFunction处理
                    GalaLogManager.d("Apkpure", "使用基础SDK的PayFunction处理WebPay支付");
                    com.rendario.galabasesdk.base.functions.PayFunction baseSdkPayFunction = new com.rendario.galabasesdk.base.functions.PayFunction();
                    return baseSdkPayFunction.call(data, act);
                }
            }
            // optString gives "" for a missing field, so the purchase still starts with an empty
            // id.
            orderId = jsonObject.optString("orderId");
            String productId = jsonObject.optString("productId");
            doPay(act, orderId, productId);
        } catch (Exception e) {
            LogUtil.commitPayLog("支付失败：" + GalaLogManager.getThrowableStackTrace(e));
            GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_pay_fail", orderId);
        }

        return "";
    }

    private void doPay(Activity act, final String orderId, String productId) {
        ASDKManager.purchaseProduct(act, orderId, productId, new PublicPurchaseListener() {
            @Override
            public void onSucceed(String token) {
                // The single token is wrapped in a one-element list. The success event carries the
                // built JSON, while the fail event carries only the orderId.
                String result = GalaPayCallBackJson.Create(Collections.singletonList(token), null);
                LogUtil.commitPayLog("支付成功：" + result);
                GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_pay_success", result);
            }

            @Override
            public void onFailed(Throwable throwable) {
                LogUtil.commitPayLog("支付失败：" + throwable);
                GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_pay_fail", orderId);
            }
        });
    }
}
