/*
 * Builds rows for a sectioned transfer list, each either a header or an item wrapping one
 * BaseTransferElement. The constructor chosen fixes the row kind, because isHeader is final. Item
 * rows also record whether they belong to a backup task, which header rows always report as false.
 */
package com.lenovo.smbedgeserver.model.deviceapi.bean.file;

import com.chad.library.adapter.base.entity.JSectionEntity;
import com.lenovo.smbedgeserver.model.transfer.BaseTransferElement;

public class TransferSection extends JSectionEntity {

    private final boolean isHeader;

    /**
     * 头部相关
     */
    private String header;
    private String ctrlTitle;
    private boolean isBackupTask;
    private boolean isRecordHeader = false;
    private boolean isEnableHeaderControl = false;

    public BaseTransferElement getTransferElement() {
        return transferElement;
    }

    private BaseTransferElement transferElement;

    /**
     * Item row: the header text, the control title and both header flags keep their defaults of
     * null and false.
     */
    public TransferSection(BaseTransferElement transferElement, boolean isBackupTask) {
        this.transferElement = transferElement;
        isHeader = false;
        this.isBackupTask = isBackupTask;
    }

    /**
     * Header row: transferElement stays null, so getTransferElement only returns an element on
     * item rows.
     */
    public TransferSection(boolean isRecordHeader, boolean isEnableHeaderControl, String header, String ctrlTitle) {
        this.isBackupTask = false;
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

    public boolean isBackupTask() {
        return isBackupTask;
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
