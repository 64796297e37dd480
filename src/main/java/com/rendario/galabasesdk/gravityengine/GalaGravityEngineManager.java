/*
 * Returns the GravityEngine client id, asked for with the application context rather than the
 * caller's.
 */
package com.rendario.galabasesdk.gravityengine;

import android.content.Context;

import outside.gravity.GravitySdk;

/** The GravityEngine analytics client id. */
public class GalaGravityEngineManager {
    public static String getGravityId(Context context) {
        return GravitySdk.getClientId(context.getApplicationContext());
    }
}
