/*
 * Wraps android.util.Log behind one static switch. The short-named helpers route to the tagged
 * methods under the fixed tag GalaLogManager. Throwables are rendered to their full stack trace
 * text and appended to the message.
 */
package com.rendario.galabasesdk.utils.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Logging front of the SDK. Debug and info output is written only while the log switch is on;
 * warnings and errors are always written.
 */
public class GalaLogManager {
    private static final String TAG = "GalaLogManager";
    /**
     * Volatile so a change made on one thread is seen by logging calls on any other; off until
     * setLogSwitch(true).
     */
    private static volatile boolean logSwitch = false;

    public static void setLogSwitch(boolean open) {
        logSwitch = open;
    }

    public static boolean isLogSwitchOpened() {
        return logSwitch;
    }

    public static void i(String tag, String msg) {
        // String.valueOf writes a null message as the text null rather than passing null to Log.
        if (logSwitch) Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (logSwitch) Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable t) {
        // String concatenation also turns a null msg into null, followed by a newline and the
        // trace.
        Log.w(tag, msg + "\n" + getThrowableStackTrace(t));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg + "\n" + getThrowableStackTrace(t));
    }

    /**
     * Logged at error level under the fixed tag whatever the switch says; logE is the same call.
     */
    public static void e(Throwable t) {
        Log.e(TAG, getThrowableStackTrace(t));
    }

    public static void logE(Throwable t) {
        e(t);
    }

    public static void LogI(String msg) {
        i(TAG, msg);
    }

    public static void LogD(String msg) {
        d(TAG, msg);
    }

    public static void LogE(String msg) {
        e(TAG, msg);
    }

    public static String getThrowableStackTrace(Throwable t) {
        // A null throwable gives an empty string, so e(null) logs an empty message.
        if (t == null) return "";
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
