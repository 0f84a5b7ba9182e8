/*
 * Holds one action-history entry as deserialized by Gson, which maps the JSON keys create_at and
 * update_at onto ctime and utime. The raw action string can only be written; reading it back
 * through getAction yields an Android string resource id for display instead.
 */
package com.lenovo.smbedgeserver.model.deviceapi.bean.file;

import com.google.gson.annotations.SerializedName;
import com.lenovo.smbedgeserver.R;

import java.util.ArrayList;

public class ActionRecord {
    private int id;
    private String uid;
    private int fid;
    private String ftype;
    // 动作类型: upload, backup, open, download, wechat
    private String action;
    private String tag;
    private String client;

    /**
     * Both timestamps come from the JSON keys named in the annotations, so renaming these fields
     * does not change the wire format.
     */
    @SerializedName("create_at")
    private long ctime;
    @SerializedName("update_at")
    private long utime;

    /**
     * Starts as an empty list, so getFileList returns a non-null list unless setFileList is given
     * null; toString leaves it out.
     */
    private ArrayList<OneFile> fileList = new ArrayList<>();

    /**
     * Matches action against five keywords ignoring case and returns the matching label resource.
     * Any other value, including null, keeps the generic file_manage label. For example, "Backup"
     * gives txt_recent_backup.
     */
    public int getAction() {
        int actionTip = R.string.file_manage;
        if ("upload".equalsIgnoreCase(action)) {
            actionTip = R.string.file_manage_upload;
        } else if ("backup".equalsIgnoreCase(action)) {
            actionTip = R.string.txt_recent_backup;
        }else if ("open".equalsIgnoreCase(action)) {
            actionTip = R.string.nav_tab_open;
        }else if ("download".equalsIgnoreCase(action)) {
            actionTip = R.string.file_manage_download;
        }else if ("wechat".equalsIgnoreCase(action)) {
            actionTip = R.string.item_tool_wechat_backup;
        }
        return actionTip;
    }

    public String getClient() {
        return client;
    }

    public long getCtime() {
        return ctime;
    }

    public int getFid() {
        return fid;
    }

    public ArrayList<OneFile> getFileList() {
        return fileList;
    }

    public String getFtype() {
        return ftype;
    }

    public int getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    public String getUid() {
        return uid;
    }

    public long getUtime() {
        return utime;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setFileList(ArrayList<OneFile> fileList) {
        this.fileList = fileList;
    }

    public void setFtype(String ftype) {
        this.ftype = ftype;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUtime(long utime) {
        this.utime = utime;
    }

    @Override
    public String toString() {
        // Prints the raw action string rather than the resource id from getAction.
        return "ActionRecord{" +
                "id=" + id +
                ", uid=" + uid +
                ", fid=" + fid +
                ", ftype='" + ftype + '\'' +
                ", action='" + action + '\'' +
                ", tag='" + tag + '\'' +
                ", client='" + client + '\'' +
                ", ctime=" + ctime +
                ", utime=" + utime +
                '}';
    }
}
