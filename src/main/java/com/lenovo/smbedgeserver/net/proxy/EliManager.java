/*
 * Contract EliNetHelper uses to drive a connection backend through connect, status, teardown and
 * reconnect.
 */
package com.lenovo.smbedgeserver.net.proxy;

import java.util.Map;

public interface EliManager {

    void connect(Map<String, String> params);

    boolean isConnected();

    void disConnect();

    void reConnect();

    void destory();


    String getHost();

    String getConnectType();
}
