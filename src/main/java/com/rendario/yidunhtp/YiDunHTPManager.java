package com.rendario.yidunhtp;

import android.app.Application;

import com.rendario.galabasesdk.utils.dataProcessing.PropertiesHelper;

import outside.htp.HtpSdk;

/** The YiDun HTP anti-cheat SDK, started with the product id of the SDK config. */
public class YiDunHTPManager {
    private static final YiDunHTPManager instance = new YiDunHTPManager();

    public static YiDunHTPManager getInstance() {
        return instance;
    }

    public void init(Application application) {
        HtpSdk.init(application, PropertiesHelper.getSdkConfig(application).getString("yidun_product_id"));
    }
}
