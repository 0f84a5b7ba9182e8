/*
 * Describes one failed path within a transfer task, read from the entries of the failed JSON
 * array. The keys errno, path and errmsg map onto its three fields, which can also be set through
 * the constructor or setters.
 */
package com.lenovo.smbedgeserver.model.transfer;

import com.google.gson.annotations.SerializedName;

public class TaskFailed {
    public TaskFailed(int errno, String path, String errMsg) {
        this.errno = errno;
        this.path = path;
        this.errMsg = errMsg;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public int getErrno() {
        return errno;
    }

    public String getPath() {
        return path;
    }

    @SerializedName("errno")
    private int errno;
    @SerializedName("path")
    private String path;
    @SerializedName("errmsg")
    private String errMsg;

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
