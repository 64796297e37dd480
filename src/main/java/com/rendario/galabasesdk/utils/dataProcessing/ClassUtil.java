package com.rendario.galabasesdk.utils.dataProcessing;

public class ClassUtil {
    /**
     * Whether an optional module is in this build.
     */
    public static boolean checkIfExistsClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
