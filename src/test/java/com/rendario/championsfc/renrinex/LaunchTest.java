package com.rendario.championsfc.renrinex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private static LauncherActivity launch(Intent intent) {
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    }

    private static void click(int button) {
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
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(AlertDialog.BUTTON_POSITIVE);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameEntry.class.getName(), started.getComponent().getClassName());
        assertEquals(uri, started.getData());
        assertEquals("v", started.getStringExtra("k"));
        assertTrue(activity.isFinishing());
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("gala_base_sdk", 0);
        assertTrue(prefs.getBoolean("agreements_approved", false));

        // second launch: no dialog, straight to the game
        ShadowDialog.reset();
        LauncherActivity second = launch(new Intent(Intent.ACTION_MAIN));
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void disagreeingDoesNotStartGame() {
        LauncherActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
