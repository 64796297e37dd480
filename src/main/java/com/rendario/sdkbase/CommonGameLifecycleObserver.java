/*
 * Game lifecycle observer that reads launch meta-data, starts the logging and optional push SDKs,
 * answers string commands from the game and runs the startup splash flow. initChain builds a chain
 * of the splash node, an optional CG node and a node that tells the game the CG finished. The
 * splash side and the game's "unity_ready" command meet through the chain Bundle's "unity_ready"
 * and "cg_done" flags. A main-thread handler runs a 9 s timeout and, after "unity_ready", a 500 ms
 * video stall check. Either can call skipSplashScreen, which uploads a diagnostic log. A normal
 * close and a skip both end in cleanAfterSplashScreen.
 */
package com.rendario.sdkbase;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowInsets;
import android.widget.TextView;

import com.gala.okhttp.oss.DeviceLogOssManager;
import com.rendario.galabasesdk.base.BaseGameLifecycleObserver;
import com.rendario.galabasesdk.base.GalaBaseSdkManager;
import com.rendario.galabasesdk.base.functions.GetSystemUsageInfoFunction;
import com.rendario.galabasesdk.base.interfaces.CustomFunctionListener;
import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.base.splash.SplashScreen;
import com.rendario.galabasesdk.base.splash.SplashScreenConfig;
import com.rendario.galabasesdk.base.splash.SplashScreenNode;
import com.rendario.galabasesdk.chain.Chain;
import com.rendario.galabasesdk.chain.SimpleChain;
import com.rendario.galabasesdk.chain.impl.RunnableNode;
import com.rendario.galabasesdk.galalog.log.LogManager;
import com.rendario.galabasesdk.galalog.log.internal.LogConfig;
import com.rendario.galabasesdk.galalog.logcat.LogcatManager;
import com.rendario.galabasesdk.galalog.ta.TAManager;
import com.rendario.galabasesdk.galalog.ta.TAReporter;
import com.rendario.galabasesdk.gravityengine.GalaGravityEngineManager;
import com.rendario.galabasesdk.permission.GalaPermissionListener;
import com.rendario.galabasesdk.permission.GalaPermissionManager;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.dataProcessing.ClassUtil;
import com.rendario.galabasesdk.utils.dataProcessing.FileUtil;
import com.rendario.galabasesdk.utils.dataProcessing.PropertiesHelper;
import com.rendario.galabasesdk.utils.dataProcessing.PropertiesReader;
import com.rendario.galabasesdk.utils.dataProcessing.SharedPreferenceManager;
import com.rendario.galabasesdk.utils.deviceInfo.AbScreenUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galapushsdk.push.base.GalaPushHelper;
import com.rendario.galapushsdk.push.base.Payload;
import com.rendario.galapushsdk.push.core.GalaPushManager;
import com.rendario.newsoccer.R;
import com.rendario.sdkbase.config.AppConfig;
import com.rendario.sdkbase.utils.CustomLogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.List;

import org.json.JSONObject;

public class CommonGameLifecycleObserver extends BaseGameLifecycleObserver {

    /**
     * Filled from the "releaseTime" meta-data in onCreate. It is returned for the "pack_time"
     * command and used as the log package tag. It stays "" when onCreate finds no meta-data.
     */
    public static String PACKTIME = "";
    public static final String TAG_SPLASH = "Splash";
    private static final String KEY_BGM_MUTE = "BgmMute";
    private Chain chain;
    /**
     * Percent shown by the loading text in showProgress. Each posted tick raises it by one, from
     * its current value up to 100, and it is kept as a field so the value carries over between
     * ticks.
     */
    private int progress = 0;
    /**
     * True only when the "gala_location" meta-data equals "china". In that case the video splash
     * gets the warning and bottom drawables.
     */
    private boolean isChina;
    /**
     * Set for the "GP_VN" channel, so the splash list uses the static splash layout instead of the
     * video.
     */
    private boolean showImageSplashOnly = false;
    /**
     * Read from the "BgmMute" preference, which the "SetBgmMute" command writes. A muted start
     * plays the splash video at volume 0.
     */
    private boolean isMuted = false;
    /**
     * Main-thread handler shared by the video stall check and the splash timeout, so
     * cleanAfterSplashScreen can cancel both with removeCallbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Controllers of video splashes, keyed by splash index. Each is added when its video splash
     * starts and removed when it ends, and checkVideoSplash reads the playback position from here.
     */
    private final SparseArray<SplashScreenNode.SplashViewController> videoSplashControllers = new SparseArray<>();
    /**
     * Set when the last splash in the list ends. The timeout uses it to tell a splash that never
     * finished from one left waiting for the game.
     */
    private boolean lastSplashEnd = false;
    private SplashScreenConfig splashScreenConfig;
    private SplashScreenNode splashScreenNode;
    /**
     * Kept current by onResume and onPause. A stalled video while the app is in the background is
     * reported as a background timeout instead of a playback failure.
     */
    private boolean isForeground = false;
    /**
     * Set once the game sends "unity_ready" and read by the timeout to pick its error code. Being
     * volatile, a write from any thread is visible to the main-thread readers.
     */
    private volatile boolean unityReady = false;
    /**
     * Index and playback position from the previous stall check, both -1 until a video splash is
     * first polled. A repeated position on the same index means playback has stopped.
     */
    private int lastVideoSplashIndex = -1;
    private int lastVideoPosition = -1;
    /**
     * Set on the first onPause and never cleared. It is only reported in the skip log.
     */
    private boolean hasPaused = false;
    /**
     * Forced-skip task posted 9 s after initChain. The reference is held so cleanup can cancel it.
     */
    private Runnable splashTimeoutTask;
    /**
     * Wall-clock time of onCreate for the log. The elapsedRealtime reading below lets the skip log
     * report time since creation, unaffected by wall-clock changes.
     */
    private long createTimeStamp;
    private long createTimeMillis;

