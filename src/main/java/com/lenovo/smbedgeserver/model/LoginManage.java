/*
 * Process-wide singleton that holds the current LoginSession and server user info for other code
 * to read. Logout marks the stored user as logged out and clears only the session token.
 */
package com.lenovo.smbedgeserver.model;

import com.lenovo.smbedgeserver.db.bean.OneServerUserInfo;
import com.lenovo.smbedgeserver.db.bean.UserInfo;
import com.lenovo.smbedgeserver.db.dao.UserInfoDao;

public class LoginManage {
    private final static String TAG = LoginManage.class.getSimpleName();

    private final static LoginManage INSTANCE = new LoginManage();

    private LoginManage() {
    }

    private LoginSession loginSession = null;
    private OneServerUserInfo oneServerUserInfo = null;

    public static LoginManage getInstance() {
        return INSTANCE;
    }

    public LoginSession getLoginSession() {
        return loginSession;
    }

    public OneServerUserInfo getOneServerUserInfo() {
        return oneServerUserInfo;
    }

    /**
     * A user counts as logged in only when a session exists and its user, device and session token
     * are all non-null.
     */
    public boolean isLogin() {
        if (loginSession == null) return false;

        return loginSession.getUserInfo() != null
                && loginSession.getDevice() != null
                && loginSession.getSession() != null;
    }

    public void logout() {
        if (isLogin()) {
            UserInfo userInfo = loginSession.getUserInfo();
            userInfo.setLogout(true);
            UserInfoDao.update(userInfo);
            // Clearing the token alone makes isLogin report false afterwards, while the user and
            // device stay in the session.
            loginSession.setSession(null);
        }
    }

    public void setLoginSession(LoginSession loginSession) {
        this.loginSession = loginSession;
    }

    public void setOneServerUserInfo(OneServerUserInfo oneServerUserInfo) {
        this.oneServerUserInfo = oneServerUserInfo;
    }
}
