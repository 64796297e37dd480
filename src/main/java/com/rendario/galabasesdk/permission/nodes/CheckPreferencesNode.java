package com.rendario.galabasesdk.permission.nodes;

import android.app.Activity;

import com.rendario.galabasesdk.chain.Chain;
import com.rendario.galabasesdk.utils.dataProcessing.SharedPreferenceManager;

/**
 * Puts the stored approval into the chain's bundle, so that agreements given on an earlier launch
 * are not asked for again.
 */
public class CheckPreferencesNode implements Chain.Node {
    private final Activity activity;

    public CheckPreferencesNode(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run(Chain.Controller controller) {
        if (SharedPreferenceManager.getBoolean("agreements_approved", false, activity)) {
            controller.getBundle().putBoolean("agreements_approved", true);
        }
        controller.next();
    }
}