    /**
     * Adid cached by getAdjustAdid. It stays "" until a lookup returns a non-empty value.
     */
    private volatile String adjustAdid = "";

    /**
     * Runs the first check at once; every later round is posted by the task itself.
     */
    private void scheduleCheckingVideoSplash() {
        GalaLogManager.i(TAG_SPLASH, "scheduleCheckingVideoSplash");
        handler.post(checkVideoSplashTask);
    }

    private void unscheduleCheckingVideoSplash() {
        GalaLogManager.i(TAG_SPLASH, "unscheduleCheckingVideoSplash");
        handler.removeCallbacks(checkVideoSplashTask);
    }

    /**
     * Re-posts itself every 500 ms while checkVideoSplash returns true, so a false return ends the
     * polling.
     */
    private final Runnable checkVideoSplashTask = new Runnable() {
        @Override
        public void run() {
            if (checkVideoSplash()) {
                handler.postDelayed(this, 500);
            }
        }
    };

    /**
     * Returns whether polling should continue. A splash that is not a video keeps the polling
     * going without touching the tracked state. For a video, the first poll on a new index only
     * records that index with position -1, and each later poll on the same index compares the
     * controller's position with the last one. For example, two polls 500 ms apart that both read
     * 1200 count as a stall, and every remaining splash is skipped.
     */
    private boolean checkVideoSplash() {
        GalaLogManager.i(TAG_SPLASH, "checkVideoSplash");
        SplashScreenNode node = splashScreenNode;
        SplashScreenConfig config = splashScreenConfig;
        // Both are null after cleanAfterSplashScreen, so polling stops once the splash flow has
        // closed.
        if (node == null || config == null) {
            GalaLogManager.i(TAG_SPLASH, "splashScreenNode is null or splashScreenConfig is null");
            return false;
        }
        int index = node.getCurrentSplashIndex();
        List<SplashScreen> splashList = config.getSplashList();
        // An index outside the list ends the polling.
        if (index < 0 || index >= splashList.size()) {
            return false;
        }
        SplashScreen splashScreen = splashList.get(index);
        if (!splashScreen.isVideoSplash()) {
            return true;
        }
        int position = -1;
        if (index == lastVideoSplashIndex) {
            SplashScreenNode.SplashViewController splashViewController = videoSplashControllers.get(index);
            // No controller is stored while the CG path is used, or once that splash has ended.
            if (splashViewController == null) {
                // 只有最后一个闪屏页时继续检查
                return index == splashList.size() - 1;
            }
            position = splashViewController.getVideoCurrentPosition();
            if (position == lastVideoPosition) {
                //闪屏停滞，直接跳过所有视频
                if (isForeground) {
                    //只有一个视频或是第一个视频就关闭所有闪屏页
                    int videoCount = 0;
                    for (SplashScreen screen : splashList) {
                        if (screen.isVideoSplash()) {
                            videoCount++;
                        }
                    }
                    // The config built by this class's getSplashScreenConfig holds at most one
                    // video splash, so a foreground stall then takes this first branch.
                    if (videoCount == 1 || index == 0) {
                        skipSplashScreen(ERROR_NO_VIDEO_COMPLETED);
                    } else {
                        //有两个以上的视频，且已有视频播放过
                        skipSplashScreen(ERROR_SOME_VIDEO_PLAY_FAILED);
                    }
                } else {
                    //在后台
                    skipSplashScreen(ERROR_TIMEOUT_IN_BACKGROUND);
                }
                // Polling stops here; cleanAfterSplashScreen, run by the skip, has also removed
                // the task.
                return false;
            }
        }
        // Recorded on every poll of a video. On a new index the stored position is -1, which gives
        // the next poll a value to compare against.
        lastVideoSplashIndex = index;
        lastVideoPosition = position;
        return true;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Both readings are only used in the skip log.
        createTimeStamp = System.currentTimeMillis();
        createTimeMillis = SystemClock.elapsedRealtime();
        final PackageManager pm = activity.getPackageManager();
        try {
            // These fields are set before the base onCreate is invoked at the end, so anything it
            // triggers already sees them. A failed lookup is logged and leaves the defaults: no
            // China assets, video splash, not muted.
            final ApplicationInfo ai = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            if (metaData != null) {
                PACKTIME = metaData.getString("releaseTime");
                String galaLocation = metaData.getString("gala_location");
                isChina = "china".equals(galaLocation);
                String channel = PropertiesHelper.getGameConfig(activity).getString("channelInfo");
                if ("GP_VN".equals(channel)) {
                    showImageSplashOnly = true;
                }
                isMuted = SharedPreferenceManager.getBoolean(KEY_BGM_MUTE, false, activity);
            }
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        super.onCreate(activity, savedInstanceState);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        isForeground = true;
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        isForeground = false;
        hasPaused = true;
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        super.onNewIntent(activity, intent);
        // Off unless a subclass overrides enablePush.
        if (enablePush()) {
            handlePushOpenIntent(intent);
        }
    }

    @Override
    protected void initSdk(final Activity activity) {
        // Runs before initLogSystem, which reads SDKData.versionName.
        SDKData.initData(activity);

        //初始化LogSystem
        initLogSystem(activity);

        AbScreenUtil.adaptNotchScreen(activity, true);

        if (enablePush()) {
            GalaPushManager.prepare(activity);
            // Each parsed payload that carries ops receipt properties is reported as a
            // "pushCallback" event with those properties as its ext.
            GalaPushHelper.getInstance().setOnPayloadParsedListener(new GalaPushHelper.OnPayloadParsedListener() {
                @Override
                public void onPayloadParsed(Payload payload) {
                    if (payload.getOpsReceiptProperties() != null) {
                        GalaLogManager.LogI("opsReceiptProperties: " + payload.getOpsReceiptProperties());
                        new TAReporter()
                                .dotType("pushCallback")
                                .ext(payload.getOpsReceiptProperties())
                                .commit();
                    }
                }
            });
            // The launch intent is handled here too, since a tap that starts the activity arrives
            // in the launch intent rather than through onNewIntent.
            handlePushOpenIntent(activity.getIntent());
        }

        initCustomFunctions(activity);
    }

    private void handlePushOpenIntent(Intent intent) {
        GalaPushHelper.getInstance().handlePushOpenIntent(intent);
    }

    private void initLogSystem(Activity activity) {
        PropertiesReader gameConfig = PropertiesHelper.getGameConfig(activity);
        TAManager.getInstance().init(activity, 2, gameConfig.getString("logSystemServer"));
        LogConfig logConfig = new LogConfig
                .Builder()
                .gameType(2)
                .gameVersion(SDKData.versionName)
                .channelName(AppConfig.channelInfo)
                .serverUrl(AppConfig.logSystemServer)
                .packageTag(PACKTIME)
                .build();

        LogManager.getInstance().init(activity, logConfig);
        String server = gameConfig.getString("chooseServer");
        // The second argument is true unless the "chooseServer" value contains "192.168" or
        // "-dev". For example, a server string containing "-dev" gives false.
        LogcatManager.init(activity, !server.contains("192.168") && !server.contains("-dev"));
    }

    /**
     * Off in this class. Subclasses return true to enable the push setup in initSdk and the intent
     * handling in onNewIntent.
     */
    protected boolean enablePush() {
        return false;
    }

    /**
     * Routes every custom command from the base SDK manager to dealWithCustomFunctions, using the
     * activity captured here.
     */
    protected void initCustomFunctions(final Activity activity) {
        GalaBaseSdkManager.getGalaBaseSdkManagerInstance().setCustomFunctionListener(new CustomFunctionListener() {
            @Override
            public String onEvent(String cmd, String message) {
                return dealWithCustomFunctions(activity, cmd, message);
            }
        });
    }

    /**
     * Answers a command from the game with a string. Commands that only perform an action, and any
     * unknown command, return "".
     */
    protected String dealWithCustomFunctions(Activity activity, String cmd, String message) {
        switch (cmd) {
            // Marks the game ready in the field and in the chain Bundle, where onLastSplashEnd and
            // waitUntilUnityReady look for it, then starts the stall check. The reply is "true"
            // only if the progress count has already reached 100 and set "cg_done". With no chain
            // yet, the reply is "false".
            case "unity_ready":
                unityReady = true;
                boolean cgDone = false;
                trackAdjustEvent(activity, "GameInitComplete");
                if (chain != null) {
                    Bundle bundle = chain.getController().getBundle();
                    bundle.putBoolean("unity_ready", unityReady);
                    cgDone = bundle.getBoolean("cg_done", false);
                }

                scheduleCheckingVideoSplash();
                Log.e("galalogManager", "unity_ready: "+cgDone );
                return cgDone + "";
            case "clear_log":
                LogManager.getInstance().clear();
                break;
            case "pack_time":
                return PACKTIME;
            // Only stores the flag. onCreate reads it, so it affects the splash volume at the next
            // activity creation.
            case "SetBgmMute":
                SharedPreferenceManager.putBoolean(KEY_BGM_MUTE, Boolean.parseBoolean(message), activity);
                break;
            // The path is kept in a field because the save happens later, inside the permission
            // callback.
            case "save_Image_to_Phone":
                saveImagePath = message;
                checkInsertGalleryPermission(activity);
                break;
            case "gravityengine_clientid":
                // The class is checked by name first, so the call is only made when that class is
                // present; otherwise "" is returned.
                if (ClassUtil.checkIfExistsClass("com.rendario.galabasesdk.gravityengine.GalaGravityEngineManager")) {
                    return GalaGravityEngineManager.getGravityId(activity);
                }
                break;
            case "getNotchParams":
                return getNotchParams(activity);
            case "get_adjust_adid":
                return getAdjustAdid(activity);
            case "get_memory_usage_percent":
                return GetSystemUsageInfoFunction.getUsedPercentValue();
            case "get_device_log_oss_extra":
                return DeviceLogOssManager.getExtraDataForGame();
            case "firebase_crashlytics_log":
                return String.valueOf(CustomLogHelper.log(activity, message));
        }
        return "";
    }

    /**
     * 触发 Adjust / 投放事件
     * traceType=OnEvent
     *
     * @param eventName 事件名
     */
    private void trackAdjustEvent(Activity activity, String eventName) {
        if (activity == null) {
            return;
        }
        // The property looked up, e.g. "gala_base_adjust_GameInitComplete", only gates the event:
        // an empty value or "unknow" sends nothing. The JSON carries eventName itself.
        String eventId = FileUtil.readSDKPropertyInfo(activity, "gala_base_adjust_" + eventName);
        if (TextUtils.isEmpty(eventId) || "unknow".equals(eventId)) {
            return;
        }
        try {
            JSONObject traceData = new JSONObject();
            traceData.put("traceWayType", "Adjust");
            traceData.put("traceType", "OnEvent");
            traceData.put("eventId", eventName);
            GalaSdkIFunction traceFunction = GalaBaseSdkManager.getGalaBaseSdkManagerInstance()
                    .getGalaBaseSdkFunction("gala_base_sdk_trace");
            // Nothing is sent when the base SDK has no "gala_base_sdk_trace" function registered.
            if (traceFunction != null) {
                traceFunction.call(traceData.toString(), activity);
            }
        } catch (Exception e) {
            // JSON or call failures are logged and not passed on to the caller.
            GalaLogManager.e(e);
        }
    }

    /**
     * 通过 {@code gala_base_get_attribution_data} 接口获取 Adjust adid, 缓存以供多次调用.
     */
    private String getAdjustAdid(Activity activity) {
        // Only a non-empty adid is cached, so an empty result is looked up again on the next call.
        if (!TextUtils.isEmpty(adjustAdid)) {
            return adjustAdid;
        }
        if (activity == null) {
            return "";
        }
        try {
            GalaSdkIFunction attrFunction = GalaBaseSdkManager.getGalaBaseSdkManagerInstance()
                    .getGalaBaseSdkFunction("gala_base_get_attribution_data");
            if (attrFunction == null) {
                return "";
            }
            Object result = attrFunction.call("Adjust", activity);
            if (result == null) {
                return "";
            }
            // The call's result is parsed as JSON. A missing "adid" gives "", and a parse failure
            // also returns "" through the catch.
            JSONObject json = new JSONObject(result.toString());
            String adid = json.optString("adid", "");
            if (!TextUtils.isEmpty(adid)) {
                adjustAdid = adid;
            }
            return adid;
        } catch (Exception e) {
            GalaLogManager.e(e);
            return "";
        }
    }

    public String getNotchParams(Activity activity) {
        // Each cutout rectangle is written as left,top,right,bottom followed by "{#}". For
        // example, one cutout Rect(400, 0, 680, 80) gives "400,0,680,80{#}". Below API 28, or with
        // no cutout or no insets yet, the result is "".
        String params = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View decorView = activity.getWindow().getDecorView();
            if (decorView != null) {
                WindowInsets windowInsets = decorView.getRootWindowInsets();
                if (windowInsets != null) {
                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    if (displayCutout != null) {
                        List<Rect> rects = displayCutout.getBoundingRects();
                        if (rects != null && rects.size() != 0) {
                            for (Rect rect : rects) {
                                params = params + rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom + "{#}";
                            }
                        }
                    }
                }
            }
        }
        GalaLogManager.LogD("获取刘海区域：" + params);
        return params;
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        super.onWindowFocusChanged(activity, hasFocus);
        // Reapplied each time the window regains focus, keeping the layout full screen with the
        // status and navigation bars hidden.
        if (hasFocus) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    // 全屏模式
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            // 隐藏导航和状态栏
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            // 沉浸式，滑动可恢复
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
    }

