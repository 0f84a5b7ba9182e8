package com.lenovo.smbedgeserver.utils;

import android.app.Activity;
import android.view.WindowInsets;

/**
 * Heights of the system bars.
 */
public class BarHeightUtils {

    /**
     * The height the navigation bar takes at the bottom of the window, or 0 when it takes none
     * (gesture navigation, or no insets yet).
     */
    public static int getNavigationBarHeightIfRoom(Activity activity) {
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? 0 : insets.getStableInsetBottom();
    }
}
