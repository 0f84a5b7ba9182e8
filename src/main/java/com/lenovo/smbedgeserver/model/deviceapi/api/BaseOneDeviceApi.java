package com.lenovo.smbedgeserver.model.deviceapi.api;

import android.content.Context;

import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.http.HttpRequest;
import com.lenovo.smbedgeserver.model.LoginSession;

import java.net.ConnectException;
import java.net.UnknownHostException;

/**
 * Base of the device API calls: the device's address, the session and the HTTP client.
 */
public abstract class BaseOneDeviceApi {
    protected String url;
    protected String ip;
    protected String port;
    protected String session;
    protected HttpRequest httpUtils = new HttpRequest();
    protected Context context = MyApplication.getAppContext();

    public BaseOneDeviceApi(LoginSession loginSession) {
        this(loginSession.getIp(), loginSession.getPort(), loginSession.getSession());
    }

    public BaseOneDeviceApi(String ip, String port) {
        this(ip, port, null);
    }

    public BaseOneDeviceApi(String ip, String port, String session) {
        this.ip = ip;
        this.port = port;
        this.session = session;
    }

    protected String genOneDeviceApiUrl(String path) {
        return "http://" + ip + ":" + port + path;
    }

    /**
     * Maps a transport failure onto the codes the screens check: 5001 when the device refused the
     * connection, 5004 when its host is unknown; any other failure keeps its code.
     */
    protected int parseFailure(Throwable t, int errorNo) {
        if (t instanceof ConnectException) {
            return 5001;
        }
        if (t instanceof UnknownHostException) {
            return 5004;
        }
        return errorNo;
    }
}
