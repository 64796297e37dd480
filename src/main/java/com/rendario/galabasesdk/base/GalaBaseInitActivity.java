/*
 * Abstract launcher activity that prepares the game before it starts. onCreate runs an optional
 * reflective InitHelper hook once per process, records the launch URI and cleans cache folders,
 * then starts a chain of preference, permission and agreement nodes; the last node added records
 * consent and, on the UI thread, chooses between a normal and a duplicate launch. A normal launch
 * with splash layouts plays them one after another; any other launch goes straight to
 * initGameAndSdk. That method initializes third-party SDKs once per process through the static
 * hasInitSDK flag, then waits up to 200 ms for an optional isReady check before initGame runs.
 * Subclasses supply initSplashData (usually calling setSplashLayoutIds), initGame,
 * doWhenActivityNormal and doWhenActivityDuplicate.
 */
package com.rendario.galabasesdk.base;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rendario.galabasesdk.R;
import com.rendario.galabasesdk.base.functions.GetStartWayFunction;
import com.rendario.galabasesdk.bugly.GalaBuglyManager;
import com.rendario.galabasesdk.chain.Chain;
import com.rendario.galabasesdk.chain.SimpleChain;
import com.rendario.galabasesdk.chain.impl.RunnableNode;
import com.rendario.galabasesdk.galalog.log.LogManager;
import com.rendario.galabasesdk.logmanageradapter.LogManagerHelper;
import com.rendario.galabasesdk.msasdk.MSAManager;
import com.rendario.galabasesdk.permission.nodes.CheckPermissionSwitchNode;
import com.rendario.galabasesdk.permission.nodes.CheckPreferencesNode;
import com.rendario.galabasesdk.permission.nodes.PermissionAgreementNode;
import com.rendario.galabasesdk.permission.nodes.UserAgreementNode;
import com.rendario.galabasesdk.sentry.GalaSentryManager;
import com.rendario.galabasesdk.topon.TopOnManager;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.appinfo.ApplicationInfoUtil;
import com.rendario.galabasesdk.utils.dataProcessing.ClassUtil;
import com.rendario.galabasesdk.utils.dataProcessing.FileUtil;
import com.rendario.galabasesdk.utils.dataProcessing.PropertiesHelper;
import com.rendario.galabasesdk.utils.dataProcessing.SharedPreferenceManager;
import com.rendario.galabasesdk.utils.deviceInfo.DeviceInfoUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galabasesdk.utils.macro.GalaContext;
import com.rendario.yidunhtp.YiDunHTPManager;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 该类继承自Activity，是游戏入口启动的Activity，其中包含了启动游戏前的初始化操作。
 * 游戏的根入口Activity继承此类。
 */
public abstract class GalaBaseInitActivity extends Activity {
    // 最近一个继承GalaBaseInitActivity的Activity实例对象
    private static Activity mInitActivity;
    // 是否已显示过开机动画
    private boolean hasShowSplash;
    // 记录savedIntent
    private Intent savedIntent;
    // 开机动画资源id列表
    private int[] splashLayoutIds;
    // 为0时进入游戏后关闭当前Activity
    protected int isLock = 0;
    // URI数据
    protected Uri urlIntentData = null;
    /**
     * Static, so the reflective InitHelper hook is attempted at most once per process, even when
     * an instance is recreated.
     */
    private static boolean hasInitialized;
    /**
     * Instance field set only by the instance that ran the hook; later instances in the same
     * process keep null here, so initGameAndSdk skips the isReady polling and jumps to the game at
     * once.
     */
    private Class<?> initHelperClass;
    /**
     * Static guard shared by initSdksAfterConsent, hasInitializedSdks and
     * tryInitSdksOnBypassStart, so the third-party SDK setup runs once per process whichever entry
     * point reaches it first.
     */
    private static boolean hasInitSDK;

