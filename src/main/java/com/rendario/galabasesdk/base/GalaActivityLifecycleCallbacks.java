/*
 * Application-wide lifecycle callbacks whose only work is in onActivityCreated: each activity that
 * is not a GalaBaseInitActivity asks GalaBaseInitActivity to initialise the SDKs for a start that
 * skipped it. The class also builds a text report of an activity, its intent, task, process, SDK
 * state and device.
 */
package com.rendario.galabasesdk.base;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import com.rendario.galabasesdk.utils.appinfo.ApplicationInfoUtil;

/**
 * Initialises the SDKs when a restored process starts an activity other than the launcher.
 */
public class GalaActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /** What a report of an unusual start carries: the activity, its intent, the process and device. */
    static String collectNecessaryInfo(Activity activity) {
        // Each part is on its own line; the process is given by name and pid, as "process: name
        // (1234)", and the intent by its toString.
        return "activity: " + activity.getClass().getName()
                + "\nintent: " + activity.getIntent()
                + "\ntaskId: " + activity.getTaskId()
                + "\nprocess: " + ApplicationInfoUtil.getAppProcessName(activity) + " (" + android.os.Process.myPid() + ")"
                + "\nsdkInitialized: " + GalaBaseInitActivity.hasInitializedSdks()
                + "\ndevice: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Subclasses of GalaBaseInitActivity, such as LauncherActivity, are skipped here.
        if (!(activity instanceof GalaBaseInitActivity)) {
            GalaBaseInitActivity.tryInitSdksOnBypassStart(activity);
        }
    }

    /**
     * The remaining callbacks do nothing.
     */
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
