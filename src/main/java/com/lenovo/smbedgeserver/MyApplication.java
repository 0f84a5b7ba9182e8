package com.lenovo.smbedgeserver;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.StrictMode;

import com.lenovo.smbedgeserver.db.helper.DatabaseHelper;
import com.lenovo.smbedgeserver.service.OneSpaceService;
import com.lenovo.smbedgeserver.utils.ActivityCollector;

/**
 * The app: keeps the application context for the classes that have none at hand, opens the
 * database and starts OneSpaceService, bound for as long as the app runs.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private static OneSpaceService service;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder instanceof OneSpaceService.ServiceBinder) {
                service = ((OneSpaceService.ServiceBinder) binder).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Sharing and opening phone files hand file:// uris to other apps, which the default VM
        // policy of apps for Android 7 and later forbids.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        registerActivityLifecycleCallbacks(new ActivityCollector());
        DatabaseHelper.getInstance(this);
        Intent intent = new Intent(this, OneSpaceService.class);
        startService(intent);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * The running OneSpaceService; null until the app has bound it, shortly after the start.
     */
    public static OneSpaceService getService() {
        return service;
    }

    /**
     * Leaves the app: ends the process.
     */
    public static void exit() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
