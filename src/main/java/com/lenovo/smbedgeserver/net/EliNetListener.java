/*
 * Callbacks that EliNetHelper sends to each registered listener when the connection state changes.
 */
package com.lenovo.smbedgeserver.net;

import java.util.Map;

public interface EliNetListener {
    void connectFail(Map<String, String> kv);
    void connectSuccess(Map<String, String> kv);
    void connecting();
    void reConnecting();
    void disConnect(String sid);
}
