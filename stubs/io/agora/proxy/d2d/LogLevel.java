package io.agora.proxy.d2d;

/**
 * Plain stand-in for the P2P tunnel SDK's log levels.
 */
public enum LogLevel {
    LOG_NONE,
    LOG_INFO
}
