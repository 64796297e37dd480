/*
 * Keeps one shared instance that registers a battery-change broadcast receiver once and stores the
 * battery service handle and the broadcast returned at registration. Nothing in this class writes
 * the level, status, timestamp or percent fields, so they keep their starting values of -1 or 0.
 * registerBatteryReceiver must run before batteryManager or batteryIntent is read.
 */
package com.dallevex.security.unifyid.DeviceInfo;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.dallevex.security.utils.AppContextProvider;

public final class BatteryMonitor {
    public BatteryChangeReceiver batteryReceiver;
    public boolean initialized = false;
    public BatteryManager batteryManager;
    public static Intent batteryIntent;

    public int batteryLevel = -1;
    public int batteryStatus = -1;
    public long timestamp = 0L;
    public float batteryPercent = -1;

    public static BatteryMonitor instance = new BatteryMonitor();

    public static void registerBatteryReceiver() {
        if (instance.initialized)
            return;

        Context appContext = AppContextProvider.getContext();
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        instance.batteryManager = (BatteryManager)appContext.getSystemService(Context.BATTERY_SERVICE);
        instance.batteryReceiver = new BatteryChangeReceiver();
        // For the sticky battery action, registerReceiver returns the latest battery intent at
        // once, or null if none has been sent; it is kept in the static field.
        batteryIntent = appContext.registerReceiver(instance.batteryReceiver, batteryFilter);
        instance.initialized = true;
    }
}
