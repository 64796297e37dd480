/*
 * Handles a web payment. It parses orderId and webPayUrl from the JSON data, opens the URL when an
 * activity is given, and asks WebPayService about the order. The callback logs the answer and
 * sends pay_success with the token, or pay_fail with the order ID, to the game. An exception
 * before that sends pay_fail at once. The call returns empty text without waiting for the answer.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.base.util.LogUtil;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.dataProcessing.GalaPayCallBackJson;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.webpay.WebPayService;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Web payment: opens the payment page the data names (webPayUrl), then asks the web-pay service
 * whether the order was paid.
 */
public class PayFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity act) {
        // Declared outside the try so the catch can report it; it is still null if parsing failed.
        String orderId = null;
        try {
            JSONObject json = new JSONObject(data);
            orderId = json.optString("orderId");
            // getString throws when webPayUrl is missing, which leads to the catch and a pay_fail
            // event; orderId, read with optString, may be empty.
            String url = json.getString("webPayUrl");
            // Without an activity the page is not opened, but the order is still queried.
            if (act != null) {
                act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            // A final copy for the anonymous callback.
            final String finalOrderId = orderId;
            WebPayService.queryOrder(orderId, new WebPayService.Callback() {
                @Override
                public void onResult(boolean paid, String token) {
                    LogUtil.commitPayLog("WebPay " + finalOrderId + " paid: " + paid);
                    if (paid) {
                        // Success carries a one-element token list; failure carries only the order
                        // ID.
                        GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_pay_success",
                                GalaPayCallBackJson.Create(Collections.singletonList(token), null));
                    } else {
                        GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_pay_fail", finalOrderId);
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.commitPayLog("WebPay failed: " + GalaLogManager.getThrowableStackTrace(e));
            GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_pay_fail", orderId);
        }
        return "";
    }
}
