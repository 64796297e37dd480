/*
 * Calls game-side commands through callGalaBaseSdkFunction on a started GameEntry and checks their
 * answers and side effects. Covered are fixed and device values, a mute preference, a Crashlytics
 * log line, the clear_log command against held log entries, saving an image into MediaStore, and
 * ordered dispatch of events to Unity past an interceptor.
 */
package com.rendario.sdkbase;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.provider.MediaStore;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rendario.championsfc.renrinex.GameEntry;
import com.rendario.galabasesdk.base.GalaBaseSdkManager;
import com.rendario.galabasesdk.galalog.log.LogManager;
import com.rendario.galabasesdk.utils.dataProcessing.SharedPreferenceManager;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.host.LogServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import outside.gravity.GravitySdk;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomCommandsTest {
    private GameEntry activity;

    private static String call(String name, String data) {
        return GalaBaseSdkManager.callGalaBaseSdkFunction(name, data);
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(GameEntry.class).setup().get();
    }

    @Test
    public void commandsAnswerFromTheGameSide() throws Exception {
        // pack_time answers a fixed build time string, and an unknown command answers empty.
        assertEquals("2026-08-01 00:00", call("pack_time", ""));
        assertEquals("", call("no_such_command", "x"));
        assertEquals(GravitySdk.getClientId(activity), call("gravityengine_clientid", ""));
        // Memory usage comes back as an integer string from 0 to 100.
        int percent = Integer.parseInt(call("get_memory_usage_percent", ""));
        assertTrue(percent >= 0 && percent <= 100);
        assertTrue(new JSONObject(call("get_device_log_oss_extra", "")).has("androidId"));

        // SetBgmMute stores true for TRUE; yes is stored as false, which reading it back with a
        // default of true proves.
        assertEquals("", call("SetBgmMute", "TRUE"));
        assertTrue(SharedPreferenceManager.getBoolean("BgmMute", false, activity));
        call("SetBgmMute", "yes");
        assertFalse(SharedPreferenceManager.getBoolean("BgmMute", true, activity));

        // The call answers true at once while the log line arrives later, so the test polls for
        // the first entry, which is the message followed by memory: and a value.
        assertEquals("true", call("firebase_crashlytics_log", "boss fight"));
        List<String> logs = FirebaseCrashlytics.getInstance().logs;
        for (int i = 0; i < 200 && logs.isEmpty(); i++) Thread.sleep(10);
        assertTrue(logs.get(0).startsWith("boss fight memory: "));
    }

    @Test
    public void clearLogDropsEntriesTheLogServerMissed() throws Exception {
        // With no server running, missed is held; the 300 ms sleeps let each upload settle before
        // clear_log drops missed, after which kept is held until the server starts.
        LogManager.uploadLogDirectly("missed", "t");
        Thread.sleep(300);
        assertEquals("", call("clear_log", ""));
        LogManager.uploadLogDirectly("kept", "t");
        Thread.sleep(300);
        LogServer server = new LogServer();
        try {
            LogManager.uploadLogDirectly("later", "t");
            assertNotNull(server.await("\"msg\":\"later\""));
            String sent = String.valueOf(server.requests);
            assertFalse(sent, sent.contains("\"msg\":\"missed\""));
            // kept must come before later in the combined request text, so held entries go out
            // ahead of newer ones.
            assertTrue(sent, sent.contains("\"msg\":\"kept\"") && sent.indexOf("\"msg\":\"kept\"") < sent.indexOf("\"msg\":\"later\""));
        } finally {
            server.stop();
        }
    }

    @Test
    public void saveImageToPhoneInsertsIntoGallery() throws Exception {
        // Three bytes suffice since only the MediaStore insert values are checked, not the image
        // content.
        File image = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The display name is the file name and the MIME type follows the png extension.
        assertEquals("", call("save_Image_to_Phone", image.getAbsolutePath()));
        ShadowContentResolver resolver = Shadows.shadowOf(activity.getContentResolver());
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("shot.png", values.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("image/png", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
    }

    @Test
    public void eventsReachUnityInOrderUnlessIntercepted() throws Exception {
        UnityPlayer.messages.clear();
        // The interceptor returns true to swallow an event, here only blocked; clearing it
        // afterwards keeps it from affecting later dispatches.
        GalaBaseSdkInteractionHelper.setEventInterceptor((to, name, msg) -> name.equals("blocked"));
        GalaBaseSdkInteractionHelper.dispatchEventToGame("first", "1");
        GalaBaseSdkInteractionHelper.dispatchEventToGame("blocked", "x");
        GalaBaseSdkInteractionHelper.dispatchEventToGame("second");
        GalaBaseSdkInteractionHelper.setEventInterceptor(null);
        // Waits for two messages, then 50 ms more so any third message would show in the list.
        for (int i = 0; i < 200 && UnityPlayer.messages.size() < 2; i++) Thread.sleep(10);
        Thread.sleep(50);
        // Each message is target|method|name, with {|} and the data appended when data is given;
        // second had none.
        assertEquals(List.of("UnityNativeExtension|OnGALASDKBaseNativeMessage|first{|}1",
                "UnityNativeExtension|OnGALASDKBaseNativeMessage|second"), UnityPlayer.messages);
    }
}
