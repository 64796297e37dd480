/*
 * Builds the JSON text of extra data for a device-log upload: the Android ID when an application
 * context is set, and the current process ID.
 */
package com.gala.okhttp.oss;

import com.rendario.galabasesdk.utils.deviceInfo.DeviceInfoUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galabasesdk.utils.macro.GalaContext;

import org.json.JSONObject;

/**
 * Device-log upload to OSS: the extra data the game adds to its upload.
 */
public class DeviceLogOssManager {
    public static String getExtraDataForGame() {
        JSONObject extra = new JSONObject();
        try {
            // Without an application context the Android ID is left out, but the process ID is
            // still added.
            if (GalaContext.applicationContext != null) {
                extra.put("androidId", DeviceInfoUtil.getAndroidID(GalaContext.applicationContext));
            }
            extra.put("processId", android.os.Process.myPid());
        } catch (Exception e) {
            // A failure is logged, and the keys put before it are still returned.
            GalaLogManager.e(e);
        }
        return extra.toString();
    }
}
