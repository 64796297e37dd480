package com.rendario.galapushsdk.push.base;

import android.content.Intent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Reads the payload of a push the player opened and hands it to the listener. */
public class GalaPushHelper {
    private static final GalaPushHelper instance = new GalaPushHelper();
    private OnPayloadParsedListener listener;

    public interface OnPayloadParsedListener {
        void onPayloadParsed(Payload payload);
    }

    public static GalaPushHelper getInstance() {
        return instance;
    }

    public void setOnPayloadParsedListener(OnPayloadParsedListener listener) {
        this.listener = listener;
    }

    /** An intent with the extra gala_push_receipt (a JSON object) is a push open. */
    public void handlePushOpenIntent(Intent intent) {
        String receipt = intent == null ? null : intent.getStringExtra("gala_push_receipt");
        if (receipt == null || listener == null) return;
        Map<String, Object> properties = new HashMap<>();
        try {
            JSONObject json = new JSONObject(receipt);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                properties.put(key, json.get(key));
            }
        } catch (Exception e) {
            properties = null;
        }
        listener.onPayloadParsed(new Payload(properties));
    }
}
