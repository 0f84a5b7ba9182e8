/*
 * Records whether one user holds one named permission, with Gson mapping the "username",
 * "perm_name" and "has_perm" keys onto the fields. The constructor fills all three fields at once,
 * and the setters let callers change any of them later.
 */
package com.lenovo.smbedgeserver.model.deviceapi.bean.user;

import com.google.gson.annotations.SerializedName;

public class OneUserPerm {
    @SerializedName("perm_name")
    private String permName;

    @SerializedName("has_perm")
    private boolean hasPerm;

    /**
     * Names the JSON key "username" in full lower case, while the Java field uses camel case.
     */
    @SerializedName("username")
    private String userName;

    /**
     * Stores the username argument into the userName field.
     */
    public OneUserPerm(String username, String permName, boolean hasPerm) {
        this.userName = username;
        this.permName = permName;
        this.hasPerm = hasPerm;
    }

    public String getPermName() {
        return permName;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Getter named from the field hasPerm with an "is" prefix added.
     */
    public boolean isHasPerm() {
        return hasPerm;
    }

    public void setHasPerm(boolean hasPerm) {
        this.hasPerm = hasPerm;
    }

    public void setPermName(String permName) {
        this.permName = permName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        return "OneUserPerm{" +
                "userName='" + userName + '\'' +
                ", permName='" + permName + '\'' +
                ", hasPerm=" + hasPerm +
                '}';
    }
}
