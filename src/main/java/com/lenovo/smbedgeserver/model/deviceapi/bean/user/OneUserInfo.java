/*
 * Models one user's profile as Gson reads and writes it. Gson maps the "create_at" and "login_at"
 * keys onto createTime and loginTime; every other field is matched by its own name. All values are
 * kept as received, with both timestamps held as unparsed strings.
 */
package com.lenovo.smbedgeserver.model.deviceapi.bean.user;

import com.google.gson.annotations.SerializedName;

public class OneUserInfo {
    /**
     * Typed as a String, not a boolean, so whatever text the server sends is kept as is and
     * callers must compare it themselves.
     */
    private String admin;
    private String avatar;

    /**
     * Without this annotation Gson would look for a "createTime" key and leave the field null when
     * the payload uses "create_at".
     */
    @SerializedName("create_at")
    private String createTime;

    private String email;

    /**
     * Defaults to 0 when the payload has no "id" key.
     */
    private int id;

    @SerializedName("login_at")
    private String loginTime;

    private String nickname;
    private String phone;
    private String remark;
    private String uid;
    private String uuid;

    /**
     * Gives Gson a no-arg constructor to create the object with before it fills the fields.
     */
    public OneUserInfo() {
    }

    public String getAdmin() {
        return admin;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getEmail() {
        return email;
    }

    public int getId() {
        return id;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public String getRemark() {
        return remark;
    }

    public String getUid() {
        return uid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return "OneUserInfo{" +
                "id=" + id +
                ", uid='" + uid + '\'' +
                ", uuid='" + uuid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", email='" + email + '\'' +
                ", phone='" + phone + '\'' +
                ", avatar='" + avatar + '\'' +
                ", remark='" + remark + '\'' +
                ", admin='" + admin + '\'' +
                ", loginTime='" + loginTime + '\'' +
                ", createTime='" + createTime + '\'' +
                '}';
    }
}
