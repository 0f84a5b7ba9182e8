/*
 * Callbacks for a network connecting, with its NetType, or disconnecting.
 */
package com.lenovo.smbedgeserver.model.networklistenner.core;

/**
 * @Description: 网络状态监听
 */
public interface NetChangeListener {

    void onConnect(NetType netType);

    void onDisConnect();
}
