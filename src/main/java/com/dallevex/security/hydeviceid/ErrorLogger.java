package com.dallevex.security.hydeviceid;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Why a device-info field could not be read: the latest reason code per field key.
 */
public final class ErrorLogger {
    public static final int NO_PERMISSION = 1;
    public static final int API_RESTRICTED = 2;
    public static final int NULL_RESULT = 3;
    public static final int EXCEPTION = 4;

    public static final ErrorLogger instance = new ErrorLogger();
    public static final Map<String, Integer> entries = new ConcurrentHashMap<>();

    public static ErrorLogger getInstance() {
        return instance;
    }

    public void report(String key, int code) {
        entries.put(key, code);
    }
}
