/*
 * Tracks which activity is in front: it keeps a static reference to the activity last resumed and
 * clears it when that same activity pauses, so isForeground can tell whether a given activity is
 * the one currently resumed. Only the resumed and paused callbacks do any work.
 */
package com.lenovo.smbedgeserver.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the app's activities (MyApplication registers it) to tell which one is in front.
 */
public class ActivityCollector implements Application.ActivityLifecycleCallbacks {
    /**
     * Static, so it is shared by every instance; it is null between a pause and the next resume.
     */
    private static Activity resumedActivity;

    public static boolean isForeground(Activity activity) {
        // A null argument is never in front, even while resumedActivity is also null.
        return activity != null && activity == resumedActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Cleared only when the pausing activity is the tracked one, so a late pause from another
        // activity cannot erase the activity that was resumed.
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
