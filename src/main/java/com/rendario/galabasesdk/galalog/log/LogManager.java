/*
 * Gathers log lines from the SDK in a shared list and drains it to a log server on one background
 * thread. add builds a JSON entry and, once init has stored a LogConfig, queues a flush; flush
 * sends from the head and removes an entry only after a 2xx answer, so the list stays ordered.
 * post uses the same thread for one-off bodies, such as analytics, without keeping or retrying
 * them.
 */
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
 * The log system: entries are kept until they reach {serverUrl}/log, in order; those given before
 * init wait for it, and one the server does not take goes out again before the next.
 */
public class LogManager {
    private static final String TAG = "LogManager";
    private static final LogManager instance = new LogManager();
    private static final Platform platform = new Platform();
    /**
     * One worker with an unbounded queue: flushes and posts run one after another in submission
     * order, and a flush queued behind another just finds the list already drained.
     */
    private static final ExecutorService sender = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(), new GalaThreadFactory("gala-log"));

    /**
     * Guarded by its own monitor, which is never held across a network call, so callers can keep
     * adding while a send is in flight.
     */
    private final List<JSONObject> kept = new ArrayList<>();
    /**
     * Volatile so the log thread sees the config set by init; while it is null, add keeps entries
     * without flushing.
     */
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
            // Platform errors take the same path as info lines, only with level "error".
            instance.add("error", msg, tag);
        }
    }

    public void init(Context context, LogConfig config) {
        this.config = config;
        flush();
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
            // The time is taken when the entry is added, so entries held before init or behind a
            // failed send keep their own time.
            entry.put("time", System.currentTimeMillis());
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        synchronized (kept) {
            kept.add(entry);
        }
        // A failed send leaves entries waiting; they are retried only when a later add or init
        // queues another flush.
        if (config != null) {
            flush();
        }
    }

    /** Sends the kept entries in order on the log thread; one that fails stays kept, with those after it. */
    private void flush() {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                LogConfig c = config;
                while (true) {
                    JSONObject entry;
                    synchronized (kept) {
                        if (kept.isEmpty()) return;
                        entry = kept.get(0);
                    }
                    try {
                        // Config fields are written at send time; on a retry the same keys are
                        // simply overwritten.
                        entry.put("gameType", c.gameType);
                        entry.put("gameVersion", c.gameVersion);
                        entry.put("channel", c.channelName);
                        entry.put("packageTag", c.packageTag);
                    } catch (Exception e) {
                        GalaLogManager.e(e);
                    }
                    // Stopping on failure keeps the failed entry at the head, so the next flush
                    // tries it again before anything newer.
                    if (!postNow(c.serverUrl, "/log", entry.toString())) return;
                    synchronized (kept) {
                        kept.remove(entry);
                    }
                }
            }
        });
    }

    /** POSTs the JSON body to server + path on the log thread; failures are only logged. */
    public static void post(final String server, final String path, final String body) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                // The result is ignored, so a body that fails here is lost, unlike kept entries.
                postNow(server, path, body);
            }
        });
    }

    /** False when the server could not be reached or answered an error. */
    private static boolean postNow(String server, String path, String body) {
        if (TextUtils.isEmpty(server)) {
            GalaLogManager.w(TAG, "no log server, dropped: " + body);
            // Reporting success with no server lets the entry leave the list instead of blocking
            // the ones behind it.
            return true;
        }
        HttpURLConnection connection = null;
        OutputStream out = null;
        try {
            // One trailing slash is cut so the path joins cleanly: a server of host/ with /log
            // gives host/log.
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
            // Integer division keeps only the status class: 204 / 100 is 2, true; 302 / 100 is 3,
            // false.
            return code / 100 == 2;
        } catch (Exception e) {
            GalaLogManager.w(TAG, "send " + path + " failed", e);
            return false;
        } finally {
            IoUtil.closeQuietly(out);
            if (connection != null) connection.disconnect();
        }
    }
}
