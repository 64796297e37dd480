package com.rendario.galabasesdk.utils.dataProcessing;

import java.util.Properties;

/**
 * One config file of assets. A key that is absent reads as "".
 */
public class PropertiesReader extends Properties {

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        String value = getProperty(key);
        return value == null ? defaultValue : value.trim();
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }
}
