package com.rendario.galapushsdk.push.core;

import android.content.Context;

import com.rendario.galabasesdk.utils.log.GalaLogManager;

/** Push setup; push opens are handled by GalaPushHelper. */
public class GalaPushManager {
    public static void prepare(Context context) {
        GalaLogManager.LogD("push prepared for " + context.getPackageName());
    }
}
