/*
 * Operations that EliNetHelper forwards its connect, disconnect, reconnect, status and host
 * requests to.
 */
package com.alvoza.helper.proxy;

import java.util.Map;

public interface EliManager {
    void connect(Map<String, String> params);

    void disConnect();

    void reConnect();

    boolean isConnected();

    void destory();

    String getHost();
}
