/*
 * Gives every LifecycleObserver callback an empty body, so an observer extends this class and
 * overrides only the events it handles; any callback left alone does nothing.
 */
package com.rendario.galabasesdk.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class AbstractLifecycleObserver implements LifecycleObserver {
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }
}
