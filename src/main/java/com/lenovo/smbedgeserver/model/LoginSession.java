/*
 * Mutable holder for one login: the user, their settings, the device, backup settings, the session
 * token and a timestamp. The device decides the address: getIp and getUrl pick the LAN or WAN IP
 * by device.isLan(), while the port always comes from the LAN port. Backup settings are not passed
 * to the constructor and stay null until setBackupSettings is called.
 */
package com.lenovo.smbedgeserver.model;

import com.lenovo.smbedgeserver.db.bean.BackupSettings;
import com.lenovo.smbedgeserver.db.bean.Device;
import com.lenovo.smbedgeserver.db.bean.UserInfo;
import com.lenovo.smbedgeserver.db.bean.UserSettings;

public class LoginSession {
    private UserInfo userInfo;
    private UserSettings userSettings;
    private Device device;
    private BackupSettings backupSettings = null;
    private String session;
    private long time;

    public LoginSession(UserInfo userInfo, UserSettings userSettings, Device device, String session, long time) {
        this.userInfo = userInfo;
        this.userSettings = userSettings;
        this.device = device;
        this.session = session;
        this.time = time;
    }

    public BackupSettings getBackupSettings() {
        return backupSettings;
    }

    public Device getDevice() {
        return device;
    }

    /**
     * Requires userSettings to be non-null, otherwise this throws NullPointerException.
     */
    public String getDownloadPath() {
        return userSettings.getDownloadPath();
    }

    public String getIp() {
        if (device == null) return null;

        return device.isLan() ? device.getLanIp() : device.getWanIp();
    }

    public String getPort() {
        if (device == null) return null;

        return device.getLanPort();
    }

    public String getSession() {
        return session;
    }

    public long getTime() {
        return time;
    }

    public String getUrl() {
        if (device == null) return null;

        String ip = device.isLan() ? device.getLanIp() : device.getWanIp();
        String port = device.getLanPort();
        return "http://" + ip + ":" + port;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    /**
     * Only an admin value of exactly 1 counts; 0 or any other number means not admin.
     */
    public boolean isAdmin() {
        return userInfo.getAdmin() == 1;
    }

    public void setBackupSettings(BackupSettings backupSettings) {
        this.backupSettings = backupSettings;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setUserSettings(UserSettings userSettings) {
        this.userSettings = userSettings;
    }
}
