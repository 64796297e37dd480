/*
 * Closes any Closeable, doing nothing for null and swallowing whatever close throws.
 */
package com.rendario.galabasesdk.utils.io;

import java.io.Closeable;

public class IoUtil {
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
