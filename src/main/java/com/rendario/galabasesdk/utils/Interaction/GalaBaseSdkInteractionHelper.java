/*
 * Routes named SDK events with optional string data to a game-side listener and to extra
 * registered listeners. An optional interceptor can swallow any event before delivery.
 * dispatchEventToGame reaches only the game listener and, when none is set, installs a
 * GalaSdkCallUnityHelper and keeps it. dispatchEventToAll reaches the game listener plus every
 * added listener but creates no fallback. All state lives in static fields shared across the
 * process.
 */
package com.rendario.galabasesdk.utils.Interaction;

import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.util.ArrayList;
import java.util.List;

public class GalaBaseSdkInteractionHelper {


    /**
     * An interceptor returning true stops the event; the to argument is TYPE_GAME or TYPE_ALL
     * depending on which dispatch method asked.
     */
    public interface EventInterceptor{
        public static int TYPE_ALL = 0;
        public static int TYPE_GAME = 1;
        /*
        * @param to  ALL GAME
        * @param name
        * @param msg
        */
        boolean interceptEvent(int to,String name,String msg);
    }

    /**
     * Only one interceptor is held; setting another replaces it, and null turns interception off.
     */
    private static EventInterceptor eventInterceptor;
    public static void setEventInterceptor(EventInterceptor interceptor){
        eventInterceptor = interceptor;
    }

    private static GalaBaseSdkInteractionInterface gameInteractionObject;
    public static void setGameInteractionListener(GalaBaseSdkInteractionInterface listener){
        gameInteractionObject = listener;
    }
    private static List<GalaBaseSdkInteractionInterface> interactionObjects;
    public static void addInteractionListener(GalaBaseSdkInteractionInterface interactionObject){
        // The list is created on first registration, and contains uses equals, so adding the same
        // listener twice has no effect.
        if(interactionObjects == null){
            interactionObjects = new ArrayList<>();
        }
        if(!interactionObjects.contains(interactionObject))
            interactionObjects.add(interactionObject);
    }
    public static void dispatchEventToGame(String eventName,String eventData){
        if(eventInterceptor!= null && eventInterceptor.interceptEvent(EventInterceptor.TYPE_GAME,eventName,eventData)){
            return;
        }
        if(gameInteractionObject != null){
            gameInteractionObject.onInteractionEvent(eventName,eventData);
        }else{
            GalaLogManager.LogE("\u6e38\u620f\u4ea4\u4e92object\u672a\u8bbe\u7f6e,\u5224\u65ad\u4e3abuildsetting\u6253\u5305 \u5f00\u542flog\u5f00\u5173");
            // The fallback is stored, so later calls skip this branch and go straight to Unity.
            gameInteractionObject = new GalaSdkCallUnityHelper();
            gameInteractionObject.onInteractionEvent(eventName,eventData);
        }
    }
    public static void dispatchEventToGame(String eventName){
        dispatchEventToGame(eventName,null);
    }

    public static void dispatchEventToAll(String eventName, String eventData) {
        GalaLogManager.LogI("dispatchEventToAll:eventName:"+eventName+"  eventData:"+eventData);
        if(eventInterceptor!= null && eventInterceptor.interceptEvent(EventInterceptor.TYPE_ALL,eventName,eventData)){
            return;
        }
        // Unlike dispatchEventToGame, a missing game listener here is only logged and no fallback
        // is created.
        if (gameInteractionObject != null) {
            gameInteractionObject.onInteractionEvent(eventName, eventData);
        }else{
            GalaLogManager.LogE("\u6e38\u620f\u4ea4\u4e92object\u672a\u8bbe\u7f6e");
        }
        if(interactionObjects == null || interactionObjects.size() == 0){
            GalaLogManager.LogE("\u65e0\u5176\u4ed6\u4ea4\u4e92\u6a21\u5757");
        }else{
            // Added listeners receive the event in registration order, after the game listener.
            for (GalaBaseSdkInteractionInterface interactionObject : interactionObjects) {
                interactionObject.onInteractionEvent(eventName, eventData);
            }
        }
    }
    public static void dispatchEventToAll(String eventName){
        dispatchEventToAll(eventName,null);
    }
}
