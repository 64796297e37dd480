/*
 * Checks the splash sequence in GameEntry with a local log server running. Channel and location
 * choose between an image-only splash and a video splash with warning images, and the BgmMute
 * preference silences the video player. Two timeouts skip the splash: one after unity_ready when
 * no video completes, one after nine seconds of an unfinished splash. Each skip is reported to the
 * log server and the game then gets show_cg_completed with 1.
 */
package com.rendario.sdkbase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rendario.championsfc.renrinex.GameEntry;
import com.rendario.galabasesdk.base.GalaBaseSdkManager;
import com.rendario.galabasesdk.utils.dataProcessing.PropertiesHelper;
import com.rendario.galabasesdk.utils.dataProcessing.SharedPreferenceManager;
import com.rendario.host.LogServer;
import com.rendario.newsoccer.R;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashFlowTest {
    private LogServer server;

    @Before
    public void setUp() throws Exception {
        server = new LogServer();
        // Cleared so gotMessage sees only this test's messages.
        UnityPlayer.messages.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Advances the paused main looper by the given time so scheduled timeouts run without real
     * waiting.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Depth-first walk that adds view itself and every descendant of the given type to found,
     * which is returned so callers can chain on it.
     */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    /**
     * Reads a private field declared on owner; owner must be the declaring class, since
     * getDeclaredField does not search superclasses.
     */
    private static Object field(Object target, Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Polls the Unity message list, as text, for up to two seconds in 10 ms steps.
     */
    private static boolean gotMessage(String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (String.valueOf(UnityPlayer.messages).contains(text)) return true;
            Thread.sleep(10);
        }
        return false;
    }

    @Test
    public void splashFollowsChannelLocationAndMute() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The GP_VN channel gives an image-only splash with no SurfaceView; the channel is reset
        // afterwards for the next launch.
        PropertiesHelper.getGameConfig(RuntimeEnvironment.getApplication()).setProperty("channelInfo", "GP_VN");
        GameEntry imageOnly = Robolectric.buildActivity(GameEntry.class).setup().get();
        assertTrue(find(imageOnly.getWindow().getDecorView(), SurfaceView.class, new ArrayList<>()).isEmpty());
        PropertiesHelper.getGameConfig(RuntimeEnvironment.getApplication()).setProperty("channelInfo", "GP_GLOBAL");

        // Sets gala_location meta-data to china in the package info and turns BgmMute on before
        // the next GameEntry starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString("gala_location", "china");
        SharedPreferenceManager.putBoolean("BgmMute", true, RuntimeEnvironment.getApplication());
        GameEntry china = Robolectric.buildActivity(GameEntry.class).setup().get();
        View decor = china.getWindow().getDecorView();
        // This launch shows one video surface plus the warning and bottom images.
        assertEquals(1, find(decor, SurfaceView.class, new ArrayList<>()).size());
        List<Integer> images = new ArrayList<>();
        for (ImageView view : find(decor, ImageView.class, new ArrayList<>())) {
            images.add(shadowOf(view.getDrawable()).getCreatedFromResId());
        }
        assertTrue(images.toString(), images.containsAll(List.of(R.drawable.gala_splash_warning, R.drawable.gala_splash_bottom)));
        // Follows the gameObserver, splashScreenNode, current and player fields down to the
        // MediaPlayer; a left volume of 0 shows mute was applied.
        Object observer = field(china, com.rendario.galabasesdk.base.BaseUnityGameActivity.class, "gameObserver");
        Object node = field(observer, CommonGameLifecycleObserver.class, "splashScreenNode");
        Object current = field(node, node.getClass(), "current");
        MediaPlayer player = (MediaPlayer) field(current, current.getClass(), "player");
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
    }

    @Test
    public void stalledVideoAfterUnityReadyIsSkippedWithReport() throws Exception {
        // A 60000 ms preparation delay keeps the video from completing during the test.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 60000));
        Robolectric.buildActivity(GameEntry.class).setup();
        idle(200);
        // unity_ready is sent after 200 ms; 1100 ms later the skip is expected to be reported and
        // the game told show_cg_completed with 1.
        GalaBaseSdkManager.callGalaBaseSdkFunction("unity_ready", "");
        idle(1100);
        assertNotNull(server.await("Skip splash screen: no video completed"));
        assertTrue(gotMessage("show_cg_completed{|}1"));
    }

    @Test
    public void unfinishedSplashIsSkippedAfterNineSeconds() throws Exception {
        // A 20000 ms video outlasts the timeout: no completion by 8000 ms, then after 9100 ms in
        // all the splash is skipped and reported.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        Robolectric.buildActivity(GameEntry.class).setup();
        idle(8000);
        assertFalse(gotMessage("show_cg_completed"));
        idle(1100);
        assertNotNull(server.await("Skip splash screen: splash not finished"));
        assertTrue(gotMessage("show_cg_completed{|}1"));
    }
}
