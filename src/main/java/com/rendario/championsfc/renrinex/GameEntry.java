/*
 * Game activity that, after the base activity's creation, waits four seconds and then asks
 * ASDKManager for the product list, logging either the products or the failure. It also supplies a
 * new SdkLifecycleObserver as its SDK lifecycle observer.
 */
package com.rendario.championsfc.renrinex;

import android.os.Bundle;
import android.os.Handler;

import com.rendario.galabasesdk.channel.SdkLifecycleObserver;
import com.rendario.galabasesdk.lifecycle.LifecycleObserver;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.sdkbase.GameActivity;
import com.renrinex.android.asdk.base.ValueGetListener;
import com.renrinex.android.asdk.core.ASDKManager;
import com.renrinex.android.asdk.core.net.entity.Product;

import java.util.List;

public class GameEntry extends GameActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-argument Handler binds to the looper of the thread running onCreate, so
        // getProducts runs on that thread about 4000 ms after creation.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                getProducts();
            }
        }, 4000);
    }

    @Override
    protected LifecycleObserver getSdkLifecycleObserver() {
        return new SdkLifecycleObserver();
    }

    private void getProducts() {
        // Results only reach the log under the tag GameEntry; nothing in this class uses the
        // product list further.
        ASDKManager.getProducts(new ValueGetListener<List<Product>>() {
            @Override
            public void onSucceed(List<Product> products) {
                GalaLogManager.i("GameEntry", "getProducts, onSucceed: " + products);
            }

            @Override
            public void onFailed(Throwable e) {
                GalaLogManager.i("GameEntry", "getProducts, onFailed: " + e);
            }
        });
    }
}
