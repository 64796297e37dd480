/*
 * Stand-in for the ASDK channel billing SDK that the app calls. Products come from the catalogue
 * products.json beside this file; a request for ids answers the catalogue's products with those
 * ids. It takes no payment: every purchase answers unpaid (onFailed) through the store below.
 * Answers arrive on the main thread, as the SDK's do.
 */
package com.renrinex.android.asdk.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.renrinex.android.asdk.base.PublicPurchaseListener;
import com.renrinex.android.asdk.base.ValueGetListener;
import com.renrinex.android.asdk.core.net.entity.Product;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ASDKManager {
    /** Where purchases go. */
    public interface Store {
        void purchase(String orderId, String productId, PublicPurchaseListener listener);
    }

    public static Store store = new Store() {
        @Override
        public void purchase(String orderId, String productId, PublicPurchaseListener listener) {
            listener.onFailed(new IllegalStateException("unpaid: " + orderId));
        }
    };

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static SDKInitConfig config;
    private static String userId;

    public static void init(Activity activity, SDKInitConfig sdkInitConfig) {
        config = sdkInitConfig;
        log("init appId " + sdkInitConfig.appId);
    }

    public static String getUserid() {
        return userId;
    }

    public static void setUserid(String id) {
        userId = id;
        log("userid " + id);
    }

    public static void getProducts(ValueGetListener<List<Product>> listener) {
        getProducts(null, listener);
    }

    public static void getProducts(final List<String> ids, final ValueGetListener<List<Product>> listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (config == null) {
                    listener.onFailed(new IllegalStateException("ASDK not initialised"));
                    return;
                }
                try {
                    List<Product> products = new ArrayList<>();
                    for (Product product : catalogue()) {
                        if (ids == null || ids.contains(product.getId())) {
                            products.add(product);
                        }
                    }
                    log("products " + ids + ": " + products);
                    listener.onSucceed(products);
                } catch (Exception e) {
                    listener.onFailed(e);
                }
            }
        });
    }

    public static void purchaseProduct(Activity activity, final String orderId, final String productId, final PublicPurchaseListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                log("purchase " + orderId + " " + productId);
                store.purchase(orderId, productId, listener);
            }
        });
    }

    private static List<Product> catalogue() throws Exception {
        InputStream in = ASDKManager.class.getResourceAsStream("products.json");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        JSONArray array = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
        List<Product> products = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            products.add(new Product(item.getString("id"), item.getDouble("price"), item.getString("unit")));
        }
        return products;
    }

    private static void log(String msg) {
        if (config != null && config.logCallback != null) {
            config.logCallback.onCallBack(4, "ASDK", msg);
        }
    }
}
