package com.rendario.championsfc.renrinex;

import com.rendario.galabasesdk.base.GalaBaseInitActivity;

/**
 * The launcher: consent and SDK init in GalaBaseInitActivity, then the game.
 */
public class LauncherActivity extends GalaBaseInitActivity {
    @Override
    public void initGame() {
        baseStartActivity(GameEntry.class);
    }

    @Override
    public void initSplashData() {
        // The game's splashes are shown by the game activity.
    }

    @Override
    public void doWhenActivityNormal() {
    }

    @Override
    public void doWhenActivityDuplicate() {
    }
}
