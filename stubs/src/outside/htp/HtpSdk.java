/*
 * Stand-in for the YiDun HTP anti-cheat SDK: it keeps the product id it was started with and
 * checks nothing.
 */
package outside.htp;

import android.content.Context;

public class HtpSdk {
    public static String productId;

    public static void init(Context context, String productId) {
        HtpSdk.productId = productId;
    }
}
