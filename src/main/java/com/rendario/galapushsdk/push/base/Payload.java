package com.rendario.galapushsdk.push.base;

import java.util.Map;

/** A push message the player opened. */
public class Payload {
    private final Map<String, Object> opsReceiptProperties;

    public Payload(Map<String, Object> opsReceiptProperties) {
        this.opsReceiptProperties = opsReceiptProperties;
    }

    /** The receipt properties to report, or null. */
    public Map<String, Object> getOpsReceiptProperties() {
        return opsReceiptProperties;
    }
}
