/*
 * Gson-mapped record of a device as bound to a user account. It holds account-side fields such as
 * uid, admin and deletion flags and timestamps, the nested Device with its own JSON names, a
 * single m2m Link and the list of Links. It is not an ORMLite table; only its nested Device can be
 * stored. Underscored field names match JSON keys as written, since Gson uses field names unless
 * annotated.
 */
package com.lenovo.smbedgeserver.db.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DeviceInfo {
    private String          uid;
    private String          domain;
    private String          name;
    private String          sn;
    /**
     * Primitive int and long fields read as 0 when the JSON lacks their key, so 0 cannot be told
     * apart from absent.
     */
    private int             admin;
    private int             is_delete;
    private long            create_at;
    private long            access_at;
    //device字段
    private Device device;
    private Link            m2m;
    /**
     * Filled from the JSON key link. It stays null rather than empty when that key is missing.
     */
    @SerializedName(value = "link")
    private ArrayList<Link> links;

    public long getAccess_at() {
        return access_at;
    }

    public int getAdmin() {
        return admin;
    }

    public long getCreate_at() {
        return create_at;
    }

    public Device getDevice() {
        return device;
    }

    public String getDomain() {
        return domain;
    }

    public int getIs_delete() {
        return is_delete;
    }

    public ArrayList<Link> getLinks() {
        return links;
    }

    public Link getM2m() {
        return m2m;
    }

    public String getName() {
        return name;
    }

    public String getSn() {
        return sn;
    }

    public String getUid() {
        return uid;
    }

    public void setAccess_at(long access_at) {
        this.access_at = access_at;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    public void setCreate_at(long create_at) {
        this.create_at = create_at;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setIs_delete(int is_delete) {
        this.is_delete = is_delete;
    }

    public void setLinks(ArrayList<Link> links) {
        this.links = links;
    }

    public void setM2m(Link m2m) {
        this.m2m = m2m;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Embeds the nested Device and the Links through their own toString methods.
     */
    @Override
    public String toString() {
        return "DeviceInfo{" +
                "uid='" + uid + '\'' +
                ", domain='" + domain + '\'' +
                ", name='" + name + '\'' +
                ", sn='" + sn + '\'' +
                ", admin=" + admin +
                ", is_delete=" + is_delete +
                ", create_at=" + create_at +
                ", access_at=" + access_at +
                ", device=" + device +
                ", m2m=" + m2m +
                ", links=" + links +
                '}';
    }
}
