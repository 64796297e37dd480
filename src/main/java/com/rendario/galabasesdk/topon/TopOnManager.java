package com.rendario.galabasesdk.topon;

import android.app.Activity;

import com.rendario.galabasesdk.utils.dataProcessing.PropertiesHelper;

import outside.ads.AdSdk;

/** The TopOn ad SDK, started with the app id of the SDK config. */
public class TopOnManager {
    private static final TopOnManager instance = new TopOnManager();

    public static TopOnManager getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        AdSdk.init(activity.getApplicationContext(), PropertiesHelper.getSdkConfig(activity).getString("topon_appid"));
    }
}
