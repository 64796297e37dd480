/*
 * Runs a SplashScreenNode, configured with the single video resource raw cg, as a node of the
 * chain. On each run it first installs an end listener that sets cg_done in the controller's
 * bundle, then hands the controller to that splash node.
 */
package com.rendario.sdkbase;

import android.app.Activity;

import com.rendario.galabasesdk.base.splash.SplashScreen;
import com.rendario.galabasesdk.base.splash.SplashScreenConfig;
import com.rendario.galabasesdk.base.splash.SplashScreenNode;
import com.rendario.galabasesdk.chain.Chain;
import com.rendario.newsoccer.R;

/**
 * Plays the opening CG (a tap skips it), then marks cg_done and goes on.
 */
public class PlayCgNode implements Chain.Node {
    private final SplashScreenNode cgNode;

    public PlayCgNode(Activity activity) {
        SplashScreenConfig config = new SplashScreenConfig();
        config.addSplash(SplashScreen.video(R.raw.cg));
        cgNode = new SplashScreenNode(activity, config, true);
    }

    @Override
    public void run(Chain.Controller controller) {
        // Installed before cgNode.run so that it is already in place when the video ends.
        cgNode.setOnSplashEndListener(new SplashScreenNode.OnSplashEndListener() {
            @Override
            public boolean onSplashEnd(Chain.Controller controller, SplashScreenNode.SplashViewController splashViewController, int index, int total) {
                controller.getBundle().putBoolean("cg_done", true);
                return true;
            }
        });
        cgNode.run(controller);
    }
}
