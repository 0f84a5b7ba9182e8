/*
 * Shares one ConnectivityManager network callback among any number of OnNetworkChangeListener
 * objects, and offers helpers that classify Wi-Fi security and the current connection.
 * registerNetwork adds a listener to a static map and creates and registers the platform callback
 * only when none exists. unRegisterNetwork removes the listener and unregisters the callback once
 * the map is empty. The callback turns each change into TYPE_WIFI, TYPE_MOBILE or -1 and sends it
 * to every listener through onNetworkChange. All state is static, so every caller in the process
 * shares it.
 */
package com.alvoza.helper.utils.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import com.alvoza.helper.utils.ILog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NetUtil {
    private static String TAG = NetUtil.class.getSimpleName();
    /**
     * The last type sent to listeners. onCapabilitiesChanged compares against it to skip repeats.
     */
    private static int mCurrentNetworkType = -1;
    private static ConnectivityManager.NetworkCallback mNetworkCallback;
    /**
     * Listeners are keyed by hashCode, so registering the same listener twice keeps one entry. The
     * map is created on the first registration.
     */
    private static ConcurrentHashMap<Integer, OnNetworkChangeListener> callbacks;


    /**
     * The checks run in order, so "WPA2-PSK" matches WPA2 and returns 3 before the plain WPA check
     * could return 2. A string with none of the markers, the empty string included, returns 0, and
     * a null argument throws.
     */
    public static int getAuth(String capabilities) {
        if (capabilities.contains("Enterprise")) {
            return 4;
        } else if (capabilities.contains("EAP")) {
            return 4;
        } else if (capabilities.contains("WPA2")) {
            return 3;
        } else if (capabilities.contains("WPA")) {
            return 2;
        } else if (capabilities.contains("WEP")) {
            return 1;
        } else if (capabilities.equals("")) {
            return 0;
        }
        return 0;
    }

    /**
     * Returns 1 for connected Wi-Fi, 0 for connected mobile data, and -1 for neither or for a null
     * context. Wi-Fi wins when both are connected.
     */
    public static int getNetworkStatus(Context context) {
        int result = -1;
        if (context == null) {
            return result;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return result;
        }
        NetworkInfo wifiNet = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo gperNet = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        //wifi
        if (wifiNet != null && wifiNet.isConnected()) {
            result = 1;
        } else if (gperNet != null && gperNet.isConnected()) {
            result = 0;
        }
        return result;
    }

    private static void onNetworkChange(int networkType) {
        try {
            // An exception from any listener is printed and ends the loop, so the listeners after
            // it miss that change.
            for (Map.Entry<Integer, OnNetworkChangeListener> next : callbacks.entrySet()) {
                OnNetworkChangeListener onNetworkChangeListener = next.getValue();
                if (onNetworkChangeListener != null) {
                    onNetworkChangeListener.onNetworkChange(networkType);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void registerM2MStatusReceiver(Context context, M2MStatusReceiver m2mStatusReceiver) {
        if (m2mStatusReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("BROADCAST_P2P_STATUS_CHANGE_ACTION");
            // Only senders that hold the permission formed from the package name plus
            // ".permission.SEND_M2M" can deliver to this receiver.
            context.registerReceiver(m2mStatusReceiver, intentFilter, context.getPackageName().concat(".permission.SEND_M2M"), null);
        }
    }

    public static void registerNetwork(final Context context, OnNetworkChangeListener onNetworkChangeListener) {
        if (onNetworkChangeListener == null) {
            return;
        }
        if (callbacks == null) {
            callbacks = new ConcurrentHashMap<>();
        }
        callbacks.put(onNetworkChangeListener.hashCode(), onNetworkChangeListener);
        // Captured before the callback is created, so the platform registration below happens only
        // for the first listener.
        boolean isNewCallback = mNetworkCallback == null;
        if (mNetworkCallback == null) {
            mNetworkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    if (context != null) {
                        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                        if (capabilities == null) {
                            ILog.e(TAG, "NetworkCallback :result capabilities = null");
                            return;
                        }
                        NetworkInfo info = connectivityManager.getNetworkInfo(network);
                        if (info == null) {
                            ILog.e(TAG, "NetworkCallback :result networkInfo = null");
                            return;
                        }
                        int networkType = -1;
                        // When a network reports both transports, cellular wins here because it is
                        // checked last. A network that is not connected sends -1.
                        if (info.isConnected()) {
                            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                networkType = ConnectivityManager.TYPE_WIFI;
                            }
                            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                networkType = ConnectivityManager.TYPE_MOBILE;
                            }
                        }
                        ILog.e(TAG, "NetworkCallback :onAvailable " + networkType);
                        mCurrentNetworkType = networkType;
                        onNetworkChange(networkType);
                    }

                }

                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                    super.onCapabilitiesChanged(network, networkCapabilities);
                    int networkType = -1;
                    // Unlike onAvailable, Wi-Fi wins here when both transports are present.
                    // Example: with a current type of 1 (Wi-Fi), a new type of 1 sends nothing,
                    // while a new type of 0 updates the field and notifies.
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        networkType = ConnectivityManager.TYPE_WIFI;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        networkType = ConnectivityManager.TYPE_MOBILE;
                    }
                    if (mCurrentNetworkType != networkType) {
                        ILog.e("NetworkCallback", "onCapabilitiesChanged " + mCurrentNetworkType + " -> " + networkType);
                        mCurrentNetworkType = networkType;
                        onNetworkChange(networkType);
                    }
                }

                @Override
                public void onLost(Network network) {
                    // Sends -1 without updating mCurrentNetworkType.
                    onNetworkChange(-1);
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                }
            };
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (isNewCallback && connectivityManager != null) {
            // From Android N the callback follows the default network; before that it requests a
            // network using the default request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                connectivityManager.registerDefaultNetworkCallback(mNetworkCallback);
            } else {
                connectivityManager.requestNetwork(new NetworkRequest.Builder().build(), mNetworkCallback);
            }
        }
    }

    /**
     * Listens for the CONNECTIVITY_ACTION broadcast. The caller must later pass the same receiver
     * to unRegisterNetworkStatusReceiver.
     */
    public static void registerNetworkStatusReceiver(Context context, NetworkStatusReceiver networkStatusReceiver) {
        if (networkStatusReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(networkStatusReceiver, intentFilter);
        }
    }


    public static void unRegisterM2MStatusReceiver(Context context, M2MStatusReceiver m2mStatusReceiver) {
        if (m2mStatusReceiver != null) {
            context.unregisterReceiver(m2mStatusReceiver);
        }
    }

    public static void unRegisterNetwork(Context context, OnNetworkChangeListener onNetworkChangeListener) {
        if (onNetworkChangeListener != null) {
            callbacks.remove(onNetworkChangeListener.hashCode());

            // Once the last listener is removed, the platform callback is unregistered and
            // cleared, so the next registerNetwork creates and registers a new one.
            if (callbacks.size() == 0
                    && mNetworkCallback != null
                    && context != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null && mNetworkCallback != null) {
                    connectivityManager.unregisterNetworkCallback(mNetworkCallback);
                    mNetworkCallback = null;
                }
            }
        }
    }

    public static void unRegisterNetworkStatusReceiver(Context context, NetworkStatusReceiver networkStatusReceiver) {
        if (networkStatusReceiver != null) {
            context.unregisterReceiver(networkStatusReceiver);
        }
    }
}
