/*
 * Unity host activity that, on create, hands its player view to ScreenAdapterManager, applies the
 * initial layout params and supplies the lifecycle observer.
 */
package com.rendario.sdkbase;

import android.os.Bundle;

import com.rendario.galabasesdk.base.BaseUnityGameActivity;
import com.rendario.galabasesdk.lifecycle.GameActivityLifecycleObserver;
import com.rendario.galabasesdk.utils.screen.ScreenAdapterManager;

public class GameActivity extends BaseUnityGameActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //进行屏幕适配
        ScreenAdapterManager.getInstance().setUnityPlayerObject(mUnityPlayer);
        // Registration comes first so later size checks and touch forwarding reach the player.
        mUnityPlayer.setLayoutParams(ScreenAdapterManager.getInstance().getAdaptationLayoutParams());

    }

    @Override
    protected GameActivityLifecycleObserver getGameActivityLifecycleObserver() {
        return new CommonGameLifecycleObserver();
    }

    /**
     * Resumes the player and reports window focus; does nothing if the player was never created.
     */
    public void wakeUpUnityPlayer() {
        if (null != mUnityPlayer) {
            mUnityPlayer.onResume();
            mUnityPlayer.windowFocusChanged(true);
        }
    }

}
