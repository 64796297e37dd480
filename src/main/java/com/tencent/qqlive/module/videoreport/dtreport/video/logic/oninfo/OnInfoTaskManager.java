/*
 * Builds a SparseArray that maps player info ids to handler task objects, and fills it once in the
 * constructor. Each id comes from OnInfoIdCache.findId, given a ThumbPlayer class name and
 * constant name. The result is stored in a static field of OnInfoIdCache, so once an id is
 * positive, later managers and calls reuse it without looking it up again.
 */
package com.tencent.qqlive.module.videoreport.dtreport.video.logic.oninfo;

import android.util.SparseArray;

import com.tencent.qqlive.module.videoreport.VideoReportLog;
import com.tencent.qqlive.module.videoreport.dtreport.video.logic.OnInfoIdCache;

public final class OnInfoTaskManager {

    /**
     * Keyed by resolved info id. The values are tasks of different types, so they are stored as
     * Object.
     */
    public SparseArray<Object> taskMap = new SparseArray<>();

    public OnInfoTaskManager() {
        VideoReportLog.i("video.OnInfoTaskManager", "create OnInfoTaskManager!");
        registerTasks();
    }

    public final void registerTasks() {
        // Keys are whatever getInfoId returns. If two calls return the same value, the later put
        // replaces the earlier task. Keys 3 and 4 are option ids and get no task.
        taskMap.put(getInfoId(1), new BufferStartTask());
        taskMap.put(getInfoId(2), new BufferEndTask());
        taskMap.put(getInfoId(5), new LoopStartTask());
        taskMap.put(getInfoId(6), new LoopEndTask());
    }

    // Resolves the player's info id by reflection and caches it
    public final int getInfoId(int key) {
        // A cached value counts only when it is above zero. A result of zero or below is looked up
        // again on the next call for that key.
        switch (key) {
            case 1:
                if (OnInfoIdCache.bufferStartId > 0) {
                    return OnInfoIdCache.bufferStartId;
                }
                OnInfoIdCache.bufferStartId = OnInfoIdCache.findId(
                        "com.tencent.thumbplayer.api.TPPlayerMsg",
                        "TP_PLAYER_INFO_LONG0_BUFFERING_START"
                );
                return OnInfoIdCache.bufferStartId;
            case 2:
                if (OnInfoIdCache.bufferEndId > 0) {
                    return OnInfoIdCache.bufferEndId;
                }
                OnInfoIdCache.bufferEndId = OnInfoIdCache.findId(
                        "com.tencent.thumbplayer.api.TPPlayerMsg",
                        "TP_PLAYER_INFO_LONG0_BUFFERING_END"
                );
                return OnInfoIdCache.bufferEndId;
            case 3:
                if (OnInfoIdCache.optionBeforeLongStartId > 0) {
                    return OnInfoIdCache.optionBeforeLongStartId;
                }
                OnInfoIdCache.optionBeforeLongStartId = OnInfoIdCache.findId(
                        "com.tencent.thumbplayer.api.TPOptionalID",
                        "OPTION_ID_BEFORE_LONG_START_PLAYING_TIME_MS"
                );
                return OnInfoIdCache.optionBeforeLongStartId;
            case 4:
                if (OnInfoIdCache.optionParamTypeId > 0) {
                    return OnInfoIdCache.optionParamTypeId;
                }
                // findId receives two candidate constant names here, not one.
                OnInfoIdCache.optionParamTypeId = OnInfoIdCache.findId(
                        "com.tencent.thumbplayer.api.TPOptionalParam",
                        "TP_OPTIONAL_RARAM_TYPE_LONG",
                        "TP_OPTIONAL_PARAM_TYPE_LONG"
                );
                return OnInfoIdCache.optionParamTypeId;
            case 5:
                if (OnInfoIdCache.loopStartId > 0) {
                    return OnInfoIdCache.loopStartId;
                }
                OnInfoIdCache.loopStartId = OnInfoIdCache.findId(
                        "com.tencent.thumbplayer.api.TPPlayerMsg",
                        "TP_PLAYER_INFO_LONG0_CURRENT_LOOP_START"
                );
                return OnInfoIdCache.loopStartId;
            case 6:
                if (OnInfoIdCache.loopEndId > 0) {
                    return OnInfoIdCache.loopEndId;
                }
                OnInfoIdCache.loopEndId = OnInfoIdCache.findId(
                        "com.tencent.thumbplayer.api.TPPlayerMsg",
                        "TP_PLAYER_INFO_LONG0_CURRENT_LOOP_END"
                );
                return OnInfoIdCache.loopEndId;
            default:
                // Any key outside 1 to 6 returns -1 without a lookup.
                return -1;
        }
    }
}
