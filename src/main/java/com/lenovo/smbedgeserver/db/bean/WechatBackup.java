package com.lenovo.smbedgeserver.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite row for table wechat_backup: whether one WeChat file category (type 1 picture, 2 video,
 * 3 doc, 4 other, 5 cache) is backed up for a user and device, and the modification time of the
 * last file backed up.
 */
@DatabaseTable(tableName = "wechat_backup")
public class WechatBackup {

    @DatabaseField(columnName = "id", generatedId = true)
    private Long id;
    @DatabaseField(columnName = "uid")
    private long uid;
    @DatabaseField(columnName = "sn")
    private String sn;
    @DatabaseField(columnName = "path")
    private String path;
    @DatabaseField(columnName = "type")
    private int type;
    @DatabaseField(columnName = "priority")
    private int priority;
    @DatabaseField(columnName = "time")
    private long time;
    @DatabaseField(columnName = "open")
    private boolean open;

    public WechatBackup() {
    }

    public WechatBackup(long uid, String sn, String path, int type, int priority, long time, boolean open) {
        this.uid = uid;
        this.sn = sn;
        this.path = path;
        this.type = type;
        this.priority = priority;
        this.time = time;
        this.open = open;
    }

    public Long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean getOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
