package com.rendario.galabasesdk.logmanageradapter;

import android.content.Context;
import android.util.Log;

import com.rendario.galabasesdk.galalog.log.LogManager;

/**
 * Adapter for modules that log through a level: the line goes to logcat at that level and to the
 * log system.
 */
public class LogManagerHelper {
    private static final LogManagerHelper instance = new LogManagerHelper();

    public static LogManagerHelper getInstance() {
        return instance;
    }

    public void log(Context context, int level, String msg, String tag) {
        Log.println(level >= 2 ? Log.ERROR : Log.INFO, tag, msg);
        LogManager.uploadLogDirectly(msg, tag);
    }
}
