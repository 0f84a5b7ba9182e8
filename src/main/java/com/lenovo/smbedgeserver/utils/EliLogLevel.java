package com.lenovo.smbedgeserver.utils;

import android.util.Log;

/**
 * Log levels of LogUtils, with the android.util.Log priority each one writes at.
 */
public enum EliLogLevel {
    DEBUG(Log.DEBUG), INFO(Log.INFO), ERROR(Log.ERROR);

    final int priority;

    EliLogLevel(int priority) {
        this.priority = priority;
    }
}
