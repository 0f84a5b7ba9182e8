package com.lenovo.smbedgeserver.model.glide;

import android.content.Context;

/**
 * Converts between dp and pixels with the screen density of the given context.
 */
public class DisplayUtil {

    /**
     * Rounds to the nearest pixel: 10dp at density 2.625 gives 26px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
