/*
 * Sets up the process when the application starts: it stores itself as the shared application
 * context, initialises ProcessHelper and registers the callbacks that start the SDKs for
 * activities other than the launcher.
 */
package com.rendario.championsfc.renrinex;

import android.app.Application;

import com.rendario.galabasesdk.base.GalaActivityLifecycleCallbacks;
import com.rendario.galabasesdk.base.util.ProcessHelper;
import com.rendario.galabasesdk.utils.macro.GalaContext;

public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, before ProcessHelper.init runs and before any activity is created.
        GalaContext.applicationContext = this;
        ProcessHelper.init(this);
        registerActivityLifecycleCallbacks(new GalaActivityLifecycleCallbacks());
    }
}
