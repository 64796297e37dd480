/*
 * Stand-in for the TopOn ad SDK: it keeps the app id it was started with and shows no ads.
 */
package outside.ads;

import android.content.Context;

public class AdSdk {
    public static String appId;

    public static void init(Context context, String appId) {
        AdSdk.appId = appId;
    }
}
