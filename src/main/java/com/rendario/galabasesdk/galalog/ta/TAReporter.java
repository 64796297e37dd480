/*
 * Collects a report type and a property map through chained setters; commit turns them into JSON
 * and hands it to TAManager.
 */
package com.rendario.galabasesdk.galalog.ta;

import com.rendario.galabasesdk.utils.log.GalaLogManager;

import org.json.JSONObject;

import java.util.Map;

/**
 * One analytics report: its type and extra properties, sent by commit().
 */
public class TAReporter {
    private String dotType;
    private Map<String, Object> ext;

    public TAReporter dotType(String dotType) {
        this.dotType = dotType;
        return this;
    }

    public TAReporter ext(Map<String, Object> ext) {
        this.ext = ext;
        return this;
    }

    public void commit() {
        try {
            JSONObject data = new JSONObject();
            data.put("dotType", dotType);
            // A null map is sent as an empty object, so the server always gets an ext field.
            data.put("ext", ext == null ? new JSONObject() : new JSONObject(ext));
            TAManager.getInstance().report(data);
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
    }
}
