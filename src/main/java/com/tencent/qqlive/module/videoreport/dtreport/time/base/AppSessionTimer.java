/*
 * Measures app foreground and session time in periods with a Stopwatch, while a ScheduledExecutor
 * task repeats with timeoutMs as its timing. Each accumulate call adds the stopwatch's foreground
 * and session milliseconds to running totals and then resets the stopwatch. When paused, it
 * reports the session id with the foreground total and posts a SessionEndTask. On a periodic tick
 * while running, it restarts the stopwatch and posts a ForegroundHeartBeatTask. Reports happen
 * only when observer is non-null.
 */
package com.tencent.qqlive.module.videoreport.dtreport.time.base;

import android.os.SystemClock;

import com.tencent.qqlive.module.videoreport.dtreport.time.app.ForegroundHeartBeatTask;
import com.tencent.qqlive.module.videoreport.dtreport.time.app.HeartBeatReporter;
import com.tencent.qqlive.module.videoreport.dtreport.time.app.SessionEndTask;
import com.tencent.qqlive.module.videoreport.task.TaskDispatcher;
import com.tencent.qqlive.module.videoreport.task.timer.ScheduledExecutor;

import java.util.HashMap;

/**
 * App 使用时长计算类
 *
 */
public final class AppSessionTimer {

    public interface Observer {
    }

    /**
     * Only tested against null: setting any value turns reporting on.
     */
    public Observer observer;
    /**
     * Handle returned by schedule, kept so pause can cancel the repeating tick. It is null
     * whenever the timer is not running.
     */
    public String scheduledTask;
    /**
     * Totals since the last reset, summed from every accumulated period.
     */
    public long foregroundDuration;
    public long sessionDuration;
    public long timeoutMs;
    public Stopwatch stopwatch;
    public String sessionId;

    /* The possible states of the timer:
    * -1 -- Stopped
    * 0 -- Running
    * 1 -- Paused
    */
    public int state = -1;

    public AppSessionTimer(long timeoutMs) {
        this.timeoutMs = timeoutMs;
        this.stopwatch = new Stopwatch(timeoutMs);
        // Construction leaves state at -1, so reset skips pause and nothing is scheduled.
        reset();
    }

    /**
     * reset the timer to the stopped state
     */
    public final synchronized void reset() {
        if (state == 0) {
            // Pausing first means a running period is added up and reported before the totals are
            // cleared.
            pause();
        }

        state = -1;
        foregroundDuration = 0;
        sessionDuration = 0;
        scheduledTask = null;
        stopwatch.reset();
    }

    /**
     * stop the current period, accumulate the time period and report the session
     */
    public final synchronized void pause() {
        if (state == 0) {
            state = 1;
            // Cancelling the tick before accumulate(false) ensures the last period is added up
            // once, and reported as a session end.
            ScheduledExecutor.INSTANCE.cancel(scheduledTask);
            scheduledTask = null;
            accumulate(false);
        }
    }

    /**
     * start a timing period
     */
    public final synchronized void resume() {
        // Resuming while running closes the current period, reporting it like a pause, before a
        // new one starts.
        if (state == 0) {
            pause();
        }
        state = 0;
        scheduledTask = ScheduledExecutor.INSTANCE.schedule(new Runnable() {
            @Override
            public void run() {
                accumulate(true);
            }
        }, timeoutMs, timeoutMs);
        synchronized (stopwatch) {
            // updateElapsed runs only if the stopwatch is already in state 0, and it runs before
            // startTime moves to now.
            if (stopwatch.state == 0) {
                stopwatch.updateElapsed();
            }
            stopwatch.state = 0;
            stopwatch.startTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * accumulate one timing period and report it
     * @param startNewTimerPeriod true for the periodic heartbeat, which starts the next period while running;
     *                            false when the timer is paused
     */
    public final synchronized void accumulate(boolean startNewTimerPeriod) {
        stopwatch.updateElapsed();
        long foregroundMs;
        synchronized (stopwatch) {
            foregroundMs = stopwatch.foregroundMs;
        }
        foregroundDuration += foregroundMs;
        long sessionMs;
        synchronized (stopwatch) {
            sessionMs = stopwatch.sessionMs;
        }
        sessionDuration += sessionMs;
        // Resetting after each read adds every period exactly once. For example, if the stopwatch
        // reports 5000 foreground ms at each of two ticks, foregroundDuration goes from 5000 to
        // 10000.
        stopwatch.reset();
        // Paused
        if (!startNewTimerPeriod) {
            if (observer != null) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("dt_app_sessionid", sessionId);
                map.put("dt_app_foreground_heartbeat_duration", foregroundDuration);
                HeartBeatReporter.report(map);
                TaskDispatcher.post(new SessionEndTask(sessionId));
            }
        } else {
            // A tick that lands after pause has set state to 1 only adds time. It neither restarts
            // the stopwatch nor posts a heartbeat.
            if (state == 0) {
                // 仍在计时中，重新开始计时
                synchronized (stopwatch) {
                    if (stopwatch.state == 0) {
                        stopwatch.updateElapsed();
                    }
                    stopwatch.state = 0;
                    stopwatch.startTime = SystemClock.elapsedRealtime();
                }
                if (observer != null) {
                    TaskDispatcher.post(new ForegroundHeartBeatTask(sessionId, foregroundDuration));
                }
            }
        }
    }
}
