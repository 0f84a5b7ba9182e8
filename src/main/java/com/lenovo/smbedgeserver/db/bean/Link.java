/*
 * Gson-mapped description of one connection entry for a device, used as DeviceInfo's m2m entry and
 * as each element of its link list. Field names, including create_at and update_at, are the JSON
 * keys, and the class is not an ORMLite table.
 */
package com.lenovo.smbedgeserver.db.bean;

public class Link {
    private String sid;
    private String platform;
    private String domain;
    private String sn;
    private String tag;
    /**
     * Primitives, so state and both timestamps read as 0 when the JSON omits them.
     */
    private int    state;
    private long   create_at;
    private long   update_at;

    public long getCreate_at() {
        return create_at;
    }

    public String getDomain() {
        return domain;
    }

    public String getPlatform() {
        return platform;
    }

    public String getSid() {
        return sid;
    }

    public String getSn() {
        return sn;
    }

    public int getState() {
        return state;
    }

    public String getTag() {
        return tag;
    }

    public long getUpdate_at() {
        return update_at;
    }

    public void setCreate_at(long create_at) {
        this.create_at = create_at;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUpdate_at(long update_at) {
        this.update_at = update_at;
    }

    /**
     * Prints every field for logging. A null string appears as 'null' in quotes, which cannot be
     * told apart from the literal text null.
     */
    @Override
    public String toString() {
        return "Link{" +
                "sid='" + sid + '\'' +
                ", platform='" + platform + '\'' +
                ", domain='" + domain + '\'' +
                ", sn='" + sn + '\'' +
                ", tag='" + tag + '\'' +
                ", state=" + state +
                ", create_at=" + create_at +
                ", update_at=" + update_at +
                '}';
    }
}
