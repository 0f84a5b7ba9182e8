package com.lenovo.smbedgeserver.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite row for table wechat_backup_info, kept per user and device; WechatDao clears it when
 * the user leaves the device.
 */
@DatabaseTable(tableName = "wechat_backup_info")
public class WechatBackupInfo {

    @DatabaseField(columnName = "id", generatedId = true)
    private Long id;
    @DatabaseField(columnName = "uid")
    private long uid;
    @DatabaseField(columnName = "sn")
    private String sn;

    public WechatBackupInfo() {
    }
}
