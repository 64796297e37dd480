/*
 * Detects at app start whether a native crash was recorded since the last check and, if so, saves
 * the previous process's logcat for later upload. checkOnStartup reads the previous pid from
 * SharedPreferences into the public static lastProcessId, finds the newest Sentry native crash
 * marker, and compares its modification time with the last handled time so each marker is
 * processed once. It then stores the current pid for the next start. getLogcatForProcess is also
 * used by GalaSentryManager's ANR handling.
 */
package com.rendario.galabasesdk.sentry;

import android.content.Context;
import android.content.SharedPreferences;

import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * NativeCrashChecker 负责在应用启动时检查并保存上次进程的 Native 崩溃日志
 */
public class NativeCrashChecker {
    private static final String TAG = "GalaSentryManager-Check";
    
    /**
     * -1 means no pid was stored; holds the previous process's pid only after checkOnStartup has
     * run, and GalaSentryManager reads it when an ANR is sent.
     */
    public static int lastProcessId = -1;

    public static void checkOnStartup(Context context) {
        GalaLogManager.d(TAG, "开始检查上次进程是否崩溃...");
        
        SharedPreferences prefs = context.getSharedPreferences(SentryUtil.PREFS_NAME, Context.MODE_PRIVATE);
        
        // 获取上次保存的进程ID
        lastProcessId = prefs.getInt(SentryUtil.KEY_LAST_PID, -1);
        
        // Check for Native crashes
        File lastCrashFile = findLastCrashFile(context);
        // findLastCrashFile returns the newest marker across all session directories.
        if (lastCrashFile != null && lastCrashFile.exists()) {
            long fileModifiedTime = lastCrashFile.lastModified();
            long lastCheckTime = prefs.getLong(SentryUtil.KEY_LAST_CHECK_CRASH_TIME, 0);

            GalaLogManager.d(TAG, "上次检查时间: " + SentryUtil.formatDate(lastCheckTime));
            GalaLogManager.d(TAG, "上次崩溃时间: " + SentryUtil.formatDate(fileModifiedTime));

            // Example: stored check time 1000 and marker modified at 1500 gives a new crash and
            // 1500 is stored; on the next start the same marker at 1500 is not greater than 1500
            // and is ignored. The default 0 makes any marker count the first time.
            if (fileModifiedTime > lastCheckTime) {
                GalaLogManager.e(TAG, "!!! 发现新的Native崩溃 !!!");
                GalaLogManager.e(TAG, "崩溃文件: " + lastCrashFile.getAbsolutePath());
                GalaLogManager.e(TAG, "崩溃时间: " + SentryUtil.formatDate(fileModifiedTime));
                
                // 根据记录的进程ID抓取日志，而不是使用当前进程ID
                if (lastProcessId != -1) {
                    GalaLogManager.i(TAG, "正在抓取上次进程 " + lastProcessId + " 的logcat...");
                    List<String> logLines = getLogcatForProcess(lastProcessId);
                    
                    if (logLines.isEmpty()) {
                        GalaLogManager.w(TAG, "未找到进程 " + lastProcessId + " 的相关日志");
                    } else {
                        GalaLogManager.e(TAG, "--- 上次进程 " + lastProcessId + " 的崩溃日志 ---");
                        // 保存带时间戳的日志，便于后续上报时关联
                        String savedFileName = SentryUtil.writeTimestampedCrashLog(context, SentryUtil.LOG_FILE_PREFIX_NATIVE, "Native Crash Report", fileModifiedTime, lastProcessId, logLines);
                        if(savedFileName != null) {
                            GalaLogManager.i(TAG, "Native崩溃日志已保存: " + savedFileName);
                        }
                        GalaLogManager.e(TAG, "------------------------------------");
                    }
                } else {
                    GalaLogManager.w(TAG, "未记录上次进程ID，无法抓取logcat");
                }

                // 更新检查时间记录
                prefs.edit().putLong(SentryUtil.KEY_LAST_CHECK_CRASH_TIME, fileModifiedTime).apply();
            } else {
                 GalaLogManager.d(TAG, "已处理过该崩溃，忽略");
            }
        } else {
            GalaLogManager.d(TAG, "未发现Sentry Native崩溃标记文件");
        }

        // 保存当前进程ID，作为下次启动时的"上次进程ID"
        int currentProcessId = android.os.Process.myPid();
        // Written after lastProcessId was read, so the next start treats this process as the
        // previous one.
        prefs.edit().putInt(SentryUtil.KEY_LAST_PID, currentProcessId).apply();
        GalaLogManager.d(TAG, "检查完成。当前进程ID: " + currentProcessId + "，上次进程ID: " + lastProcessId);
    }

    /**
     * 查找 Sentry 生成的最后一个崩溃标记文件。
     */
    private static File findLastCrashFile(Context context) {
        // Sentry SDK 在 /data/data/your_package/cache/sentry 目录下有很多子目录
        File sentryDir = new File(context.getCacheDir(), "sentry");
        if (sentryDir.exists() && sentryDir.isDirectory()) {
            File[] sessionDirs = sentryDir.listFiles();
            if (sessionDirs == null) {
                return null;
            }
            File newest = null;
            for (File sessionDir : sessionDirs) {
                if (sessionDir.isDirectory()) {
                    File nativeCrashDir = new File(sessionDir, ".sentry-native");
                    if (nativeCrashDir.exists() && nativeCrashDir.isDirectory()){
                        File lastCrashFile = new File(nativeCrashDir, "last_crash");
                        if(lastCrashFile.exists() && (newest == null || lastCrashFile.lastModified() > newest.lastModified())){
                            newest = lastCrashFile;
                        }
                    }
                }
            }
            return newest;
        }
        return null;
    }

    /**
     * 执行logcat命令，抓取与指定进程相关的日志。
     *
     * @param pid 目标进程ID
     * @return 日志行列表
     */
    public static List<String> getLogcatForProcess(int pid) {
        List<String> logLines = new ArrayList<>();
        Process logcatProcess = null;
        try {
            // -d dumps and exits and -t 350 keeps the last 350 lines for that pid, with no tag or
            // level filter.
            String command = "logcat -d -t 350 --pid " + pid;
            logcatProcess = Runtime.getRuntime().exec(command);

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(logcatProcess.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    logLines.add(line);
                }
                logcatProcess.waitFor();
            }
        } catch (Exception e) {
            GalaLogManager.e(TAG, "抓取logcat失败", e);
        } finally {
            if (logcatProcess != null) {
                logcatProcess.destroy();
            }
        }
        return logLines;
    }
}
