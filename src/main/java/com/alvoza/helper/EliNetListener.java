/*
 * Callback contract through which EliNetHelper relays connection state changes to application
 * code.
 */
package com.alvoza.helper;

import java.util.Map;

public interface EliNetListener {
    void connecting();

    void connectSuccess(Map<String, String> result);

    void disConnect();

    void connectFail(Map<String, String> error);

    void reConnecting();
}
