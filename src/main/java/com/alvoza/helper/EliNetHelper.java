/*
 * Process-wide entry point that sends connection requests to a chosen proxy backend and passes the
 * backend's status callbacks on to registered listeners. Callers get the singleton and call init,
 * which creates the listener map and captures the application context. They then pick a backend
 * with agora() or m2m() and call connect. The chosen backend waits in tempManager until it reports
 * success through onConnectSuccess, which promotes it to eliManager. Disconnect, reconnect, status
 * and host queries all go through eliManager, and each on* callback relays its event to every
 * listener.
 */
package com.alvoza.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvoza.helper.proxy.EliManager;
import com.alvoza.helper.proxy.agora.AgoraManager;
import com.alvoza.helper.proxy.orb.M2Manager;
import com.alvoza.helper.utils.ILog;
import com.alvoza.helper.utils.network.OnNetworkChangeListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EliNetHelper {
    private static String TAG = EliNetHelper.class.getSimpleName();

    /**
     * Volatile so the double-checked locking in getInstance gives other threads a fully
     * constructed object.
     */
    private volatile static EliNetHelper instance;


    private Context context;

    /**
     * Backend that last reported a successful connection; null before the first success and after
     * destory.
     */
    private EliManager eliManager;

    /**
     * Backend picked by agora() or m2m() and used by connect; it becomes eliManager only once it
     * reports success.
     */
    private EliManager tempManager;

    /**
     * Null until init runs, so every listener and dispatch method does nothing before then.
     * Entries are keyed by hashCode, so listeners with equal hash codes replace each other.
     */
    private ConcurrentHashMap<Integer, EliNetListener> listeners;

    private boolean enableLog;

    private String logPath;

    public static EliNetHelper getInstance() {
        if (instance == null) {
            synchronized (EliNetHelper.class) {
                if (instance == null)
                    instance = new EliNetHelper();
            }
        }
        return instance;
    }

    /**
     * Must run before agora() or m2m(), since those hand the stored context to the backend
     * factory; calling it again drops all registered listeners.
     */
    public EliNetHelper init(Application app) {
        listeners = new ConcurrentHashMap<>();
        context = app.getApplicationContext();
        ILog.e(TAG, "EliNetHelper : 20230522");
        return instance;
    }

    public EliNetHelper agora() {
        tempManager = AgoraManager.getInstance(context);
        return instance;
    }

    /**
     * Like agora(), this only selects the backend for the next connect; orbDomain goes to the
     * M2Manager factory.
     */
    public EliNetHelper m2m(String orbDomain) {
        tempManager = M2Manager.getInstance(context, orbDomain);
        return instance;
    }

    public EliNetHelper addEliNetListener(EliNetListener eliNetListener) {
        if (listeners != null) {
            listeners.put(eliNetListener.hashCode(), eliNetListener);
        }
        return instance;
    }

    public void removeEliNetListener(EliNetListener eliNetListener) {
        if (listeners != null) {
            listeners.remove(eliNetListener.hashCode());
        }
    }

    public void clearEliNetListener() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    public void enableLog(boolean enable) {
        enableLog = enable;
        ILog.level = enable ? 3 : 6;
    }

    /**
     * Marks logging as enabled for any level passed, and stores that level as given.
     */
    public void enableLog(int level) {
        enableLog = true;
        ILog.level = level;
    }

    public boolean isEnableLog() {
        return enableLog;
    }

    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    public String getLogPath() {
        return logPath;
    }

    /**
     * Does nothing when no backend is selected; the outcome reaches listeners only through the
     * backend's calls to onConnectSuccess or onConnectFail.
     */
    public void connect(Map<String, String> map) {
        if (tempManager != null) tempManager.connect(map);
    }

    public void disConnect() {
        if (eliManager != null) eliManager.disConnect();
    }

    /**
     * Without a connected backend, listeners get connectFail with a null error map instead of a
     * reconnect attempt.
     */
    public void reConnect() {
        if (eliManager != null)
            eliManager.reConnect();
        else
            onConnectFail(null);
    }

    public boolean isConnected() {
        if (eliManager != null) {
            ILog.e(TAG, "isConnected === " + eliManager.isConnected());
            return eliManager.isConnected();
        } else {
            return false;
        }
    }

    /**
     * Clears only eliManager; tempManager keeps its backend, so connect can be called again
     * without selecting one.
     */
    public void destory() {
        if (eliManager != null) {
            eliManager.destory();
            eliManager = null;
        }
    }

    public String getCurHost() {
        if (eliManager != null) {
            return eliManager.getHost();
        }
        return null;
    }

    /**
     * Iterating the ConcurrentHashMap view lets listeners be added or removed during dispatch
     * without a concurrent-modification error.
     */
    public void onConnecting() {
        ILog.e(TAG, "onConnecting...");
        if (listeners != null) {
            for (Map.Entry<Integer, EliNetListener> item : listeners.entrySet()) {
                EliNetListener l = item.getValue();
                if (l != null) l.connecting();
            }
        }
    }

    public void onConnectSuccess(Map<String, String> result) {
        ILog.e(TAG, "onConnectSuccess...");
        // The promotion happens before listeners run, so a listener that calls isConnected or
        // getCurHost already sees the new backend.
        eliManager = tempManager;
        if (listeners != null) {
            for (Map.Entry<Integer, EliNetListener> item : listeners.entrySet()) {
                EliNetListener l = item.getValue();
                if (l != null) l.connectSuccess(result);
            }
        }
    }

    public void onConnectFail(Map<String, String> error) {
        ILog.e(TAG, "onConnectFail : " + error);
        if (listeners != null) {
            for (Map.Entry<Integer, EliNetListener> item : listeners.entrySet()) {
                EliNetListener l = item.getValue();
                if (l != null) l.connectFail(error);
            }
        }
    }

    public void onDisConnect() {
        ILog.e(TAG, "onDisConnect...");
        if (listeners != null) {
            for (Map.Entry<Integer, EliNetListener> item : listeners.entrySet()) {
                EliNetListener l = item.getValue();
                if (l != null) l.disConnect();
            }
        }
    }

    public void onReConnecting() {
        ILog.e(TAG, "onReConnecting...");
        if (listeners != null) {
            for (Map.Entry<Integer, EliNetListener> item : listeners.entrySet()) {
                EliNetListener l = item.getValue();
                if (l != null)
                    l.reConnecting();
            }
        }
    }

    /**
     * Resuming any activity triggers reConnect, which reports a failure to listeners when no
     * backend has connected yet.
     */
    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        }

        public void onActivityStarted(@NonNull Activity activity) {
        }

        public void onActivityResumed(@NonNull Activity activity) {
            ILog.e(TAG, "onActivityResumed...");
            reConnect();
        }

        public void onActivityPaused(@NonNull Activity activity) {
            ILog.e(TAG, "onActivityPaused...");
        }

        public void onActivityStopped(@NonNull Activity activity) {
        }

        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    };

    /**
     * Any network type other than -1 triggers a reconnect attempt.
     */
    private final OnNetworkChangeListener networkChangeListener = new OnNetworkChangeListener() {
        @Override
        public void onNetworkChange(int type) {
            if (type != -1)
                reConnect();
        }
    };
}
