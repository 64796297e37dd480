package com.dallevex.security.utils;

import android.content.Context;

/**
 * The application context, taken from the running app, for code that is handed none.
 */
public final class AppContextProvider {
    private static Context context;

    public static synchronized Context getContext() {
        if (context == null) {
            try {
                context = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                return null;
            }
        }
        return context;
    }
}
