package com.lenovo.smbedgeserver.utils;

import android.view.View;

/**
 * Guards a view against double taps: it stops taking clicks for a moment after one.
 */
public class FastClickCheckUtil {
    private static final long DELAY_MS = 500;

    public static void check(View view) {
        view.setClickable(false);
        view.postDelayed(() -> view.setClickable(true), DELAY_MS);
    }
}
