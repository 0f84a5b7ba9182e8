/*
 * Upload job for one local file. The source path, name and size are read from the File, and the
 * inherited fields carry the target path, pid, progress and state.
 */
package com.lenovo.smbedgeserver.model.transfer;

import java.io.File;

public class UploadElement extends BaseTransferElement {
    private File file;
    private boolean check = false;     // 是否校验
    private boolean overwrite = false; // 是否覆盖上传
    private String uploadAction = "upload";

    private long backupId;

    public long getBackupId() {
        return backupId;
    }

    public void setBackupId(long backupId) {
        this.backupId = backupId;
    }

    public UploadElement() {
    }

    /**
     * Used when records are reloaded: never overwrites, keeps check false and the action at its
     * default.
     */
    public UploadElement(File file, String toPath) {
        this.file = file;
        this.toPath = toPath;
        this.overwrite = false;
        this.type = 0;
    }

    /**
     * Unlike the two-argument form, this one always sets overwrite, with check and the action
     * chosen by the caller.
     */
    public UploadElement(File file, String toPath, boolean check, String uploadAction) {
        this.file = file;
        this.toPath = toPath;
        this.check = check;
        this.uploadAction = uploadAction;
        this.overwrite = true;
        this.type = 0;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public String getUploadAction() {
        return uploadAction;
    }

    public void setUploadAction(String uploadAction) {
        this.uploadAction = uploadAction;
    }

    @Override
    public boolean isRecord() {
        return false;
    }

    @Override
    public boolean isDownload() {
        return false;
    }

    /**
     * Read from the file on each call, so it follows the file's current length and is 0 once the
     * file no longer exists. Like getSrcPath and getSrcName, it needs file set, which the
     * no-argument constructor leaves null.
     */
    @Override
    public long getSize() {
        return this.file.length();
    }

    @Override
    public String getSrcPath() {
        return this.file.getPath();
    }

    @Override
    public String getSrcName() {
        return this.file.getName();
    }

    /**
     * Prints the inherited srcPath and size fields, not the values derived from file, and leaves
     * out check, action and backupId.
     */
    @Override
    public String toString() {
        return "UploadElement{" +
                "pid='" + pid + '\'' +
                ", url='" + url + '\'' +
                ", srcPath='" + srcPath + '\'' +
                ", toPath='" + toPath + '\'' +
                ", size=" + size +
                ", offset=" + offset +
                ", length=" + length +
                ", time=" + time +
                ", speed=" + speed +
                ", state=" + state +
                ", overwrite=" + overwrite +
                ", tmpName='" + tmpName + '\'' +
                ", type=" + type +
                '}';
    }
}
