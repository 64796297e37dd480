/*
 * Stand-in for the GravityEngine analytics SDK: the client id is a random id made on first use and
 * kept for the install; nothing is sent.
 */
package outside.gravity;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class GravitySdk {
    public static String getClientId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("gravity_engine", Context.MODE_PRIVATE);
        String id = prefs.getString("client_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("client_id", id).apply();
        }
        return id;
    }
}
