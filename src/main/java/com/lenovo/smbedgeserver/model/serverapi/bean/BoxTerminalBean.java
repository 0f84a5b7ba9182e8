package com.lenovo.smbedgeserver.model.serverapi.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A client (terminal) of a device user, as the cloud lists them: its uuid, client kind ("win",
 * "android", ...), display name, and the sign-in account's name (ouname) and id (opid).
 */
public class BoxTerminalBean {
    private String uuid;
    private String client;
    @SerializedName("display_name")
    private String displayName;
    private String ouname;
    private String opid;

    public String getUuid() {
        return uuid;
    }

    public String getClient() {
        return client;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getOuname() {
        return ouname;
    }

    public String getOpid() {
        return opid;
    }
}
