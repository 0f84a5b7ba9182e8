package com.lenovo.smbedgeserver;

import android.app.Application;
import android.content.Context;

import com.lenovo.smbedgeserver.utils.ActivityCollector;

/**
 * The app: keeps the application context for the classes that have none at hand.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityCollector());
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * Leaves the app: ends the process.
     */
    public static void exit() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
