/*
 * Abstract state shared by upload and download elements. Queue managers change it from the
 * dispatcher, the worker threads and the UI calls, and it holds no lock of its own, so
 * QueuedTransferManager changes state under its list's monitor. Subclasses fix the direction,
 * size, source path and name. This class declares no equals or hashCode, so maps keyed by element,
 * and the hashCode that enqueue returns, go by object identity.
 */
package com.lenovo.smbedgeserver.model.transfer;

/**
 * One file of a transfer queue, or (isRecord) a finished transfer read back from the history.
 * A queued element starts in WAIT; pid, offset and tmpName are the device's resume data of an
 * upload; length counts the bytes moved so far.
 */
public abstract class BaseTransferElement {
    /**
     * Row id of the history record when initRecord rebuilds the element; otherwise it stays null
     * unless set.
     */
    protected Long id;
    protected String pid;
    protected String url;
    protected String srcPath;
    protected String toPath;
    protected long size;
    protected long offset;
    protected long length;
    /**
     * QueuedTransferManager.workEnded stamps this with the end time in milliseconds, however the
     * work ended.
     */
    protected long time;
    protected long speed;
    /**
     * The dispatcher starts only WAIT elements, so a new element can start as soon as it is
     * queued.
     */
    protected TransferState state = TransferState.WAIT;
    protected TransferException exception = TransferException.NONE;
    protected String tmpName;
    /**
     * DownloadElement sets this to 1; this class never sets it.
     */
    protected int type;

    public abstract boolean isRecord();

    public abstract boolean isDownload();

    public abstract long getSize();

    public abstract String getSrcPath();

    public abstract String getSrcName();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getToPath() {
        return toPath;
    }

    public void setToPath(String toPath) {
        this.toPath = toPath;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public TransferState getState() {
        return state;
    }

    public void setState(TransferState state) {
        this.state = state;
    }

    public TransferException getException() {
        return exception;
    }

    public void setException(TransferException exception) {
        this.exception = exception;
    }

    public String getTmpName() {
        return tmpName;
    }

    public void setTmpName(String tmpName) {
        this.tmpName = tmpName;
    }
}
