/*
 * Represents one row in a sectioned transfer list, either a header or an item that wraps one
 * OtherTransferElement; the constructor used decides which. The item constructor sets isHeader to
 * false and records whether the task is a safe-box task. The header constructor sets isHeader to
 * true and stores the title, a record flag, a header-control flag and a control title. isHeader is
 * final and is returned by the overridden JSectionEntity method, so a row cannot change kind after
 * it is built.
 */
package com.lenovo.smbedgeserver.model.deviceapi.bean.backup;

import com.chad.library.adapter.base.entity.JSectionEntity;
import com.lenovo.smbedgeserver.model.transfer.OtherTransferElement;

public class OtherTransferSection extends JSectionEntity {

    private OtherTransferElement transferElement;

    private final boolean isHeader;
    private String header;

    /**
     * These header-only fields stay false or null on item rows, because only the header
     * constructor sets them.
     */
    private boolean isRecordHeader = false;
    private boolean isEnableHeaderControl = false;
    private String ctrlTitle;
    /**
     * Only the item constructor sets this flag, so header rows always report false.
     */
    private boolean isSafeBoxTask = false;

    public OtherTransferSection(OtherTransferElement transferElement, boolean isSafeBoxTask) {
        this.isHeader = false;
        this.transferElement = transferElement;
        this.isSafeBoxTask = isSafeBoxTask;
    }

    public OtherTransferSection(boolean isRecord, boolean enableHeaderControl, String header, String ctrlTitle) {
        this.isHeader = true;
        this.header = header;
        this.isRecordHeader = isRecord;
        this.isEnableHeaderControl = enableHeaderControl;
        this.ctrlTitle = ctrlTitle;
    }

    public String getCtrlTitle() {
        return ctrlTitle;
    }

    public String getHeader() {
        return header;
    }

    public OtherTransferElement getTransferElement() {
        return transferElement;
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

    public boolean isSafeBoxTask() {
        return isSafeBoxTask;
    }
}
