/*
 * Hosts the Unity player as the activity's whole content and hands each lifecycle callback on. The
 * SDK and game observers come from two overridable getters that return null by default; they are
 * fetched once in onCreate and kept, and a null observer is skipped. In resume, pause and window
 * focus, the order is super, then the player, then the SDK observer, then the game observer, and
 * last ScreenAdapterManager. Configuration and multi-window changes skip the observers, and
 * permission results go to GalaPermissionManager.
 */
package com.rendario.galabasesdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import com.rendario.galabasesdk.lifecycle.GameActivityLifecycleObserver;
import com.rendario.galabasesdk.lifecycle.LifecycleObserver;
import com.rendario.galabasesdk.permission.GalaPermissionManager;
import com.rendario.galabasesdk.utils.macro.GalaContext;
import com.rendario.galabasesdk.utils.screen.ScreenAdapterManager;
import com.unity3d.player.UnityPlayer;

/**
 * The game's screen: the Unity player as its content, with the activity's lifecycle handed on to
 * the player, the game and SDK observers, and ScreenAdapterManager.
 */
public class BaseUnityGameActivity extends Activity {
    protected UnityPlayer mUnityPlayer;
    private LifecycleObserver gameObserver;
    private LifecycleObserver sdkObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity is stored before super.onCreate; the application context is filled in only
        // when the application class has not set it.
        GalaContext.mainActivityContext = this;
        if (GalaContext.applicationContext == null) {
            GalaContext.applicationContext = getApplicationContext();
        }
        super.onCreate(savedInstanceState);
        // The player is created, shown and focused before the observers' onCreate runs, so they
        // can use mUnityPlayer.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        // The SDK observer is called before the game observer here and in each later callback that
        // reaches both.
        sdkObserver = getSdkLifecycleObserver();
        gameObserver = getGameActivityLifecycleObserver();
        if (sdkObserver != null) sdkObserver.onCreate(this, savedInstanceState);
        if (gameObserver != null) gameObserver.onCreate(this, savedInstanceState);
    }

    protected GameActivityLifecycleObserver getGameActivityLifecycleObserver() {
        return null;
    }

    protected LifecycleObserver getSdkLifecycleObserver() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player resumes before the observers do, and in onPause it pauses before them.
        mUnityPlayer.resume();
        if (sdkObserver != null) sdkObserver.onResume(this);
        if (gameObserver != null) gameObserver.onResume(this);
        ScreenAdapterManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
        if (sdkObserver != null) sdkObserver.onPause(this);
        if (gameObserver != null) gameObserver.onPause(this);
        ScreenAdapterManager.getInstance().onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent to the observers and to later code.
        setIntent(intent);
        if (sdkObserver != null) sdkObserver.onNewIntent(this, intent);
        if (gameObserver != null) gameObserver.onNewIntent(this, intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
        if (sdkObserver != null) sdkObserver.onWindowFocusChanged(this, hasFocus);
        if (gameObserver != null) gameObserver.onWindowFocusChanged(this, hasFocus);
        ScreenAdapterManager.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        // Multi-window changes go to the screen adapter only.
        ScreenAdapterManager.getInstance().onMultiWindowModeChanged(isInMultiWindowMode);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes reach the player and the screen adapter but not the observers.
        mUnityPlayer.configurationChanged(newConfig);
        ScreenAdapterManager.getInstance().onConfigurationChanged(newConfig);
    }

    /** Touches no view took go to the player, if they land inside it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super.onTouchEvent is not called; the answer comes from ScreenAdapterManager alone.
        return ScreenAdapterManager.getInstance().onTouchEvent(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is handed to GalaPermissionManager after the default handling.
        GalaPermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
