/*
 * Performs the access login to a device at its WAN address and LAN port, and turns the reply into
 * a LoginSession. login posts the token and backup path id, and httpListener parses the reply. On
 * success, getVersion queries the device version before genLoginSession writes the user, settings,
 * backup settings and device records to the local database. Results reach the caller only through
 * OnAccessListener. Without a listener set, a successful reply is dropped and no session is built.
 * Failures from the access request, the version query or JSON parsing all arrive through
 * onFailure.
 */
package com.lenovo.smbedgeserver.model.deviceapi.api;

import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.db.bean.BackupSettings;
import com.lenovo.smbedgeserver.db.bean.Device;
import com.lenovo.smbedgeserver.db.bean.UserInfo;
import com.lenovo.smbedgeserver.db.bean.UserSettings;
import com.lenovo.smbedgeserver.db.dao.BackupSettingDao;
import com.lenovo.smbedgeserver.db.dao.DeviceInfoDao;
import com.lenovo.smbedgeserver.db.dao.UserInfoDao;
import com.lenovo.smbedgeserver.db.dao.UserSettingDao;
import com.lenovo.smbedgeserver.http.OnHttpListener;
import com.lenovo.smbedgeserver.http.RequestBody;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.api.system.VersionOneDeviceApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问NAS
 */
