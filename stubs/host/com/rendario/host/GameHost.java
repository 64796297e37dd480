/*
 * The host that runs the game client on this machine: Robolectric plays the Android device, this
 * runner the launcher and the player at the screen, and the Unity side is the UnityPlayer
 * stand-in. It starts the log server stand-in, taps the launcher icon, agrees to the agreements,
 * starts the game activity the launcher asks for, then reads the game's calls from standard input,
 * one per line ("name data"), hands each to GalaBaseSdkManager.callGalaBaseSdkFunction and prints
 * the answer. What the game receives is printed by UnityPlayer.UnitySendMessage. The device clock
 * follows the wall clock. Start it with stubs/host/start.sh (README).
 */
package com.rendario.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendario.championsfc.renrinex.GameEntry;
import com.rendario.championsfc.renrinex.LauncherActivity;
import com.rendario.galabasesdk.base.GalaBaseSdkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameHost {
    private static final String END = "\u0000end";
    private long clock = System.currentTimeMillis();

    /** Lets the device's time catch up with the wall clock. */
    private void pump() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
        clock = now;
    }

    @Test
    public void run() throws Exception {
        LogServer logServer = new LogServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // the device plays the placeholder splash video (3 s)
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));

        System.out.println("[host] launcher started");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Intent game = null;
        while (game == null) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            if (dialog == null || !dialog.isShowing()) throw new IllegalStateException("the launcher neither asked nor started the game");
            String title = shadowOf(dialog).getTitle().toString();
            String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
            System.out.println("[host] dialog \"" + title + "\": " + message + " -> " + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            pump();
            game = shadowOf(launcher).getNextStartedActivity();
        }
        System.out.println("[host] launcher started " + game.getComponent().getClassName() + ", launcher finishing: " + launcher.isFinishing());
        ViewGroup content = Robolectric.buildActivity(GameEntry.class, game).setup().get().findViewById(android.R.id.content);
        boolean splashShown = content.getChildCount() > 1;
        System.out.println("[host] splash on screen: " + splashShown);
        System.out.println("[host] game running; type a call per line: name [data]");

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.put(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();
        long endAt = Long.MAX_VALUE;
        while (System.currentTimeMillis() < endAt || (splashShown && System.currentTimeMillis() < endAt + 12000)) {
            String line = lines.poll(20, TimeUnit.MILLISECONDS);
            pump();
            if (splashShown && content.getChildCount() == 1) {
                splashShown = false;
                System.out.println("[host] splash closed");
            }
            if (line == null) continue;
            if (line.equals(END)) {
                endAt = System.currentTimeMillis() + 3000;
                continue;
            }
            int space = line.indexOf(' ');
            String name = space < 0 ? line : line.substring(0, space);
            String data = space < 0 ? "" : line.substring(space + 1);
            String answer = GalaBaseSdkManager.callGalaBaseSdkFunction(name, data);
            System.out.println("[answer] " + name + " -> \"" + answer + "\"");
        }
        System.out.println("[host] log server received " + logServer.requests.size() + " requests");
        logServer.stop();
    }
}
