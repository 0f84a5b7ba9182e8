/*
 * Holds one file or directory entry as a serializable bean: its identity, path, media type, size,
 * timestamps and flags, plus display-only extras for a list row. Callers fill it through the full
 * constructor or through setters, then read it back with getters and the type and area predicates.
 * Identity is by path alone: equals and hashCode both look only at path, so collections
 * deduplicate entries that share a path even when other fields differ. The type strings tested
 * here are the same ones OneFileType produces for the server.
 */
package com.lenovo.smbedgeserver.model.deviceapi.bean.file;

import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.utils.EmptyUtils;

import java.io.Serializable;

public class OneFile implements Serializable {
    // 列表section
    private int section = 0;//要setter的

    //file
    private int id;
    /**
     * Nothing in this class reads uid, uuid or srcDir; the no-arg constructor leaves them null.
     */
    private String uid;
    private String uuid;
    private String path;
    private String name;
    private String type;
    private long size;
    private int hidden;
    private String md5;
    private int duration;
    private long cttime;
    private long modtime;
    private long uptime;
    private long sttime;
    private int star;
    private String srcDir;
    private int isUserDelete;
    private int fDelete;
    /**
     * Compared against exact codes by isPcShare (1), isSafeBox (2) and isPublicFile (8); a value
     * such as 3 matches none of them, because none of the checks masks bits.
     */
    private int area;

    //file extras
    private int icon = R.drawable.file_icon_unknown;
    private String fmtTime = null;
    private String fmtSize = null;

    /**
     * Sets each field to the value Java would give anyway, so a bare instance has no path and is
     * equal only to itself.
     */
    public OneFile() {
        id = 0;
        path = null;
        name = null;
        type = null;
        size = 0L;
        hidden = 0;
        md5 = null;
        duration = 0;
        cttime = 0L;
        modtime = 0L;
        uptime = 0L;
        sttime = 0L;
        star = 0;
        area = 0;
        isUserDelete = 0;
        fDelete = 0;
    }

    /**
     * Takes every server field in declaration order except the display extras and section, which
     * keep their initial values.
     */
    public OneFile(int id, String uid, String uuid, String path, String name, String type, long size, int hidden, String md5, int duration, long cttime, long modtime, long uptime, long sttime, int star, String srcDir, int isUserDelete, int fDelete, int area) {
        this.id = id;
        this.uid = uid;
        this.uuid = uuid;
        this.path = path;
        this.name = name;
        this.type = type;
        this.size = size;
        this.hidden = hidden;
        this.md5 = md5;
        this.duration = duration;
        this.cttime = cttime;
        this.modtime = modtime;
        this.uptime = uptime;
        this.sttime = sttime;
        this.star = star;
        this.srcDir = srcDir;
        this.isUserDelete = isUserDelete;
        this.fDelete = fDelete;
        this.area = area;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OneFile)) return false;
        OneFile oneFile = (OneFile) o;
        if (EmptyUtils.isEmpty(path) || EmptyUtils.isEmpty(oneFile.path))
            return false;
        return this.path.equals(oneFile.path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    public long getCtTime() {
        return cttime;
    }

    public int getDuration() {
        return duration;
    }

    public int getFileArea() {
        return area;
    }

    public int getFileDelete() {
        return fDelete;
    }

    public String getFmtSize() {
        return fmtSize;
    }

    public String getFmtTime() {
        return fmtTime;
    }

    public int getHidden() {
        return hidden;
    }

    public int getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public int getIsUserDelete() {
        return isUserDelete;
    }

    public String getMd5() {
        return md5;
    }

    public long getModTime() {
        return modtime;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getSection() {
        return section;
    }

    public long getSize() {
        return size;
    }

    public String getSrcDir() {
        return srcDir;
    }

    public long getStTime() {
        return sttime;
    }

    public int getStar() {
        return star;
    }

    /*
     "pic"/"video"/"audio"/"doc"/"dir"
     */
    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public long getUptime() {
        return uptime;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * The literal is on the left, so a null type gives false instead of throwing; the same holds
     * for the other type predicates, and the match ignores case, so "AUDIO" also passes.
     */
    public boolean isAudio() {
        return "audio".equalsIgnoreCase(this.type);
    }

    public boolean isDirectory() {
        return "dir".equalsIgnoreCase(this.type);
    }

    public boolean isDocument() {
        return "doc".equalsIgnoreCase(this.type);
    }

    /**
     * Looks at the name's extension, not at type, so a file typed "pic" named "a.GIF" passes and a
     * null name gives false.
     */
    public boolean isGif() {
        return name != null && name.toLowerCase().endsWith(".gif");
    }

    public boolean isPcShare() {
        return area == 1;
    }

    public boolean isPicture() {
        return "pic".equalsIgnoreCase(this.type);
    }

    public boolean isPublicFile() {
        return area == 8;
    }

    public boolean isSafeBox() {
        return area == 2;
    }

    public boolean isVideo() {
        return "video".equalsIgnoreCase(this.type);
    }

    public void setCtTime(long cttime) {
        this.cttime = cttime;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFileArea(int area) {
        this.area = area;
    }

    public void setFileDelete(int fDelete) {
        this.fDelete = fDelete;
    }

    public void setFmtSize(String fmtSize) {
        this.fmtSize = fmtSize;
    }

    public void setFmtTime(String fmtTime) {
        this.fmtTime = fmtTime;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsUserDelete(int isUserDelete) {
        this.isUserDelete = isUserDelete;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setModTime(long modTime) {
        this.modtime = modTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSrcDir(String srcDir) {
        this.srcDir = srcDir;
    }

    public void setStTime(long stTime) {
        this.sttime = stTime;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUptime(long uptime) {
        this.uptime = uptime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return "OneFile{" +
                "section=" + section +
                ", id=" + id +
                ", uid=" + uid +
                ", uuid=" + uuid +
                ", path='" + path + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", size=" + size +
                ", hidden=" + hidden +
                ", md5='" + md5 + '\'' +
                ", duration=" + duration +
                ", ctTime=" + cttime +
                ", modTime=" + modtime +
                ", uptime=" + uptime +
                ", stTime=" + sttime +
                ", star=" + star +
                ", srcDir='" + srcDir + '\'' +
                ", icon=" + icon +
                ", fmtTime='" + fmtTime + '\'' +
                ", fmtSize='" + fmtSize + '\'' +
                '}';
    }
}
