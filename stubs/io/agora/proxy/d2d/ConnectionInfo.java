package io.agora.proxy.d2d;

/**
 * Plain stand-in for the P2P tunnel SDK's connection details, given when a session drops.
 */
public class ConnectionInfo {

    public String P2PServerId;

    ConnectionInfo(String p2pServerId) {
        P2PServerId = p2pServerId;
    }
}
