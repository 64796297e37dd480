/*
 * Fills static fields at startup: the installed version name from the package manager, and two
 * AppConfig values copied from the cached game config.
 */
package com.rendario.sdkbase;

import android.content.Context;

import com.rendario.galabasesdk.utils.dataProcessing.PropertiesHelper;
import com.rendario.galabasesdk.utils.dataProcessing.PropertiesReader;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.sdkbase.config.AppConfig;

/** The app's version and the game config values the SDKs read. */
public class SDKData {
    public static String versionName = "";

    public static void initData(Context context) {
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        PropertiesReader gameConfig = PropertiesHelper.getGameConfig(context);
        // getString without a default gives "" for an absent key, so missing entries leave both
        // fields empty.
        AppConfig.channelInfo = gameConfig.getString("channelInfo");
        AppConfig.logSystemServer = gameConfig.getString("logSystemServer");
    }
}
