package com.rendario.galabasesdk.base.interfaces;

import android.app.Activity;

/**
 * A function the game calls by name through GalaBaseSdkManager.
 */
public interface GalaSdkIFunction {
    Object call(String data, Activity act);
}
