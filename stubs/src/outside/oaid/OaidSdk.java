/*
 * Stand-in for the MSA device-id (OAID) SDK. Like a device without the OAID service, it has no
 * id to give: it answers "".
 */
package outside.oaid;

import android.content.Context;

public class OaidSdk {
    public static String getOaid(Context context) {
        return "";
    }
}
