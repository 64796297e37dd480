package com.rendario.galabasesdk.utils.dataProcessing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The JSON a successful purchase sends to the game: the purchase tokens and, if any, extra data.
 */
public class GalaPayCallBackJson {
    public static String Create(List<String> tokens, JSONObject extra) {
        JSONObject json = new JSONObject();
        try {
            json.put("tokens", new JSONArray(tokens));
            if (extra != null) {
                json.put("extra", extra);
            }
        } catch (JSONException e) {
            // org.json only rejects non-finite numbers, which a token list does not hold.
        }
        return json.toString();
    }
}
