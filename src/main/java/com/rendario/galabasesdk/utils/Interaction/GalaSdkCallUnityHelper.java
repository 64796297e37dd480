/*
 * Forwards SDK events to Unity as one string per event, joining name and data with the "{|}"
 * separator when data is present and sending the name alone when it is null. The send runs on a
 * lazily created single worker thread, so the caller is not blocked and messages go out one at a
 * time in submission order.
 */
package com.rendario.galabasesdk.utils.Interaction;

import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GalaSdkCallUnityHelper implements GalaBaseSdkInteractionInterface{
    @Override
    public void onInteractionEvent(String eventName, String eventData) {
        String msg = eventName;
        // 如果有数据，拼接数据
        if (eventData != null) {
            msg = eventName + "{|}" + eventData;
        }
        GalaLogManager.LogD("galaSdkCallUnity: call:::"+eventName+"  msg:"+msg);
        final String finalMsg = msg;
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage("UnityNativeExtension", "OnGALASDKBaseNativeMessage", finalMsg);
            }
        });
    }

    private static volatile Executor executor;
    private static synchronized Executor getExecutor(){
        if (executor == null) {
            // One thread with an unbounded queue means tasks are never rejected and run strictly
            // in order.
            executor = new ThreadPoolExecutor(1, 1,
                    0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new GalaThreadFactory("gala-call-unity"));
        }
        return executor;
    }
}
