package com.rendario.championsfc.renrinex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendario.galabasesdk.base.GalaBaseSdkManager;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.newsoccer.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameEntryTest {

    @Before
    public void setUp() {
        // A 1000 ms media length lets the splash video end after about a second; the log switch is
        // on because the checks read debug logs; messages from earlier tests are cleared.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        GalaLogManager.setLogSwitch(true);
        UnityPlayer.messages.clear();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Polls every 10 ms up to 200 times, about two seconds, reading the list under its lock
     * because it may be filled off the test thread; null means no message matched.
     */
    static String awaitMessage(String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            synchronized (UnityPlayer.messages) {
                for (String m : UnityPlayer.messages) if (m.contains(text)) return m;
            }
            Thread.sleep(10);
        }
        return null;
    }

    static boolean logged(String text) {
        // True when any captured log message contains the text; entries with a null message are
        // skipped.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg != null && l.msg.contains(text));
    }

    @Test
    public void startCreatesPlayerRegistersFunctionsAndAsksProducts() {
        GameEntry activity = Robolectric.buildActivity(GameEntry.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        for (String name : new String[]{"gala_base_sdk_init_pay", "gala_base_sdk_pay", "gala_base_sdk_update_userinfo"}) {
            assertNotNull(name, GalaBaseSdkManager.getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction(name));
        }
        assertTrue(logged("init appId 100001"));
        // Advances looper time 4100 ms before the product list is expected in the log.
        idle(4100);
        assertTrue(logged("getProducts, onSucceed: [Product(a, 0.99 USD), Product(b, 4.99 USD), Product(c, 9.99 USD)]"));
    }

    @Test
    public void splashVideoThenCopyrightThenProgressUntilUnityReady() throws Exception {
        GameEntry activity = Robolectric.buildActivity(GameEntry.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Two children at first, the Unity player plus one more view; after loading reaches 100%
        // only one remains.
        assertEquals(2, content.getChildCount());
        // 1100 ms covers the 1000 ms video, ending splash 0; a further 2000 ms ends splash 1.
        idle(1100);
        assertTrue(logged("end 0"));
        idle(2000);
        assertTrue(logged("end 1"));
        TextView progress = activity.findViewById(R.id.progressTv);
        assertNotNull(progress);
        idle(200);
        // While loading, the text shows a percentage of one or two digits.
        assertTrue(progress.getText().toString().matches("Loading \\d\\d?%"));
        // unity_ready answers false while loading and true after it completes.
        assertEquals("false", GalaBaseSdkManager.callGalaBaseSdkFunction("unity_ready", ""));
        idle(3600);
        assertEquals("Loading 100%", progress.getText().toString());
        assertEquals(1, content.getChildCount());
        assertNotNull(awaitMessage("show_cg_completed{|}1"));
        assertEquals("true", GalaBaseSdkManager.callGalaBaseSdkFunction("unity_ready", ""));
        // Ten more seconds must not log a splash skip.
        idle(10000);
        assertFalse(logged("Skip splash screen"));
    }
}
