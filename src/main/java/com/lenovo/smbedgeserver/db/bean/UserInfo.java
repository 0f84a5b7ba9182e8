/*
 * Stores a device user per device in an ORMLite table. Rows carry a generated id, while name and
 * sn are the values that single a user out. admin, uid, time, logout and active change through
 * setters; name and sn stay as constructed.
 */
package com.lenovo.smbedgeserver.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite row for table user_info: a device user as the device's access call returned it. name is
 * the device uid as a string and, with sn, identifies the row; time is the last login.
 */
@DatabaseTable(tableName = "user_info")
public class UserInfo {

    /**
     * Generated on insert; no setter exists, so only ORMLite fills it.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private Long id;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "sn")
    private String sn;
    @DatabaseField(columnName = "admin")
    private int admin;
    /**
     * An Integer column, while the constructor and setUid take an int, so uid is null only on rows
     * stored without it.
     */
    @DatabaseField(columnName = "uid")
    private Integer uid;
    @DatabaseField(columnName = "level")
    private int level;
    @DatabaseField(columnName = "time")
    private long time;
    /**
     * Boolean objects, so a row can hold null besides true or false.
     */
    @DatabaseField(columnName = "logout")
    private Boolean logout;
    @DatabaseField(columnName = "active")
    private Boolean active;

    /**
     * ORMLite builds the rows it reads through this no-argument constructor.
     */
    public UserInfo() {
    }

    public UserInfo(String name, String sn, int admin, int uid, int level, long time, Boolean logout, Boolean active) {
        this.name = name;
        this.sn = sn;
        this.admin = admin;
        this.uid = uid;
        this.level = level;
        this.time = time;
        this.logout = logout;
        this.active = active;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSn() {
        return sn;
    }

    public int getAdmin() {
        return admin;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    public Integer getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setLogout(Boolean logout) {
        this.logout = logout;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }
}
