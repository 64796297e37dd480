/*
 * Sets up Sentry crash reporting for the app and adds timing tags and logcat attachments to crash
 * events. init first records this process's start time under its pid and runs NativeCrashChecker,
 * which loads the previous process id into NativeCrashChecker.lastProcessId and may save a native
 * crash log. Only then does it configure Sentry, so the beforeSend callback and the event
 * processors can rely on that id and those saved records. ANR events get the previous process's
 * start time and logcat, Java crashes get a fresh logcat of the running process, and native
 * crashes get the saved log file closest to the crash time. Channel values are cached in static
 * fields once a non-empty value is read, and updateUserInfo acts only after init has finished.
 */
package com.rendario.galabasesdk.sentry;

import android.content.Context;
import android.text.TextUtils;

import com.rendario.galabasesdk.utils.dataProcessing.PropertiesHelper;
import com.rendario.galabasesdk.utils.dataProcessing.PropertiesReader;
import com.rendario.galabasesdk.utils.deviceInfo.DeviceInfoUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import io.sentry.Attachment;
import io.sentry.EventProcessor;
import io.sentry.Hint;
import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.SentryLevel;
import io.sentry.android.core.SentryAndroid;
import io.sentry.protocol.User;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalaSentryManager {
    public static final String TAG = "GalaSentryManager-Main";
    /**
     * Set as the last step of init, including when the DSN is missing; updateUserInfo checks it
     * and does nothing while it is false.
     */
    private static boolean isInitialized;

    private static final String KEY_CHANNEL = "channel";
    /**
     * Lazily filled by getChannel; an empty value is treated as not loaded, so it is re-read on
     * the next call.
     */
    private static String channel;
    
    private static final String KEY_CHANNEL_INFO = "channelInfo";
    private static String channelInfo;
    
    public static void init(Context context) {
        // 记录当前进程启动时间
        long currentStartTime = System.currentTimeMillis();
        // The start time is stored by pid because a later launch only knows the crashed pid, from
        // lastProcessId or from a native log file name, and looks the time up with
        // getProcessStartTime; currentStartTime itself is also captured by the Java crash
        // processor below.
        SentryUtil.recordProcessStartTime(context, android.os.Process.myPid(), currentStartTime);
        GalaLogManager.d(TAG, "记录当前启动时间: " + SentryUtil.formatDate());
        
        // Must run before SentryAndroid.init: the ANR branch of beforeSend reads
        // NativeCrashChecker.lastProcessId, which is only loaded from preferences here.
        NativeCrashChecker.checkOnStartup(context);

        SentryAndroid.init(context, options -> {
            PropertiesReader sdkConfig = PropertiesHelper.getSdkConfig(context);
            String dsn = sdkConfig.getString("gala_base_sentry_dsn");
            // With no DSN, Sentry is disabled (an empty DSN; a null one throws) and configuration
            // stops here, yet isInitialized is still set to true below.
            if (TextUtils.isEmpty(dsn)) {
                GalaLogManager.e(TAG, "init dsn is null");
                options.setDsn("");
                return;
            }
            GalaLogManager.d(TAG, "init dsn:" + dsn);
            options.setDsn(dsn);
            // These tags are set once on the options; the second event processor sets the same
            // three tags again on every event.
            options.setTag("androidId", DeviceInfoUtil.getAndroidID(context));
            options.setTag(KEY_CHANNEL, getChannel(context));
            options.setTag(KEY_CHANNEL_INFO, getChannelInfo(context));
            options.setEnvironment("production");
            options.setMaxBreadcrumbs(200);
            options.setDebug(sdkConfig.getBoolean("gala_base_sentry_isDebug"));
            options.setDiagnosticLevel(SentryLevel.INFO);
            
            // Only events whose first exception value is exactly "ANR" are changed; every other
            // event passes through as is. Any exception while enriching is logged and swallowed,
            // so the event is still returned and sent.
            options.setBeforeSend((event, hint) -> {
                //为ANR事件添加进程启动时间、崩溃时间、使用时长及上次进程的logcat
                try {
                    if (event.getExceptions() != null && !event.getExceptions().isEmpty() &&
                            event.getExceptions().get(0).getValue() != null) {
                        if(event.getExceptions().get(0).getValue().equals("ANR")){
                            // The id of the previous process, not this one; -1 means no earlier
                            // pid was saved, and the ANR is then sent without time tags or a log.
                            int crashedProcessId = NativeCrashChecker.lastProcessId;
                            if(crashedProcessId!=-1){
                                // 使用事件提供的崩溃时间，而不是当前时间
                                Date eventTimestamp = event.getTimestamp();
                                long crashTime = eventTimestamp != null ? eventTimestamp.getTime() : System.currentTimeMillis();
                                
                                long processStartTime =
                                SentryUtil.getProcessStartTime(context, crashedProcessId);
                                // A result of zero or less means no start time was recorded for
                                // that pid; the tags are skipped but the logcat is still attached
                                // below.
                                if (processStartTime > 0) {
                                    // 添加进程启动和崩溃时间信息
                                    event.setTag("appStartTime", SentryUtil.formatDate(processStartTime));
                                    event.setTag("appCrashTime", SentryUtil.formatDate(crashTime));
                                    event.setTag("appUsageDuration", SentryUtil.formatDuration(processStartTime, crashTime));

                                    GalaLogManager.i(TAG, String.format("添加ANR时间信息 - 进程%d启动: %s, ANR: %s",
                                            crashedProcessId,
                                            SentryUtil.formatDate(processStartTime),
                                            SentryUtil.formatDate(crashTime)));
                                }

                                // A fixed name, so each ANR overwrites the previous ANR log in the
                                // cache directory; it is uploaded under the name
                                // sentry_logcat.txt, as in the other two crash paths.
                                String logFileName = "anr_log_last.txt";
                                String reason = "ANR Report";
                                boolean isWrite = SentryUtil.writeCrashLogToFile(context, logFileName, reason, crashTime, crashedProcessId, NativeCrashChecker.getLogcatForProcess(crashedProcessId));
                                if (isWrite){
                                    File anrLogFile = new File(context.getCacheDir(), logFileName);
                                    Attachment logAttachment = new Attachment(
                                            anrLogFile.getAbsolutePath(),
                                            "sentry_logcat.txt",
                                            "text/plain"
                                    );
                                    hint.addAttachment(logAttachment);
                                }
                            }
                        }
                    }
                }catch (Exception exception){
                    GalaLogManager.e(TAG, "ANR日志抓取失败",exception);
                }
                return event;
            });
            
            // Handles crashed events only: a platform other than "native" is treated as a Java
            // crash in the still-running process, so logcat is read live; a native crash uses the
            // log file saved by NativeCrashChecker at startup.
            options.addEventProcessor(new EventProcessor() {
                @Override
                public SentryEvent process(SentryEvent event, Hint hint) {
                    try {
                        GalaLogManager.d(TAG, "addEventProcessor process 执行");
                        if (event.isCrashed()) {
                            if(!event.getPlatform().equals("native")){
                                Process logcatProcess = null;
                                try {
                                    int currentPid = android.os.Process.myPid();
                                    // -d dumps the buffer and exits, -t 350 keeps the last 350
                                    // lines, --pid limits output to this process and *:V includes
                                    // every tag at verbose level.
                                    String logcatCommand = "logcat -d -t 350 --pid " + currentPid + " *:V";
                                    logcatProcess = Runtime.getRuntime().exec(logcatCommand);
                                    List<String> logLines = new ArrayList<>();
                                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(logcatProcess.getInputStream()))) {
                                        String line;
                                        while ((line = reader.readLine()) != null) {
                                            logLines.add(line);
                                        }
                                        // Waits only after the output is fully read, so the child
                                        // process cannot stall on a full output pipe.
                                        logcatProcess.waitFor();
                                    }
                                    // If writing fails, no attachment is added, but the time tags
                                    // below are still set because they sit outside this try.
                                    boolean isWrite = SentryUtil.writeCrashLogToFile(context, "java_crash_log.txt", "Java Crash Report", System.currentTimeMillis(), android.os.Process.myPid(), logLines);
                                    if (isWrite){
                                        File logFile = new File(context.getCacheDir(), "java_crash_log.txt");
                                        Attachment logAttachment = new Attachment(
                                                logFile.getAbsolutePath(),
                                                "sentry_logcat.txt",
                                                "text/plain"
                                        );
                                        hint.addAttachment(logAttachment);
                                    }
                                } catch (Exception e) {
                                    GalaLogManager.e(TAG, "Java崩溃日志收集失败", e);
                                } finally {
                                    if (logcatProcess != null) {
                                        logcatProcess.destroy();
                                    }
                                }
                                // 为Java崩溃添加进程时间信息
                                event.setTag("appStartTime", SentryUtil.formatDate(currentStartTime));
                                event.setTag("appCrashTime", SentryUtil.formatDate());
                                event.setTag("appUsageDuration", SentryUtil.formatDuration(currentStartTime, System.currentTimeMillis()));
                            }else{
                                // 使用事件提供的崩溃时间，而不是当前时间
                                Date eventTimestamp = event.getTimestamp();
                                long crashTime = eventTimestamp != null ? eventTimestamp.getTime() : System.currentTimeMillis();
                                
                                // Picks, among saved logs with the native prefix, the one whose
                                // time is closest to the crash time, tying the upload to the right
                                // earlier process.
                                File closestFile = SentryUtil.findClosestLogFile(context, crashTime, SentryUtil.LOG_FILE_PREFIX_NATIVE);
                                if (closestFile != null && closestFile.exists()) {
                                    GalaLogManager.i(TAG, "找到匹配的Native崩溃日志: " + closestFile.getName());
                                    Attachment logAttachment = new Attachment(
                                            closestFile.getAbsolutePath(),
                                            "sentry_logcat.txt",
                                            "text/plain"
                                    );
                                    hint.addAttachment(logAttachment);
                                } else {
                                    GalaLogManager.w(TAG, "未找到匹配的Native崩溃日志文件");
                                }
                                
                                // 为Native崩溃添加进程启动和崩溃时间信息
                                if (closestFile != null && closestFile.exists()) {
                                    String fileName = closestFile.getName();
                                    // The pid is recovered from the file name, since that name is
                                    // the only link between this event and the crashed process; a
                                    // value of zero or less means it could not be parsed.
                                    int crashedProcessId = SentryUtil.extractProcessIdFromFileName(fileName, SentryUtil.LOG_FILE_PREFIX_NATIVE);
                                    
                                    if (crashedProcessId > 0) {
                                        long processStartTime = SentryUtil.getProcessStartTime(context, crashedProcessId);
                                        if (processStartTime > 0) {
                                            // 添加进程启动和崩溃时间信息
                                            event.setTag("appStartTime", SentryUtil.formatDate(processStartTime));
                                            event.setTag("appCrashTime", SentryUtil.formatDate(crashTime));
                                            event.setTag("appUsageDuration", SentryUtil.formatDuration(processStartTime, crashTime));
                                            
                                            GalaLogManager.i(TAG, String.format("添加Native崩溃时间信息 - 进程%d启动: %s, 崩溃: %s", 
                                                crashedProcessId, 
                                                SentryUtil.formatDate(processStartTime),
                                                SentryUtil.formatDate(crashTime)));
                                        } else {
                                            GalaLogManager.w(TAG, "未找到进程 " + crashedProcessId + " 的启动时间记录");
                                        }
                                    } else {
                                        GalaLogManager.w(TAG, "无法从日志文件名中提取进程ID");
                                    }
                                }
                            }
                        }
                    } catch (Throwable throwable) {
                        // Rethrows the original throwable out of process without wrapping it, even
                        // though process declares no checked exceptions.
                        throw sneakyThrow(throwable);
                    }
                    return event;
                }

                // 不声明即重新抛出原异常
                @SuppressWarnings("unchecked")
                private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                    throw (T) thrown;
                }
            });
            
            // Runs for every event, crashed or not, and stamps the device and channel tags before
            // handing the event to the interface's default process.
            options.addEventProcessor(new EventProcessor() {
                @Override
                public SentryEvent process(SentryEvent event, Hint hint) {
                    event.setTag("androidId", DeviceInfoUtil.getAndroidID(context));
                    event.setTag(KEY_CHANNEL, getChannel(context));
                    event.setTag(KEY_CHANNEL_INFO, getChannelInfo(context));
                    return EventProcessor.super.process(event, hint);
                }
            });
        });
        
        // 清理过期日志文件和进程启动时间记录
        SentryUtil.cleanupExpiredLogs(context);
        // Runs after Sentry is configured; isInitialized becomes true only after both cleanups
        // return.
        SentryUtil.cleanupProcessStartTimes(context);

        isInitialized = true;
    }

    /**
     * Double-checked lazy load from the game config through the application context; if the config
     * holds no channel, the default "" keeps the field empty and the lookup repeats on each call.
     */
    private static String getChannel(Context context) {
        if (TextUtils.isEmpty(channel)) {
            synchronized (GalaSentryManager.class) {
                if (TextUtils.isEmpty(channel)) {
                    PropertiesReader propertiesReader = PropertiesHelper.getGameConfig(context.getApplicationContext());
                    channel = propertiesReader.getString(KEY_CHANNEL, "");
                }
            }
        }
        return channel;
    }
    
    private static String getChannelInfo(Context context){
        if(TextUtils.isEmpty(channelInfo)){
            synchronized (GalaSentryManager.class){
                if(TextUtils.isEmpty(channelInfo)){
                    PropertiesReader propertiesReader = PropertiesHelper.getGameConfig(context.getApplicationContext());
                    channelInfo = propertiesReader.getString(KEY_CHANNEL_INFO, "");
                }
            }
        }
        return channelInfo;
    }

    /**
     * 供外部调用，以更新Sentry上下文中的用户信息。
     */
    public static void updateUserInfo(String userId, String role, String zoneId, String zoneName) {
        if (!isInitialized) {
            GalaLogManager.w(TAG, "updateUserInfo 失败: Sentry 未初始化");
            return;
        }
        GalaLogManager.d(TAG, "updateUserInfo userId:" + userId + " roleName:" + role + " zoneId:" + zoneId + " zoneName:" + zoneName);
        
        User user = new User();
        user.setId(userId);
        user.setUsername(role);
        
        Map<String, String> userDataMap = new HashMap<>();
        userDataMap.put("zoneId", zoneId);
        userDataMap.put("zoneName", zoneName);
        user.setData(userDataMap);

        Sentry.setUser(user);
    }
}
