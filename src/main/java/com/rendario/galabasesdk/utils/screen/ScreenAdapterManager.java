/*
 * Resizes the Unity player's view when the main activity runs in a multi-window split, and tells
 * the game the new size. A process-wide singleton reads an on/off switch and a height-to-width
 * ratio from SDK properties once; when the switch is off, every lifecycle hook returns at once.
 * The host activity registers the player and forwards resume, pause, focus, multi-window and
 * configuration callbacks. Those that can change the size call checkWidthAndHeight, which measures
 * the window and, only while visible and when the size differs from the last recorded one,
 * re-applies layout params and dispatches a size-changed event. Touches reach the player only
 * inside its on-screen bounds.
 */
package com.rendario.galabasesdk.utils.screen;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.dataProcessing.FileUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galabasesdk.utils.macro.GalaContext;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenAdapterManager {

    //当前的屏幕宽 分屏时 表示效果展示的真实区域宽 非全屏
    protected int displayWidth = 0;
    //当前的屏幕高 分屏时 表示效果展示的真实区域高 非全屏
    protected int displayHeight = 0;

    //当前的应用宽
    protected int mAppWidth;
    //当前的应用高
    protected int mAppHeight;

    //当前的宽高比
    private float scale = 1;

    //是否在多窗口可视状态下
    protected boolean mIsInMultiWindowMode;

    //是否在可视状态下
    protected boolean mIsVisible;

    //分屏开关 默认关闭
    private boolean mIsOpen = false;

    //引用UnityPlayer对象
    private UnityPlayer mUnityPlayer = null;

    /**
     * Runs once, on the first getInstance call; the switch and ratio are read only here, so
     * property changes later in the process have no effect.
     */
    private ScreenAdapterManager() {

        // Only the text true, in any letter case, turns adaptation on; a missing or different
        // value leaves it off.
        mIsOpen = "true".equalsIgnoreCase(FileUtil.readSDKPropertyInfo(GalaContext.applicationContext, "gala_base_screen_adapter_switch"));
        GalaLogManager.LogD("是否启用折叠屏适配:" + mIsOpen);

        if (!mIsOpen) {
            GalaLogManager.LogD("不启用折叠屏适配");
            return;
        }

        String scaleStr = FileUtil.readSDKPropertyInfo(GalaContext.applicationContext, "gala_base_screen_adapter_scale");
        //开发者未设置 采用默认宽高比
        if (TextUtils.isEmpty(scaleStr) || scaleStr.equals("unknow")) {
            // An empty value or the literal unknow falls back to the built-in ratio.
            scale = 0.7692308F;
        } else {
            // A configured value is parsed as a float; for example 0.5 makes the adapted height
            // half the width.
            scale = Float.valueOf(scaleStr);
        }
    }

    public static ScreenAdapterManager getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * Holder idiom: the JVM creates the instance when getInstance first touches this class,
     * without explicit locking.
     */
    private static class SingletonHolder {
        private static final ScreenAdapterManager sInstance = new ScreenAdapterManager();
    }

    /**
     * 分屏模式 获取屏幕适配宽高
     */
    public FrameLayout.LayoutParams getAdaptationLayoutParams() {
        // The measured size is stored in the display fields, which checkWidthAndHeight later
        // reports to the game.
        displayWidth = getAppWidth();
        displayHeight = getAppHeight();

        // The height is capped only when the device is not excluded, the switch is on and the
        // activity is in multi-window mode.
        if (isScreenAdaptationNeed() && mIsOpen && mIsInMultiWindowMode) {
            // Example: with scale 0.5, a 1000x900 window gives min(500, 900) = 500, so the player
            // is full width, 500 high and centred; a 1000x400 window keeps 400.
            displayHeight = Math.min((int) (displayWidth * scale), displayHeight);
            GalaLogManager.LogD("需要屏幕适配 宽:" + displayWidth + " 高:" + displayHeight);
            return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayHeight, Gravity.CENTER);
        } else {
            if (!mIsInMultiWindowMode) {
                GalaLogManager.LogD("全屏模式 不需要屏幕适配 宽:" + displayWidth + " 高:" + displayHeight);
            }
            // Otherwise the player fills its parent, and displayHeight keeps the uncapped measured
            // height.
            return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        }
    }

    /**
     * 是否该机型需要进行屏幕适配
     */
    public Boolean isScreenAdaptationNeed() {

        //不适配
        String notSupportMode = FileUtil.readSDKPropertyInfo(GalaContext.applicationContext,
                "gala_base_screen_adapter_ignore");
        // An ignore property of true turns adaptation off on every device.
        if (notSupportMode.equalsIgnoreCase("true")) {
            GalaLogManager.LogD("不适配分屏");
            return false;
        }

        // Excluded devices: a manufacturer containing VIVO or vivo together with a model
        // containing x21 or X21.
        if ((Build.MANUFACTURER.contains("VIVO") || Build.MANUFACTURER.contains("vivo"))
                && (Build.MODEL.contains("x21") || Build.MODEL.contains("X21"))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取当前应用的宽
     */
    public int getAppWidth() {
        return getScreenPoint().x;
    }

    /**
     * 获取当前应用的高
     */
    public int getAppHeight() {
        return getScreenPoint().y;
    }

    /**
     * Starts from the display size (usable size in multi-window, full physical size otherwise),
     * but a positive decor-view or content-view size replaces it, so the display reading is only
     * used before the window has a size.
     */
    private Point getScreenPoint() {
        // Requires GalaContext.mainActivityContext to hold an Activity; the cast is unchecked.
        Activity activity = (Activity) GalaContext.mainActivityContext;
        Display display = activity.getWindowManager().getDefaultDisplay();

        Point point = new Point();
        if (mIsInMultiWindowMode) {
            GalaLogManager.LogD("当前是多窗口模式");
            //多窗口  宽高
            display.getSize(point);
        } else {
            //全屏 真实宽高
            GalaLogManager.LogD("当前是全屏模式");
            display.getRealSize(point);
        }

        //获取Window的宽高
        Point windowPoint = getWindowPoint(activity);

        if (windowPoint != null) {
            point = windowPoint;
        }
        return point;
    }

    /**
     * 触摸事件
     */
    public boolean onTouchEvent(MotionEvent ev) {
        // Until setUnityPlayerObject is called, no touch is consumed.
        if (mUnityPlayer == null) return false;

        // Raw coordinates are screen-based, matching getLocationOnScreen in isTouchPointInView.
        int rawX = (int) ev.getRawX();
        int rawY = (int) ev.getRawY();

        //触摸区域不在安全区内 不需要传递
        if (isTouchPointInView(mUnityPlayer, rawX, rawY)) {
            return mUnityPlayer.injectEvent(ev);
        } else {
            GalaLogManager.LogE("触碰区域在屏幕外,不传入unity");
            return false;
        }
    }

    /**
     * 触摸坐标是否在当前视图内
     */
    private Boolean isTouchPointInView(View view, int x, int y) {
        boolean isInside = false;
        if (view == null) return isInside;

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        // Uses the measured size, and the edges are inclusive, so a touch exactly on the right or
        // bottom edge counts as inside.
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        if (y >= top && y <= bottom && x >= left && x <= right) {
            isInside = true;
        }
        return isInside;
    }

    public void onResume() {
        if (!mIsOpen) {
            GalaLogManager.LogD("不启用折叠屏适配");
            return;
        }

        // Visibility must be set before the check, because checkWidthAndHeight ignores size
        // changes while not visible.
        mIsVisible = true;
        checkWidthAndHeight();
    }

    public void onPause() {

        if (!mIsOpen) {
            GalaLogManager.LogD("不启用折叠屏适配");
            return;
        }

        // While paused, size changes are not recorded; the next resume or focus gain compares
        // against the last recorded size and applies them.
        mIsVisible = false;
    }

    public void onWindowFocusChanged(boolean hasFocus) {

        if (!mIsOpen) {
            GalaLogManager.LogD("不启用折叠屏适配");
            return;
        }

        GalaLogManager.LogD("onWindowFocusChanged hasFocus:" + hasFocus);
        if (hasFocus) {
            checkWidthAndHeight();
        }
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        if (!mIsOpen) {
            GalaLogManager.LogD("不启用折叠屏适配");
            return;
        }

        GalaLogManager.LogD("onMultiWindowModeChanged");
        // The mode is stored before measuring because getScreenPoint chooses getSize or
        // getRealSize from it.
        mIsInMultiWindowMode = isInMultiWindowMode;
        checkWidthAndHeight();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (!mIsOpen) {
            GalaLogManager.LogD("不启用折叠屏适配");
            return;
        }

        GalaLogManager.LogD("onConfigurationChanged");
        Activity activity = (Activity) GalaContext.mainActivityContext;
        // Refreshes the mode from the activity, since a configuration change may come with
        // entering or leaving a split.
        mIsInMultiWindowMode = activity.isInMultiWindowMode();
        checkWidthAndHeight();
    }

    /**
     * 检查当前的宽高是否需要更新
     */
    private void checkWidthAndHeight() {

        //获取应用真实范围的宽高
        int curAppWidth = getAppWidth();
        int curAppHeight = getAppHeight();

        //对比应用的宽高是否发生变化
        if ( curAppWidth == mAppWidth && curAppHeight == mAppHeight || !mIsVisible) {
            GalaLogManager.LogD("应用宽高未发生变化或者当前不可见不必处理:" + mAppWidth + ":" + mAppHeight);
            return;
        }

        mAppWidth = curAppWidth;
        mAppHeight = curAppHeight;
        GalaLogManager.LogD("应用宽高发生变化需要处理:" + mAppWidth + ":" + mAppHeight);

        // getAdaptationLayoutParams also refreshes displayWidth and displayHeight; when this
        // branch or the player is skipped, the event carries the values from its previous call.
        if (isScreenAdaptationNeed()) {
            //设置屏幕适配
            if (mUnityPlayer != null) {
                mUnityPlayer.setLayoutParams(getAdaptationLayoutParams());
            }
        }

        JSONObject data = new JSONObject();
        try {
            data.put("width", mAppWidth);
            data.put("height", mAppHeight);
            data.put("displayWidth", displayWidth);
            data.put("displayHeight", displayHeight);
            GalaLogManager.LogD("分屏-当前屏幕宽高：" + data.toString());
            // The game receives the window size as width and height, and the area given to the
            // player as displayWidth and displayHeight, in one JSON string.
            GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_display_size_changed", data.toString());
        } catch (JSONException e) {
            GalaLogManager.e(e);
        }
    }

    /**
     * Prefers the laid-out size and falls back to the measured size when either is not positive;
     * returns null if neither is positive, so the caller keeps its display-based size.
     */
    private Point getViewPoint(View view) {
        if (view == null) return null;
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            width = view.getMeasuredWidth();
            height = view.getMeasuredHeight();
        }
        if (width > 0 && height > 0) {
            return new Point(width, height);
        } else {
            return null;
        }
    }

    /**
     * Tries the decor view first, then the content view.
     */
    private Point getWindowPoint(Activity activity) {
        if (activity == null || activity.getWindow() == null) return null;
        View decorView = activity.getWindow().getDecorView();
        Point point = getViewPoint(decorView);
        if (point != null) {
            return point;
        } else {
            View contentView = activity.findViewById(android.R.id.content);
            return getViewPoint(contentView);
        }
    }

    /**
     * Must be called before touches or size changes can reach the player; GameActivity does this
     * in onCreate.
     */
    public void setUnityPlayerObject(UnityPlayer unityPlayer) {
        mUnityPlayer = unityPlayer;
    }

}
