/*
 * A singleton receiver that turns each connectivity broadcast into two booleans for its listeners.
 * Callers obtain it through getInstance, which also registers it, and then add listeners, which
 * hear every later change.
 */
package com.lenovo.smbedgeserver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.ContextCompat;

import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.model.networklistenner.Constants;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the screens when the phone's network comes or goes. It listens to the system's
 * connectivity broadcasts from its first use on; listeners hear them on the main thread.
 */
public class NetworkStateManager extends BroadcastReceiver {
    /**
     * Created lazily in getInstance, which is synchronized so only one instance is registered.
     */
    private static NetworkStateManager instance;
    private final List<OnNetworkStateChangedListener> listeners = new CopyOnWriteArrayList<>();

    public interface OnNetworkStateChangedListener {
        /**
         * @param isConnected a network is connected
         * @param isAvailable the connected network can carry data
         */
        void onNetworkStateChanged(boolean isConnected, boolean isAvailable);
    }

    public static synchronized NetworkStateManager getInstance() {
        if (instance == null) {
            instance = new NetworkStateManager();
            // Registered once, with the application context. RECEIVER_NOT_EXPORTED keeps other
            // apps from sending to it.
            ContextCompat.registerReceiver(MyApplication.getAppContext(), instance,
                    new IntentFilter(Constants.ANDROID_NET_CHANGE_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        return instance;
    }

    public void addNetworkStateChangedListener(OnNetworkStateChangedListener listener) {
        // The contains check stops a listener from being added twice and hearing each change
        // twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeNetworkStateChangedListener(OnNetworkStateChangedListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network gives false for both flags.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean isConnected = info != null && info.isConnected();
        // isAvailable is true only when isConnected is true.
        boolean isAvailable = isConnected && info.isAvailable();
        // CopyOnWriteArrayList lets a listener remove itself during this loop.
        for (OnNetworkStateChangedListener listener : listeners) {
            listener.onNetworkStateChanged(isConnected, isAvailable);
        }
    }
}
