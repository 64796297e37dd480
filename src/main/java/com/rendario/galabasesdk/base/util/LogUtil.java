package com.rendario.galabasesdk.base.util;

import com.rendario.galabasesdk.galalog.log.LogManager;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

public class LogUtil {
    /**
     * A step of a payment, to the log and to the log system.
     */
    public static void commitPayLog(String msg) {
        GalaLogManager.i("GalaPay", msg);
        LogManager.uploadLogDirectly(msg, "pay");
    }
}
