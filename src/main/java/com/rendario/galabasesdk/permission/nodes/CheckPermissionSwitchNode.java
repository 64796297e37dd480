/*
 * Reads the permissions the package declares, picks those not yet granted and requests them in one
 * call, then moves the chain on without waiting for the answer.
 */
package com.rendario.galabasesdk.permission.nodes;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.rendario.galabasesdk.chain.Chain;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * With the switch on, asks at start for the permissions the manifest names that are not granted
 * yet; the chain goes on either way.
 */
public class CheckPermissionSwitchNode implements Chain.Node {
    private final Activity activity;
    private final boolean requestOnStart;

    public CheckPermissionSwitchNode(Activity activity, boolean requestOnStart) {
        this.activity = activity;
        this.requestOnStart = requestOnStart;
    }

    @Override
    public void run(Chain.Controller controller) {
        if (requestOnStart) {
            try {
                // GET_PERMISSIONS is needed for requestedPermissions to be filled in.
                PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
                List<String> missing = new ArrayList<>();
                // A package that declares no permissions has null here, which leaves the list
                // empty so nothing is requested.
                if (info.requestedPermissions != null) {
                    for (String permission : info.requestedPermissions) {
                        if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                            missing.add(permission);
                        }
                    }
                }
                if (!missing.isEmpty()) {
                    // requestPermissions only starts the system dialog; the answer arrives later
                    // through the activity under code 0, and nothing here waits for it.
                    activity.requestPermissions(missing.toArray(new String[0]), 0);
                }
            } catch (Exception e) {
                // Failures, such as the package lookup, are logged and the chain still continues.
                GalaLogManager.e(e);
            }
        }
        controller.next();
    }
}
