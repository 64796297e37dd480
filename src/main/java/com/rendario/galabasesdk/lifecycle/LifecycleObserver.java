/*
 * Callbacks for the game activity's lifecycle events, each receiving the activity itself so one
 * observer can serve whichever activity calls it.
 */
package com.rendario.galabasesdk.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The game activity's lifecycle, as BaseUnityGameActivity hands it on. */
public interface LifecycleObserver {
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onWindowFocusChanged(Activity activity, boolean hasFocus);
}
