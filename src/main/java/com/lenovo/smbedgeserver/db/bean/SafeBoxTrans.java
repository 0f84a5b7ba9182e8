/*
 * Records one safe-box transfer in its own ORMLite table, apart from the main transfer history.
 * The full constructor sets every column except pid. After that, only toPath, length, time,
 * isComplete and pid can change through setters, and uid, sn and speed have no getter here.
 */
package com.lenovo.smbedgeserver.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite row for table safebox_trans_history: a transfer into or out of the safe box. type is 1
 * for a download and 2 for an upload; pid is the device's id of an unfinished upload.
 */
@DatabaseTable(tableName = "safebox_trans_history")
public class SafeBoxTrans {

    /**
     * Pass null to the constructor for a new row; with generatedId the database assigns the value
     * on insert.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private Long id;
    @DatabaseField(columnName = "uid")
    private long uid;
    @DatabaseField(columnName = "sn")
    private String sn;
    @DatabaseField(columnName = "type")
    private int type;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "srcPath")
    private String srcPath;
    @DatabaseField(columnName = "toPath")
    private String toPath;
    /**
     * size and length are separate columns; both have getters, but only length has a setter.
     */
    @DatabaseField(columnName = "size")
    private long size;
    @DatabaseField(columnName = "length")
    private long length;
    @DatabaseField(columnName = "speed")
    private long speed;
    @DatabaseField(columnName = "time")
    private long time;
    /**
     * Stored in the isComplete column. It has a setter but no getter in this class.
     */
    @DatabaseField(columnName = "isComplete")
    private boolean isComplete;
    /**
     * Left null by the full constructor and set only through setPid.
     */
    @DatabaseField(columnName = "pid")
    private String pid;

    /**
     * ORMLite builds the rows it reads through this no-argument constructor.
     */
    public SafeBoxTrans() {
    }

    public SafeBoxTrans(Long id, long uid, String sn, int type, String name, String srcPath, String toPath, long size,
                        long length, long speed, long time, boolean isComplete) {
        this.id = id;
        this.uid = uid;
        this.sn = sn;
        this.type = type;
        this.name = name;
        this.srcPath = srcPath;
        this.toPath = toPath;
        this.size = size;
        this.length = length;
        this.speed = speed;
        this.time = time;
        this.isComplete = isComplete;
    }

    public Long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public String getToPath() {
        return toPath;
    }

    public void setToPath(String toPath) {
        this.toPath = toPath;
    }

    public long getSize() {
        return size;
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

    public void setIsComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
