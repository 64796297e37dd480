/*
 * Stand-in for the web payment service behind the base SDK's web pay page. It takes no payment:
 * every order it is asked about answers unpaid, on the main thread.
 */
package com.rendario.webpay;

import android.os.Handler;
import android.os.Looper;

public class WebPayService {
    public interface Callback {
        void onResult(boolean paid, String token);
    }

    public static void queryOrder(String orderId, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(false, null);
            }
        });
    }
}
