/*
 * Starts Bugly crash reporting from the SDK config: an optional report server, the app id and a
 * debug flag are read and handed to CrashReport.
 */
package com.rendario.galabasesdk.bugly;

import android.app.Application;

import com.rendario.galabasesdk.utils.dataProcessing.PropertiesReader;
import com.rendario.galabasesdk.utils.dataProcessing.PropertiesHelper;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.tencent.bugly.crashreport.CrashReport;

/** Crash reports through Bugly, with the app id of the SDK config. */
public class GalaBuglyManager {
    public static void init(Application application) {
        PropertiesReader sdkConfig = PropertiesHelper.getSdkConfig(application);
        GalaLogManager.LogD("Bugly init");
        String server = sdkConfig.getString("gala_base_bugly_server");
        // An empty server value keeps Bugly's default; the override is set before initCrashReport
        // so the first reports already use it.
        if (!server.isEmpty()) {
            CrashReport.setServerUrl(server);
        }
        CrashReport.initCrashReport(application, sdkConfig.getString("gala_base_bugly_appid"),
                sdkConfig.getBoolean("gala_base_bugly_isDebug"));
    }
}
