/*
 * Reads the OAID from the MSA SDK on the calling thread, stores it and passes it to an optional
 * listener.
 */
package com.rendario.galabasesdk.msasdk;

import android.app.Activity;

import com.rendario.galabasesdk.utils.log.GalaLogManager;

import outside.oaid.OaidSdk;

/** Device ids (OAID) through the MSA SDK. */
public class MSAManager {
    private static final MSAManager instance = new MSAManager();
    private volatile String oaid = "";

    public interface OnDeviceIdsListener {
        void onDeviceIds(String oaid);
    }

    public static MSAManager getInstance() {
        return instance;
    }

    public void GetDeviceIds(Activity activity, OnDeviceIdsListener listener) {
        String id = OaidSdk.getOaid(activity);
        // A null id becomes "", so the listener never gets null.
        oaid = id == null ? "" : id;
        GalaLogManager.LogD("MSA oaid: " + oaid);
        // The listener runs before GetDeviceIds returns, on the same thread.
        if (listener != null) listener.onDeviceIds(oaid);
    }
}
