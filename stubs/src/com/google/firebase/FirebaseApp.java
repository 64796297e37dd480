/*
 * Stand-in for Firebase's app object. The served Firebase needs Google's services config and the
 * merged library manifests, which this build has not: here the app is created once per process.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
