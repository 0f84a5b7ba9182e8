package com.lenovo.smbedgeserver.utils;

import android.util.Log;

/**
 * The app's log: writes to logcat, debug lines only in debug builds.
 */
public class LogUtils {

    public static void p(EliLogLevel level, String tag, String msg) {
        if (level == EliLogLevel.DEBUG && !Utils.isDebug()) {
            return;
        }
        Log.println(level.priority, tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        p(EliLogLevel.DEBUG, tag, msg);
    }
}