    /**
     * 创建实例后的初始化工作，初始化化游戏时调用
     */
    public abstract void initGame();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /* 此处用反射调用com.rendario.sdkbase.InitHelper进行初始化 */
        if(!hasInitialized) {
            try {
                // If the class is absent, forName throws, the error is only logged and
                // initHelperClass stays null, so startup continues without the hook.
                initHelperClass = Class.forName("com.rendario.sdkbase.InitHelper");
                Method method = initHelperClass.getMethod("init", Activity.class);
                // A null receiver means init must be a static method taking an Activity; this
                // activity is passed before super.onCreate has run.
                method.invoke(null, this);
            }catch (Exception e){
                GalaLogManager.e(e);
            }
            // Set after the try block so a failed lookup or invocation is not retried on the next
            // onCreate.
            hasInitialized = true;
        }
        // Fills the shared application context when the hook or Application did not set it,
        // logging the gap first.
        if (null == GalaContext.applicationContext) {
            LogManagerHelper.getInstance().log(this, 2, "GalaBaseInitActivity: GalaContext.applicationContext 为 null", "GalaContext");
            GalaContext.applicationContext = getApplicationContext();
        }
        Log.e("GalaLogManager", "GalaBaseInitActivity:onCreate");
        super.onCreate(savedInstanceState);
        // 保存启动游戏Activity携带的URI数据
        saveIntentData(getIntent());
        // 初始化子类splash layout资源id列表
        initSplashData();
        //每次冷启动，清理gala_base_update_cache中的临时文件
        FileUtil.cleanTempDirForCopyingFiles(this);
        //每次冷启动，清理 gala_base_update_cache 中过期的文件夹
        FileUtil.cleanExpiredGalaBaseSDKCache(this);

