/*
 * Maps one row of the ORMLite table backup_file. Each row holds, for a user id and serial number,
 * a path with its type, auto flag, priority, time, count and status. ORMLite builds instances
 * through the no-argument constructor and fills the fields from columns. The full constructor
 * creates a new record in code and marks it with status 1. The four fields uid, sn, path and type
 * form the row's unique key together, so inserting a second object with the same four values
 * fails, while any other field may change freely.
 */
package com.lenovo.smbedgeserver.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "backup_file")
public class BackupFile {

    /**
     * Column names for query builders. ORMLite's where() takes column names rather than Java field
     * names, so queries should use these constants.
     */
    public static final String COLUMNNAME_ID       = "id";
    public static final String COLUMNNAME_UID      = "uid";
    public static final String COLUMNNAME_SN       = "sn";
    public static final String COLUMNNAME_PATH     = "path";
    public static final String COLUMNNAME_AUTO     = "auto";
    public static final String COLUMNNAME_TYPE     = "type";
    public static final String COLUMNNAME_PRIORITY = "priority";
    public static final String COLUMNNAME_TIME     = "time";
    public static final String COLUMNNAME_COUNT    = "count";
    public static final String COLUMNNAME_STATUS   = "status";

    /**
     * The database assigns this on insert, so leave it null on new objects. useGetSet makes
     * ORMLite read and write it through getId and setId.
     */
    @DatabaseField(columnName = COLUMNNAME_ID, generatedId = true, useGetSet = true)
    private Long   id;

    /**
     * Primitive long, so an object made with the no-arg or id constructor carries uid 0 rather
     * than null, and that 0 takes part in the unique combination.
     */
    @DatabaseField(columnName = COLUMNNAME_UID, uniqueCombo = true)
    private long   uid;

    @DatabaseField(columnName = COLUMNNAME_SN, uniqueCombo = true)
    private String sn;

    @DatabaseField(columnName = COLUMNNAME_PATH, uniqueCombo = true)
    private String path;

    @DatabaseField(columnName = COLUMNNAME_AUTO)
    private Boolean auto;

    @DatabaseField(columnName = COLUMNNAME_TYPE, uniqueCombo = true)
    private Integer type;

    @DatabaseField(columnName = COLUMNNAME_PRIORITY)
    private Integer priority;

    @DatabaseField(columnName = COLUMNNAME_TIME)
    private Long    time;

    @DatabaseField(columnName = COLUMNNAME_COUNT)
    private Long    count;

    @DatabaseField(columnName = COLUMNNAME_STATUS)
    private Integer status;

    public BackupFile() {
    }

    public BackupFile(Long id) {
        this.id = id;
    }

    /**
     * Sets status to 1, while the other two constructors leave status null. Pass null as id for a
     * row not yet inserted so the generated id applies.
     */
    public BackupFile(Long id, long uid, String sn, String path, Boolean auto, Integer type,
                      Integer priority, Long time, Long count) {
        this.id = id;
        this.uid = uid;
        this.sn = sn;
        this.path = path;
        this.auto = auto;
        this.type = type;
        this.priority = priority;
        this.time = time;
        this.count = count;
        this.status = 1;
    }

    public Boolean getAuto() {
        return auto;
    }

    public Long getCount() {
        return count;
    }

    public Long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public Integer getPriority() {
        return priority;
    }

    public String getSn() {
        return sn;
    }

    public Integer getStatus() {
        return status;
    }

    public Long getTime() {
        return time;
    }

    public Integer getType() {
        return type;
    }

    public long getUid() {
        return uid;
    }

    public void setAuto(Boolean auto) {
        this.auto = auto;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "BackupFile{" +
                "id=" + id +
                ", uid=" + uid +
                ", sn='" + sn + '\'' +
                ", path='" + path + '\'' +
                ", auto=" + auto +
                ", type=" + type +
                ", priority=" + priority +
                ", time=" + time +
                ", count=" + count +
                ", status=" + status +
                '}';
    }
}
