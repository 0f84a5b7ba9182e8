package io.agora.proxy.d2d;

/**
 * Plain stand-in for the P2P tunnel SDK's callback for messages from the tunnel.
 */
public interface INotifyMessage {
    void onNotify(String message);
}
