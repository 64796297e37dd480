/*
 * Static helpers for the crash-reporting side of the SDK. They write crash or ANR reports, each
 * with a logcat buffer, into text files in the app cache directory. They find those files again by
 * the time encoded in their names and prune them by age and count. They also keep per-process
 * start times in a private SharedPreferences file. File names follow prefix + timestamp + "_" +
 * pid + ".txt", built by generateLogFileName and parsed back by the two extract methods, so
 * findClosestLogFile and cleanupExpiredLogs only see files written through that builder with one
 * of the two prefix constants.
 */
package com.rendario.galabasesdk.sentry;

import android.content.Context;
import android.content.SharedPreferences;

import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Sentry工具类
 * 提供时间格式化、日志文件管理和进程启动时间记录等功能
 */
public class SentryUtil {
    private static final String TAG = "GalaSentryManager-Util";
    // 进程启动时间记录的SharedPreferences键名
    public static final String PREFS_NAME = "native_crash_check";
    public static final String KEY_LAST_PID = "last_process_id";
    public static final String KEY_LAST_CHECK_CRASH_TIME = "last_crash_time";

    // 时间误差允许范围 60 秒
    public static final long TIME_TOLERANCE_MS = 60 * 1000;

    // 日志文件前缀常量 - 用于区分不同类型的崩溃日志
    public static final String LOG_FILE_PREFIX_JAVA = "java_crash_log_";    // Java 崩溃日志前缀
    /**
     * Both prefixes end in an underscore and neither is a prefix of the other, so a name filter on
     * one never matches files of the other kind.
     */
    public static final String LOG_FILE_PREFIX_NATIVE = "native_crash_log_"; // 原生崩溃日志前缀
    /**
     * The extract methods strip the suffix by its length, so names must end in exactly this suffix
     * for parsing to line up.
     */
    public static final String LOG_FILE_SUFFIX = ".txt"; // 日志文件后缀

    // 日志文件过期时间 (7天，毫秒数)
    public static final long LOG_RETENTION_MS = 7 * 24 * 60 * 60 * 1000L;  // 7天

    // 最多保留的日志文件数量
    public static final int MAX_LOG_FILES = 50;

