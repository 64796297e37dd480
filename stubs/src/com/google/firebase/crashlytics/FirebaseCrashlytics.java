/*
 * Stand-in for Firebase Crashlytics: log lines are kept in memory (the breadcrumbs a crash report
 * would carry) and written to logcat; nothing is sent.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    public final List<String> logs = Collections.synchronizedList(new ArrayList<String>());

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void log(String msg) {
        logs.add(msg);
        Log.d("FirebaseCrashlytics", msg);
    }
}
