/*
 * Maps one row of the ORMLite table backup_setting_info. Each row holds, per user id and serial
 * number, a master auto-backup switch plus separate switches for video, audio, album, document and
 * WeChat content. Unlike backup_file, no unique constraint is declared, so nothing at the database
 * level stops two rows for the same uid and sn. Every switch is a nullable Boolean, so a row can
 * hold a switch that was never set, and callers reading through the Boolean getters must allow for
 * null.
 */
package com.lenovo.smbedgeserver.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "backup_setting_info")
public class BackupSettings {

    /**
     * Column names used by query builders. These differ from the Java field names; the video
     * column, for example, is isAutoBackupvideo. Queries must therefore go through these
     * constants, not field names.
     */
    public static final String COLUMNNAME_ID                    = "id";
    public static final String COLUMNNAME_UID                   = "uid";
    public static final String COLUMNNAME_SN                    = "sn";
    public static final String COLUMNNAME_ISATUO_BACKUP         = "isAutoBackup";
    public static final String COLUMNNAME_ISATUO_BACKUP_VIDEO   = "isAutoBackupvideo";
    public static final String COLUMNNAME_ISATUO_BACKUP_AUDIO   = "isAutoBackupAudio";
    public static final String COLUMNNAME_ISAUTO_BACKUP_ALBUM   = "isAutoBackupAlbum";
    public static final String COLUMNNAME_ISAUTO_BACKUP_DOC     = "isAutoBackupDoc";
    public static final String COLUMNNAME_ISAUTO_BACKUP_WECHAT  = "isAutoBackupWechat";

    @DatabaseField(columnName = COLUMNNAME_ID, generatedId = true, useGetSet = true)
    private Long id;
    /**
     * Held as text here, whereas BackupFile keeps uid as a long, so code matching the two tables
     * must convert between them.
     */
    @DatabaseField(columnName = COLUMNNAME_UID)
    private String uid;
    @DatabaseField(columnName = COLUMNNAME_SN)
    private String sn;
    @DatabaseField(columnName = COLUMNNAME_ISATUO_BACKUP)
    private Boolean isAutoBackup;
    @DatabaseField(columnName = COLUMNNAME_ISATUO_BACKUP_VIDEO)
    private Boolean isAutoBackupVideo;
    @DatabaseField(columnName = COLUMNNAME_ISATUO_BACKUP_AUDIO)
    private Boolean isAutoBackupAudio;
    @DatabaseField(columnName = COLUMNNAME_ISAUTO_BACKUP_ALBUM)
    private Boolean isAutoBackupAlbum;
    @DatabaseField(columnName = COLUMNNAME_ISAUTO_BACKUP_DOC)
    private Boolean isAutoBackupDoc;
    @DatabaseField(columnName = COLUMNNAME_ISAUTO_BACKUP_WECHAT)
    private Boolean isAutoBackupWechat;

    /**
     * ORMLite needs this no-argument constructor to build objects from query results.
     */
    public BackupSettings() {
    }

    public BackupSettings(Long id) {
        this.id = id;
    }

    /**
     * Leaves id null so that ORMLite generates it when the object is inserted.
     */
    public BackupSettings(String uid, String sn, Boolean isAutoBackup, Boolean isAutoBackupVideo, Boolean isAutoBackupAudio, Boolean
            isAutoBackupAlbum, Boolean isAutoBackupDoc, Boolean isAutoBackupWechat) {
        this.uid = uid;
        this.sn = sn;
        this.isAutoBackup = isAutoBackup;
        this.isAutoBackupVideo = isAutoBackupVideo;
        this.isAutoBackupAudio = isAutoBackupAudio;
        this.isAutoBackupAlbum = isAutoBackupAlbum;
        this.isAutoBackupDoc = isAutoBackupDoc;
        this.isAutoBackupWechat = isAutoBackupWechat;
    }

    public Boolean getAutoBackupAlbum() {
        return isAutoBackupAlbum;
    }

    public Boolean getAutoBackupAudio() {
        return isAutoBackupAudio;
    }

    public Boolean getAutoBackupDoc() {
        return isAutoBackupDoc;
    }

    public Boolean getAutoBackupVideo() {
        return isAutoBackupVideo;
    }

    public Boolean getAutoBackupWechat() {
        return isAutoBackupWechat;
    }

    public Long getId() {
        return id;
    }

    /**
     * Unboxes the master flag into a primitive, so isAutoBackup must be non-null. An instance from
     * the no-arg or id constructor, or a row whose column is null, throws NullPointerException
     * here. The other switches are returned boxed and may be null.
     */
    public boolean getIsAutoBackup() {
        return isAutoBackup;
    }

    public String getSn() {
        return sn;
    }

    public String getUid() {
        return uid;
    }

    public void setAutoBackupAlbum(Boolean autoBackupAlbum) {
        isAutoBackupAlbum = autoBackupAlbum;
    }

    public void setAutoBackupAudio(Boolean autoBackupAudio) {
        isAutoBackupAudio = autoBackupAudio;
    }

    public void setAutoBackupDoc(Boolean autoBackupDoc) {
        isAutoBackupDoc = autoBackupDoc;
    }

    public void setAutoBackupVideo(Boolean autoBackupVideo) {
        isAutoBackupVideo = autoBackupVideo;
    }

    public void setAutoBackupWechat(Boolean autoBackupWechat) {
        isAutoBackupWechat = autoBackupWechat;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Accepts null, which getIsAutoBackup then cannot return without throwing.
     */
    public void setIsAutoBackup(Boolean autoBackup) {
        isAutoBackup = autoBackup;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "BackupSettings{" +
                "id=" + id +
                ", uid='" + uid + '\'' +
                ", sn='" + sn + '\'' +
                ", isAutoBackup=" + isAutoBackup +
                ", isAutoBackupVideo=" + isAutoBackupVideo +
                ", isAutoBackupAudio=" + isAutoBackupAudio +
                ", isAutoBackupAlbum=" + isAutoBackupAlbum +
                ", isAutoBackupDoc=" + isAutoBackupDoc +
                ", isAutoBackupWechat=" + isAutoBackupWechat +
                '}';
    }
}
