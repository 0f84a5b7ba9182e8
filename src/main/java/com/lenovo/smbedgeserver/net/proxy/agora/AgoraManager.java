/*
 * Connects to a remote server id through the Agora FpaProxyClient and exposes it through a local
 * port mapping, reporting each stage to EliNetHelper. connect starts a client for the sid and
 * optional domain, then maps a local port to the target port and sends that local port to
 * listeners under PROXY_PORT. mSid, mCid, localBindPort and isConncted describe the current
 * connection, and each connect removes the previous mapping first. Numeric SDK errors become Error
 * maps through checkErrorCode. A session-disconnect callback clears the state, and reConnect
 * replays the last successful request.
 */
package com.lenovo.smbedgeserver.net.proxy.agora;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.smbedgeserver.net.EliNetHelper;
import com.lenovo.smbedgeserver.net.constant.Error;
import com.lenovo.smbedgeserver.net.constant.Params;
import com.lenovo.smbedgeserver.net.proxy.EliManager;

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
    private static volatile AgoraManager instance;

    private EliNetHelper eliNetHelper;
    private int localBindPort;
    private Context context;
    private String mSid,mCid;
    /**
     * True only between a successful mapping and a disconnect; isConnected also requires mSid.
     */
    private boolean isConncted;
    /**
     * Request of the last successful connect, replayed by reConnect; it is the caller's map object
     * itself.
     */
    private Map<String,String> params;
    private long time_out;

    private final ISessionDisconnect sessionDisconnect = new ISessionDisconnect() {

        @Override
        public void onDisconnect(ConnectionInfo connectionInfo) {
            // Disconnects of other server ids are ignored; only the session for the current sid
            // clears state.
            if(mSid != null && connectionInfo != null &&  mSid.equals(connectionInfo.P2PServerId)){
                doDisconnect();
            }
        }
    };
    private final INotifyMessage notifyMessage = new INotifyMessage() {

        @Override
        public void onNotify(String s) {
        }
    };


    private int addClientPortMapping(String connectionId, int localBindPort,int bindPort){
        return FpaProxyClient.getInstance().addClientPortMapping(connectionId,localBindPort,bindPort);
    }

    /**
     * Maps SDK error codes to fixed ERROR values and keeps the raw code too; e.g. -3002 gives
     * ERROR=-1004 (ERROR_TIME_OUT) and ERROR_CODE=-3002, while any unlisted code gives
     * ERROR_UNKNOW.
     */
    private void checkErrorCode(String sid,int errorAgora) {
        switch (errorAgora){
            case -1003:
                eliNetHelper.onConnectFail(Error.getError(sid,Error.ERROR_INVALID_SID,errorAgora));
                break;
            case -1005:
            case -3012:
                eliNetHelper.onConnectFail(Error.getError(sid,Error.ERROR_STATUS_DEVICE,errorAgora));
                break;
            case -3000:
                eliNetHelper.onConnectFail(Error.getError(sid,Error.ERROR_STATUS_NETWORK,errorAgora));
                break;
            case -3001:
            case -3002:
                eliNetHelper.onConnectFail(Error.getError(sid,Error.ERROR_TIME_OUT,errorAgora));
                break;
            default:
                eliNetHelper.onConnectFail(Error.getError(sid,Error.ERROR_UNKNOW,errorAgora));
                break;
        }
    }
    private int deleteClientPortMapping(String connectionId,int localBindPort){
        return FpaProxyClient.getInstance().deleteClientPortMapping(connectionId,localBindPort);
    }

    private void doDisconnect(){
        // The mapping is removed while mCid and localBindPort still hold their values; mSid is
        // cleared only after listeners have received it.
        deleteClientPortMapping(mCid,localBindPort);
        mCid = null;
        localBindPort = 0;
        isConncted = false;
        eliNetHelper.onDisConnect(mSid);
        mSid = null;
    }

    /**
     * The context is used only by the first call; later calls return the existing manager and
     * ignore their argument.
     */
    public static AgoraManager getInstance(Context context) {
        if(instance == null){
            synchronized (AgoraManager.class){
                if(instance == null){
                    AgoraManager manager = new AgoraManager();
                    manager.init(context);
                    instance = manager;
                }
            }
        }
        return instance;
    }

    private void init(Context context) {
        this.context = context;
        eliNetHelper = EliNetHelper.getInstance();
        ConfigInfo.Builder builder = new ConfigInfo.Builder(context);
        // Logging stays off unless EliNetHelper had logging enabled with a non-empty path at this
        // moment; logs then go to <path>/log/dtd_log/.
        builder.setMinLogLevel(LogLevel.LOG_NONE);
        if(eliNetHelper.isEnableLog() && !TextUtils.isEmpty(eliNetHelper.getPath())){
            builder.setMinLogLevel(LogLevel.LOG_INFO);
            builder.setLogDir(eliNetHelper.getLogPath()+"/dtd_log/");
        }
        try {
            // A failed initialize is swallowed, so construction always completes and the manager
            // is still published.
            FpaProxyClient.getInstance().initialize(builder.build());
        }catch (Exception e){
            // initialization failure is ignored
        }
    }

    private ConnectResultValue startConnClient(String sid,String domain, int time_out){
        return FpaProxyClient.getInstance().startConnClient(sid,domain,time_out,sessionDisconnect,notifyMessage);
    }

    @Override
    public void connect(Map<String, String> message) {
        // Listeners hear connecting before any validation, so every path below ends with either
        // connectFail or connectSuccess.
        eliNetHelper.onConnecting();
        String sid = message.get(Params.SID);
        if(TextUtils.isEmpty(sid)){
            // An empty or missing sid fails at once, with no raw ERROR_CODE in the map.
            eliNetHelper.onConnectFail(Error.getError(sid,Error.ERROR_INVALID_SID));
            return;
        }
        // Timeout defaults to 5000 when absent; a non-numeric value fails as ERROR_UNKNOW, and it
        // is later cast to int, which truncates values outside the int range.
        time_out = 5000;
        String timeout = message.get(Params.TIME_OUT);
        if(!TextUtils.isEmpty(timeout)){
            try {
                time_out = Long.parseLong(timeout);
            }catch (NumberFormatException e){
                eliNetHelper.onConnectFail(Error.getError(sid,Error.ERROR_UNKNOW));
                return;
            }
        }
        // Removes the previous mapping and stops its client before starting a new one; mSid stays
        // set until a success overwrites it, but isConnected is false meanwhile.
        if (mCid != null) {
            deleteClientPortMapping(mCid, localBindPort);
            FpaProxyClient.stopConnClient(mCid);
            isConncted = false;
            localBindPort = 0;
            mCid = null;
        }
        ConnectResultValue value = startConnClient(sid,message.get(Params.DOMAIN),(int)time_out);
        if (value == null) {
            eliNetHelper.onConnectFail(Error.getError(sid, Error.ERROR_UNKNOW));
            return;
        }

        // A non-zero ErrorType is reported through checkErrorCode; a zero ErrorType with no
        // ConnectionId still counts as a failure.
        if (value.ErrorType != 0) {
            checkErrorCode(sid,value.ErrorType);
            return;
        } else if (TextUtils.isEmpty(value.ConnectionId)) {
            eliNetHelper.onConnectFail(Error.getError(sid, Error.ERROR_UNKNOW));
            return;
        }
        String  port = message.get(Params.PORT);
        // Target port defaults to 80; a non-numeric port fails as ERROR_UNKNOW.
        port = TextUtils.isEmpty(port) ? "80" : port;
        int bindPort;
        int serverPort;
        try {
            bindPort = Integer.parseInt("0");
            serverPort = Integer.parseInt(port);
        }catch (Exception e){
            eliNetHelper.onConnectFail(Error.getError(sid,Error.ERROR_UNKNOW));
            return;
        }
        // bindPort is always 0; the local port in use is the positive value returned here.
        // Example: sid X with no port maps server port 80, and a return of 51234 sends sid=X,
        // HTTP_PORT=51234 to listeners.
        int port1 = addClientPortMapping(value.ConnectionId,bindPort,serverPort);
        if(port1 > 0){
          mSid = sid;
          mCid = value.ConnectionId;
          isConncted = true;
          localBindPort = port1;
            HashMap<String, String> info = new HashMap<>();
            info.put(Params.SID, mSid);
            info.put(Params.PROXY_PORT, String.valueOf(localBindPort));
            eliNetHelper.onConnectSuccess(info);
          // Saved only after success, so reConnect never replays a request that failed.
          params = message;
        }else {
            eliNetHelper.onConnectFail(Error.getError(sid,Error.ERROR_UNKNOW));
        }

    }

    @Override
    public void destory() {
        // Clearing instance makes the next getInstance build and initialize a new manager.
        disConnect();
        params =null;
        instance = null;
    }

    @Override
    public void disConnect() {
        // Stops the client but keeps mSid, mCid and the mapping, so a later connect still deletes
        // that mapping and stops mCid again.
        FpaProxyClient.stopConnClient(mCid);

        isConncted = false;
    }

    @Override
    public String getConnectType() {

        return null;
    }

    @Override
    public String getHost() {
        // Returns the connected server id, which EliNetHelper.getCurHost passes on.
        return mSid;
    }


    @Override
    public boolean isConnected() {
        return mSid != null && isConncted;
    }

    @Override
    public void reConnect() {

        // A reconnect happens only when not connected and a successful connect saved its params.
        // Still being connected needs nothing; without params ERROR_UNKNOW is reported.
        if (!isConnected() && params != null) {
            connect(params);
        }else if (!isConnected()) {
            eliNetHelper.onConnectFail(Error.getError(mSid,Error.ERROR_UNKNOW));
        }
    }
}
