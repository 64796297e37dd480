/*
 * Handles the pay-initialisation call from the game. It splits the "payIds" field into product
 * ids, asks ASDKManager for those products and sends the game a success or fail event. call
 * returns "" at once; the result arrives later through the listener.
 */
package com.rendario.galabasesdk.channel;

import android.app.Activity;
import android.text.TextUtils;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.base.util.LogUtil;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.renrinex.android.asdk.base.ValueGetListener;
import com.renrinex.android.asdk.core.ASDKManager;
import com.renrinex.android.asdk.core.net.entity.Product;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InitPayFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity act) {
        try {
            JSONObject object = new JSONObject(data);
            String payIds = object.optString("payIds");
            // Splits on the literal "{#}", so "p1{#}p2" gives ["p1","p2"]. An empty payIds gives
            // [""] with length 1, so the empty-array branch is reached only by input such as
            // "{#}", where every piece is empty.
            String[] productIds = payIds.split("\\{#\\}");
            if (productIds.length == 0) {
                LogUtil.commitPayLog("初始化支付失败，解析后 productIds 数组为空：" + data);
                GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_init_pay_fail");
            } else {
                // The listener may run after call has returned, so every outcome is reported by
                // event, not by return value.
                ASDKManager.getProducts(Arrays.asList(productIds), new ValueGetListener<List<Product>>() {
                    @Override
                    public void onSucceed(List<Product> list) {
                        if (list.isEmpty()) {
                            LogUtil.commitPayLog("商品列表为空");
                            GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_init_pay_fail");
                        } else {
                            JSONObject result = new JSONObject();
                            for (Product productData : list) {
                                try {
                                    // Product ids become keys mapped to their prices. "currency"
                                    // takes the unit of the first product whose unit is non-empty.
                                    result.put(productData.getId(), productData.getPrice());
                                    if (TextUtils.isEmpty(result.optString("currency"))) {
                                        result.put("currency", productData.getUnit());
                                    }
                                } catch (JSONException e) {
                                    // A failed put skips only this product; the success event is
                                    // still sent with the others.
                                    GalaLogManager.e(e);
                                }
                            }
                            GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_init_pay_success", result.toString());
                        }
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        LogUtil.commitPayLog("获取商品列表失败：" + throwable);
                        GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_init_pay_fail");
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.commitPayLog("获取商品列表失败：" + GalaLogManager.getThrowableStackTrace(e));
            GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_init_pay_fail");
        }

        return "";
    }
}