        // Game startup happens only when the chain reaches its final RunnableNode; onCreate
        // returns without initializing anything else.
        Chain chain = initChain();
        chain.start();
    }

    private Chain initChain(){
        Chain chain = new SimpleChain();
        // Nodes are added in order: stored preferences, the permission switch, the user agreement,
        // then the permission agreement, before the final runnable.
        chain.addNode(new CheckPreferencesNode(this));
        chain.addNode(new CheckPermissionSwitchNode(this, false));
        chain.addNode(new UserAgreementNode(this));
        chain.addNode(new PermissionAgreementNode(this));

        chain.addNode(new RunnableNode(new Runnable() {
            @Override
            public void run() {
            // The chain bundle flag decides whether consent still needs persisting; the same
            // preference key is what tryInitSdksOnBypassStart later reads to allow SDK init on
            // launches that skip this activity.
            if (!chain.getController().getBundle().getBoolean("agreements_approved", false)) {
                // 记录协议已同意
                SharedPreferenceManager.putBoolean("agreements_approved", true, GalaBaseInitActivity.this);
            }

            // Moved to the UI thread because the next step may add splash views with
            // addContentView and call finish.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeDuplicateActivityAndInitGame();
                }
            });
            }
        }));
        return chain;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // getIntent is not replaced here; only savedIntent and urlIntentData are updated from the
        // new intent.
        super.onNewIntent(intent);
        // 保存启动游戏Activity携带的URI数据
        saveIntentData(intent);
    }

    @Override
    protected void onDestroy() {
        Log.e("GalaLogManager", "GalaBaseInitActivity:onDestroy");
        super.onDestroy();
        // Cleared whichever instance is stored, so any launch after this destroy is treated as
        // normal rather than duplicate.
        mInitActivity = null;
    }

    protected void saveIntentData(Intent intent) {
        // Kept so baseStartActivity can forward the launch extras, not just the URI, to the next
        // activity.
        savedIntent = intent;
        Log.e("GalaLogManager", "GalaBaseInitActivity:saveIntentData");
        // 保存启动游戏Activity携带的URI数据
        if (intent != null) {
            urlIntentData = intent.getData();
            Log.d("GalaLogManager", "获取uri数据="+urlIntentData);
            if (urlIntentData != null) {
                // Case-insensitive, so a query value of TRUE also turns logging on; any other
                // value leaves the log switch untouched.
                if ("true".equalsIgnoreCase(urlIntentData.getQueryParameter("log_switch"))) {
                    GalaLogManager.setLogSwitch(true);
                    Log.i("GALA", "日志已打开");
                }
                // The start-way value is both stored and dispatched to the game every time an
                // intent carries one, including repeat intents through onNewIntent.
                String startWayData = extractStartWayParam(urlIntentData);
                if (!TextUtils.isEmpty(startWayData)) {
                    Log.d("GalaLogManager", "保存uri数据="+startWayData);
                    // 保存启动方式数据
                    GetStartWayFunction.setStartWayInfo(startWayData);
                    // 将启动方式数据通知游戏
                    GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_start_way_callback", startWayData);
                }
            }
        }
    }

    /**
     * 从 Uri 中提取启动方式参数。
     * 兼容两种格式：
     * 1. 旧格式：query 参数 galalinkdata
     * 2. 新格式：host 为 page 时从 path 取，去掉开头的 /
     *
     * @param uri 启动 Intent 中的 Uri
     * @return 提取到的启动方式参数，未找到则返回 null
     */
    public static String extractStartWayParam(Uri uri) {
        // Example: query galalinkdata=abc returns abc; with no such parameter and host page, path
        // /shop/1 returns shop/1, while path / (length 1) leaves the result null.
        if (uri == null) {
            return null;
        }
        // 优先检查 query 参数 galalinkdata（旧格式）
        String startWayParam = uri.getQueryParameter("galalinkdata");
        // An empty galalinkdata value also falls through; if the page fallback does not apply,
        // that empty or null value is returned, which callers filter with isEmpty.
        if (TextUtils.isEmpty(startWayParam)) {
            // 再检查 host 为 page 的 path（新格式）
            if ("page".equals(uri.getHost())) {
                String path = uri.getPath();
                if (path != null && path.length() > 1) {
                    // 去除开头的 /
                    startWayParam = path.startsWith("/") ? path.substring(1) : path;
                }
            }
        }
        return startWayParam;
    }

    /**
     * Forwards the saved URI and all extras of the last launch intent, and lets subclasses adjust
     * the intent through dealWithStartIntent before it is started.
     */
    protected void baseStartActivity(Class<?> cls) {
        Log.e("GalaLogManager", "GalaBaseInitActivity:baseStartActivity");
        Intent intent = new Intent(this, cls);
        intent.setData(urlIntentData);
        if (savedIntent != null && savedIntent.getExtras() != null) {
            intent.putExtras(savedIntent.getExtras());
        }
        dealWithStartIntent(intent);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.e("GalaLogManager", "GalaBaseInitActivity:onActivityResult" +
                "requestCode:" + requestCode + "resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Empty hook; subclasses override it to add flags or extras just before baseStartActivity
     * starts the intent.
     */
    protected void dealWithStartIntent(Intent intent) {

    }

    /**
     * 游戏已经启动，需要重构该方法。但调用此方法的入口是Activity创建完毕，有些数据待接收，所以最好不要在此方法写初始化代码。
     */
    public abstract void doWhenActivityNormal();
    /**
     * 游戏重复启动时预留的调用方法，再外部销毁本Activity前，要请空所有的内存数据，清除单例。
     */
    public abstract void doWhenActivityDuplicate();

    private void removeDuplicateActivityAndInitGame() {
        Log.e("GalaLogManager", "GalaBaseInitActivity:removeDuplicateActivityAndInitGame");
        boolean noDuplicateActivity = true;
        // Another stored instance that has not been destroyed means this launch is a duplicate:
        // doWhenActivityDuplicate is called instead of doWhenActivityNormal, and the splash is skipped.
        if (mInitActivity != null && !mInitActivity.equals(this)) {
            // 已有其他的启动Activity实例，视为重复启动
            noDuplicateActivity = false;
        }
        if (noDuplicateActivity) {
            doWhenActivityNormal();
        } else {
            doWhenActivityDuplicate();
        }
        // Stored after the callbacks run, so during doWhenActivityNormal or
        // doWhenActivityDuplicate mInitActivity still points to the earlier instance.
        mInitActivity = this;

        // Splash is shown only for a normal launch with at least one layout; a duplicate launch
        // always skips it.
        if (null != splashLayoutIds && splashLayoutIds.length > 0 && noDuplicateActivity) {
            // 有开机动画，显示引导页，之前无activity重复，就显示动画，否则直接进游戏
            showSplash();
        } else {
            // 无开机动画，重复activity不显示动画，直接进入游戏
            initGameAndSdk();
        }
    }

    /**
     * Shared end point of both the ready check and its 200 ms timeout.
     */
    private void jumpToGame() {
        // 初始化游戏
        initGame();
        // 关闭当前Activity（闪屏页）
        if (isLock == 0) {
            // A subclass sets isLock to a non-zero value to keep this activity alive after the
            // game starts.
            finish();
        }
        // 开启默认的淡出淡入动画
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * 设置闪屏页布局
     */
    public void setSplashLayoutIds(int... layoutIds) {
        // Calling it with no arguments stores an empty array, which the length check treats as no
        // splash.
        this.splashLayoutIds = layoutIds;
    }

    public abstract void initSplashData();

    /**
     * 显示游戏引导页
     */
    public void showSplash() {
        Log.e("GalaLogManager", "GalaBaseInitActivity:showSplash");
        // Per-instance guard, so a second call cannot restart the layout sequence on top of the
        // one already running.
        if (hasShowSplash) {
            return;
        }
        hasShowSplash = true;
        // 启动动画
        showSplashAnim(0);
    }

    /**
     * 通过属性动画显示splash画面
     */
    public void showSplashAnim(final int index) {
        Log.e("GalaLogManager", "GalaBaseInitActivity:showSplashAnim");
        // index must lie within splashLayoutIds; the layout is inflated with no parent and
        // attached only when the animation starts.
        final View layoutView = getLayoutInflater().inflate(splashLayoutIds[index],null);
        // 设置属性动画，持续2s
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(layoutView,"alpha",0.f,1.f,1.f,1.f,1.f,1.f,0.f);
        // Seven alpha keyframes over 2000 ms give six steps of about 333 ms: fade in during the
        // first step, hold fully visible for four, fade out during the last.
        objectAnimator.setDuration(2000);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Added when the animation starts and removed in onAnimationEnd, so each layout is
                // on screen only while its own animation runs.
                addContentView(layoutView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ((ViewGroup) layoutView.getParent()).removeView(layoutView);
                // Chains layouts by recursion: with three layouts, indexes 0, 1 and 2 play in
                // turn, and only after index 2 does initGameAndSdk run.
                if (index < splashLayoutIds.length - 1) {
                    // 播放下一个动画，index+1
                    showSplashAnim(index + 1);
                } else {
                    // 动画播放结束，进入游戏
                    initGameAndSdk();
                    // 如果没有锁屏标识，则关闭启动Activity
                    if (isLock == 0) {
                        // Finish and the fade transition here come right after initGameAndSdk,
                        // which may still be polling isReady on the main looper.
                        finish();
                    }
                    // 开启默认的淡出淡入动画
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        objectAnimator.start();
    }

    /**
     * 由启动Activity包名和Activity类名获取完整Activity路径
     *
     * @param context    当前上下文
     * @param activityName Activity类名
     * @return           完整Activity包路径
     */
    public static String getActivities(Context context, String activityName) {
        try {
            // GET_ACTIVITIES is required for packageInfo.activities to be filled from the
            // manifest.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            for (ActivityInfo activityInfo : packageInfo.activities) {
                // Suffix match: the first declared activity whose name ends with activityName wins.
                // The method returns "" when nothing matches or when the lookup throws, including
                // when the package lists no activities.
                if (activityInfo.name.endsWith(activityName)) {
                    // Example: activityName MainActivity matches com.example.MainActivity, but
                    // also any earlier declared name ending in MainActivity, such as
                    // com.example.OtherMainActivity.
                    return activityInfo.name;
                }
            }
        }catch (Exception e){
            Log.e("GalaLogManager", GalaLogManager.getThrowableStackTrace(e));
        }
        return "";
    }

    private void initGameAndSdk(){
        // The Android ID is read before the SDKs are initialized, and SDK setup always precedes
        // the game hook.
        Log.e("GalaLogManager", "GalaBaseInitActivity:initGameAndSdk");
        //初始化获取设备id
        DeviceInfoUtil.getAndroidID(this);
        //初始化SDK
        initSDK();
        //初始化游戏
        Method method = null;
        // Only the hook's isReady method is looked up; if it is missing the error is logged and
        // the game starts without waiting.
        if(initHelperClass!=null){
            try {
                method = initHelperClass.getMethod("isReady");
            }catch (NoSuchMethodException e){GalaLogManager.e(e);}
        }
        if(method==null){
            jumpToGame();
        }else {
            // The 200 ms budget counts from before the first post, so time spent waiting in the
            // main queue is included.
            final long startTimeMillis = System.currentTimeMillis();
            Handler handler = new Handler(Looper.getMainLooper());
            final Method finalMethod = method;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Polling every 10 ms under a 200 ms budget gives roughly twenty checks before
                    // the timeout forces jumpToGame.
                    long elapsedMillis = System.currentTimeMillis() - startTimeMillis;
                    // 200ms超时
                    if (elapsedMillis >= 200) {
                        // 超时，直接跳游戏
                        jumpToGame();
                        return;
                    }

                    boolean isReady = false;
                    try {
                        // A null result or any invocation error counts as not ready, so polling
                        // continues until the timeout.
                        Boolean ret = (Boolean) finalMethod.invoke(null);
                        if (ret != null) {
                            isReady = ret;
                        }
                    }catch (Exception e){
                        GalaLogManager.e(e);
                    }
                    if (isReady) {
                        jumpToGame();
                    } else {
                        // Reposts this same runnable; it stops only through one of the two
                        // jumpToGame paths.
                        handler.postDelayed(this, 10);
                    }
                }
            });
        }
    }
    private void initSDK(){
        // 统一初始化第三方 SDK（内部保证只执行一次）
        initSdksAfterConsent(this);
    }

    /**
     * 隐私同意后统一初始化第三方 SDK。重复调用不重复初始化。
     */
    public static void initSdksAfterConsent(Activity activity) {
        // The flag is set before any SDK call, so a failure partway through is not retried, and a
        // re-entrant call returns at once.
        if (hasInitSDK) {
            return;
        }
        hasInitSDK = true;
        Log.e("GalaLogManager", "GalaBaseInitActivity:initSDK");
        GalaLogManager.LogD("----第三方SDK初始化 start----");
        //初始化msa-sdk
        if (ClassUtil.checkIfExistsClass("com.rendario.galabasesdk.msasdk.MSAManager")) {
            MSAManager.getInstance().GetDeviceIds(activity, null);
        }
        //初始化GalaBaseSdk配置
        GalaBaseSdkConfig.getInstance().init(activity.getApplication());
        //初始化trace-sdk
        GalaBaseSdkConfig.getInstance().initTraceSdk(activity.getApplication());
        //初始化广告SDK
        if (ClassUtil.checkIfExistsClass("com.rendario.galabasesdk.topon.TopOnManager")) {
            TopOnManager.getInstance().init(activity);
        }
        // 初始化网易易盾HTP SDK
        if (ClassUtil.checkIfExistsClass("com.rendario.yidunhtp.YiDunHTPManager")) {
            YiDunHTPManager.getInstance().init(activity.getApplication());
        }
        boolean hasBugly = ClassUtil.checkIfExistsClass("com.rendario.galabasesdk.bugly.GalaBuglyManager");
        boolean hasSentry = ClassUtil.checkIfExistsClass("com.rendario.galabasesdk.sentry.GalaSentryManager");
        // With one crash reporter present, only that one starts; with both, crashReportProduct
        // decides, then the deadline setting, and the default starts both.
        if (!hasBugly || !hasSentry) {
            // 未同时存在时，存在哪个就初始化哪个
            if (hasBugly) GalaBuglyManager.init(activity.getApplication());
            if (hasSentry) GalaSentryManager.init(activity);
        } else {
            // 两个都有：按崩溃上报配置决定用哪个
            String crashReportProduct = SharedPreferenceManager.getString("crashReportProduct", "", activity);
            if (!TextUtils.isEmpty(crashReportProduct)) {
                GalaLogManager.LogD("根据 crashReportProduct 配置初始化崩溃上报: " + crashReportProduct);
                if ("sentry".equalsIgnoreCase(crashReportProduct)) {
                    GalaSentryManager.init(activity);
                } else if ("bugly".equalsIgnoreCase(crashReportProduct)) {
                    GalaBuglyManager.init(activity.getApplication());
                }
            }else {
                // 未配置 crashReportProduct 时，读 SDK 配置 gala_base_bugly_deadline_time 判断 Bugly 有效期
                String buglyDeadlineTime = PropertiesHelper.getSdkConfig(activity).getString("gala_base_bugly_deadline_time");
                if (!TextUtils.isEmpty(buglyDeadlineTime)) {
                    // 解析截止时间，支持时间戳(毫秒)或时间字符串
                    long deadlineTimestamp = parseBuglyDeadlineTime(buglyDeadlineTime);
                    // parseBuglyDeadlineTime returns -1 on failure, which takes the branch that
                    // starts both reporters.
                    if (deadlineTimestamp > 0) {
                        long currentTime = System.currentTimeMillis();
                        // Example: a date-only deadline resolves to the last millisecond of that
                        // day, so GalaBuglyManager is still chosen during that whole day and
                        // GalaSentryManager only afterwards.
                        if (currentTime > deadlineTimestamp) {
                            // 已过截止时间，只初始化 Sentry
                            GalaLogManager.LogD("Bugly 已过截止时间（" + buglyDeadlineTime + "），只初始化 Sentry");
                            GalaSentryManager.init(activity);
                        } else {
                            // 未过截止时间，初始化 Bugly
                            GalaLogManager.LogD("Bugly 未过截止时间（" + buglyDeadlineTime + "），初始化 Bugly ");
                            GalaBuglyManager.init(activity.getApplication());
                        }
                    } else {
                        // 解析失败，默认使用 Bugly 和 Sentry
                        GalaLogManager.LogE("解析 gala_base_bugly_deadline_time 失败（" + buglyDeadlineTime + "），按默认配置初始化");
                        GalaBuglyManager.init(activity.getApplication());
                        GalaSentryManager.init(activity);
                    }
                } else {
                    // 未配置截止时间，默认使用两者
                    GalaLogManager.LogD("未配置崩溃上报开关，按默认配置初始化 Bugly 和 Sentry");
                    GalaBuglyManager.init(activity.getApplication());
                    GalaSentryManager.init(activity);
                }
            }
        }
        GalaLogManager.LogD("----第三方SDK初始化 end----");

    }

    /** 第三方 SDK 是否已初始化。 */
    public static boolean hasInitializedSdks() {
        return hasInitSDK;
    }

    /**
     * 公开静态入口：启动绕过 InitActivity 时（如杀后台后的恢复型启动），
     * 在主进程且用户已同意协议的情况下补初始化第三方 SDK，并上报一次日志。
     */
    public static void tryInitSdksOnBypassStart(Activity activity) {
        // Each check returns quietly, so the log upload below happens only when SDK initialization
        // is actually about to run.
        if (activity == null) return;
        if (hasInitSDK) return;

        // 非主进程的 Activity 不负责第三方 SDK 初始化
        if (!isMainProcess(activity)) {
            return;
        }
        // 用户未同意协议时不初始化
        if (!SharedPreferenceManager.getBoolean("agreements_approved", false, activity)) {
            return;
        }

        // Sent before initSdksAfterConsent, so it is uploaded even if an SDK init step fails
        // afterwards.
        String msg = "检测到绕过 InitActivity 的恢复型启动(" + activity.getLocalClassName() + "), 补初始化隐私后SDK\n"
                + GalaActivityLifecycleCallbacks.collectNecessaryInfo(activity);
        LogManager.uploadLogDirectly(msg, "平台异常打点");

        initSdksAfterConsent(activity);
    }

    private static boolean isMainProcess(Context context) {
        String processName;
        // API 28 and above read the current process name directly; older releases use
        // ApplicationInfoUtil.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
        } else {
            processName = ApplicationInfoUtil.getAppProcessName(context);
        }
        // An unknown (empty) process name is treated as the main process, so SDK init is not
        // blocked when the name cannot be read.
        return TextUtils.isEmpty(processName) || TextUtils.equals(context.getPackageName(), processName);
    }

    @Override
    protected void onStart() {
        // The lifecycle overrides from here on only log the callback and call super; they add no
        // other behaviour.
        Log.e("GalaLogManager", "GalaBaseInitActivity:onStart");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        Log.e("GalaLogManager", "GalaBaseInitActivity:onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Log.e("GalaLogManager", "GalaBaseInitActivity:onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.e("GalaLogManager", "GalaBaseInitActivity:onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.e("GalaLogManager", "GalaBaseInitActivity:onStop");
        super.onStop();
    }

    /**
     * 解析 Bugly 截止时间
     * 支持格式：
     * - 时间戳（毫秒）：如 "1735689600000"
     * - 时间字符串：如 "2025-01-01" 或 "2025-01-01 00:00:00"
     * 
     * @param deadlineTimeStr 截止时间字符串
     * @return 解析后的时间戳（毫秒），解析失败返回 -1
     */
    private static long parseBuglyDeadlineTime(String deadlineTimeStr) {
        // Returns -1 for null or empty input; the caller also checks isEmpty first.
        if (TextUtils.isEmpty(deadlineTimeStr)) {
            return -1;
        }
        
        deadlineTimeStr = deadlineTimeStr.trim();
        
        // 首先尝试解析为时间戳（毫秒）
        try {
            // Trimmed digits are treated as epoch milliseconds only inside the accepted bounds; a
            // number outside them, such as 12345, falls through to the date formats, matches none
            // of them and returns -1.
            long timestamp = Long.parseLong(deadlineTimeStr);
            // 如果数字在合理的时间戳范围内（2020-2050），则认为是时间戳
            // 2020-01-01 00:00:00（东八区）的时间戳为 1577808000000
            // 2050-12-31 23:59:59（东八区）的时间戳为 2556115199000
            if (timestamp >= 1577808000000L && timestamp <= 2556115199000L) {
                return timestamp;
            }
        } catch (NumberFormatException e) {
            // 不是时间戳格式，继续尝试其他格式
        }
        
        // 尝试多种日期格式
        SimpleDateFormat[] dateFormats = {
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()),
            new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()),
            new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()),
            new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()),
            new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()),
            new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()),
        };
        
        // Longer patterns come first because SimpleDateFormat.parse reads a prefix and ignores
        // trailing text, so a date-only pattern tried first would drop the time part; parsing uses
        // the default locale and time zone.
        for (SimpleDateFormat format : dateFormats) {
            try {
                Date date = format.parse(deadlineTimeStr);
                if (date != null) {
                    long timestamp = date.getTime();
                    // 如果是纯日期格式（yyyy-MM-dd），设置为当天的 23:59:59
                    if (deadlineTimeStr.indexOf(':') == -1) {
                        // No colon means a date-only form, so 24*60*60*1000-1 = 86,399,999 ms is
                        // added, moving midnight to the day's final millisecond; the product fits
                        // in an int.
                        timestamp += 24 * 60 * 60 * 1000 - 1; // 加一天减 1 毫秒
                    }
                    GalaLogManager.LogI("成功解析 Bugly 截止时间: " + deadlineTimeStr + " -> " + timestamp);
                    return timestamp;
                }
            } catch (Exception ignored) {
                // 尝试下一个格式
            }
        }
        
        // Reached when every pattern fails; -1 makes the caller start both crash reporters.
        GalaLogManager.LogE("无法解析 Bugly 截止时间: " + deadlineTimeStr);
        return -1;
    }
}
