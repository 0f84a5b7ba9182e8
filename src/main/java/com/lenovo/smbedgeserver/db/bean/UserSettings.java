/*
 * Stores one user's settings as a single ORMLite row keyed by uid, with no generated id. The full
 * constructor sets the download path, the backup and transfer switches, the order and viewer types
 * and time. isAlwaysTipUploadType, showHiddenFiles and uploadType start at false, false and 0 and
 * change only through their setters. Several fields have only a setter or only a getter here.
 */
package com.lenovo.smbedgeserver.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite row for table user_settings: one user's app settings. uid (the device user name) is the
 * primary key, so the DAO's createOrUpdate replaces the row of that user.
 */
@DatabaseTable(tableName = "user_settings")
public class UserSettings {

    /**
     * Serves as the primary key, so two instances with the same uid stand for the same row.
     */
    @DatabaseField(columnName = "uid", id = true)
    private String uid;
    @DatabaseField(columnName = "downloadPath")
    private String downloadPath;
    /**
     * Of the backup and Wi-Fi switches, only isBackupAlbumOnlyWifi and isTipTransferNotWifi have
     * getters here.
     */
    @DatabaseField(columnName = "isAutoBackupAlbum")
    private boolean isAutoBackupAlbum;
    @DatabaseField(columnName = "isAutoBackupVideo")
    private boolean isAutoBackupVideo;
    @DatabaseField(columnName = "isAutoBackupAudio")
    private boolean isAutoBackupAudio;
    @DatabaseField(columnName = "isAutoBackupDoc")
    private boolean isAutoBackupDoc;
    @DatabaseField(columnName = "isBackupAlbumOnlyWifi")
    private boolean isBackupAlbumOnlyWifi;
    @DatabaseField(columnName = "isBackupVideoOnlyWifi")
    private boolean isBackupVideoOnlyWifi;
    @DatabaseField(columnName = "isTipTransferNotWifi")
    private boolean isTipTransferNotWifi;
    @DatabaseField(columnName = "isTransferOnlyWifi")
    private boolean isTransferOnlyWifi;
    /**
     * The order and viewer types are plain ints; their values are not defined in this class.
     */
    @DatabaseField(columnName = "fileOrderType")
    private int fileOrderType;
    @DatabaseField(columnName = "fileViewerType")
    private int fileViewerType;
    @DatabaseField(columnName = "time")
    private long time;
    /**
     * Not set by the full constructor. Its setter, setAlwaysTipUploadType, drops the is prefix
     * that the field and column keep.
     */
    @DatabaseField(columnName = "isAlwaysTipUploadType")
    private boolean isAlwaysTipUploadType;
    @DatabaseField(columnName = "showHiddenFiles")
    private boolean showHiddenFiles;
    /**
     * Not set by the full constructor; it stays 0 until setUploadType runs.
     */
    @DatabaseField(columnName = "uploadType")
    private int uploadType;

    /**
     * ORMLite builds the rows it reads through this no-argument constructor.
     */
    public UserSettings() {
    }

    /**
     * Takes thirteen values in field order, from uid to time. The last three fields declared are
     * not parameters and keep their defaults.
     */
    public UserSettings(String uid, String downloadPath, boolean isAutoBackupAlbum, boolean isAutoBackupVideo,
                        boolean isAutoBackupAudio, boolean isAutoBackupDoc, boolean isBackupAlbumOnlyWifi,
                        boolean isBackupVideoOnlyWifi, boolean isTipTransferNotWifi, boolean isTransferOnlyWifi,
                        int fileOrderType, int fileViewerType, long time) {
        this.uid = uid;
        this.downloadPath = downloadPath;
        this.isAutoBackupAlbum = isAutoBackupAlbum;
        this.isAutoBackupVideo = isAutoBackupVideo;
        this.isAutoBackupAudio = isAutoBackupAudio;
        this.isAutoBackupDoc = isAutoBackupDoc;
        this.isBackupAlbumOnlyWifi = isBackupAlbumOnlyWifi;
        this.isBackupVideoOnlyWifi = isBackupVideoOnlyWifi;
        this.isTipTransferNotWifi = isTipTransferNotWifi;
        this.isTransferOnlyWifi = isTransferOnlyWifi;
        this.fileOrderType = fileOrderType;
        this.fileViewerType = fileViewerType;
        this.time = time;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public int getFileOrderType() {
        return fileOrderType;
    }

    public void setFileOrderType(int fileOrderType) {
        this.fileOrderType = fileOrderType;
    }

    /**
     * Getters and setters keep the is prefix after get or set, as in getIsBackupAlbumOnlyWifi.
     */
    public boolean getIsBackupAlbumOnlyWifi() {
        return isBackupAlbumOnlyWifi;
    }

    public void setIsBackupAlbumOnlyWifi(boolean isBackupAlbumOnlyWifi) {
        this.isBackupAlbumOnlyWifi = isBackupAlbumOnlyWifi;
    }

    public boolean getIsTipTransferNotWifi() {
        return isTipTransferNotWifi;
    }

    public void setIsTipTransferNotWifi(boolean isTipTransferNotWifi) {
        this.isTipTransferNotWifi = isTipTransferNotWifi;
    }

    public void setAlwaysTipUploadType(boolean isAlwaysTipUploadType) {
        this.isAlwaysTipUploadType = isAlwaysTipUploadType;
    }

    public boolean getShowHiddenFiles() {
        return showHiddenFiles;
    }

    public void setShowHiddenFiles(boolean showHiddenFiles) {
        this.showHiddenFiles = showHiddenFiles;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }
}
