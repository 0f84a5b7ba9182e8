/*
 * Accepts only visible, non-empty regular files that were modified at or after a cutoff time and
 * whose name fits the single category chosen by fileType. ScanningFileThread lists each folder
 * with it twice: once with the stored backup time and once with 0.
 */
package com.lenovo.smbedgeserver.model.backup.file;

import com.lenovo.smbedgeserver.utils.FileUtils;

import java.io.File;
import java.io.FileFilter;

public class BackupFileFilter implements FileFilter {

    private final int fileType;
    private final long lastBackupTime;


    public BackupFileFilter(int fileType, long lastBackupTime) {
        this.lastBackupTime = lastBackupTime;
        this.fileType = fileType;
    }

    @SuppressWarnings("all")
    @Override
    public boolean accept(File file) {
        if (file.isHidden() || file.length() <= 0) {
            return false;
        }
        if (file.isDirectory()) {
            return false;
        }
        // A file modified exactly at lastBackupTime still passes. A cutoff of 0 admits any file
        // with a non-negative timestamp.
        if (file.lastModified() < this.lastBackupTime) {
            return false;
        }
        // fileType: 1 picture, 2 video, 3 audio, 4 document
        if (fileType == 1
                && FileUtils.isPictureFile(file.getName())) {
            return true;
        } else if (fileType == 2
                && FileUtils.isVideoFile(file.getName())) {
            return true;
        } else if (fileType == 3
                && FileUtils.isAudioFile(file.getName())) {
            return true;
        } else if (fileType == 4
                && FileUtils.isDoc(file.getName())) {
            return true;
        }
        // Any fileType outside 1 to 4 rejects every file.
        return false;
    }
}
