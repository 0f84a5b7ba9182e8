/*
 * Keeps the access token of the server user fresh. refreshToken sends the stored refresh token
 * through OneServerRefreshTokenApi. On success it writes the new token into the LoginSession held
 * by LoginManage, reports it to the device and saves the new tokens; on failure it sets
 * needLogOut. refreshing starts a background thread that repeats the check every hour until stop
 * interrupts it, and all three methods synchronize on this one instance.
 */
package com.lenovo.smbedgeserver.model;

import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.db.bean.BackupSettings;
import com.lenovo.smbedgeserver.db.bean.Device;
import com.lenovo.smbedgeserver.db.bean.OneServerUserInfo;
import com.lenovo.smbedgeserver.db.bean.UserInfo;
import com.lenovo.smbedgeserver.db.bean.UserSettings;
import com.lenovo.smbedgeserver.db.dao.BackupSettingDao;
import com.lenovo.smbedgeserver.db.dao.DeviceInfoDao;
import com.lenovo.smbedgeserver.db.dao.OneServerUserInfoDao;
import com.lenovo.smbedgeserver.db.dao.UserInfoDao;
import com.lenovo.smbedgeserver.db.dao.UserSettingDao;
import com.lenovo.smbedgeserver.http.HttpRequest;
import com.lenovo.smbedgeserver.http.RequestBody;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerRefreshTokenApi;
import com.lenovo.smbedgeserver.utils.EliLogLevel;
import com.lenovo.smbedgeserver.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class TokenManage {
    private static final String TAG = TokenManage.class.getSimpleName();

    private static final TokenManage Instance = new TokenManage();

    private TokenManage() {
    }

    /**
     * The background loop reads this on every pass, so when stop sets it to false the loop ends at
     * its next check.
     */
    private volatile boolean isRefreshing = false;
    /**
     * Set when no server user is found or a refresh fails, and cleared by a successful refresh or
     * by stop.
     */
    private boolean needLogOut = false;
    /**
     * Null until refreshing creates it and null again after stop, so the next refreshing call
     * builds a new thread, since a Java Thread cannot be started twice.
     */
    private Thread mThread;

    public static TokenManage getInstance() {
        return Instance;
    }

    public boolean isNeedLogOut() {
        return needLogOut;
    }

    public synchronized void refreshToken() {
        // Prefers the in-memory user and falls back to the last stored one; with neither there is
        // no refresh token to send.
        OneServerUserInfo lastServerUserInfo = LoginManage.getInstance().getOneServerUserInfo();

        if (lastServerUserInfo == null) {
            lastServerUserInfo = OneServerUserInfoDao.lastUser();
        }

        if (lastServerUserInfo == null) {
            needLogOut = true;
            return;
        }
        // Also locks the user object, so other code synchronizing on the same instance waits while
        // the request is built and sent.
        synchronized (lastServerUserInfo) {
            String refreshToken = lastServerUserInfo.getRefreshToken();
            OneServerRefreshTokenApi oneServerRefreshTokenApi = new OneServerRefreshTokenApi(refreshToken);
            oneServerRefreshTokenApi.setOnRefreshListener(new OneServerRefreshTokenApi.OnRefreshListener() {
                @Override
                public void onFailure(String url, int statusCode, String rawJsonResponse) {
                    needLogOut = true;
                }

                @Override
                public void onStart(String uuid) {

                }

                @Override
                public void onSuccess(String uuid, String refreshToken, String accessToken, long accessTokenTime, long refreshTokenTime) {
                    needLogOut = false;
                    LoginSession loginSession = LoginManage.getInstance().getLoginSession();
                    // With a live session only its token and time change, and the device is then
                    // sent an "access" request to /oneapi/user carrying the token and the backup
                    // path id as uuid.
                    if (loginSession != null) {
                        loginSession.setSession(accessToken);
                        loginSession.setTime(System.currentTimeMillis());

                        Map accessTokenMap = new HashMap<String, String>();
                        accessTokenMap.put("token", accessToken);
                        accessTokenMap.put("uuid", Constants.getBackupPathId());
                        RequestBody requestBody = new RequestBody(
                                "access", "", accessTokenMap
                        );

                        new HttpRequest<>().postJson(
                                "http://" + loginSession.getIp() + ":" + loginSession.getPort()
                                        + "/oneapi/user", requestBody, null);
                    } else {
                        // Without a session, one is rebuilt from the last stored user, that user's
                        // settings, the device found by the user's sn and the backup settings. If
                        // no user is stored, the callback returns without saving tokens.
                        UserInfo userInfo = UserInfoDao.lastUser();
                        if (userInfo == null) {
                            return;
                        }
                        String sn = userInfo.getSn();
                        String userName = userInfo.getName();

                        UserSettings userSettings = UserSettingDao.getSettings(userName);
                        Device device = DeviceInfoDao.query(sn);

                        BackupSettings backupSettings = BackupSettingDao.getSettings(userName, sn);
                        loginSession = new LoginSession(userInfo, userSettings, device, accessToken, System.currentTimeMillis());
                        loginSession.setBackupSettings(backupSettings);
                        LoginManage.getInstance().setLoginSession(loginSession);
                    }

                    // Looks the record up again by the session user's name, then saves all four
                    // token values and publishes the record to LoginManage.
                    OneServerUserInfo lastServerUserInfo = OneServerUserInfoDao.query(loginSession.getUserInfo().getName());
                    if (lastServerUserInfo != null) {
                        LogUtils.p(EliLogLevel.DEBUG, TAG, "last server userInfo is not null ");
                        lastServerUserInfo.setAccessToken(accessToken);
                        lastServerUserInfo.setRefreshToken(refreshToken);
                        lastServerUserInfo.setAccessTokenTime(accessTokenTime);
                        lastServerUserInfo.setRefreshTokenTime(refreshTokenTime);
                        // loginAt is kept in seconds, unlike the millisecond time set on the
                        // session.
                        lastServerUserInfo.setLoginAt(System.currentTimeMillis() / 1000L);
                        OneServerUserInfoDao.update(lastServerUserInfo);

                        LoginManage.getInstance().setOneServerUserInfo(lastServerUserInfo);
                    } else {
                        LogUtils.p(EliLogLevel.DEBUG, TAG, "last server userInfo is null ");
                    }
                }
            });
            oneServerRefreshTokenApi.refresh();
        }
    }

    public synchronized void refreshing() {
        if (mThread == null) {
            // Checks hourly and refreshes the token when it expires within the next hour
            mThread = new Thread(() -> {
                while (isRefreshing && !Thread.currentThread().isInterrupted()) {
                    try {
                        OneServerUserInfo oneServerUserInfo = LoginManage.getInstance().getOneServerUserInfo();
                        if (oneServerUserInfo != null) {
                            // For example, a diff of 1800000 is at most 3600000, so a refresh
                            // runs; at 7200000 the refresh is skipped until a later pass.
                            long diff = oneServerUserInfo.getAccessTokenTime() - System.currentTimeMillis();
                            if (diff <= 3600000) {
                                refreshToken();
                            }
                        }
                        Thread.sleep(3600000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            });
        }

        // Only the first call after construction or after stop starts the thread; while
        // isRefreshing is true, further calls do nothing.
        if (!isRefreshing) {
            isRefreshing = true;
            if (mThread != null) {
                try {
                    mThread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public synchronized void stop() {
        // needLogOut is cleared in both cases, so a stopped manager reports no pending logout.
        if (isRefreshing) {
            mThread.interrupt();
            mThread = null;
        }
        isRefreshing = false;
        needLogOut = false;
    }
}
