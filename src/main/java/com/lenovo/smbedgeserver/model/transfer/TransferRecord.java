/*
 * Turns a stored history row, either a TransferHistory or a SafeBoxTrans, into a
 * BaseTransferElement. Each constructor copies the same values into the inherited fields and keeps
 * the row's name in its own field. The download flag comes from the row's type through
 * TransferHistoryDao.isDownload.
 */
package com.lenovo.smbedgeserver.model.transfer;

import com.lenovo.smbedgeserver.db.bean.SafeBoxTrans;
import com.lenovo.smbedgeserver.db.bean.TransferHistory;
import com.lenovo.smbedgeserver.db.dao.TransferHistoryDao;

public class TransferRecord extends BaseTransferElement {
    private String name;
    private boolean isDownload;

    /**
     * Both constructors copy the same fields, so a field added to one must be added to the other,
     * or records will differ by source.
     */
    public TransferRecord(TransferHistory history) {
        this.id = history.getId();
        this.name = history.getName();
        this.srcPath = history.getSrcPath();
        this.toPath = history.getToPath();
        this.size = history.getSize();
        this.length = history.getLength();
        this.time = history.getTime();
        this.isDownload = TransferHistoryDao.isDownload(history.getType());
    }

    public TransferRecord(SafeBoxTrans history) {
        this.id = history.getId();
        this.name = history.getName();
        this.srcPath = history.getSrcPath();
        this.toPath = history.getToPath();
        this.size = history.getSize();
        this.length = history.getLength();
        this.time = history.getTime();
        this.isDownload = TransferHistoryDao.isDownload(history.getType());
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public String getSrcName() {
        return name;
    }

    @Override
    public String getSrcPath() {
        return srcPath;
    }

    @Override
    public boolean isDownload() {
        return isDownload;
    }

    /**
     * True for every instance, whichever row type built it.
     */
    @Override
    public boolean isRecord() {
        return true;
    }
}
