/*
 * Base observer for the game activity whose onCreate runs the subclass's SDK setup and then builds
 * and starts its chain at once. Subclasses supply the SDK setup, the splash config and the chain.
 */
package com.rendario.galabasesdk.base;

import android.app.Activity;
import android.os.Bundle;

import com.rendario.galabasesdk.base.splash.SplashScreenConfig;
import com.rendario.galabasesdk.chain.Chain;
import com.rendario.galabasesdk.lifecycle.AbstractLifecycleObserver;
import com.rendario.galabasesdk.lifecycle.GameActivityLifecycleObserver;

/**
 * On create: the SDK setup, then the splash chain.
 */
public abstract class BaseGameLifecycleObserver extends AbstractLifecycleObserver implements GameActivityLifecycleObserver {

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        // The SDK setup returns before the chain is built, so chain nodes start after it.
        initSdk(activity);
        initChain(activity).start();
    }

    protected abstract void initSdk(Activity activity);

    protected abstract SplashScreenConfig getSplashScreenConfig();

    /**
     * Called on each onCreate; the chain returned is started straight away.
     */
    protected abstract Chain initChain(Activity activity);
}
