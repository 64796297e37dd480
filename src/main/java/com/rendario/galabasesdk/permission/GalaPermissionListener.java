package com.rendario.galabasesdk.permission;

public interface GalaPermissionListener {
    /** @param result {@link GalaPermissionManager#GRANTED} or {@link GalaPermissionManager#DENIED} */
    void onResult(int result);
}
