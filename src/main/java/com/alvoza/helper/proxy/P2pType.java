package com.alvoza.helper.proxy;

/**
 * Connection modes. The comments name TCP and UDP traversal and relay mode.
 */
public enum P2pType {
    LAN,
    P2P_TCP, // TCP 穿透
    P2P_UDP, // UDP 穿透
    REPLAY_MODE,  // 中继模式
}