public class AccessOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = "AccessOneDeviceApi";
    /**
     * Sent as the "token" parameter of the access request.
     */
    private final String token;
    /**
     * Its sn keys the local user, backup-settings and device lookups, and the object itself is
     * inserted or updated in genLoginSession.
     */
    private final Device device;
    private OnAccessListener listener;
    private String apiPort;
    /**
     * verNo and version are filled from the version query just before genLoginSession runs.
     */
    private String sid, verNo, version;


    public AccessOneDeviceApi(String token, Device device) {
        // The base API targets the device's WAN IP combined with its LAN port.
        super(device.getWanIp(), device.getLanPort());
        this.token = token;
        this.device = device;
    }


    /**
     * Inserts or updates the local records for this user and device, then hands a LoginSession to
     * the listener. One time stamp is written to the user, the device and the session so that they
     * agree.
     */
    private void genLoginSession(String userName, int uid, int admin, String session) {
        long time = System.currentTimeMillis();

        //用户信息
        UserInfo userInfo = UserInfoDao.getUserInfo(userName, device.getSn());
        UserSettings userSettings;
        // This is the first login for this user name on this device: a new user row is inserted,
        // and default settings are keyed by the returned row id.
        if (userInfo == null) {
            userInfo = new UserInfo(userName, device.getSn(), admin, uid, 0, time, false, true);
            long userId = UserInfoDao.insert(userInfo);
            userSettings = UserSettingDao.insertDefault(userId, userName);
        } else {
            userInfo.setAdmin(admin);
            userInfo.setUid(uid);
            userInfo.setTime(time);
            userInfo.setLogout(Boolean.FALSE);
            userInfo.setActive(Boolean.TRUE);
            UserInfoDao.update(userInfo);
            long userId = userInfo.getId();

            // Settings are looked up by user name alone, not by device, and defaults are created
            // if none exist.
            userSettings = UserSettingDao.getSettings(userName);
            if (userSettings == null) {
                userSettings = UserSettingDao.insertDefault(userId, userName);
            }
        }
        //本设备的备份设置
        BackupSettings backupSettings = BackupSettingDao.getSettings(userName, device.getSn());
        if (backupSettings == null) {
            backupSettings = BackupSettingDao.insertDefault(userName, device.getSn());
        }

        //本设备保存LocalStorage
        Device dc = DeviceInfoDao.query(device.getSn());
        if (dc == null) {
            device.setTime(time);
            DeviceInfoDao.insert(device);
        } else {
            device.setId(dc.getId());
            device.setTime(time);
            DeviceInfoDao.update(device);
        }

        LoginSession loginSession = new LoginSession(userInfo, userSettings, device, session, time);
        loginSession.setBackupSettings(backupSettings);
        // url here is the access request url, not the url of the version query.
        listener.onSuccess(url, loginSession);

    }

    /**
     * Queries the version on the same ip and port. Success stores the version and continues to
     * genLoginSession; failure reports the access url with the version query's error code and
     * message.
     */
    private void getVersion(final String userName, final int uid, final int admin, final String session) {
        VersionOneDeviceApi api = new VersionOneDeviceApi(ip, port);
        api.setOnSystemVersionListener(new VersionOneDeviceApi.OnSystemVersionListener() {
            @Override
            public void onStart(String url) {

            }

            @Override
            public void onSuccess(String url, String version, int verno) {
                AccessOneDeviceApi.this.verNo = String.valueOf(verno);
                AccessOneDeviceApi.this.version = version;
                genLoginSession(userName, uid, admin, session);
            }

            @Override
            public void onFailure(String url, int errorCode, String msg) {
                listener.onFailure(AccessOneDeviceApi.this.url, errorCode, msg);
            }
        });
        api.query();
    }


    /**
     * 登录
     */
    public void login() {
        // The access action carries no session yet, so RequestBody is given an empty session
        // string.
        url = genOneDeviceApiUrl("/oneapi/v1/user");
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        // The backup path id is sent as the uuid parameter.
        String uuid = Constants.getBackupPathId();
        params.put("uuid", uuid);
        httpUtils.postJson(url, new RequestBody("access", "", params), httpListener);

        // onStart is reported only after the request has been handed to httpUtils.
        if (listener != null) {
            listener.onStart(url);
        }
    }


    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setApiPort(String apiPort) {
        this.apiPort = apiPort;
    }

    public void setOnLoginListener(OnAccessListener listener) {
        this.listener = listener;
    }


    /**
     * Handles the access reply, whose expected success shape is {result:true, data:{user:{uid,
     * admin}, session}}. The uid doubles as the user name, so uid 1001 gives the user name "1001".
     */
    private final OnHttpListener httpListener = new OnHttpListener<String>() {
        @Override
        public void onSuccess(String response) {
            if (listener != null) {
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.getBoolean("result")) {
                        JSONObject data = jo.getJSONObject("data");
                        JSONObject user = data.getJSONObject("user");
                        int uid = user.getInt("uid");
                        String userName = String.valueOf(uid);
                        int admin = user.getInt("admin");
                        String session = data.getString("session");
                        getVersion(userName, uid, admin, session);
                    } else {

                        // A rejected access passes on the server's error code and msg, except that
                        // a data.server value of "staging" replaces msg with a localized
                        // version-mismatch string.
                        JSONObject error = jo.getJSONObject("error");
                        int code = error.getInt("code");
                        String msg = error.getString("msg");
                        if(jo.has("data")) {
                            JSONObject data = jo.getJSONObject("data");
                            String server = data.optString("server");
                            if("release".equalsIgnoreCase(server)){
                            }
                            if("staging".equalsIgnoreCase(server)){
                                // 提示测试环境对接不同环境版本
                                msg = context.getResources().getString(R.string.device_version_error_two);
                            }
                        }
                        listener.onFailure(url, code, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed or incomplete JSON, including a missing key, is reported with code
                    // 5000 and a localized parse-error message.
                    listener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                }
            }
        }

        @Override
        public void onFailure(Throwable e, int errorNo, String strMsg) {

            // parseFailure may replace the transport error number before it is reported.
            errorNo = parseFailure(e, errorNo);

            if (listener != null) {
                listener.onFailure(url, errorNo, strMsg);
            }
        }
    };


    /**
     * Receives the login outcome; onSuccess carries the access url and a LoginSession whose
     * records have already been written locally.
     */
    public interface OnAccessListener {
        void onStart(String url);

        void onSuccess(String url, LoginSession session);

        void onFailure(String url, int errorCode, String msg);
    }
}
