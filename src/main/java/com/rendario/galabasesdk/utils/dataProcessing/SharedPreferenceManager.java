/*
 * Static access to one private SharedPreferences file, gala_base_sdk, that holds every key the SDK
 * stores.
 */
package com.rendario.galabasesdk.utils.dataProcessing;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceManager {
    private static final String PREFS_NAME = "gala_base_sdk";

    private static SharedPreferences prefs(Context context) {
        // Going through the application context gives the same file whichever context the caller
        // passes.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defaultValue, Context context) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value, Context context) {
        // apply() writes to disk asynchronously, but getBoolean sees the new value at once.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defaultValue, Context context) {
        return prefs(context).getString(key, defaultValue);
    }
}
