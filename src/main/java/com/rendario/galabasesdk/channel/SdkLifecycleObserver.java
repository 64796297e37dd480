/*
 * Sets up the channel when the host Activity is created. It first registers the pay-init, pay and
 * user-info handlers under fixed names, replacing any handlers already there. It then initialises
 * ASDKManager with the app id from the SDK config, debug off, and passes the SDK's log output to
 * GalaLogManager.
 */
package com.rendario.galabasesdk.channel;

import android.app.Activity;
import android.os.Bundle;

import com.rendario.galabasesdk.base.GalaBaseSdkManager;
import com.rendario.galabasesdk.lifecycle.AbstractLifecycleObserver;
import com.rendario.galabasesdk.utils.dataProcessing.PropertiesHelper;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.renrinex.android.asdk.core.ASDKManager;
import com.renrinex.android.asdk.core.SDKInitConfig;
import com.renrinex.android.asdk.core.log.LoggedCallBack;

public class SdkLifecycleObserver extends AbstractLifecycleObserver {

    @Override
    public void onCreate(Activity act, Bundle savedInstanceState) {
        super.onCreate(act, savedInstanceState);
        // Handlers are registered before initSdk runs, so they are in place even if initSdk
        // throws.
        initFunctions();
        initSdk(act);
    }

    private void initFunctions() {
        GalaBaseSdkManager.getGalaBaseSdkManagerInstance().putAndCoverGalaBaseSdkFunction2Map("gala_base_sdk_init_pay", new InitPayFunction());
        GalaBaseSdkManager.getGalaBaseSdkManagerInstance().putAndCoverGalaBaseSdkFunction2Map("gala_base_sdk_pay", new PayFunction());
        GalaBaseSdkManager.getGalaBaseSdkManagerInstance().putAndCoverGalaBaseSdkFunction2Map("gala_base_sdk_update_userinfo", new UpdateUserInfoFunction());
    }

    private void initSdk(Activity act) {
        String asdkAppId = PropertiesHelper.getSdkConfig(act).getString("asdk_appid");
        SDKInitConfig sdkInitConfig = new SDKInitConfig.Builder(asdkAppId)
                .setDebug(false)
                .setLogCallback(new LoggedCallBack() {
                    @Override
                    public void onCallBack(int level, String tag, String msg) {
                        GalaLogManager.i(tag, msg);
                    }
                })
                .build();

        ASDKManager.init(act, sdkInitConfig);
    }
}
