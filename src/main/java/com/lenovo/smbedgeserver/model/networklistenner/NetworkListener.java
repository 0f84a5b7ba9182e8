/*
 * Tells registered observers about connectivity changes through reflection. The lazily made
 * singleton registers one broadcast receiver on the application context. Each broadcast reads the
 * active network into a NetType and calls every observer method whose @Network type matches.
 * registerObserver scans an object's public methods once and stores the matching ones.
 * unRegisterObserver drops them, and observers should be removed this way, since the map holds
 * them strongly.
 */
package com.lenovo.smbedgeserver.model.networklistenner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.ContextCompat;

import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.model.networklistenner.core.NetType;
import com.lenovo.smbedgeserver.model.networklistenner.core.Network;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Network changes for registered observers: each observer method annotated with @Network and
 * taking one NetType is called with the new network type, when the type is the one the
 * annotation names, or for any type when it names AUTO.
 */
public class NetworkListener {
    private static NetworkListener instance;
    /**
     * The concurrent map lets observers register or leave while a broadcast is being posted.
     */
    private final Map<Object, List<Method>> observers = new ConcurrentHashMap<>();

    /**
     * The receiver ignores the intent's contents and asks ConnectivityManager for the current
     * state instead.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            post(getNetType(context));
        }
    };

    /**
     * synchronized ensures only one receiver is ever registered; it is never unregistered.
     */
    public static synchronized NetworkListener getInstance() {
        if (instance == null) {
            instance = new NetworkListener();
            ContextCompat.registerReceiver(MyApplication.getAppContext(), instance.receiver,
                    new IntentFilter(Constants.ANDROID_NET_CHANGE_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        return instance;
    }

    public void registerObserver(Object observer) {
        List<Method> methods = new ArrayList<>();
        // getMethods sees only public methods, inherited ones included, so a private @Network
        // method is never called.
        for (Method method : observer.getClass().getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (method.getAnnotation(Network.class) != null && params.length == 1 && params[0] == NetType.class) {
                methods.add(method);
            }
        }
        // Registering the same object again replaces its method list rather than adding
        // duplicates.
        observers.put(observer, methods);
    }

    public void unRegisterObserver(Object observer) {
        observers.remove(observer);
    }

    private void post(NetType netType) {
        for (Map.Entry<Object, List<Method>> entry : observers.entrySet()) {
            for (Method method : entry.getValue()) {
                NetType wanted = method.getAnnotation(Network.class).netType();
                // An AUTO method hears every change, including NONE.
                if (wanted == NetType.AUTO || wanted == netType) {
                    try {
                        // The call runs on whatever thread delivers the broadcast.
                        method.invoke(entry.getKey(), netType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private static NetType getNetType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no ConnectivityManager, or no active network, the result is NONE.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetType.NONE;
        }
        // Any connected network other than Wi-Fi is reported as CMNET.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetType.WIFI : NetType.CMNET;
    }
}
