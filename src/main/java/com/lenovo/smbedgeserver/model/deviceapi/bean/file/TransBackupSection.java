/*
 * Builds rows for a sectioned backup-transfer list, where each row is either a header or an item
 * wrapping one BackupTrans. The constructor that is called fixes the row kind for good, because
 * isHeader is final.
 */
package com.lenovo.smbedgeserver.model.deviceapi.bean.file;

import com.chad.library.adapter.base.entity.JSectionEntity;
import com.lenovo.smbedgeserver.model.deviceapi.bean.backup.BackupTrans;

public class TransBackupSection extends JSectionEntity {

    private final boolean isHeader;

    /**
     * 头部相关
     */
    private String header;
    private String ctrlTitle;
    private boolean isRecordHeader = false;
    private boolean isEnableHeaderControl = false;

    public BackupTrans getBackupTrans() {
        return backupTrans;
    }

    private BackupTrans backupTrans;

    /**
     * Item row: the header text, the control title and both header flags keep their defaults of
     * null and false.
     */
    public TransBackupSection(BackupTrans backupTrans) {
        this.backupTrans = backupTrans;
        isHeader = false;
    }

    /**
     * Header row: backupTrans stays null, so getBackupTrans must only be read on item rows.
     */
    public TransBackupSection(boolean isRecordHeader, boolean isEnableHeaderControl, String header, String ctrlTitle) {
        this.isHeader = true;
        this.header = header;
        this.isRecordHeader = isRecordHeader;
        this.isEnableHeaderControl = isEnableHeaderControl;
        this.ctrlTitle = ctrlTitle;
    }

    public String getCtrlTitle() {
        return ctrlTitle;
    }

    public String getHeader() {
        return header;
    }

    public boolean isEnableHeaderControl() {
        return isEnableHeaderControl;
    }

    @Override
    public boolean isHeader() {
        return isHeader;
    }

    public boolean isRecordHeader() {
        return isRecordHeader;
    }
}
