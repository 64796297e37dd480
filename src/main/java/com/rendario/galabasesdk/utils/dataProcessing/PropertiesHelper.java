/*
 * Lazily loads two properties files from the app's assets. The first getter call for each file
 * parses it into a PropertiesReader and caches it in a static field, so every later call returns
 * that same object.
 */
package com.rendario.galabasesdk.utils.dataProcessing;

import android.content.Context;

import com.rendario.galabasesdk.utils.io.IoUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The game config and the SDK config, read once per process from assets.
 */
public class PropertiesHelper {
    public static final String GAME_CONFIG = "gala_game_config.properties";
    public static final String SDK_CONFIG = "gala_sdk_config.properties";

    private static PropertiesReader gameConfig;
    private static PropertiesReader sdkConfig;

    public static synchronized PropertiesReader getGameConfig(Context context) {
        // Synchronized so two threads cannot both load; a failed load still caches its reader, so
        // the file is not read again in this process.
        if (gameConfig == null) {
            gameConfig = load(context, GAME_CONFIG);
        }
        return gameConfig;
    }

    public static synchronized PropertiesReader getSdkConfig(Context context) {
        if (sdkConfig == null) {
            sdkConfig = load(context, SDK_CONFIG);
        }
        return sdkConfig;
    }

    private static PropertiesReader load(Context context, String fileName) {
        PropertiesReader reader = new PropertiesReader();
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            // Reading through a UTF-8 reader, rather than Properties.load(InputStream) with its
            // ISO-8859-1, keeps non-Latin values intact.
            reader.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            GalaLogManager.e("PropertiesHelper", "read " + fileName + " failed", e);
        } finally {
            // closeQuietly accepts null, which is what in still holds when open itself threw.
            IoUtil.closeQuietly(in);
        }
        return reader;
    }
}