    /**
     * 格式化时间为可读字符串
     * @param timeMillis 时间戳（毫秒）
     * @return 格式化后的时间字符串，格式为 yyyy-MM-dd HH:mm:ss.SSS
     */
    public static String formatDate(long timeMillis) {
        // Zero or negative timestamps count as unset, which is also how getProcessStartTime
        // reports a missing record.
        if (timeMillis <= 0) return "N/A"; // 无效时间戳返回N/A   
        // A new SimpleDateFormat is built per call because the class is not thread-safe; it prints
        // in the device's default time zone and locale, so the same instant can read differently
        // on another device.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * 格式化当前时间为可读字符串
     * @return 当前时间的格式化字符串
     */
    public static String formatDate() {
        return formatDate(System.currentTimeMillis());
    }

    /**
     * 格式化两个时间戳之间的持续时间
     * @param startTimeMillis 开始时间戳（毫秒）
     * @param endTimeMillis 结束时间戳（毫秒）
     * @return 格式化后的时间间隔字符串（如 "2h 15m 30s"、"45m 12s"、"30s"）
     */
    public static String formatDuration(long startTimeMillis, long endTimeMillis) {
        // 检查时间参数的有效性
        if (startTimeMillis <= 0 || endTimeMillis <= 0 || endTimeMillis <= startTimeMillis) {
            // Equal or reversed times and unset, non-positive stamps all give N/A instead of a
            // zero or negative duration.
            return "N/A";
        }
        
        // Each unit is truncated by integer division and only the leading units are shown; for
        // example 8130500 ms gives 8130 s, 135 min and 2 h, printed as "2h 15m 30s", while 999 ms
        // prints as "0s".
        long durationMillis = endTimeMillis - startTimeMillis;
        // 计算总秒数
        long durationSeconds = durationMillis / 1000;
        // 计算总分钟数
        long durationMinutes = durationSeconds / 60;
        // 计算总小时数
        long durationHours = durationMinutes / 60;
        
        // 根据时间长短选择不同的格式化方式
        if (durationHours > 0) {
            // 超过1小时：显示小时、分钟、秒
            return String.format("%dh %dm %ds", durationHours, durationMinutes % 60, durationSeconds % 60);
        } else if (durationMinutes > 0) {
            // 超过1分钟：显示分钟、秒
            return String.format("%dm %ds", durationMinutes, durationSeconds % 60);
        } else {
            // 少于1分钟：只显示秒
            return String.format("%ds", durationSeconds);
        }
    }

    /**
     * 写入格式化的崩溃日志到文件
     * @param context 应用程序上下文
     * @param logFileName 目标文件名（位于缓存目录）
     * @param type 日志类型标识，包含"ANR"时按ANR时间记录
     * @param crashTime 崩溃时间戳
     * @param crashedProcessId 崩溃的进程ID
     * @param logBuffer 日志内容缓冲区
     * @return 写入是否成功
     */
    public static boolean writeCrashLogToFile(
            Context context,
            String logFileName,
            String type,
            long crashTime,
            int crashedProcessId,
            List<String> logBuffer
    ) {
        // The report goes to the cache directory, where findClosestLogFile and cleanupExpiredLogs
        // look for it; this File is built before the try, so a failure here is not caught below.
        File file = new File(context.getCacheDir(), logFileName);
        // 使用try-with-resources自动关闭FileWriter，确保资源正确释放
        try (FileWriter writer = new FileWriter(file)) {
            // 写入日志头部信息
            String timeLabel = (type != null && type.toUpperCase().contains("ANR")) ? "ANR Time" : "Crash Time";
            // A null type prints as "null" in this header and takes the Crash Time label.
            writer.write("--- " + type + " ---\n");              // 关键信息标识
            writer.write(timeLabel + ": " + formatDate(crashTime) + "\n"); // 崩溃时间
            // The zone ID is written because formatDate prints local time in the default zone, so
            // the time line alone would not fix the instant.
            writer.write("Timezone: " + TimeZone.getDefault().getID() + "\n"); // 时区
            writer.write("Process ID: " + crashedProcessId + "\n"); // 进程ID
            writer.write("--- Logcat ---\n");

            // 写入日志内容
            if (logBuffer != null && !logBuffer.isEmpty()) {
                // Each buffered line gets its own newline; a null or empty buffer still leaves a
                // file holding just the header.
                for (String line : logBuffer) {
                    writer.write(line + "\n");
                }
            }

            GalaLogManager.i(TAG, "\u5d29\u6e83\u65e5\u5fd7\u5df2\u5199\u5165: " + file.getAbsolutePath());
            // The writer is closed after this return value is computed; an error during that close
            // is still caught below and turns the result into false.
            return true; // 写入成功
        } catch (Exception e) {
            // Failures while opening, truncating, writing or closing the file are logged and
            // reported as false instead of being thrown.
            GalaLogManager.e(TAG,"\u5199\u5165\u5d29\u6e83\u65e5\u5fd7\u6587\u4ef6\u5931\u8d25: " + logFileName, e);
            return false; // 写入失败
        }
    }
    
    /**
     * 生成带时间戳的日志文件名
     * @param prefix 文件前缀
     * @param timestamp 时间戳
     * @param pid 进程ID
     * @return 格式化的日志文件名
     */
    public static String generateLogFileName(String prefix, long timestamp, int pid) {
        // For example prefix java_crash_log_, timestamp 5000 and pid 42 give
        // java_crash_log_5000_42.txt; the pid goes last so the extract methods can split on the
        // last underscore.
        return prefix + timestamp + "_" + pid + LOG_FILE_SUFFIX;
    }
    
    /**
     * 写入带时间戳的日志文件
     * @param context 上下文
     * @param prefix 文件前缀
     * @param type 日志类型标识
     * @param crashTime 崩溃时间戳
     * @param crashedProcessId 进程ID
     * @param logBuffer 日志内容
     * @return 写入成功的文件名，失败返回null
     */
    public static String writeTimestampedCrashLog(
            Context context,
            String prefix,
            String type,
            long crashTime,
            int crashedProcessId,
            List<String> logBuffer
    ) {
        // The name is keyed on crashTime so findClosestLogFile can match it to a nearby time; two
        // writes with the same prefix, time and pid overwrite the same file.
        String logFileName = generateLogFileName(prefix, crashTime, crashedProcessId);
        boolean success = writeCrashLogToFile(context, logFileName, type, crashTime, crashedProcessId, logBuffer);
        // Returning the name lets callers keep the exact file; null means writeCrashLogToFile
        // failed.
        return success ? logFileName : null;
    }
    
    /**
     * 从文件名中提取进程ID
     * @param fileName 文件名
     * @param prefix 文件前缀
     * @return 提取的进程ID，失败返回-1
     */
    public static int extractProcessIdFromFileName(String fileName, String prefix) {
        try {
            // Names that miss the prefix or suffix fall through to -1 without logging; only parse
            // errors and null arguments reach the warning.
            if (fileName.startsWith(prefix) && fileName.endsWith(LOG_FILE_SUFFIX)) {
                // 去掉前缀和后缀
                String remaining = fileName.substring(prefix.length(), fileName.length() - LOG_FILE_SUFFIX.length());
                int lastUnderscore = remaining.lastIndexOf('_');
                // Requiring the underscore past index 0 ensures a timestamp part precedes it; with
                // java_crash_log_5000_42.txt the remainder is 5000_42 and the pid is 42.
                if (lastUnderscore > 0) {
                    String pidStr = remaining.substring(lastUnderscore + 1);
                    // A non-numeric tail throws NumberFormatException, which the catch turns into
                    // -1.
                    return Integer.parseInt(pidStr);
                }
            }
        } catch (Exception e) {
            GalaLogManager.w(TAG, "\u4ece\u6587\u4ef6\u540d\u63d0\u53d6\u8fdb\u7a0bID\u5931\u8d25: " + fileName, e);
        }
        return -1;
    }
    
    /**
     * 从文件名中提取时间戳
     * @param fileName 文件名
     * @param prefix 文件前缀
     * @return 提取的时间戳，失败返回-1
     */
    public static long extractTimestampFromFileName(String fileName, String prefix) {
        try {
            if (fileName.startsWith(prefix) && fileName.endsWith(LOG_FILE_SUFFIX)) {
                // 去掉前缀和后缀
                String remaining = fileName.substring(prefix.length(), fileName.length() - LOG_FILE_SUFFIX.length());
                int lastUnderscore = remaining.lastIndexOf('_');
                if (lastUnderscore > 0) {
                    // Everything before the last underscore is the timestamp, so 5000_42 yields
                    // 5000; a non-numeric part is caught and becomes -1.
                    String timestampStr = remaining.substring(0, lastUnderscore);
                    return Long.parseLong(timestampStr);
                }
            }
        } catch (Exception e) {
            GalaLogManager.w(TAG, "\u4ece\u6587\u4ef6\u540d\u63d0\u53d6\u65f6\u95f4\u6233\u5931\u8d25: " + fileName, e);
        }
        return -1;
    }
    
    /**
     * 查找与指定时间最接近的日志文件
     * @param context 应用程序上下文
     * @param targetTime 目标时间戳
     * @param prefix 日志文件前缀
     * @return 最接近的日志文件，未找到则返回null
     */
    public static File findClosestLogFile(
            Context context,
            long targetTime,
            String prefix
    ) {
        // 查找缓存目录下的日志文件
        File[] files = context.getCacheDir().listFiles((dir, name) ->
                name.startsWith(prefix) && name.endsWith(LOG_FILE_SUFFIX));
        
        // listFiles returns null when the cache dir cannot be listed.
        if (files == null || files.length == 0) {
            // An empty or unlistable directory gives null, the same result as finding no file
            // within tolerance.
            GalaLogManager.d(TAG, "\u672a\u627e\u5230\u4efb\u4f55 " + prefix + " \u7c7b\u578b\u7684\u65e5\u5fd7\u6587\u4ef6");
            return null;
        }
        
        // 查找最接近的日志文件
        File closestFile = null;
        // Starting at Long.MAX_VALUE lets the first in-range file always become the current best.
        long minDiff = Long.MAX_VALUE;
        
        for (File file : files) {
            long fileTime = extractTimestampFromFileName(file.getName(), prefix);
            // Names whose timestamp fails to parse come back as -1 and are skipped.
            if (fileTime > 0) {
                // The distance is absolute, so files stamped before or after the target both
                // count; with target 100000 and files at 70000 and 150000 the gaps are 30000 and
                // 50000, both within 60000 ms, and the 70000 file wins.
                long timeDiff = Math.abs(targetTime - fileTime);
                
                // 检查是否在允许的时间误差范围内
                if (timeDiff <= TIME_TOLERANCE_MS && timeDiff < minDiff) {
                    // The strict comparison keeps the earlier-listed file on a tie, and listFiles
                    // gives no order, so ties resolve arbitrarily.
                    minDiff = timeDiff;
                    closestFile = file;
                }
            }
        }
        
        if (closestFile != null) {
            GalaLogManager.i(TAG, String.format("\u627e\u5230\u6700\u63a5\u8fd1\u7684\u65e5\u5fd7\u6587\u4ef6: %s (PID=%d), \u65f6\u95f4\u5dee: %d\u79d2",
                    closestFile.getName(),
                    extractProcessIdFromFileName(closestFile.getName(), prefix),
                    minDiff / 1000));
        } else {
            // The value logged here is the tolerance in whole minutes, 60000 / 60 / 1000 = 1.
            GalaLogManager.d(TAG, String.format("\u5728\u5bb9\u5dee\u8303\u56f4(%d\u5206\u949f)\u5185\u672a\u627e\u5230\u5339\u914d\u7684\u65e5\u5fd7\u6587\u4ef6",
                    TIME_TOLERANCE_MS / 60 / 1000));
        }
        
        // Null means no parseable file lies within TIME_TOLERANCE_MS of the target, even if
        // farther files exist.
        return closestFile;
    }

    /**
     * 清理过期的崩溃日志文件，并在文件过多时删除最旧的文件
     * @param context 应用程序上下文
     */
    public static void cleanupExpiredLogs(Context context) {
        GalaLogManager.i(TAG, "\u5f00\u59cb\u6e05\u7406\u8fc7\u671f\u7684\u5d29\u6e83\u65e5\u5fd7\u6587\u4ef6...");
        
        // 获取缓存目录
        File cacheDir = context.getCacheDir();
        
        // 查找所有崩溃日志文件（包括Java和Native崩溃日志）
        File[] files = cacheDir.listFiles((dir, name) -> 
            (name.startsWith(LOG_FILE_PREFIX_JAVA) || name.startsWith(LOG_FILE_PREFIX_NATIVE)) 
            && name.endsWith(LOG_FILE_SUFFIX));
        
        // Null covers a cache directory that cannot be listed; either way there is nothing to
        // delete.
        if (files == null || files.length == 0) {
            GalaLogManager.d(TAG, "\u6ca1\u6709\u627e\u5230\u5d29\u6e83\u65e5\u5fd7\u6587\u4ef6");
            return;
        }
        
        // One clock reading serves the whole pass, so every file is judged against the same
        // moment.
        long currentTime = System.currentTimeMillis();
        int deletedCount = 0;
        
        // 按照文件修改时间过滤并删除过期的日志文件
        for (File file : files) {
            // The per-file try lets one failing file be logged while the loop goes on with the
            // rest.
            try {
                // 计算文件年龄
                long fileAge = currentTime - file.lastModified();
                
                // 检查文件是否过期
                if (fileAge > LOG_RETENTION_MS) {
                    // Age comes from lastModified, not from the timestamp in the name; a file
                    // dated in the future has negative age and is kept, and a failed delete is not
                    // counted.
                    if (file.delete()) {
                        deletedCount++;
                        GalaLogManager.d(TAG, "\u5220\u9664\u8fc7\u671f\u65e5\u5fd7\u6587\u4ef6: " + file.getName() +
                                " (\u5e74\u9f84: " + (fileAge / (1000 * 60 * 60 * 24)) + "\u5929)");
                    }
                }
            } catch (Exception e) {
                GalaLogManager.w(TAG, "\u6e05\u7406\u65e5\u5fd7\u6587\u4ef6\u5931\u8d25: " + file.getName(), e);
            }
        }
        
        // 按照文件数量进行清理 - 如果文件过多，删除最旧的文件
        File[] remainingFiles = cacheDir.listFiles((dir, name) -> 
            (name.startsWith(LOG_FILE_PREFIX_JAVA) || name.startsWith(LOG_FILE_PREFIX_NATIVE)) 
            && name.endsWith(LOG_FILE_SUFFIX));
        
        // The directory is listed again so the count covers only files that survived the age pass.
        if (remainingFiles != null && remainingFiles.length > MAX_LOG_FILES) {
            // 按最后修改时间排序，最旧的优先删除
            Arrays.sort(remainingFiles, (f1, f2) -> Long.compare(f1.lastModified(), f2.lastModified()));
            
            // The array is sorted oldest first, so deleting the first length minus 50 entries
            // keeps the newest 50; with 53 survivors the three oldest go.
            int toDelete = remainingFiles.length - MAX_LOG_FILES;
            for (int i = 0; i < toDelete; i++) {
                // A failed delete leaves the total above MAX_LOG_FILES until a later run.
                if (remainingFiles[i].delete()) {
                    deletedCount++;
                    GalaLogManager.d(TAG, "\u5220\u9664\u591a\u4f59\u7684\u65e5\u5fd7\u6587\u4ef6: " + remainingFiles[i].getName());
                }
            }
        }
        
        // The count covers both passes and only successful deletes.
        GalaLogManager.i(TAG, String.format("\u65e5\u5fd7\u6587\u4ef6\u6e05\u7406\u5b8c\u6210\uff0c\u5220\u9664\u4e86 %d \u4e2a\u6587\u4ef6", deletedCount));
    }
    
    /**
     * 记录进程启动时间
     * @param context 应用程序上下文
     * @param processId 进程ID
     * @param startTime 启动时间戳（毫秒）
     */
    public static void recordProcessStartTime(Context context, int processId, long startTime) {
        // All three start-time methods must use this PREFS_NAME and the same key format, or
        // records will not be found.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // PIDs can be reused, so a new record for the same PID replaces the earlier one.
        String key = "process_start_" + processId;
        // apply updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit().putLong(key, startTime).apply();
        
        GalaLogManager.d(TAG, "\u8bb0\u5f55\u8fdb\u7a0b\u542f\u52a8\u65f6\u95f4: PID=" + processId + ", \u65f6\u95f4=" + formatDate(startTime));
    }
    
    /**
     * 获取进程启动时间
     * @param context 应用程序上下文
     * @param processId 进程ID
     * @return 启动时间戳（毫秒），如果未找到则返回0
     */
    public static long getProcessStartTime(Context context, int processId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String key = "process_start_" + processId;
        // 0 is both the default for a missing key and what callers get back; formatDate and
        // formatDuration treat it as unset.
        long startTime = prefs.getLong(key, 0);
        
        if (startTime > 0) {
            GalaLogManager.d(TAG, "\u627e\u5230\u8fdb\u7a0b\u542f\u52a8\u65f6\u95f4: PID=" + processId + ", \u65f6\u95f4=" + formatDate(startTime));
        } else {
            GalaLogManager.w(TAG, "\u672a\u627e\u5230\u8fdb\u7a0b\u542f\u52a8\u65f6\u95f4: PID=" + processId);
        }
        
        return startTime;
    }
    
    /**
     * 清理过期的进程启动时间记录（超过7天的记录）
     * @param context 应用程序上下文
     */
    public static void cleanupProcessStartTimes(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        
        long currentTime = System.currentTimeMillis();
        int cleanedCount = 0;
        
        // 遍历所有的进程启动时间记录
        for (String key : prefs.getAll().keySet()) {
            // Only keys in the recordProcessStartTime format are touched, and getLong relies on
            // their values being longs.
            if (key.startsWith("process_start_")) {
                long startTime = prefs.getLong(key, 0);
                // Values of 0 or less are kept; positive ones older than LOG_RETENTION_MS, seven
                // days, are queued for removal.
                if (startTime > 0 && (currentTime - startTime) > LOG_RETENTION_MS) {
                    // Removals are collected on the editor rather than on the iterated map and
                    // take effect together at the single apply below.
                    editor.remove(key);
                    cleanedCount++;
                    GalaLogManager.d(TAG, "\u6e05\u7406\u8fc7\u671f\u8fdb\u7a0b\u542f\u52a8\u65f6\u95f4: " + key + " (" + formatDate(startTime) + ")");
                }
            }
        }
        
        editor.apply();
        GalaLogManager.i(TAG, "\u8fdb\u7a0b\u542f\u52a8\u65f6\u95f4\u6e05\u7406\u5b8c\u6210\uff0c\u6e05\u7406\u4e86 " + cleanedCount + " \u6761\u8bb0\u5f55");
    }
}
