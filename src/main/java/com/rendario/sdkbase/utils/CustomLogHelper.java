/*
 * Sends a message tagged with current memory figures to Sentry and Firebase Crashlytics, whichever
 * are present at runtime. log checks each library by class name and returns false when neither
 * exists. Otherwise it hands the work to a lazily created single-thread executor, so entries are
 * written one at a time in the order submitted and the caller does not wait.
 */
package com.rendario.sdkbase.utils;

import android.app.Activity;

import com.rendario.galabasesdk.base.functions.GetSystemUsageInfoFunction;
import com.rendario.galabasesdk.utils.dataProcessing.ClassUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CustomLogHelper {

    private static volatile Executor sExecutor = null;

    /**
     * Double-checked locking: the volatile field lets threads skip the lock once the executor
     * exists, and the second check inside the lock stops two threads from creating two pools.
     */
    private static Executor getExecutor() {
        if (sExecutor == null) {
            synchronized (CustomLogHelper.class) {
                if (sExecutor == null) {
                    sExecutor = new ThreadPoolExecutor(1, 1, 120, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
                } else {
                    return sExecutor;
                }
            }
        }

        return sExecutor;
    }

    public static boolean log(Activity activity, String msg) {

        // Checked by name so the library calls below run only when those classes are present.
        boolean hasFireBase = ClassUtil.checkIfExistsClass("com.google.firebase.crashlytics.FirebaseCrashlytics");

        boolean hasSentry = ClassUtil.checkIfExistsClass("io.sentry.android.core.SentryLogcatAdapter");


        if (!hasFireBase && !hasSentry) {
            return false;
        }

        getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                //当前的使用信息
                //App已使用内存_手机内存最大值_手机内存占用百分比值
                String ramInfo = GetSystemUsageInfoFunction.getAppPssMemory() + "_" + GetSystemUsageInfoFunction.getPhoneTotalMemory() + "_" + GetSystemUsageInfoFunction.getUsedPercentValue();
                // The memory part is app PSS, total phone memory and used percentage joined by
                // underscores, computed on the worker thread when the entry is written.
                String logStr = msg + " memory: " + ramInfo;

                // Each sink has its own try block, so an exception in one does not stop the other.
                if (hasSentry) {
                    try {
                        SentryLogcatAdapter.d("UnityLog", logStr);
                    } catch (Exception e) {
                        GalaLogManager.logE(e);
                    }
                }

                if (hasFireBase) {
                    try {
                        // initializeApp runs for every entry; only a non-null result lets the
                        // Crashlytics log go through.
                        FirebaseApp firebaseApp = FirebaseApp.initializeApp(activity);
                        if (firebaseApp != null) {
                            FirebaseCrashlytics.getInstance().log(logStr);
                        }
                    } catch (Exception e) {
                        GalaLogManager.logE(e);
                    }
                }

            }
        });

        // true means the entry was queued, not that it was delivered.
        return true;
    }
}
