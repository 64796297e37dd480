/*
 * Reports every cached heartbeat except the one under excludeKey, and clears the cache first so
 * each entry is sent once. It takes a snapshot of the stored map and rewrites storage to hold only
 * the excluded entry, or an empty string. It then parses each remaining value of the snapshot into
 * a map and passes it to HeartBeatReporter.
 */
package com.tencent.qqlive.module.videoreport.dtreport.time.app;

import android.text.TextUtils;

import com.tencent.qqlive.module.videoreport.utils.ContextHolder;
import com.tencent.qqlive.module.videoreport.utils.JsonUtils;
import com.tencent.qqlive.module.videoreport.utils.SpStorage;

import java.util.HashMap;
import java.util.Map;

/**
 * 心跳上报任务
 */
public final class HeartBeatFlushTask implements Runnable {

    /**
     * 排除Key，不需要上报
     */
    public final String excludeKey;

    public HeartBeatFlushTask(String excludeKey) {
        this.excludeKey = excludeKey;
    }

    @Override
    public final void run() {
        // The snapshot is read and storage rewritten under the class lock that setHeartBeat holds,
        // so a heartbeat cached in between is not overwritten.
        Map<String, Object> toBeUploadInfoMap;
        synchronized (AppHeartBeatCache.class) {
            // A null map means nothing is stored, so there is nothing to rewrite or report.
            toBeUploadInfoMap = AppHeartBeatCache.getHeartBeatMap();
            if (toBeUploadInfoMap == null) {
                return;
            }
            // 保留当前需要排除的内容
            if (toBeUploadInfoMap.containsKey(excludeKey)) {
                Map<String, Object> map = new HashMap<>();
                // remove takes the excluded entry out of the snapshot as well, so the loop below never
                // meets it. The key check in the loop only guards again.
                map.put(excludeKey, toBeUploadInfoMap.remove(excludeKey));

                synchronized (AppHeartBeatCache.class) {
                    if (!TextUtils.isEmpty(AppHeartBeatCache.SP_KEY_APP_HEART_BEAT)) {
                        SpStorage.putString(ContextHolder.getContext(), null, AppHeartBeatCache.SP_KEY_APP_HEART_BEAT, JsonUtils.toJson(map));
                    }
                }
            } else {
                synchronized (AppHeartBeatCache.class) {
                    if (!TextUtils.isEmpty(AppHeartBeatCache.SP_KEY_APP_HEART_BEAT)) {
                        // With nothing to keep, storage is set to an empty string, which
                        // getHeartBeatMap later reads as null.
                        SpStorage.putString(ContextHolder.getContext(), null, AppHeartBeatCache.SP_KEY_APP_HEART_BEAT, "");
                    }
                }
            }
        }

        // 上报应用心跳
        for (Map.Entry<String, Object> entry : toBeUploadInfoMap.entrySet()) {
            String key = entry.getKey();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            // String.valueOf turns a null value into the text "null", which is not empty and so
            // reaches the parse below.
            String value = String.valueOf(entry.getValue());
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            // Entries for which JsonUtils.fromJson returns null are skipped silently and are not
            // reported.
            Map<String, Object> map = JsonUtils.fromJson(value);
            if (map == null) {
                continue;
            }
            // 不需要上报当前要排除的内容
            if (key.equals(excludeKey)) {
                continue;
            }
            HeartBeatReporter.report(map);
        }
    }
}
