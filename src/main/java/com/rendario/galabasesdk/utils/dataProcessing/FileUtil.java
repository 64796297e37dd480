package com.rendario.galabasesdk.utils.dataProcessing;

import android.content.Context;

import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galabasesdk.utils.macro.GalaContext;

import java.io.File;

public class FileUtil {
    private static final String CACHE_DIR = "gala_base_update_cache";
    private static final String TEMP_DIR = "temp";
    private static final long CACHE_EXPIRE_MILLIS = 7L * 24 * 60 * 60 * 1000;

    /**
     * A key of the SDK config; "unknow" when it is absent or no context is known yet.
     */
    public static String readSDKPropertyInfo(Context context, String key) {
        Context ctx = context != null ? context : GalaContext.applicationContext;
        if (ctx == null) {
            return "unknow";
        }
        return PropertiesHelper.getSdkConfig(ctx).getString(key, "unknow");
    }

    /**
     * Removes the folder used while copying files into gala_base_update_cache.
     */
    public static void cleanTempDirForCopyingFiles(Context context) {
        deleteRecursively(new File(new File(context.getFilesDir(), CACHE_DIR), TEMP_DIR));
    }

    /**
     * Removes the cache folders that were last changed more than 7 days ago.
     */
    public static void cleanExpiredGalaBaseSDKCache(Context context) {
        File[] dirs = new File(context.getFilesDir(), CACHE_DIR).listFiles();
        if (dirs == null) return;
        long now = System.currentTimeMillis();
        for (File dir : dirs) {
            if (now - dir.lastModified() > CACHE_EXPIRE_MILLIS) {
                deleteRecursively(dir);
            }
        }
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        if (file.exists() && !file.delete()) {
            GalaLogManager.w("FileUtil", "delete failed: " + file);
        }
    }
}
