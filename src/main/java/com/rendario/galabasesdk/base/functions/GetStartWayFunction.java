package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;

/**
 * Keeps the start-way value of the latest launch link and gives it to the game on request.
 */
public class GetStartWayFunction implements GalaSdkIFunction {
    private static volatile String startWayInfo = "";

    public static void setStartWayInfo(String info) {
        startWayInfo = info;
    }

    @Override
    public Object call(String data, Activity act) {
        return startWayInfo;
    }
}
