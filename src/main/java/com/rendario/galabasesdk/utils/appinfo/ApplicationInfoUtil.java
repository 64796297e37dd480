/*
 * Finds this process's name by matching its pid against the activity manager's list of running app
 * processes, and falls back to an empty string at each step that yields nothing.
 */
package com.rendario.galabasesdk.utils.appinfo;

import android.app.ActivityManager;
import android.content.Context;

public class ApplicationInfoUtil {
    /**
     * The name of this process, or "" when the system does not list it.
     */
    public static String getAppProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service or an unlisted process both give "", so callers cannot tell the two
        // apart.
        if (am == null || am.getRunningAppProcesses() == null) return "";
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return "";
    }
}
