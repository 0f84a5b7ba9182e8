package com.lenovo.smbedgeserver.model.serverapi.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A member of a device, as the cloud lists them: uid, admin (1 for the admin), is_delete (1 once
 * the member left), the sign-in platform's name and the member's user object.
 */
public class OneServerUserDevice {
    private String uid;
    private int admin;
    @SerializedName("is_delete")
    private int isDelete;
    @SerializedName("plat_name")
    private String platName;
    @SerializedName("user")
    private UserInfo userInfo;

    public String getUid() {
        return uid;
    }

    public int getAdmin() {
        return admin;
    }

    public boolean isAdmin() {
        return admin == 1;
    }

    public boolean isDelete() {
        return isDelete == 1;
    }

    public String getPlatName() {
        return platName;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public static class UserInfo {
        private String username;

        public String getUsername() {
            return username;
        }
    }
}
