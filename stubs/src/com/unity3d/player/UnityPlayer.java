/*
 * Stand-in for the Unity engine's player view. The engine is not part of this build: the view
 * draws nothing, ignores the lifecycle calls, keeps the touches it is given, and
 * UnitySendMessage prints and records each message the game would receive, in order.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** Every message sent to the game: "object|method|message". */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    public final List<InputEvent> injectedEvents = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(0xFF1B5E20);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(gameObject + "|" + method + "|" + message);
        System.out.println("[UnitySendMessage] " + gameObject + "." + method + ": " + message);
    }

    public void onResume() {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public boolean injectEvent(InputEvent event) {
        injectedEvents.add(event);
        return true;
    }
}
