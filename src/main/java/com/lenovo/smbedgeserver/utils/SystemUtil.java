package com.lenovo.smbedgeserver.utils;

import android.os.Build;

/**
 * Facts about the phone.
 */
public class SystemUtil {

    /**
     * The phone's model name, as the maker sets it.
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }
}
