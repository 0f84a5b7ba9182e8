/*
 * A lazily created singleton hands out OkHttpClients keyed by timeout. Each one is derived from a
 * single base client, so all of them share its connection pool and dispatcher, and asking again
 * for the same timeout returns the cached client.
 */
package com.lenovo.smbedgeserver.http;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The shared OkHttpClients: one per timeout, all on one connection pool and dispatcher.
 */
public class OkHttpUtil {
    private static OkHttpUtil instance;
    /**
     * newBuilder on this client carries its connection pool and dispatcher into every client
     * derived from it.
     */
    private final OkHttpClient baseClient = new OkHttpClient();
    private final Map<Integer, OkHttpClient> clients = new HashMap<>();

    public static synchronized OkHttpUtil getInstance() {
        if (instance == null) {
            instance = new OkHttpUtil();
        }
        return instance;
    }

    /**
     * @param timeout connect, read and write timeout in milliseconds
     */
    public synchronized OkHttpClient getOkHttpClient(int timeout) {
        // Synchronized, so two threads asking for the same new timeout build only one client; for
        // example, two calls with 30000 return the same instance.
        OkHttpClient client = clients.get(timeout);
        if (client == null) {
            client = baseClient.newBuilder()
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build();
            clients.put(timeout, client);
        }
        return client;
    }
}
