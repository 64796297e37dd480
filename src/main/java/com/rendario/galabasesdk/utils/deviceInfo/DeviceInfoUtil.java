/*
 * Reads the ANDROID_ID setting and caches it in a static field, storing a null result as an empty
 * string.
 */
package com.rendario.galabasesdk.utils.deviceInfo;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public class DeviceInfoUtil {
    private static String androidId;

    public static String getAndroidID(Context context) {
        // An empty cached value, whether never read or read as empty, triggers a fresh lookup.
        if (TextUtils.isEmpty(androidId)) {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            androidId = id == null ? "" : id;
        }
        return androidId;
    }
}