    /**
     * Last path sent with "save_Image_to_Phone". A newer request replaces it, and the permission
     * callback reads whatever is stored at that moment.
     */
    private String saveImagePath;

    private void addImage2Gallery(Activity activity) {
        // Nothing is saved until a path has been received.
        if (TextUtils.isEmpty(saveImagePath)) return;
        addImage2Gallery(activity, new File(saveImagePath));
    }

    /**
     * 将图片保存至相册
     */
    private void addImage2Gallery(Activity activity, File file) {
        // From API 29 the file's bytes are copied into a new MediaStore entry under DCIM. Older
        // versions only ask the media scanner to index the file where it already is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, getMimeType(file));
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
            ContentResolver contentResolver = activity.getContentResolver();
            //步骤1，插入一条记录，返回uri
            Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                GalaLogManager.LogE("图片插入图库失败:uri == null");
                return;
            }
            //步骤2，通过uri，将文件内容写入
            try (OutputStream outputStream = contentResolver.openOutputStream(uri);
                 FileInputStream fileInputStream = new FileInputStream(file)) {
                // Both streams are closed by the try-with-resources, whether or not the copy
                // succeeds.
                FileUtils.copy(fileInputStream, outputStream);
                GalaLogManager.LogE("图片插入图库成功");
            } catch (IOException e) {
                GalaLogManager.LogE(GalaLogManager.getThrowableStackTrace(e));
                GalaLogManager.LogE("图片插入图库失败:" + e.toString());
            }
        } else {
            MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[]{file.getAbsolutePath()}, new String[]{getMimeType(file)}, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    GalaLogManager.LogE("图片插入图库成功");
                }
            });
        }
    }

    private void checkInsertGalleryPermission(final Activity activity) {
        GalaPermissionManager.getInstance().requestPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE", new GalaPermissionListener() {
            @Override
            public void onResult(int result) {
                // Only GRANTED leads to the save; any other result drops the request without a
                // log.
                if (result == GalaPermissionManager.GRANTED) {
                    addImage2Gallery(activity);
                }
            }
        });
    }

    /**
     * 根据文件名获取MimeType
     */
    private String getMimeType(File file) {
        // Looks up the type by the file name's extension, e.g. "shot.png" maps to "image/png". An
        // unknown extension gives null.
        FileNameMap filenameMap = URLConnection.getFileNameMap();
        return filenameMap.getContentTypeFor(file.getName());
    }


    /**
     * 创建闪屏配置
     */
    @Override
    protected SplashScreenConfig getSplashScreenConfig() {
        SplashScreenConfig config = new SplashScreenConfig();
        if (showImageSplashOnly) {
            SplashScreen splashScreen = new SplashScreen(R.layout.splash);
            config.addSplash(splashScreen);
        } else {
            SplashScreen splashScreen = SplashScreen.video(R.raw.splash);
            splashScreen.setLayoutId(R.layout.splash);
            if (isChina) {
                splashScreen.setDrawableRes(new int[]{R.drawable.gala_splash_warning, R.drawable.gala_splash_bottom});
                splashScreen.setLargerDrawableRes(new int[]{R.drawable.gala_splash_warning_larger, R.drawable.gala_splash_bottom_larger});
            }
            // Volume 0 when the player muted the background music, 1 otherwise.
            splashScreen.setVolume(isMuted ? 0 : 1);
            config.addSplash(splashScreen);
        }

        config.addSplash(new SplashScreen(R.layout.copyright));
        return config;
    }

    @Override
    protected Chain initChain(final Activity activity) {
        // Decides below between adding the CG node and registering the splash listeners.
        boolean shouldPlayCg = PropertiesHelper.getSdkConfig(activity).getBoolean("game_showCg");
        Chain chain = new SimpleChain();
        // Stored so the "unity_ready" command can write into this chain's Bundle.
        this.chain = chain;
        splashScreenConfig = getSplashScreenConfig();
        List<SplashScreen> splashList = splashScreenConfig.getSplashList();
        if (!splashList.isEmpty()) {
            splashList.get(splashList.size() - 1).setValues(0, 1, 1, 1, 1, 1, 1);
        }
        splashScreenNode = new SplashScreenNode(activity, splashScreenConfig, false);
        chain.addNode(splashScreenNode);
        // With the CG enabled, no start or end listeners are registered, so videoSplashControllers
        // stays empty and lastSplashEnd stays false in this observer.
        if (shouldPlayCg) {
            chain.addNode(new PlayCgNode(activity));
        } else {
            splashScreenNode.setOnSplashStartedListener(new SplashScreenNode.OnSplashStartedListener() {
                @Override
                public void onSplashStarted(Chain.Controller controller, SplashScreenNode.SplashViewController splashViewController, int index, int count) {
                    GalaLogManager.i(TAG_SPLASH, "onSplashStarted, index: " + index + ", total: " + count);
                    // The first splash start and the last splash end both wake the player, and so
                    // does the timeout.
                    if (index == 0) {
                        ((GameActivity) activity).wakeUpUnityPlayer();
                    }

                    if (splashViewController.isVideoSplash()) {
                        // Only video controllers are kept, since the stall check reads their
                        // playback position.
                        videoSplashControllers.put(index, splashViewController);
                    }
                }
            });

            splashScreenNode.setOnSplashEndListener(new SplashScreenNode.OnSplashEndListener() {
                @Override
                public boolean onSplashEnd(Chain.Controller controller, SplashScreenNode.SplashViewController splashViewController, int index, int total) {
                    GalaLogManager.i(TAG_SPLASH, "onSplashEnd, index: " + index + ", total: " + total);

                    if (splashViewController.isVideoSplash()) {
                        videoSplashControllers.remove(index);
                    }
                    // Subclass hook, called for every splash before the last-splash handling
                    // below.
                    CommonGameLifecycleObserver.this.onSplashEnd(index, total);
                    AbScreenUtil.adaptNotchScreen(activity, true);
                    // For the last splash the listener returns false after handing off to
                    // onLastSplashEnd; every earlier splash returns true.
                    if (index == total - 1) {
                        lastSplashEnd = true;
                        ((GameActivity) activity).wakeUpUnityPlayer();
                        onLastSplashEnd(controller, splashViewController);
                        return false;
                    }
                    return true;
                }

                private void onLastSplashEnd(Chain.Controller controller, SplashScreenNode.SplashViewController splashViewController) {
                    // If the game already sent "unity_ready", the splash fades out at once;
                    // otherwise the progress view covers the wait.
                    if (controller.getBundle().getBoolean("unity_ready")) {
                        removeSplashView(controller, splashViewController);
                    } else {
                        showProgress(activity, controller, splashViewController);
                    }
                }
            });
        }

        // Final node, reached once the earlier nodes advance the chain. It tells the game the CG
        // finished and sends the CgComplete event.
        chain.addNode(new RunnableNode(new Runnable() {
            @Override
            public void run() {
                //show_cg_completed
                GalaBaseSdkInteractionHelper.dispatchEventToGame("show_cg_completed", "1");
                trackAdjustEvent(activity, "CgComplete");
            }
        }));
        // 超时后强制跳过闪屏
        splashTimeoutTask = new Runnable() {
            @Override
            public void run() {
                GalaLogManager.i(TAG_SPLASH, "splashTimeoutTask.run");
                // 所有 Splash 页是否已结束
                boolean lastSplashEnd = CommonGameLifecycleObserver.this.lastSplashEnd;
                boolean unityReady = CommonGameLifecycleObserver.this.unityReady;
                checkViewHierarchy();
                ((GameActivity) activity).wakeUpUnityPlayer();
                // The error is chosen from the snapshot: splash done and game ready gives 6,
                // splash done without "unity_ready" gives 3, and a splash still running gives 5.
                // On the CG path lastSplashEnd stays false, so only 5 can occur there.
                if (lastSplashEnd) {
                    if (unityReady) {
                        skipSplashScreen(ERROR_TIMEOUT_FAILED_TO_CLOSE_SPLASH);
                    } else {
                        skipSplashScreen(ERROR_TIMEOUT_FOR_UNITY_READY);
                    }
                } else {
                    skipSplashScreen(ERROR_TIMEOUT_SPLASH_NOT_FINISHED);
                }
            }
        };
        // Cancelled by cleanAfterSplashScreen on a normal close, so it fires only if the splash
        // flow is still open after 9 s.
        handler.postDelayed(splashTimeoutTask, 9000);
        //延迟检查闪屏是否关闭
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GalaLogManager.i(TAG_SPLASH,"checkViewHierarchy after 10000ms");
                checkViewHierarchy();
                SplashScreenNode node = CommonGameLifecycleObserver.this.splashScreenNode;
                GalaLogManager.i(TAG_SPLASH,"splashScreenNode: " + node);
                if (node != null){
                    LogManager.uploadLogDirectly(node.getVideoPlaySummary(), "视频闪屏异常流程");
                }
            }
        }, 12000);

        AbScreenUtil.adaptNotchScreen(activity, true);
        return chain;
    }

    /**
     * Empty hook for subclasses. It receives the zero-based splash index and the total count.
     */
    protected void onSplashEnd(int currentSplash, int totalSplash) {
    }

    private void showProgress(final Activity activity, final Chain.Controller controller, final SplashScreenNode.SplashViewController splashViewController) {

        // The loading view is laid over the last splash and stays there until the count reaches
        // 100 and the game is ready.
        final View view = View.inflate(activity, R.layout.loading_progress, null);
        // 添加到 content view 中
        splashViewController.addContentView(activity, view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final TextView progressTv = view.findViewById(R.id.progressTv);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) progressTv.getLayoutParams();
        // The left margin grows by the value from getNotchInScreenHeight, keeping the text clear
        // of the cutout.
        lp.leftMargin += AbScreenUtil.getNotchInScreenHeight(activity);
        progressTv.setLayoutParams(lp);
        final Handler progressHandler = new Handler(Looper.getMainLooper());
        progressHandler.post(new Runnable() {
            @Override
            public void run() {
                // The delay is chosen from the value before the increment: 166 ms per step below
                // 90, and 1000 ms from 90 on. Once "unity_ready" is in the Bundle, every step
                // takes 20 ms. Without the game ready, 0 to 100 takes about 90×166 + 9×1000 ≈ 24
                // s; after it, 40 to 100 takes 60×20 = 1.2 s.
                int delayTime = 166;
                if (controller.getBundle().getBoolean("unity_ready")) {
                    //unity ready 后加速显示完成
                    delayTime = 20;
                } else if (progress >= 90) {
                    //进度达到 90 后放慢
                    delayTime = 1000;
                }

                progress++;
                progressTv.setText(activity.getString(R.string.video_init_loading, String.valueOf(progress)));
                if (progress < 100) {
                    progressHandler.postDelayed(this, delayTime);
                    return;
                }
                // === 100% ===
                controller.getBundle().putBoolean("cg_done", true);

                // The loading view is removed first, then the splash fades out.
                waitUntilUnityReady(controller, splashViewController, new Runnable() {
                    @Override
                    public void run() {
                        ViewParent parent = view.getParent();
                        if (parent instanceof ViewGroup) {
                            ((ViewGroup) parent).removeView(view);
                        }
                    }
                });
            }
        });
    }

    /**
     * Polls the Bundle every 100 ms on the main thread until "unity_ready" is set. It then runs
     * onUnityReady before removeSplashView.
     */
    private void waitUntilUnityReady(final Chain.Controller controller, final SplashScreenNode.SplashViewController splashViewController, final Runnable onUnityReady) {
        final Handler waitHandler = new Handler(Looper.getMainLooper());
        waitHandler.post(new Runnable() {
            @Override
            public void run() {
                if (controller.getBundle().getBoolean("unity_ready")) {
                    onUnityReady.run();
                    removeSplashView(controller, splashViewController);
                } else {
                    waitHandler.postDelayed(this, 100);
                }
            }
        });
    }

    private void removeSplashView(final Chain.Controller controller, final SplashScreenNode.SplashViewController splashViewController) {
        // Unity ready 后播放淡出动画
        ObjectAnimator animator = ObjectAnimator.ofFloat(splashViewController.getSplashView(), "alpha", 1f, 0f).setDuration(500);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                splashViewController.removeSplashView();
                // 很关键，让下面的节点开始运行
                controller.next();
                // 闪屏已经完成（关闭）流程，可以清除相关资源
                cleanAfterSplashScreen();
            }
        });
        animator.start();
    }

    /**
     * 闪屏已经完成（或关闭）流程，可以清除相关资源
     */
    private void cleanAfterSplashScreen() {
        // A second call finds everything already cleared and null, so it changes nothing further.
        GalaLogManager.i(TAG_SPLASH, "cleanAfterSplashScreen");
        splashScreenNode = null;
        splashScreenConfig = null;
        videoSplashControllers.clear();
        unscheduleCheckingVideoSplash();
        if (splashTimeoutTask != null) {
            handler.removeCallbacks(splashTimeoutTask);
        }
        splashTimeoutTask = null;
    }


    /**
     * Codes passed to skipSplashScreen and logged with their text. Codes 1 and 2 come from a
     * foreground stall and 4 from a stall in the background; 3, 5 and 6 come from the 9 s timeout.
     */
    private static final int ERROR_NO_VIDEO_COMPLETED = 1;
    private static final int ERROR_SOME_VIDEO_PLAY_FAILED = 2;
    private static final int ERROR_TIMEOUT_FOR_UNITY_READY = 3;
    private static final int ERROR_TIMEOUT_IN_BACKGROUND = 4;
    private static final int ERROR_TIMEOUT_SPLASH_NOT_FINISHED = 5;
    private static final int ERROR_TIMEOUT_FAILED_TO_CLOSE_SPLASH = 6;

    private void skipSplashScreen(int type) {
        GalaLogManager.i(TAG_SPLASH, "skipSplashScreen, type: " + type);
        // State is copied into locals up front, so the message reports values as they stood when
        // the skip began.
        boolean lastSplashEnd = this.lastSplashEnd;
        boolean isOnForeground = isForeground;
        boolean unityReady = this.unityReady;
        int lastVideoSplashIndex = this.lastVideoSplashIndex;
        int lastVideoPosition = this.lastVideoPosition;
        String err;
        switch (type) {
            case ERROR_NO_VIDEO_COMPLETED:
                err = "no video completed";
                break;
            case ERROR_SOME_VIDEO_PLAY_FAILED:
                err = "some video played failed";
                break;
            case ERROR_TIMEOUT_FOR_UNITY_READY:
                err = "timeout for unity_ready";
                break;
            case ERROR_TIMEOUT_IN_BACKGROUND:
                err = "timeout in background";
                break;
            case ERROR_TIMEOUT_SPLASH_NOT_FINISHED:
                err = "splash not finished";
                break;
            case ERROR_TIMEOUT_FAILED_TO_CLOSE_SPLASH:
                err = "failed to close splash";
                break;
            default:
                err = "unknown";
                break;
        }

        SplashScreenNode splashScreenNode = this.splashScreenNode;
        // Uploads the node's video play summary, then skips the splashes. With the node already
        // cleared, only the message below is logged and uploaded.
        if (splashScreenNode != null) {
            LogManager.uploadLogDirectly(splashScreenNode.getVideoPlaySummary(), "闪屏流程异常");
            splashScreenNode.skip();
        }
        // viewDestroyed prints null when there is no node. The message starts, for example, with
        // "Skip splash screen: timeout for unity_ready, unityReady: false, ...".
        String msg = "Skip splash screen: " + err + ", " +
                "unityReady: " + unityReady + ", " +
                "lastSplashEnd: " + lastSplashEnd + ", " +
                "isForeground: " + isOnForeground + ", " +
                "lastVideoSplashIndex: " + lastVideoSplashIndex + ", " +
                "lastVideoPosition: " + lastVideoPosition + ", " +
                "createTimeStamp: " + createTimeStamp + ", " +
                "elapsedTimeMillis: " + (SystemClock.elapsedRealtime() - createTimeMillis) + ", " +
                "viewDestroyed: " + (splashScreenNode == null ? null : splashScreenNode.isViewDestroyed()) + ", " +
                "hasPaused: " + hasPaused;
        GalaLogManager.i(TAG_SPLASH, msg);
        LogManager.uploadLogDirectly(msg, "闪屏流程异常");
        cleanAfterSplashScreen();
    }

    private void checkViewHierarchy() {
        // Walks every root view, so it runs only with the log switch on.
        if (!GalaLogManager.isLogSwitchOpened()) {
            return;
        }
        GalaLogManager.i(TAG_SPLASH, "checkViewHierarchy");
        long startTime = System.currentTimeMillis();
        try {
            // Reads WindowManagerGlobal's mViews list by reflection to reach every root view the
            // process has added. Any reflection failure is caught and logged, and the timing below
            // is still logged.
            Class<?> wmgClass = Class.forName("android.view.WindowManagerGlobal");
            Object wmgInstance = wmgClass.getMethod("getInstance").invoke(null);
            Field mViewsField = wmgClass.getDeclaredField("mViews");
            mViewsField.setAccessible(true);
            List<View> mViews = (List<View>) mViewsField.get(wmgInstance);

            GalaLogManager.d(TAG_SPLASH, "========== View Hierarchy (" + mViews.size() + " root views) ==========");
            for (int i = 0; i < mViews.size(); i++) {
                GalaLogManager.d(TAG_SPLASH, "---------- Root[" + i + "] ----------");
                dumpViewHierarchy(mViews.get(i), 0);
            }
            GalaLogManager.d(TAG_SPLASH, "========== End ==========");
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        long elapsed = System.currentTimeMillis() - startTime;
        GalaLogManager.d(TAG_SPLASH, "check() 耗时: " + elapsed + " ms");
    }

    private void dumpViewHierarchy(View view, int depth) {
        StringBuilder sb = new StringBuilder();
        // Each level above the view adds "│   " and the last level adds "├── ", e.g. depth 2 gives
        // "│   ├── ".
        for (int i = 0; i < depth; i++) {
            sb.append(i == depth - 1 ? "├── " : "│   ");
        }
        String idStr;
        try {
            // An id with no resource entry makes getResourceEntryName throw, so the raw number is
            // printed instead.
            idStr = view.getId() != View.NO_ID ? " id=" + view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (Exception e) {
            idStr = " id=" + view.getId();
        }
        String visibility = view.getVisibility() == View.VISIBLE ? "" :
                view.getVisibility() == View.INVISIBLE ? " [INVISIBLE]" : " [GONE]";
        sb.append(view.getClass().getSimpleName())
                .append(idStr)
                .append("  ")
                .append(view.getWidth()).append("x").append(view.getHeight())
                .append(visibility);
        GalaLogManager.d(TAG_SPLASH, sb.toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first, so each child's subtree is printed right under its parent before the
            // next sibling.
            for (int i = 0; i < group.getChildCount(); i++) {
                dumpViewHierarchy(group.getChildAt(i), depth + 1);
            }
        }
    }

}
