package com.rendario.galabasesdk.base.functions;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.rendario.galabasesdk.utils.macro.GalaContext;

/**
 * Memory use of the app and the phone, in KB and percent.
 */
public class GetSystemUsageInfoFunction {

    /** The app's total PSS in KB. */
    public static String getAppPssMemory() {
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        Debug.getMemoryInfo(info);
        return String.valueOf(info.getTotalPss());
    }

    /** The phone's total memory in KB. */
    public static String getPhoneTotalMemory() {
        ActivityManager.MemoryInfo info = memoryInfo();
        return info == null ? "0" : String.valueOf(info.totalMem / 1024);
    }

    /** The share of the phone's memory in use, as a whole percent. */
    public static String getUsedPercentValue() {
        ActivityManager.MemoryInfo info = memoryInfo();
        if (info == null || info.totalMem <= 0) return "0";
        return String.valueOf((int) ((info.totalMem - info.availMem) * 100 / info.totalMem));
    }

    private static ActivityManager.MemoryInfo memoryInfo() {
        Context context = GalaContext.applicationContext;
        if (context == null) return null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info;
    }
}
