/*
 * Holds one transfer task read from JSON by Gson, plus a header flag and title. These let a list
 * adapter built on JSectionEntity mix header rows with task rows. SerializedName keys such as
 * paths, to_dir, len and the timestamp keys fill fields whose Java names differ. The failed array
 * becomes a list of TaskFailed entries. Every value is read and written through plain getters and
 * setters; nothing is computed or validated.
 */
package com.lenovo.smbedgeserver.model.transfer;

import com.chad.library.adapter.base.entity.JSectionEntity;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OtherTransferElement extends JSectionEntity {
    /**
     * Returned by isHeader(), which overrides the JSectionEntity method; it is set only by the
     * constructor and by setHeader(boolean).
     */
    private boolean isHeader;
    private String header;

    /**
     * The String overload replaces the title, while the boolean overload below changes the header
     * flag, so the argument type decides which field changes.
     */
    public void setHeader(String header) {
        this.header = header;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    /**
     * Sets only the two header fields; every task field keeps its Java default (0 or null) until a
     * setter or Gson fills it.
     */
    public OtherTransferElement(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
    }


    /**
     * The task fields below are filled from the task's JSON and are exposed unchanged.
     */
    private long id;
    private long uid;
    private long gid;
    private String username;
    private String pid;
    private String client;
    private String type;
    @SerializedName("paths")
    private List<String> srcPath;
    @SerializedName("to_dir")
    private String toPath;
    private int overwrite;
    private long size;
    @SerializedName("len")
    private long length;
    private int total;
    private int count;
    private int state;
    private double speed;
    @SerializedName("create_at")
    private long createTime;
    @SerializedName("start_at")
    private long startTime;
    @SerializedName("end_at")
    private long endTime;
    @SerializedName("from_area")
    private int fromArea;
    @SerializedName("to_area")
    private int toArea;
    @SerializedName("err_code")
    private int errCode;

    @SerializedName("failed")
    private ArrayList<TaskFailed> mTaskFailed;

    public String getClient() {
        return client;
    }

    public int getCount() {
        return count;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getErrCode() {
        return errCode;
    }

    public int getFromArea() {
        return fromArea;
    }

    public long getGid() {
        return gid;
    }

    public String getHeader() {
        return header;
    }

    public long getId() {
        return id;
    }

    public long getLength() {
        return length;
    }

    public int getOverwrite() {
        return overwrite;
    }

    public String getPid() {
        return pid;
    }

    public long getSize() {
        return size;
    }

    public double getSpeed() {
        return speed;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this element.
     */
    public List<String> getSrcPath() {
        return srcPath;  
    }

    public long getStartTime() {
        return startTime;
    }

    public int getState() {
        return state;
    }

    public ArrayList<TaskFailed> getTaskFailed() {
        return mTaskFailed;
    }

    public int getToArea() {
        return toArea;
    }

    public String getToPath() {
        return toPath;
    }

    public int getTotal() {
        return total;
    }

    public String getType() {
        return type;
    }

    public long getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Overrides the JSectionEntity hook, and the answer comes only from the isHeader field.
     */
    @Override
    public boolean isHeader() {
        return isHeader;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setFromArea(int fromArea) {
        this.fromArea = fromArea;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setOverwrite(int overwrite) {
        this.overwrite = overwrite;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setSrcPath(List<String> srcPath) {
        this.srcPath = srcPath;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTaskFailed(ArrayList<TaskFailed> taskFailed) {
        mTaskFailed = taskFailed;
    }

    public void setToArea(int toArea) {
        this.toArea = toArea;
    }

    public void setToPath(String toPath) {
        this.toPath = toPath;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Lists the task fields from id to toArea; the header state, errCode and the failure list are
     * left out.
     */
    @Override
    public String toString() {
        return "OtherTransferElement{" +
                "id=" + id +
                ", uid=" + uid +
                ", gid=" + gid +
                ", username='" + username + '\'' +
                ", pid='" + pid + '\'' +
                ", client='" + client + '\'' +
                ", type='" + type + '\'' +
                ", srcPath=" + srcPath +
                ", toPath='" + toPath + '\'' +
                ", overwrite=" + overwrite +
                ", size=" + size +
                ", length=" + length +
                ", total=" + total +
                ", count=" + count +
                ", state=" + state +
                ", speed=" + speed +
                ", createTime=" + createTime +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", fromArea=" + fromArea +
                ", toArea=" + toArea +
                '}';
    }
}
