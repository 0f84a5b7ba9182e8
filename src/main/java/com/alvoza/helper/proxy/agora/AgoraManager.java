/*
 * Backend that opens a device-to-device proxy session through the Agora FPA client and exposes it
 * as a local port. connect starts a connection client for the given sid, maps a local port onto
 * the remote port, and reports each outcome through EliNetHelper's callbacks. The singleton keeps
 * the connection id, the bound port and the last successful params, so a later connect, disConnect
 * or reConnect can tear down or repeat the session. Two listener objects passed to the client
 * report disconnects back into this class.
 */
package com.alvoza.helper.proxy.agora;

import android.content.Context;
import android.text.TextUtils;

import com.alvoza.helper.EliNetHelper;
import com.alvoza.helper.constant.Error;
import com.alvoza.helper.constant.Params;
import com.alvoza.helper.proxy.EliManager;
import com.alvoza.helper.utils.ILog;

import io.agora.proxy.d2d.ConfigInfo;
import io.agora.proxy.d2d.ConnectResultValue;
import io.agora.proxy.d2d.ConnectionInfo;
import io.agora.proxy.d2d.FpaProxyClient;
import io.agora.proxy.d2d.INotifyMessage;
import io.agora.proxy.d2d.ISessionDisconnect;
import io.agora.proxy.d2d.LogLevel;

import java.util.HashMap;
import java.util.Map;

public class AgoraManager implements EliManager {
    private static String TAG = AgoraManager.class.getSimpleName();

    /**
     * Volatile for the double-checked locking in getInstance; the context from the first call is
     * the one kept.
     */
    private volatile static AgoraManager instance;

    /**
     * Set only after a port mapping succeeds; cleared by disConnect and by the notify callback.
     */
    private boolean isConncted;

    /**
     * Local proxy port returned by the mapping call; 0 when no mapping is held.
     */
    private int localBindPort;

    private String mSid;

    /**
     * Connection id of the live session; a non-null value makes the next connect tear that session
     * down first.
     */
    private String mCid;

    private EliNetHelper eliNetHelper;

    private Context context;

    private long time_out;

    /**
     * Parameters of the last successful connect, reused by reConnect; null until the first success
     * and after destory.
     */
    private Map<String, String> params;

