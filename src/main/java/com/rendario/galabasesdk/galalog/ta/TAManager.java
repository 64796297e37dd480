/*
 * Holds the game type and server for analytics; TAReporter hands each report here, which stamps
 * the game type and posts it to /ta on the log thread.
 */
package com.rendario.galabasesdk.galalog.ta;

import android.content.Context;

import com.rendario.galabasesdk.galalog.log.LogManager;

import org.json.JSONObject;

/**
 * The analytics (TA) channel of the log system: reports go to {serverUrl}/ta.
 */
public class TAManager {
    private static final TAManager instance = new TAManager();
    private int gameType;
    private String serverUrl;

    public static TAManager getInstance() {
        return instance;
    }

    public void init(Context context, int gameType, String serverUrl) {
        this.gameType = gameType;
        this.serverUrl = serverUrl;
    }

    /**
     * Writes gameType into the caller's own object; before init the server is null, so postNow
     * only logs the body.
     */
    void report(JSONObject data) throws Exception {
        data.put("gameType", gameType);
        LogManager.post(serverUrl, "/ta", data.toString());
    }
}
