/*
 * Robolectric tests of LauncherActivity. They cover the two agreement dialogs on first launch and
 * the stored agreements_approved flag, forwarding of the launch data and extras to GameEntry, and
 * finishing on refusal. They also cover the normal and duplicate hooks of two launcher instances,
 * and start-way values taken from deep links and sent to the game.
 */
package com.rendario.championsfc.renrinex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.rendario.galabasesdk.base.GalaBaseSdkManager;
import com.rendario.galabasesdk.utils.dataProcessing.SharedPreferenceManager;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.newsoccer.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private static LauncherActivity launch(Intent intent) {
        // setup() drives the activity through create, start and resume, so its first dialog is
        // already showing.
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    }

    private static void click(int button) {
        // Clicks a button of the most recent dialog, then idles the main looper so the work the
        // click posts runs before the next assert.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstLaunchAsksBothAgreementsThenStartsGameWithUri() {
        Uri uri = Uri.parse("championsfc://page/shop/1");
        LauncherActivity activity = launch(new Intent(Intent.ACTION_VIEW, uri).putExtra("k", "v"));
        click(AlertDialog.BUTTON_POSITIVE);
        // Accepting only the first dialog starts nothing; the second must be accepted too.
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(AlertDialog.BUTTON_POSITIVE);

        Intent started = shadowOf(activity).getNextStartedActivity();
        // The game activity receives the original URI and extras, and the launcher finishes.
        assertEquals(GameEntry.class.getName(), started.getComponent().getClassName());
        assertEquals(uri, started.getData());
        assertEquals("v", started.getStringExtra("k"));
        assertTrue(activity.isFinishing());
        // The consent lands in the gala_base_sdk file SharedPreferenceManager uses; mode 0 is
        // MODE_PRIVATE.
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("gala_base_sdk", 0);
        assertTrue(prefs.getBoolean("agreements_approved", false));

        // second launch: no dialog, straight to the game
        ShadowDialog.reset();
        // With consent stored, a second launch shows no dialog and starts the game at once.
        LauncherActivity second = launch(new Intent(Intent.ACTION_MAIN));
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void disagreeingDoesNotStartGame() {
        LauncherActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        // Refusing the first dialog finishes the launcher without starting anything.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    public static class SplashLauncher extends LauncherActivity {
        @Override
        public void initSplashData() {
            setSplashLayoutIds(R.layout.copyright);
        }

        static final StringBuilder hooks = new StringBuilder();

        @Override
        public void doWhenActivityNormal() {
            hooks.append("normal ");
        }

        @Override
        public void doWhenActivityDuplicate() {
            hooks.append("duplicate ");
        }
    }

    @Test
    public void duplicateLaunchSkipsTheSplash() {
        // Consent is stored first so that neither instance shows a dialog.
        SharedPreferenceManager.putBoolean("agreements_approved", true, RuntimeEnvironment.getApplication());
        // a launcher of an earlier test may still be held as the running one: close it
        Robolectric.buildActivity(LauncherActivity.class).setup().destroy();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // While its splash is showing, the first instance starts nothing.
        SplashLauncher first = Robolectric.buildActivity(SplashLauncher.class).create().get();
        assertNull(shadowOf(first).getNextStartedActivity());
        SplashLauncher second = Robolectric.buildActivity(SplashLauncher.class).create().get();
        // The second instance finds the first still running, runs the duplicate hook and starts
        // the game at once, while the first ran the normal hook.
        assertNotNull(shadowOf(second).getNextStartedActivity());
        assertEquals("normal duplicate ", SplashLauncher.hooks.toString());
        // After 2100 ms of looper time the first instance's splash ends and it starts the game as
        // well.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
        assertNotNull(shadowOf(first).getNextStartedActivity());
    }

    @Test
    public void deepLinkStoresStartWayAndTellsTheGame() throws Exception {
        SharedPreferenceManager.putBoolean("agreements_approved", true, RuntimeEnvironment.getApplication());
        UnityPlayer.messages.clear();
        // The switch starts off, so the log_switch=true query parameter can be seen turning it on.
        GalaLogManager.setLogSwitch(false);
        Uri link = Uri.parse("championsfc://home?galalinkdata=event_7&log_switch=true");
        org.robolectric.android.controller.ActivityController<LauncherActivity> controller =
                Robolectric.buildActivity(LauncherActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        assertTrue(GalaLogManager.isLogSwitchOpened());
        // The galalinkdata value event_7 becomes the start way.
        assertEquals("event_7", GalaBaseSdkManager.callGalaBaseSdkFunction("gala_base_get_start_way", ""));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("championsfc://page/")));
        // A page link with nothing after page/ and no galalinkdata leaves event_7 in place.
        assertEquals("event_7", GalaBaseSdkManager.callGalaBaseSdkFunction("gala_base_get_start_way", ""));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("championsfc://page/shop/1?galalinkdata=")));
        // An empty galalinkdata falls back to the path after page/, giving shop/1.
        assertEquals("shop/1", GalaBaseSdkManager.callGalaBaseSdkFunction("gala_base_get_start_way", ""));
        // Waits up to about two seconds for two messages, since they may arrive after the calls
        // return.
        for (int i = 0; i < 200 && UnityPlayer.messages.size() < 2; i++) Thread.sleep(10);
        // Exactly two callbacks in order, one per change of start way; the link that changed
        // nothing sent no message.
        assertEquals(java.util.List.of(
                "UnityNativeExtension|OnGALASDKBaseNativeMessage|gala_base_start_way_callback{|}event_7",
                "UnityNativeExtension|OnGALASDKBaseNativeMessage|gala_base_start_way_callback{|}shop/1"), UnityPlayer.messages);
    }
}
