/*
 * A Gson-mapped record of a backup user. The SerializedName annotations bind the JSON keys
 * client_name, display_name, create_at and update_at to camel-case fields, while uid, uuid, name
 * and udelete map by their own names. When Gson decodes JSON that lacks a key, the field keeps its
 * default value: null for strings and 0 for numbers. The constructor sets all eight fields at once
 * for code that builds the record directly.
 */
package com.lenovo.smbedgeserver.model.deviceapi.bean.backup;

import com.google.gson.annotations.SerializedName;

public class BackupUser {
    private String uid;
    private String uuid;
    private @SerializedName("client_name")
    String clientName;
    private @SerializedName("display_name")
    String displayName;
    private String name;
    /**
     * create_at and update_at are read into longs and returned as they are. No conversion happens
     * in this class.
     */
    private @SerializedName("create_at")
    long createTime;
    private @SerializedName("update_at")
    long updateTime;
    /**
     * The getter and setter expose this field as IsUserDelete, and toString labels it
     * isUserDelete. The JSON key is still udelete.
     */
    private int udelete;

    public BackupUser(String uid, String uuid, String clientName, String displayName, String name, long createTime, long updateTime, int udelete) {
        this.uid = uid;
        this.uuid = uuid;
        this.clientName = clientName;
        this.displayName = displayName;
        this.name = name;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.udelete = udelete;
    }

    public String getClientName() {
        return clientName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getIsUserDelete() {
        return udelete;
    }

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUuid() {
        return uuid;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setIsUserDelete(int udelete) {
        this.udelete = udelete;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return "BackupUser{" +
                "uid='" + uid + '\'' +
                ", uuid='" + uuid + '\'' +
                ", clientName='" + clientName + '\'' +
                ", displayName='" + displayName + '\'' +
                ", name='" + name + '\'' +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", isUserDelete=" + udelete +
                '}';
    }
}
