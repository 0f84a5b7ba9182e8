package com.lenovo.smbedgeserver.model.serverapi.bean;

import java.io.Serializable;

/**
 * One entry of the app-update JSON array: its channel ("release" is the one offered), the
 * version code as a decimal string, and the package's URL and MD5.
 */
public class AppUpdateInfo implements Serializable {
    private String channel;
    private String verNo;
    private String url;
    private String md5;

    public String getChannel() {
        return channel;
    }

    public String getVerNo() {
        return verNo;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }
}
