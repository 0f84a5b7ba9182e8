package io.agora.proxy.d2d;

/**
 * Plain stand-in for the P2P tunnel SDK's connect result: 0 and a connection id, or an error.
 */
public class ConnectResultValue {

    public int ErrorType;
    public String ConnectionId;

    ConnectResultValue(int errorType, String connectionId) {
        ErrorType = errorType;
        ConnectionId = connectionId;
    }
}
