/*
 * Gives each process its own lifecycle log file in "process_logs" under the app's files directory,
 * guarded by a lock file with the same base name. init tries to take an exclusive lock on that
 * lock file. If it gets the lock, it starts a fresh log file and writes a timestamped line for the
 * Application and each Activity lifecycle event. If it cannot get the lock, or any setup step
 * fails, it sends the log file's current content to the platform error log instead. The static
 * fields hold this state for the whole process, so init is meant to run once per process.
 */
package com.rendario.galabasesdk.base.util;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.rendario.galabasesdk.galalog.log.LogManager;
import com.rendario.galabasesdk.utils.appinfo.ApplicationInfoUtil;
import com.rendario.galabasesdk.utils.io.IoUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <p>每个进程对应一个本地日志文件，文件名为 进程名.log（进程名中的 ':' 替换为 '_'）</p>
 * <p>在 process_logs 目录下生成 进程名.lock 文件，lock 文件存在后不删除</p>
 * <p>进程会尝试独占 lock 文件，如果成功，则重建日志文件并记录 Application / Activity 的生命周期</p>
 * <p>否则，上报日志文件的内容</p>
 */
public class ProcessHelper {

    /**
     * Kept open in a static field and never closed here, so the lock taken on its channel stays
     * held for as long as the process lives.
     */
    private static RandomAccessFile sLockFile;
    /**
     * Null until tryLock succeeds. A non-null value also makes any later init call return early.
     */
    private static FileLock sExclusiveFileLock;
    /**
     * Set only when the lock was obtained; while it is null, logToFile writes nothing.
     */
    private static FileWriter sLogFileWriter;
    /**
     * Stays null if construction fails, and logToFile then falls back to epoch milliseconds.
     */
    private static DateFormat dateFormat;

    public static void init(Application application) {
        // A second call after a successful lock is only reported; it does not reopen or truncate
        // the log.
        if (sExclusiveFileLock != null) {
            log("ProcessHelper#init 方法被调用多次");
            return;
        }// 避免用户重复设置

        try {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
        } catch (Exception e) {
            GalaLogManager.e(e);
            LogManager.platform().error(
                    "dateFormat 初始化失败：" + Log.getStackTraceString(e),
                    "异常日志"
            );
        }

        //检查目录是否存在，不存在则创建
        File fileDir = new File(application.getFilesDir(), "process_logs");
        // The result of mkdirs is only logged. If the directory is still missing, the lock file
        // creation below fails and that failure is reported.
        if (!fileDir.exists()) {
            GalaLogManager.i("ProcessHelper", "mkdirs: " + fileDir.mkdirs());
        }
        String processName;
        // Application.getProcessName exists only from API 28 (P); older devices use the helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
        } else {
            processName = ApplicationInfoUtil.getAppProcessName(application);
        }
        // Without a process name no file names can be built, so the failure is reported and init
        // stops.
        if (TextUtils.isEmpty(processName)) {
            log("进程名称获取异常，processName is empty (" + processName + ")");
            return;
        }

        // For example, "app:remote" gives "app_remote.log" and "app_remote.lock".
        String fileBaseName = processName.replace(":", "_");
        File logFile = new File(fileDir, fileBaseName + ".log");
        //打开加锁文件
        if (sLockFile == null) {
            File lockFile = new File(fileDir, fileBaseName + ".lock");
            // The lock file is created once and left on disk; only the lock held on it marks
            // ownership.
            if (!ensureLockFileExists(lockFile)) {
                log("锁文件创建失败，processName: " + processName + ", 文件内容：\n" + getFileContent(logFile));
                return;
            }

            try {
                // "rw" mode is needed because FileChannel.tryLock takes an exclusive lock, which a
                // read-only channel rejects. The file is opened only if no earlier call has
                // already opened it.
                sLockFile = new RandomAccessFile(lockFile, "rw");
            } catch (Exception e) {
                String fileContent = getFileContent(logFile);
                log("锁文件访问失败，processName: " +
                        processName + "\n" +
                        GalaLogManager.getThrowableStackTrace(e) +
                        ",\n文件内容：\n" + fileContent);
                return;
            }
        }

