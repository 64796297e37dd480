/*
 * Checks GameEntry's screen handling. In multi-window mode the Unity player height is capped to a
 * ratio of the window width, the new sizes are sent to the game, and touches below the player are
 * refused and not passed on. On focus the window is expected in immersive sticky full screen, and
 * getNotchParams answers the display cutout rectangles.
 */
package com.rendario.galabasesdk.utils.screen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rendario.championsfc.renrinex.GameEntry;
import com.rendario.galabasesdk.base.GalaBaseSdkManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ScreenAdaptationTest {

    /**
     * Builds an ACTION_DOWN event at x,y with both its down time and event time set to now.
     */
    private static MotionEvent touch(float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0);
        event.setLocation(x, y);
        return event;
    }

    @Test
    public void multiWindowCapsPlayerHeightAndDropsTouchesOutside() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Starts at 480 by 800 dp; the height later drops to 700 dp to simulate the window change.
        RuntimeEnvironment.setQualifiers("w480dp-h800dp");
        ActivityController<GameEntry> controller = Robolectric.buildActivity(GameEntry.class).setup();
        GameEntry activity = controller.get();
        UnityPlayer player = (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        UnityPlayer.messages.clear();

        shadowOf(activity).setInMultiWindowMode(true);
        RuntimeEnvironment.setQualifiers("w480dp-h700dp");
        // After the configuration change and an idle main looper, onMultiWindowModeChanged is
        // called directly with the new configuration.
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        shadowOf(Looper.getMainLooper()).idle();
        activity.onMultiWindowModeChanged(true, activity.getResources().getConfiguration());
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth();
        // Expected height is width times 0.7692308, truncated to int; for example a 480 px width
        // gives 369. The window height is the assertion message.
        assertEquals(decor.getHeight() + "", (int) (width * 0.7692308f), player.getLayoutParams().height);
        for (int i = 0; i < 200 && UnityPlayer.messages.isEmpty(); i++) Thread.sleep(10);
        // The first message's data after {|} is JSON with the window width and height and the
        // capped displayHeight.
        JSONObject sizes = new JSONObject(UnityPlayer.messages.get(0).split("\\{\\|\\}")[1]);
        assertEquals(width, sizes.getInt("width"));
        assertEquals(decor.getHeight(), sizes.getInt("height"));
        assertEquals(player.getLayoutParams().height, sizes.getInt("displayHeight"));

        int[] at = new int[2];
        player.getLocationOnScreen(at);
        // A touch 5 px inside the player's top-left is handled; one 5 px below its bottom edge
        // returns false, and only the first reaches the player's injected events.
        assertTrue(activity.onTouchEvent(touch(at[0] + 5, at[1] + 5)));
        assertFalse(activity.onTouchEvent(touch(at[0] + 5, at[1] + player.getMeasuredHeight() + 5)));
        assertEquals(1, player.injectedEvents.size());
    }

    @Test
    public void focusGoesImmersiveAndNotchParamsAnswerCutouts() throws Exception {
        GameEntry activity = Robolectric.buildActivity(GameEntry.class).setup().get();
        android.view.ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        // Sets an 80 px top cutout with bounding rect 0,0,100,80, then calls
        // ViewRootImpl.getWindowInsets(true) by reflection so the insets are computed again with
        // it.
        root.getInsetsController().getState().setDisplayCutout(new android.view.DisplayCutout(
                android.graphics.Insets.of(0, 80, 0, 0), null, new android.graphics.Rect(0, 0, 100, 80), null, null));
        java.lang.reflect.Method refresh = android.view.ViewRootImpl.class.getDeclaredMethod("getWindowInsets", boolean.class);
        refresh.setAccessible(true);
        refresh.invoke(root, true);
        activity.onWindowFocusChanged(true);
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Only the three immersive flags are masked, so other visibility bits may also be set.
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                flags & (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        // Each rect is written as left,top,right,bottom and followed by {#}.
        assertEquals("0,0,100,80{#}", GalaBaseSdkManager.callGalaBaseSdkFunction("getNotchParams", ""));
    }
}