    public static AgoraManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AgoraManager.class) {
                if (instance == null) {
                    instance = new AgoraManager();
                    instance.init(context);
                }
            }
        }
        return instance;
    }

    /**
     * Runs only once, from getInstance, so the log directory must be set on EliNetHelper before
     * the first getInstance call. Initialisation exceptions are only printed and never reach
     * listeners.
     */
    private void init(Context context) {
        this.context = context;

        eliNetHelper = EliNetHelper.getInstance();

        ConfigInfo.Builder builder = new ConfigInfo.Builder(context);

        builder.setMinLogLevel(LogLevel.LOG_ERROR);

        builder.setLogDir(eliNetHelper.getLogPath());

        try {
            FpaProxyClient client = FpaProxyClient.getInstance();
            client.initialize(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 连接sid
     **/
    @Override
    public void connect(Map<String, String> params) {

        // Listeners hear connecting before any validation, so every failure reported below follows
        // a connecting event.
        eliNetHelper.onConnecting();
        String sid = params.get(Params.SID);
        ILog.e(TAG, "INFO: connect sid :" + sid);
        if (TextUtils.isEmpty(sid)) {
            eliNetHelper.onConnectFail(Error.getError(sid, Error.ERROR_INVALID_SID));
            return;
        }

        // start connect;
        time_out = 5000;
        // time_out starts at 5000 and is replaced only by a parseable value; a non-numeric timeout
        // fails the connect instead of keeping the default.
        String time_str = params.get(Params.TIME_OUT);
        if (!TextUtils.isEmpty(time_str)) {
            try {
                time_out = Long.parseLong(time_str);
            } catch (NumberFormatException e) {
                ILog.e(TAG, "ERROR: bad time out");
                eliNetHelper.onConnectFail(Error.getError(sid, Error.ERROR_UNKNOW));
                return;
            }
        }
        // Releases the previous session's port mapping and client before a new one starts;
        // isConnected reads false from here on, even if the new attempt fails.
        if (mCid != null) {
            deleteClientPortMapping(mCid, localBindPort);
            FpaProxyClient.stopConnClient(mCid);
            isConncted = false;
            localBindPort = 0;
            mCid = null;
        }
        // The long timeout is narrowed to int for the client call.
        ConnectResultValue result = startConnClient(sid, params.get(Params.DOMAIN), (int) time_out);

        if (result == null) {
            ILog.e(TAG, "ERROR: connect sid = " + sid + " failed");
            eliNetHelper.onConnectFail(Error.getError(sid, Error.ERROR_UNKNOW));
            return;
        }

        ILog.e(TAG, "INFO: start client result code = " + result.ErrorType + " cid=" + result.ConnectionId);
        // checkErrorCode turns a nonzero ErrorType into one of the Error constants.
        if (result.ErrorType != 0) {
            ILog.e(TAG, "ERROR: connect sid=" + sid + " failed");
            checkErrorCode(sid, result.ErrorType);
            return;
        }

        if (TextUtils.isEmpty(result.ConnectionId)) {
            ILog.e(TAG, "ERROR: bad connection id");
            eliNetHelper.onConnectFail(Error.getError(sid, Error.ERROR_UNKNOW));
            return;
        }

        ILog.e(TAG, "INFO: connect rendezvous ok, connect-id = " + result.ConnectionId);

        String remotePortStr = params.get(Params.PORT);
        int localPort, remotePort;
        // The remote port defaults to 80. The local port is always 0, and the port actually bound
        // comes back from addClientPortMapping.
        if (TextUtils.isEmpty(remotePortStr)) remotePortStr = "80";
        try {
            localPort = Integer.parseInt("0");
            remotePort = Integer.parseInt(remotePortStr);
        } catch (Exception e) {
            ILog.e(TAG, "ERROR: bad port");
            eliNetHelper.onConnectFail(Error.getError(sid, Error.ERROR_UNKNOW));
            return;
        }

        ILog.e(TAG, "INFO: local-port: " + localPort);
        ILog.e(TAG, "INFO: remote-port: " + remotePort);

        // Example: sid "cam1" with port "8080" maps local 0 to remote 8080. If the call returns
        // 40123, listeners receive {sid=cam1, HTTP_PORT=40123}. A result of 0 or less counts as a
        // failure.
        int proxyPort = addClientPortMapping(result.ConnectionId, localPort, remotePort);

        if (proxyPort > 0) {
            isConncted = true;
            mSid = sid;
            mCid = result.ConnectionId;
            localBindPort = proxyPort;
            Map<String, String> startSuccess = new HashMap<>();
            startSuccess.put(Params.SID, mSid);
            startSuccess.put(Params.PROXY_PORT, String.valueOf(localBindPort));
            ILog.e(TAG, "INFO: result : " + startSuccess);
            eliNetHelper.onConnectSuccess(startSuccess);
            // Saved only after success, so reConnect never retries parameters that failed.
            this.params = params;
        } else {
            ILog.e(TAG, "ERROR: add client port mapping[ " + localPort + " - " + remotePort + "] "
                    + " failed.");
            eliNetHelper.onConnectFail(Error.getError(sid, Error.ERROR_UNKNOW));
        }
    }

    /**
     * 断开连接
     **/
    @Override
    public void disConnect() {
        // Releases the mapping and client for the current connection id and resets the state that
        // connect checks, then tells listeners.
        deleteClientPortMapping(mCid, localBindPort);
        FpaProxyClient.stopConnClient(mCid);
        isConncted = false;
        localBindPort = 0;
        mCid = null;
        eliNetHelper.onDisConnect();
    }

    /**
     * check 是否连接成功
     */
    @Override
    public boolean isConnected() {
        return isConncted;
    }


    /**
     * 重连
     */
    @Override
    public void reConnect() {
        // Reconnects only when disconnected and a previous connect succeeded. While already
        // connected it does nothing; otherwise it reports ERROR_UNKNOW.
        if (!isConnected() && params != null) {
            connect(params);
            return;
        }
        if (!isConnected()) {
            eliNetHelper.onConnectFail(Error.getError(mSid, Error.ERROR_UNKNOW));
        }
    }

    @Override
    public void destory() {
        // Also clears params, so a later reConnect reports a failure instead of reconnecting.
        disConnect();
        params = null;
    }

    @Override
    public String getHost() {
        return null;
    }

    private int addClientPortMapping(String cid, int localPort, int remotePort) {
        return FpaProxyClient.getInstance().addClientPortMapping(cid, localPort, remotePort);
    }

    private int deleteClientPortMapping(String cid, int port) {
        return FpaProxyClient.getInstance().deleteClientPortMapping(cid, port);
    }

    /**
     * Maps client error codes onto Error constants; only the time-out and unknown cases add the
     * raw code under ERROR_CODE.
     */
    private void checkErrorCode(String sid, int errorType) {
        switch (errorType) {
            case -1003:
                eliNetHelper.onConnectFail(Error.getError(sid, Error.ERROR_INVALID_SID));
                break;
            case -1005:
            case -3012:
                eliNetHelper.onConnectFail(Error.getError(sid, Error.ERROR_STATUS_DEVICE));
                break;
            case -3000:
                eliNetHelper.onConnectFail(Error.getError(sid, Error.ERROR_STATUS_NETWORK));
                break;
            case -3001:
            case -3002:
                eliNetHelper.onConnectFail(Error.getError(sid, Error.ERROR_TIME_OUT, errorType));
                break;
            default:
                eliNetHelper.onConnectFail(Error.getError(sid, Error.ERROR_UNKNOW, errorType));
                break;
        }
    }

    private ConnectResultValue startConnClient(String sid, String domain, int timeout) {
        // Both listener objects are handed to the client here, so each session reports back
        // through this instance.
        return FpaProxyClient.getInstance().startConnClient(sid, domain, timeout, sessionDisconnect, notifyMessage);
    }

    /**
     * A dropped session triggers a full disConnect, releasing the mapping and client.
     */
    private final ISessionDisconnect sessionDisconnect = new ISessionDisconnect() {
        @Override
        public void onDisconnect(ConnectionInfo connectionInfo) {
            ILog.e(TAG, "onDisconnect ===" + connectionInfo);
            disConnect();
        }
    };

    /**
     * Unlike sessionDisconnect, a notification only marks the session down and tells listeners.
     * mCid and the port mapping stay until the next connect or disConnect releases them.
     */
    private final INotifyMessage notifyMessage = new INotifyMessage() {
        @Override
        public void onNotify(String s) {
            ILog.e(TAG, "onNotify === " + s);
            isConncted = false;
            eliNetHelper.onDisConnect();
        }
    };

}
