package com.rendario.galabasesdk.utils.deviceInfo;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

public class AbScreenUtil {

    /**
     * Lets the window lay out into the display cutout on its short edges, or keeps it out.
     */
    public static void adaptNotchScreen(Activity activity, boolean useNotch) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || activity == null) return;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.layoutInDisplayCutoutMode = useNotch
                ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * The depth of the deepest cutout rectangle, or 0 without a cutout.
     */
    public static int getNotchInScreenHeight(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return 0;
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (insets == null) return 0;
        DisplayCutout cutout = insets.getDisplayCutout();
        if (cutout == null) return 0;
        int height = 0;
        for (Rect rect : cutout.getBoundingRects()) {
            height = Math.max(height, Math.min(rect.width(), rect.height()));
        }
        return height;
    }
}
