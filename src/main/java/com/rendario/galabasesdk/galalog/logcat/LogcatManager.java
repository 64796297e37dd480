/*
 * Reads this process's last 200 logcat lines on a separate thread and passes them to the log
 * system as one entry tagged "logcat".
 */
package com.rendario.galabasesdk.galalog.logcat;

import android.content.Context;

import com.rendario.galabasesdk.galalog.log.LogManager;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * When enabled, sends this process's recent logcat to the log system, once per process.
 */
public class LogcatManager {
    /**
     * Set before the thread starts, inside the synchronized init, so a second call returns at once
     * even if the first read fails.
     */
    private static boolean started;

    public static synchronized void init(Context context, boolean enabled) {
        // A call with enabled false leaves started unset, so a later call with true still runs.
        if (!enabled || started) return;
        started = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder out = new StringBuilder();
                try {
                    // -d dumps the buffer and exits instead of following it, -t 200 keeps the
                    // newest 200 lines, and --pid limits them to this process.
                    Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-t", "200",
                            "--pid", String.valueOf(android.os.Process.myPid())});
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        out.append(line).append('\n');
                    }
                    reader.close();
                    process.waitFor();
                    LogManager.uploadLogDirectly(out.toString(), "logcat");
                } catch (Exception e) {
                    GalaLogManager.w("LogcatManager", "logcat not readable", e);
                }
            }
        }, "gala-logcat").start();
    }
}
