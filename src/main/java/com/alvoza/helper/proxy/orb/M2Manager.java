/*
 * Drives one M2M SDK connection per device SID and reports each outcome to EliNetHelper.
 * getInstance(context, domain) builds the singleton, initialises the SDK and registers a status
 * receiver. connect() then creates a pending M2MDeviceManager in tmpHost. In the receiver
 * callback, types other than 0 and -1 go to connectSuccess, which promotes tmpHost to oldHost, and
 * -1 goes to checkErrorCode, which maps SDK codes to Error codes. Network changes go to the
 * pending host, or to the established one when nothing is pending. destory() unregisters both
 * listeners, uninitialises the SDK and clears the singleton.
 */
package com.alvoza.helper.proxy.orb;

import android.content.Context;
import android.text.TextUtils;

import com.alvoza.helper.EliNetHelper;
import com.alvoza.helper.constant.Error;
import com.alvoza.helper.proxy.EliManager;
import com.alvoza.helper.proxy.P2pType;
import com.alvoza.helper.utils.ILog;
import com.alvoza.helper.utils.network.M2MStatusReceiver;
import com.alvoza.helper.utils.network.NetUtil;
import com.alvoza.helper.utils.network.OnM2MChangeListener;
import com.alvoza.helper.utils.network.OnNetworkChangeListener;
import com.orbweb.libm2m.common.CameraInfo;
import com.orbweb.libm2m.manager.M2MDeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class M2Manager implements EliManager {
    private static String TAG = M2Manager.class.getSimpleName();
    /**
     * volatile because both getInstance methods read it without a lock and destory() sets it back
     * to null.
     */
    private static volatile M2Manager instance;
    private boolean initReady;
    private String domain;
    private boolean usedChina;
    private boolean isStop;
    private Context context;
    private long time_out;
    private EliNetHelper eliNetHelper;
    /**
     * The host being connected by the latest connect() call. It becomes oldHost once a success
     * broadcast carrying its SID arrives, and is null when nothing is pending.
     */
    private M2MDeviceManager tmpHost;
    /**
     * The host whose connection last succeeded. getHost, isConnected, disConnect and reConnect act
     * on this host only.
     */
    private M2MDeviceManager oldHost;
    private OnNetworkChangeListener onNetworkChangeListener;
    private M2MStatusReceiver mM2MStatusReceiver;


    /**
     * Returns null until getInstance(context, domain) has run, and returns null again after
     * destory().
     */
    public static M2Manager getInstance() {
        return instance;
    }

    /**
     * The context and domain are used only on the first call; later calls return the existing
     * instance as it is.
     */
    public static M2Manager getInstance(Context context, String domain) {
        if (instance == null) {
            synchronized (M2Manager.class) {
                if (instance == null) {
                    instance = new M2Manager();
                    instance.init(context, domain);
                }
            }
        }
        return instance;
    }

    private void init(Context context, String domain) {
        this.context = context;
        this.domain = domain;
        this.eliNetHelper = EliNetHelper.getInstance();
        initSdk();
    }

    private void initSdk() {
        M2MDeviceManager.setupLog(false);
        M2MDeviceManager.setUsedDomainName(true);
        // An empty or null domain selects initializeSDKWithChina; otherwise initializeSDKRDZ is
        // called with the domain, and initReady keeps the result.
        if (TextUtils.isEmpty(domain))
            initReady = M2MDeviceManager.initializeSDKWithChina();
        else
            initReady = M2MDeviceManager.initializeSDKRDZ(domain);
        // Registered here, once per instance, so status broadcasts reach this manager before any
        // connect() call.
        registerM2MStatusReceiver();
    }

    @Override
    public void connect(Map<String, String> params) {
        // onConnecting is reported before the sid is checked, so an empty sid produces
        // onConnecting followed by onConnectFail with -1001.
        eliNetHelper.onConnecting();
        String sid = params.get("sid");
        ILog.e(TAG, "connect sid :" + sid);
        if (TextUtils.isEmpty(sid)) {
            eliNetHelper.onConnectFail(Error.getError(sid, "-1001"));
            return;
        }
        // Same SID as the established host, so no new host is built: a dropped link is restarted
        // and a live one is reported as a success at once.
        if (oldHost != null && sid.equals(getHost())) {
            if (isConnected() == false) {
                reConnect();
            } else {
                connectSuccess(sid);
                ILog.e(TAG, "sid : " + sid + " host has connected...");
            }
        } else {
            // A different SID, or no established host: describe the target device, with the name
            // defaulting to "NAS", and start a new attempt.
            CameraInfo info = new CameraInfo();
            info.setSID(sid);
            info.setName("NAS");
            String name = params.get("name");
            if (!TextUtils.isEmpty(name))
                info.setName(name);
            String port = params.get("port");
            // Port defaults to "80". It goes through parseInt, so a non-numeric port throws
            // NumberFormatException.
            port = TextUtils.isEmpty(port) ? "80" : port;
            info.setHttpPort(Integer.parseInt(port));
            List<Integer> port_list = new ArrayList<>();
            port_list.add(Integer.parseInt(port));
            info.setPort(port_list);
            // Timeout is 5000 unless params supply "timeout"; a non-numeric one fails with -1000.
            time_out = 5000;
            String timeout = params.get("timeout");
            if (!TextUtils.isEmpty(timeout)) {
                try {
                    time_out = Long.parseLong(timeout);
                } catch (NumberFormatException e) {
                    eliNetHelper.onConnectFail(Error.getError(sid, "-1000"));
                    return;
                }
            }
            // A pending host that never succeeded is closed and released before being replaced, so
            // at most one attempt is pending at a time.
            if (tmpHost != null) {
                tmpHost.CloseConnect();
                tmpHost.release();
            }
            // The success or failure of this host arrives later through the status receiver, not
            // from this call.
            tmpHost = new M2MDeviceManager(context, info, time_out);
            // Re-registered so that network changes reach the new pending host.
            registerNetwork();
        }
    }

    @Override
    public void destory() {
        NetUtil.unRegisterNetwork(context, onNetworkChangeListener);
        NetUtil.unRegisterM2MStatusReceiver(context, mM2MStatusReceiver);
        mM2MStatusReceiver = null;
        onNetworkChangeListener = null;
        M2MDeviceManager.uninitializeSDK();
        tmpHost = null;
        oldHost = null;
        // Clearing the singleton makes the next getInstance(context, domain) build and initialise
        // a new manager.
        instance = null;
    }

    @Override
    public void disConnect() {
        if (oldHost != null) {
            // isConnected treats a type of -1 as not connected; only a host reporting another type
            // is closed.
            if (oldHost.getP2PType() != -1) {
                oldHost.CloseConnect();
            }
        }
    }

    @Override
    public String getHost() {
        if (oldHost != null)
            return oldHost.getSID();
        return null;
    }

    @Override
    public boolean isConnected() {
        if (oldHost != null) {
            if (oldHost.getP2PType() != -1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void reConnect() {
        // A restart is tried only when the established host exists and reports -1. A connected
        // host, or no host at all, reports -1000 with a null SID.
        if (oldHost != null && oldHost.getP2PType() == -1) {
            eliNetHelper.onReConnecting();
            oldHost.RestartConnect();
            return;
        }
        eliNetHelper.onConnectFail(Error.getError(null, "-1000"));
    }

    public void registerM2MStatusReceiver() {
        // This guard stops a second call from registering a duplicate receiver.
        if (mM2MStatusReceiver != null) return;
        mM2MStatusReceiver = new M2MStatusReceiver(new OnM2MChangeListener() {
            @Override
            public void onM2MChange(String sid, int p2pType, int errorCode) {
                ILog.e(TAG, "     === onM2MChange === ");
                ILog.e(TAG, "     sid === " + sid);
                ILog.e(TAG, "     p2pType === " + p2pType);
                ILog.e(TAG, "     errorCode === " + errorCode);
                // Type 0, a connection in progress, is ignored, and -1 is a failure carrying
                // errorCode. Any other value, such as 1 for LAN or 8 for relay, counts as
                // connected.
                switch (p2pType) {
                    case 0:
                        break;
                    case -1:
                        checkErrorCode(sid, errorCode);
                        break;
                    default:
                        if (TextUtils.isEmpty(sid)) {
                            eliNetHelper.onConnectFail(Error.getError(sid, "-1001"));
                            return;
                        }
                        connectSuccess(sid);
                        break;

                }
            }
        });
        NetUtil.registerM2MStatusReceiver(context, mM2MStatusReceiver);
    }

    public void registerNetwork() {
        NetUtil.unRegisterNetwork(context, onNetworkChangeListener);
        onNetworkChangeListener = new OnNetworkChangeListener() {
            @Override
            public void onNetworkChange(int networkType) {
                if (tmpHost != null)
                    tmpHost.onNetworkChange(networkType);
                else if (oldHost != null)
                    oldHost.onNetworkChange(networkType);
            }
        };
        NetUtil.registerNetwork(context, onNetworkChangeListener);
    }

    private void connectSuccess(String sid) {
        // The established host is matched first. Otherwise only a broadcast for the pending host's
        // SID counts, and broadcasts for any other SID are dropped without a report.
        if (sid.equals(getHost())) {
            getResult(oldHost);
        } else if (tmpHost != null) {
            if (!sid.equals(tmpHost.getSID())) return;
            getResult(tmpHost);
            // The old host is closed and released before tmpHost takes its place, so only one
            // established connection is kept.
            if (oldHost != null) {
                oldHost.CloseConnect();
                oldHost.release();
            }
            oldHost = tmpHost;
            tmpHost = null;
        } else {
            // Neither the established host nor a pending host matches this SID.
            eliNetHelper.onConnectFail(Error.getError(sid, "-1001"));
        }
    }

    private void getResult(M2MDeviceManager host) {
        // Asks the host for the local port it maps to the device's HTTP port. A value of 0 or less
        // is reported as failure -1006.
        int port = host.getLocalPort(((CameraInfo) host.getCameraInfo()).HTTP_PORT);
        ILog.e(TAG, "port : " + port);
        if (port > 0) {
            Map<String, String> result = new HashMap<>();
            result.put("sid", host.getSID());
            // Example: type 4 puts P2pType.P2P_UDP under PTP_TYPE. A type outside 1, 2, 4 and 8
            // leaves PTP_TYPE out of the map but is still reported as a success.
            switch (host.getP2PType()) {
                case 1:
                    result.put("PTP_TYPE", String.valueOf(P2pType.LAN));
                    break;
                case 2:
                    result.put("PTP_TYPE", String.valueOf(P2pType.P2P_TCP));
                    break;
                case 4:
                    result.put("PTP_TYPE", String.valueOf(P2pType.P2P_UDP));
                    break;
                case 8:
                    result.put("PTP_TYPE", String.valueOf(P2pType.REPLAY_MODE));
                    break;
            }
            result.put("HTTP_PORT", String.valueOf(port));
            ILog.e(TAG, "result : " + result);
            eliNetHelper.onConnectSuccess(result);
        } else {
            eliNetHelper.onConnectFail(Error.getError(host.getSID(), "-1006"));
        }
    }

    private void checkErrorCode(String host, int errorCode) {
        // Example: errorCode 1003 gives -1001, 1005 or 3012 give -1002, and 3000 gives -1003. An
        // unlisted code such as 9999 gives -1000 with the raw code attached.
        if (errorCode == 1003) {
            eliNetHelper.onConnectFail(Error.getError(host, "-1001"));
            return;
        }
        switch (errorCode) {
            case 1005:
            case 3012:
                eliNetHelper.onConnectFail(Error.getError(host, "-1002"));
                break;
            case 3000:
                eliNetHelper.onConnectFail(Error.getError(host, "-1003"));
                break;
            case 3100:
                eliNetHelper.onConnectFail(Error.getError(host, "-1005"));
                break;
            case 3101:
                //client Terminate connection
                ILog.e(TAG, "3101, is client Terminate connection . ex: network change");
                eliNetHelper.onConnectFail(Error.getError(host, "-1003", errorCode));
                break;
            case 3001:
            case 3002:
                eliNetHelper.onConnectFail(Error.getError(host, "-1004", errorCode));
                break;
            default:
                eliNetHelper.onConnectFail(Error.getError(host, "-1000", errorCode));
                break;
        }
    }
}
