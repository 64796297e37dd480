/*
 * Keeps heartbeat JSON strings in one map under caller-chosen keys, and stores that whole map as a
 * single JSON string in shared-preference storage. Each write reads the stored map, edits it, and
 * writes the whole map back.
 */
package com.tencent.qqlive.module.videoreport.dtreport.time.app;

import android.text.TextUtils;

import com.tencent.qqlive.module.videoreport.utils.ContextHolder;
import com.tencent.qqlive.module.videoreport.utils.JsonUtils;
import com.tencent.qqlive.module.videoreport.utils.SpStorage;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用心跳缓存
 */
public final class AppHeartBeatCache {

    static final String SP_KEY_APP_HEART_BEAT = "last_app_heart_beat_map";

    /**
     * Being static synchronized, this holds the class lock, the same lock that HeartBeatFlushTask
     * takes for its writes, so the inner block re-enters a lock it already holds.
     */
    public static synchronized void setHeartBeat(String key, String heartBeatJson) {
        Map<String, Object> map = getHeartBeatMap();
        if (map == null) {
            map = new HashMap<>();
        }
        // An empty value deletes the key. If the key is absent, nothing changes and the storage
        // write is skipped.
        if (TextUtils.isEmpty(heartBeatJson)) {
            if (!map.containsKey(key)) {
                return;
            }
            map.remove(key);
        } else {
            map.put(key, heartBeatJson);
        }

        synchronized (AppHeartBeatCache.class) {
            if (!TextUtils.isEmpty(SP_KEY_APP_HEART_BEAT)) {
                SpStorage.putString(ContextHolder.getContext(), null, SP_KEY_APP_HEART_BEAT, JsonUtils.toJson(map));
            }
        }
    }

    /**
     * 获取上次应用心跳
     */
    public static Map<String, Object> getHeartBeatMap() {
        if (!TextUtils.isEmpty(SP_KEY_APP_HEART_BEAT)){
            // With nothing stored, the empty default leads to a null return rather than an empty
            // map, so callers must check for null.
            String jsonValue = SpStorage.getString(ContextHolder.getContext(), null, SP_KEY_APP_HEART_BEAT, "");
            if (!TextUtils.isEmpty(jsonValue)) {
                return JsonUtils.fromJson(jsonValue);
            }
        }
        return null;
    }
}
