package com.rendario.galabasesdk.galalog.log;

import android.content.Context;
import android.text.TextUtils;

import com.rendario.galabasesdk.galalog.log.internal.LogConfig;
import com.rendario.galabasesdk.utils.Interaction.GalaThreadFactory;
import com.rendario.galabasesdk.utils.io.IoUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The log system: entries given before init are kept and sent once init names the log server;
 * later ones are sent at once, in order, to {serverUrl}/log.
 */
public class LogManager {
    private static final String TAG = "LogManager";
    private static final LogManager instance = new LogManager();
    private static final Platform platform = new Platform();
    private static final ExecutorService sender = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(), new GalaThreadFactory("gala-log"));

    private final List<JSONObject> kept = new ArrayList<>();
    private volatile LogConfig config;

    public static LogManager getInstance() {
        return instance;
    }

    /** Where the platform's own error reports go. */
    public static Platform platform() {
        return platform;
    }

    public static class Platform {
        public void error(String msg, String tag) {
            instance.add("error", msg, tag);
        }
    }

    public void init(Context context, LogConfig config) {
        this.config = config;
        List<JSONObject> toSend;
        synchronized (kept) {
            toSend = new ArrayList<>(kept);
            kept.clear();
        }
        for (JSONObject entry : toSend) {
            send(entry);
        }
    }

    /** Drops the entries not sent yet. */
    public void clear() {
        synchronized (kept) {
            kept.clear();
        }
    }

    public static void uploadLogDirectly(String msg, String tag) {
        instance.add("info", msg, tag);
    }

    private void add(String level, String msg, String tag) {
        JSONObject entry = new JSONObject();
        try {
            entry.put("level", level);
            entry.put("tag", tag);
            entry.put("msg", msg);
            entry.put("time", System.currentTimeMillis());
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        if (config == null) {
            synchronized (kept) {
                kept.add(entry);
            }
        } else {
            send(entry);
        }
    }

    private void send(JSONObject entry) {
        LogConfig c = config;
        try {
            entry.put("gameType", c.gameType);
            entry.put("gameVersion", c.gameVersion);
            entry.put("channel", c.channelName);
            entry.put("packageTag", c.packageTag);
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        post(c.serverUrl, "/log", entry.toString());
    }

    /** POSTs the JSON body to server + path on the log thread; failures are only logged. */
    public static void post(final String server, final String path, final String body) {
        if (TextUtils.isEmpty(server)) {
            GalaLogManager.w(TAG, "no log server, dropped: " + body);
            return;
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                OutputStream out = null;
                try {
                    String base = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
                    connection = (HttpURLConnection) new URL(base + path).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    out = connection.getOutputStream();
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    int code = connection.getResponseCode();
                    GalaLogManager.d(TAG, "sent " + path + ": " + code);
                } catch (Exception e) {
                    GalaLogManager.w(TAG, "send " + path + " failed", e);
                } finally {
                    IoUtil.closeQuietly(out);
                    if (connection != null) connection.disconnect();
                }
            }
        });
    }
}
