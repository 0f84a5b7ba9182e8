package com.lenovo.smbedgeserver.model.phone;

import java.io.File;

/**
 * A file or folder on the phone, as the local lists show it.
 */
public class LocalFile {
    private final File file;
    private boolean isBackupDir = false;
    private boolean isDownloadDir = false;

    public LocalFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        return file.getName();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public long lastModified() {
        return file.lastModified();
    }

    public long length() {
        return file.length();
    }

    /**
     * The date the file is sorted by: its modification time.
     */
    public long getDate() {
        return file.lastModified();
    }

    public void setIsBackupDir(boolean isBackupDir) {
        this.isBackupDir = isBackupDir;
    }

    public void setIsDownloadDir(boolean isDownloadDir) {
        this.isDownloadDir = isDownloadDir;
    }
}
