/*
 * Copies each battery broadcast into the fields of BatteryMonitor.instance: level, status, time of
 * receipt and a derived percent, replacing the values from the previous broadcast.
 */
package com.dallevex.security.unifyid.DeviceInfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Copies each battery broadcast into BatteryMonitor's shared instance.
 */
public final class BatteryChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BatteryMonitor monitor = BatteryMonitor.instance;
        // A missing level or scale extra reads as -1.
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        monitor.batteryLevel = level;
        monitor.batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        monitor.timestamp = System.currentTimeMillis();
        // Example: level 45 of scale 50 gives 90.0; a missing level or a zero scale gives -1.
        monitor.batteryPercent = level >= 0 && scale > 0 ? level * 100f / scale : -1;
    }
}
