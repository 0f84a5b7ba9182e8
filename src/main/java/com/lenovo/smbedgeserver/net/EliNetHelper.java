/*
 * Routes connection requests to a selected backend and passes connection events on to registered
 * listeners, through one process-wide singleton. Callers pick a backend with agora(), which sets
 * tempManager, and then call connect. The backend reports back through the on* methods, and
 * onConnectSuccess promotes tempManager to eliManager, which disConnect, isConnected, getCurHost,
 * reConnect and destory act on. Logging settings are stored here and read by AgoraManager when it
 * initializes, so they must be set before its first getInstance. Listeners live in a concurrent
 * map keyed by their hashCode.
 */
package com.lenovo.smbedgeserver.net;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.net.proxy.EliManager;
import com.lenovo.smbedgeserver.net.proxy.agora.AgoraManager;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EliNetHelper {
    private static String TAG = EliNetHelper.class.getSimpleName();
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully initialized helper
     * to other threads.
     */
    private static volatile EliNetHelper instance;

    /**
     * Active backend, set only by onConnectSuccess; stays null until a connection has succeeded
     * once, so status and teardown calls before then do nothing or report failure.
     */
    private EliManager eliManager;
    /**
     * Keyed by listener hashCode, so two listeners with equal hash codes cannot both be
     * registered.
     */
    private ConcurrentHashMap<Integer, EliNetListener> listeners;

    private String logPath;
    private Context context;
    private boolean enableLog;

    /**
     * Chosen by agora() and used by connect and getConnectType before any connection exists; it
     * becomes eliManager only on success.
     */
    private EliManager tempManager;// 当前连接类型Manager
    /**
     * Only a resume does any work: each resumed activity triggers reConnect, which re-runs the
     * last successful connect when the link has dropped.
     */
    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            reConnect();
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    };

    /**
     * Read once by AgoraManager.init, so changing it after the backend is built has no effect on
     * its logging.
     */
    public EliNetHelper enableLog(boolean enableLog) {
        this.enableLog = enableLog;
        return instance;
    }

    /**
     * Turns logging on and sets the base directory in one call; AgoraManager only writes logs when
     * this path is non-empty.
     */
    public EliNetHelper enableLog(String path) {
        this.enableLog = true;
        this.logPath = path;
        return instance;
    }

    /**
     * The helper is initialized before it is assigned to instance, so no thread sees it without
     * its listener map and context; the first call needs MyApplication.getInstance() to be ready.
     */
    public static EliNetHelper getInstance() {

        if (instance == null) {
            synchronized (EliNetHelper.class) {
                if (instance == null) {
                    EliNetHelper helper = new EliNetHelper();
                    helper.init();
                    instance = helper;
                }
            }
        }

        return instance;
    }

    /**
     * 添加连接监听
     */
    public EliNetHelper addEliNetListener(EliNetListener netListener) {
        if (listeners != null) {
            // A second listener with the same hashCode replaces the first; a null listener throws
            // NullPointerException on hashCode.
            listeners.put(netListener.hashCode(), netListener);
        }
        return instance;
    }

    /**
     * 使用声网连接
     *
     * @return EliNetHelper
     */
    public EliNetHelper agora() {
        // The first call builds AgoraManager, which reads this helper's log settings and keeps it
        // for callbacks; later calls return the same manager.
        tempManager = AgoraManager.getInstance(context);
        return instance;
    }

    public void clearEliNetListener() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    /**
     * Does nothing until agora() has chosen a backend; the outcome arrives only through the
     * listener callbacks.
     */
    public void connect(Map<String, String> params) {
        if (tempManager != null) {
            tempManager.connect(params);
        }
    }

    /**
     * Tears down only the active backend; tempManager still refers to the manager chosen before.
     */
    public void destory() {
        if (eliManager != null) {
            eliManager.destory();
            eliManager = null;
        }
    }

    public void disConnect() {
        if (eliManager != null) {
            eliManager.disConnect();
        }
    }

    public String getConnectType() {
        return tempManager != null ? tempManager.getConnectType() : null;
    }

    public String getCurHost() {
        return eliManager != null ? eliManager.getHost() : null;
    }

    public String getLogPath() {
        // Example: with logPath "/data/x" this yields "/data/x/log"; a null logPath gives
        // "null/log" through string concatenation.
        return logPath + "/log";
    }

    public String getPath() {
        return logPath;
    }

    /**
     * Called from getInstance before instance is assigned, so the returned value is null there and
     * is not used.
     */
    public EliNetHelper init() {
        listeners = new ConcurrentHashMap<>();
        context = MyApplication.getInstance().getApplicationContext();
        return instance;
    }

    public boolean isConnected() {
        return eliManager != null && eliManager.isConnected();
    }

    public boolean isEnableLog() {
        return enableLog;
    }

    /**
     * Iteration over a ConcurrentHashMap is weakly consistent, so listeners added or removed
     * during dispatch cause no ConcurrentModificationException; the same holds for the other
     * dispatch loops. The error map is null when it comes from reConnect.
     */
    public void onConnectFail(final Map<String, String> error) {
        if (listeners != null) {
            Iterator<Map.Entry<Integer, EliNetListener>> iterator = listeners.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, EliNetListener> next = iterator.next();
                EliNetListener value = next.getValue();
                if (value != null) {
                    value.connectFail(error);
                }
            }
        }
    }

    public void onConnectSuccess(final Map<String, String> error) {
        // Promotes the backend that just connected, so later disConnect, isConnected, getCurHost
        // and reConnect reach it.
        eliManager = tempManager;
        if (listeners != null) {
            Iterator<Map.Entry<Integer, EliNetListener>> iterator = listeners.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, EliNetListener> next = iterator.next();
                EliNetListener value = next.getValue();
                if (value != null) {
                    value.connectSuccess(error);
                }
            }
        }
    }

    public void onConnecting() {
        if (listeners != null) {
            Iterator<Map.Entry<Integer, EliNetListener>> iterator = listeners.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, EliNetListener> next = iterator.next();
                EliNetListener value = next.getValue();
                if (value != null) {
                    value.connecting();
                }
            }
        }
    }

    public void onDisConnect(final String sid) {
        if (listeners != null) {
            Iterator<Map.Entry<Integer, EliNetListener>> iterator = listeners.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, EliNetListener> next = iterator.next();
                EliNetListener value = next.getValue();
                if (value != null) {
                    value.disConnect(sid);
                }
            }
        }
    }

    public void onReConnecting() {
        if (listeners != null) {
            Iterator<Map.Entry<Integer, EliNetListener>> iterator = listeners.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, EliNetListener> next = iterator.next();
                EliNetListener value = next.getValue();
                if (value != null) {
                    value.reConnecting();
                }
            }
        }
    }

    /**
     * With no backend ever connected, listeners get connectFail with a null map instead of a
     * reconnect attempt.
     */
    public void reConnect() {
        if (eliManager != null) {
            eliManager.reConnect();
        } else {
            onConnectFail(null);
        }
    }

    public void removeEliNetListener(EliNetListener netListener) {
        if (listeners != null) {
            // Removes by hashCode, so it also drops a different listener whose hash code is equal.
            listeners.remove(netListener.hashCode());
        }
    }

    /**
     * Has no side effect; it only returns the singleton for chaining.
     */
    public EliNetHelper save() {
        return instance;
    }

    public EliNetHelper setLogPath(String path) {
        this.logPath = path;
        return instance;
    }
}
