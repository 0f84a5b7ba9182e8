package io.agora.proxy.d2d;

/**
 * Plain stand-in for the P2P tunnel SDK's callback for a session that drops.
 */
public interface ISessionDisconnect {
    void onDisconnect(ConnectionInfo connectionInfo);
}
