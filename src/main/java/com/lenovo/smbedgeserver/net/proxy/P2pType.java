package com.lenovo.smbedgeserver.net.proxy;

/**
 * These are the connection path kinds: local network, peer-to-peer over TCP or UDP, and replay.
 */
public enum P2pType {
    // 内网
    LAN,
    //外网p2p
    P2P_TCP,
    P2P_UDP,
    // 回放模式
    REPLAY_MODE
    ;
}
