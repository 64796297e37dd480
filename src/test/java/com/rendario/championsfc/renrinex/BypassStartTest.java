/*
 * Checks that GameEntry initializes the SDKs only once agreements_approved is stored and only in
 * the process named exactly after the package. It also checks that a further GameEntry start sends
 * exactly one report, containing the marker text and GameEntry, to a local LogServer.
 */
package com.rendario.championsfc.renrinex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.rendario.galabasesdk.base.GalaBaseInitActivity;
import com.rendario.galabasesdk.utils.dataProcessing.SharedPreferenceManager;
import com.rendario.host.LogServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class BypassStartTest {

    @Test
    public void restoredProcessInitialisesSdksOnlyInMainProcessAfterConsent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Every media source reports a 1000 ms duration with no preparation delay, so splash
        // videos can finish under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        LogServer server = new LogServer();
        try {
            Robolectric.buildActivity(GameEntry.class).setup();
            // No consent stored yet, so no SDK may be initialized.
            assertFalse(GalaBaseInitActivity.hasInitializedSdks());

            SharedPreferenceManager.putBoolean("agreements_approved", true, RuntimeEnvironment.getApplication());
            // Consent is stored, but a process named package:push must still not initialize
            // anything.
            ShadowApplication.setProcessName(RuntimeEnvironment.getApplication().getPackageName() + ":push");
            Robolectric.buildActivity(GameEntry.class).setup();
            assertFalse(GalaBaseInitActivity.hasInitializedSdks());

            ShadowApplication.setProcessName(RuntimeEnvironment.getApplication().getPackageName());
            Robolectric.buildActivity(GameEntry.class).setup();
            assertTrue(GalaBaseInitActivity.hasInitializedSdks());
            Robolectric.buildActivity(GameEntry.class).setup();
            String report = server.await("平台异常打点");
            assertTrue(report, report.contains("GameEntry"));
            // The pause lets any second report arrive before the count checks that only one was
            // sent.
            Thread.sleep(300);
            assertEquals(1, server.requests.stream().filter(r -> r.contains("平台异常打点")).count());
        } finally {
            // Stopped in finally so the server is shut down even when an assertion fails.
            server.stop();
        }
    }
}
