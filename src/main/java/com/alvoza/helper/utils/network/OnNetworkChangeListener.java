/*
 * Callback for a network change, given as a connection type or -1.
 */
package com.alvoza.helper.utils.network;

public interface OnNetworkChangeListener {
    void onNetworkChange(int networkType);
}
