/*
 * Holds the progress of one backup task: its name, an int type, a transfer state, a speed string,
 * a total count, a done count and an optional exception. Every field can be changed through
 * setters. The constructor does not take the exception, so it is null until setException is
 * called. toString prints every field, including the exception.
 */
package com.lenovo.smbedgeserver.model.deviceapi.bean.backup;

import com.lenovo.smbedgeserver.model.transfer.TransferException;
import com.lenovo.smbedgeserver.model.transfer.TransferState;

public class BackupTrans {
    private String backupName;
    private int backupType;
    private TransferState state;
    /**
     * The speed is kept as a string and is stored and returned unchanged.
     */
    private String speed;
    /**
     * total and count are plain ints set by the caller. No code here checks that count stays
     * within total.
     */
    private int total;
    private int count;
    /**
     * This field is package-private, so classes in this package can assign it directly as well as
     * through setException.
     */
    TransferException exception;

    public BackupTrans(String backupName, int backupType, TransferState state, String speed, int total, int count) {
        this.backupName = backupName;
        this.backupType = backupType;
        this.state = state;
        this.speed = speed;
        this.total = total;
        this.count = count;
    }

    public String getBackupName() {
        return backupName;
    }

    public int getBackupType() {
        return backupType;
    }

    public int getCount() {
        return count;
    }

    public String getSpeed() {
        return speed;
    }

    public TransferState getState() {
        return state;
    }

    public int getTotal() {
        return total;
    }

    public TransferException getException() {
        return exception;
    }

    public void setBackupName(String backupName) {
        this.backupName = backupName;
    }

    public void setBackupType(int backupType) {
        this.backupType = backupType;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setException(TransferException exception) {
        this.exception = exception;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setState(TransferState state) {
        this.state = state;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "BackupTrans{" +
                "backupName='" + backupName + '\'' +
                ", backupType=" + backupType +
                ", state=" + state +
                ", speed='" + speed + '\'' +
                ", total=" + total +
                ", count=" + count +
                ", exception=" + exception +
                '}';
    }
}