        //尝试独占当前加锁文件
        try {
            // tryLock does not block. It returns null when another process already holds the lock.
            sExclusiveFileLock = sLockFile.getChannel().tryLock();
            if (sExclusiveFileLock != null && sExclusiveFileLock.isValid()) {
                //删除同名日志文件
                if (logFile.exists()) {
                    GalaLogManager.i("ProcessHelper", "logFile deleted: " + logFile.delete());
                }
                // The writer is created before callbacks are registered, so the first Application
                // line is recorded.
                sLogFileWriter = new FileWriter(logFile);
                registerCallback(application);
            } else {
                // Another live process with the same name owns the log, so its current content is
                // reported instead.
                log("文件加锁失败，processName: " + processName + ", 文件内容：\n" + getFileContent(logFile));
            }
        } catch (Exception e) {
            String fileContent = getFileContent(logFile);
            log("文件加锁异常，processName: " +
                    processName + "\n" +
                    GalaLogManager.getThrowableStackTrace(e) +
                    ",\n文件内容：\n" + fileContent);
        }
    }

    /**
     * Writes one line for the Application, then adds one line per Activity lifecycle event for the
     * rest of the process lifetime.
     */
    private static void registerCallback(Application application) {

        logToFile(application + " onCreate");

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                logToFile(activity + " onActivityCreated, savedInstanceState: " + savedInstanceState);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                logToFile(activity + " onActivityStarted");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                logToFile(activity + " onActivityResumed");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                logToFile(activity + " onActivityPaused");
            }

            @Override
            public void onActivityStopped(Activity activity) {
                logToFile(activity + " onActivityStopped");
            }

            // Save-instance-state events are not written to the log.
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                logToFile(activity + " onActivityDestroyed");
            }
        });
    }

    private static void logToFile(String content) {
        // Each static field is read once into a local, so the null check and the write use the
        // same object.
        FileWriter fileWriter = sLogFileWriter;
        if (fileWriter != null) {
            try {
                DateFormat format = dateFormat;
                // Each line is a "yyyy-MM-dd HH:mm:ss.SSS" timestamp, a space, the content and a
                // newline. The flush after every line keeps the file current if the process dies.
                fileWriter.write((format == null ? String.valueOf(System.currentTimeMillis()) : format.format(new Date())) + " " + content + "\n");
                fileWriter.flush();
            } catch (Exception e) {
                GalaLogManager.e(e);
            }
        }
    }

//===============================IO========================================

    private static boolean ensureLockFileExists(File lockFile) {
        // Returns true if the file already exists or was just created. createNewFile returns false
        // if the file appeared in between, and an IOException also gives false.
        try {
            if (lockFile.exists()) {
                return true;
            } else {
                return lockFile.createNewFile();
            }
        } catch (IOException e) {
            GalaLogManager.e(e);
            return false;
        }
    }

    private static String getFileContent(File logFile) {
        StringBuilder fileContent = new StringBuilder();
        BufferedReader reader = null;
        try {
            // Line endings are normalised to '\n'. On a read error, the text read so far is
            // followed by the stack trace between two rows of asterisks, so the caller always gets
            // a string.
            reader = new BufferedReader(new FileReader(logFile));
            String line;
            while ((line = reader.readLine()) != null) {
                fileContent.append(line).append('\n');
            }
        } catch (Exception e) {
            GalaLogManager.e(e);
            fileContent.append("**********").append('\n')
                    .append(GalaLogManager.getThrowableStackTrace(e)).append('\n')
                    .append("**********");
        } finally {
            IoUtil.closeQuietly(reader);
        }
        return fileContent.toString();
    }

    private static void log(String msg) {
        // Adds the current epoch milliseconds and sends the message to the platform error log
        // under a fixed category.
        LogManager.platform().error(
                msg +
                        " | 日志触发时间:" + System.currentTimeMillis(),
                "异常打点"
        );
    }

}
