/*
 * Maps the cloud account to one ORMLite table. ORMLite and Gson both read and write the annotated
 * private fields directly, and Gson matches JSON keys to field names, except for loginAt. uid has
 * no setter, so only Gson or ORMLite fill it; the tokens and their times are set through setters.
 */
package com.lenovo.smbedgeserver.db.bean;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite row for table oneserver_user_info: the cloud account, decoded by Gson from the login
 * reply's "user" object, plus the tokens and their lifetimes (in milliseconds) that the login and
 * the token refresh set.
 */
@DatabaseTable(tableName = "oneserver_user_info")
public class OneServerUserInfo {

    /**
     * Assigned by the database on insert, so a new instance leaves it null.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private Integer id;
    @DatabaseField(columnName = "uid")
    private String uid;
    @DatabaseField(columnName = "nickname")
    private String nickname;
    @DatabaseField(columnName = "avatar")
    private String avatar;
    @DatabaseField(columnName = "phone")
    private String phone;
    /**
     * Decoded from the JSON key login_at; the other fields use their own names as keys.
     */
    @SerializedName("login_at")
    @DatabaseField(columnName = "login_at")
    private long loginAt;
    @DatabaseField(columnName = "access_token")
    private String accessToken;
    @DatabaseField(columnName = "refresh_token")
    private String refreshToken;
    @DatabaseField(columnName = "access_token_time")
    private long accessTokenTime;
    @DatabaseField(columnName = "refresh_token_time")
    private long refreshTokenTime;

    /**
     * ORMLite builds the rows it reads through this no-argument constructor; Gson can use it too.
     */
    public OneServerUserInfo() {
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long getLoginAt() {
        return loginAt;
    }

    public void setLoginAt(long loginAt) {
        this.loginAt = loginAt;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getAccessTokenTime() {
        return accessTokenTime;
    }

    public void setAccessTokenTime(long accessTokenTime) {
        this.accessTokenTime = accessTokenTime;
    }

    public long getRefreshTokenTime() {
        return refreshTokenTime;
    }

    public void setRefreshTokenTime(long refreshTokenTime) {
        this.refreshTokenTime = refreshTokenTime;
    }
}
