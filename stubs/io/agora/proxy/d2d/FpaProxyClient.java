package io.agora.proxy.d2d;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Plain stand-in for the P2P tunnel SDK's client. There is no tunnel: a session to any device id
 * reaches the storage-device stand-in on this machine, whose port the system property
 * standin.device.port names, and a port mapping hands back that port. Without the property, every
 * connect times out.
 */
public final class FpaProxyClient {

    /** The property naming the local port of the storage-device stand-in. */
    public static final String DEVICE_PORT_PROPERTY = "standin.device.port";

    private static final String TAG = "FpaProxyClient";
    private static final int ERROR_CONNECT_TIMEOUT = -3001;
    private static final int ERROR_NO_CONNECTION = -1;
    private static final FpaProxyClient INSTANCE = new FpaProxyClient();

    /** Connection id to the device port it reaches. */
    private final Map<String, Integer> connections = new HashMap<>();
    /** Connection id to its mapped local port. */
    private final Map<String, Integer> mappings = new HashMap<>();
    private ConfigInfo config;

    private FpaProxyClient() {
    }

    public static FpaProxyClient getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(ConfigInfo config) {
        this.config = config;
    }

    public synchronized ConnectResultValue startConnClient(String sid, String domain, int timeout,
                                                           ISessionDisconnect sessionDisconnect, INotifyMessage notifyMessage) {
        Integer port = devicePort();
        if (port == null) {
            log("connect " + sid + ": no device reachable");
            return new ConnectResultValue(ERROR_CONNECT_TIMEOUT, null);
        }
        String connectionId = UUID.randomUUID().toString();
        connections.put(connectionId, port);
        log("connect " + sid + ": " + connectionId);
        return new ConnectResultValue(0, connectionId);
    }

    /** Maps the device's port for a connection; returns the local port, or an error below 0. */
    public synchronized int addClientPortMapping(String connectionId, int localPort, int remotePort) {
        Integer port = connectionId == null ? null : connections.get(connectionId);
        if (port == null) {
            return ERROR_NO_CONNECTION;
        }
        mappings.put(connectionId, port);
        return port;
    }

    public synchronized int deleteClientPortMapping(String connectionId, int localPort) {
        Integer port = connectionId == null ? null : mappings.get(connectionId);
        if (port == null || port != localPort) {
            return ERROR_NO_CONNECTION;
        }
        mappings.remove(connectionId);
        return 0;
    }

    /** Ends a connection; a null or unknown id ends nothing. */
    public static int stopConnClient(String connectionId) {
        synchronized (INSTANCE) {
            return connectionId != null && INSTANCE.connections.remove(connectionId) != null ? 0 : ERROR_NO_CONNECTION;
        }
    }

    private static Integer devicePort() {
        try {
            int port = Integer.parseInt(System.getProperty(DEVICE_PORT_PROPERTY, ""));
            return port > 0 && port < 65536 ? port : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void log(String message) {
        if (config != null && config.minLogLevel != LogLevel.LOG_NONE) {
            Log.i(TAG, message);
        }
    }
}
