/*
 * Callback receiving an SDK event by name, with its data as a string.
 */
package com.rendario.galabasesdk.utils.Interaction;

public interface GalaBaseSdkInteractionInterface {
    void onInteractionEvent(String eventName, String eventData);
}
