package com.lenovo.lps.reaper.sdk;

import android.content.Context;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.api.ParamMap;

/**
 * Plain stand-in for the analytics SDK: accepts the app's calls and keeps whether reporting is
 * enabled; an event is only written to the log, and only while initialized and enabled. It sends
 * nothing.
 */
public final class AnalyticsTracker {

    private static final String TAG = "AnalyticsTracker";
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    private boolean initialized;
    private boolean reportEnabled;

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void smartInitialize(Context context) {
        initialized = true;
    }

    public synchronized void unInitialize(boolean flush) {
        initialized = false;
    }

    /** Reads nothing from the device: the stand-in reports nothing about it. */
    public void getDeviceInfo(Context context) {
    }

    public synchronized void enableReport() {
        reportEnabled = true;
    }

    public synchronized void disableReport() {
        reportEnabled = false;
    }

    public void trackEvent(String category, String action) {
        trackEvent(category, action, null);
    }

    public synchronized void trackEvent(String category, String action, ParamMap params) {
        if (initialized && reportEnabled) {
            Log.d(TAG, category + "/" + action + (params == null ? "" : " " + params));
        }
    }

    public void trackPageResume(String page) {
        trackEvent("page_resume", page);
    }

    public void trackPagePause(String page) {
        trackEvent("page_pause", page);
    }
}
