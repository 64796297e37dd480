/*
 * Keeps one listener per request code; a permission already held answers at once, otherwise the
 * listener waits in the SparseArray until the activity passes back the result for its code.
 */
package com.rendario.galabasesdk.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

/**
 * Asks for one runtime permission and answers the listener once the user has decided. The
 * activity hands its permission results to {@link #onRequestPermissionsResult}.
 */
public class GalaPermissionManager {
    public static final int DENIED = 1;
    public static final int GRANTED = 2;
    private static final int REQUEST_CODE_BASE = 0x6a00;
    private static final GalaPermissionManager instance = new GalaPermissionManager();
    private final SparseArray<GalaPermissionListener> pending = new SparseArray<>();
    /**
     * Only its low 8 bits are used, so codes cycle through 256 values above REQUEST_CODE_BASE.
     */
    private int nextRequest;

    public static GalaPermissionManager getInstance() {
        return instance;
    }

    public void requestPermission(Activity activity, String permission, GalaPermissionListener listener) {
        // From API 29 apps write their own media through MediaStore without this permission.
        boolean notNeeded = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission);
        if (notNeeded || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onResult(GRANTED);
            return;
        }
        // The 258th request has nextRequest 257, and 257 & 0xff is 1, giving base plus 1; a code
        // still pending from 256 requests earlier would have its listener replaced.
        int requestCode = REQUEST_CODE_BASE + (nextRequest++ & 0xff);
        pending.put(requestCode, listener);
        activity.requestPermissions(new String[]{permission}, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        GalaPermissionListener listener = pending.get(requestCode);
        // Results for codes this manager never issued, or already answered, are ignored.
        if (listener == null) return;
        pending.remove(requestCode);
        // An empty result array, which Android sends when the request is interrupted, counts as
        // denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        listener.onResult(granted ? GRANTED : DENIED);
    }
}
