package com.rendario.galabasesdk.utils.macro;

import android.content.Context;

/**
 * Process-wide contexts: the Application, and the game activity once it is created.
 */
public class GalaContext {
    public static Context applicationContext;
    public static Context mainActivityContext;
}
