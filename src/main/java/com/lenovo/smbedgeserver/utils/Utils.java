package com.lenovo.smbedgeserver.utils;

import android.content.pm.ApplicationInfo;

import com.lenovo.smbedgeserver.MyApplication;

/**
 * App-wide checks.
 */
public class Utils {

    /**
     * True for a debuggable (development) build, as the manifest declares it.
     */
    public static boolean isDebug() {
        ApplicationInfo info = MyApplication.getAppContext().getApplicationInfo();
        return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
