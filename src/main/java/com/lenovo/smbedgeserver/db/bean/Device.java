/*
 * Describes one device both as an ORMLite row in device_info and as a Gson-mapped JSON object, so
 * a single instance can be parsed from a response and then stored. Fields marked @DatabaseField
 * are persisted. localPort, isM2m and isAgora have no such annotation, so they come back at their
 * defaults when a row is read. Gson takes its names from the Java fields, except that
 * @SerializedName renames lanIp to lanip and localPort to api_port. The serial number column is
 * unique, so each device has at most one row.
 */
package com.lenovo.smbedgeserver.db.bean;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lenovo.smbedgeserver.utils.EmptyUtils;

@DatabaseTable(tableName = "device_info")
public class Device {

    public static final String COLUMNNAME_ID      = "id";
    public static final String COLUMNNAME_MAC     = "mac";
    public static final String COLUMNNAME_SN      = "sn";
    public static final String COLUMNNAME_NAME    = "name";
    public static final String COLUMNNAME_WANIP   = "wanIp";
    public static final String COLUMNNAME_LANPORT = "lanPort";
    public static final String COLUMNNAME_DOMAIN  = "domain";
    public static final String COLUMNNAME_TIME    = "time";
    public static final String COLUMNNAME_LANIP   = "lanIp";
    public static final String COLUMNNAME_ISLAN   = "isLan";
    public static final String COLUMNNAME_VERSION = "version";
    public static final String COLUMNNAME_VERNO   = "verNo";
    public static final String COLUMNNAME_MODEL   = "model";
    public static final String COLUMNNAME_SID     = "sid";
    public static final String COLUMNNAME_PRODUCT = "product";

    /**
     * Generated on insert. useGetSet routes ORMLite through getId and setId.
     */
    @DatabaseField(columnName = COLUMNNAME_ID, generatedId = true, useGetSet = true)
    private Long   id;
    @DatabaseField(columnName = COLUMNNAME_MAC)
    private String mac;
    /**
     * Unique constraint: inserting a second Device with the same sn fails, so changes to a known
     * device must update its existing row.
     */
    @DatabaseField(columnName = COLUMNNAME_SN, unique = true)
    private String sn;
    @DatabaseField(columnName = COLUMNNAME_NAME)
    private String name;
    /**
     * These defaults hold after the no-arg constructor, which ORMLite and Gson both use, and so
     * survive when JSON lacks the key. The full constructor overwrites both with whatever is
     * passed, null included.
     */
    @DatabaseField(columnName = COLUMNNAME_WANIP)
    private String wanIp       = "127.0.0.1";
    @DatabaseField(columnName = COLUMNNAME_LANPORT)
    private String lanPort     = "80";
    @DatabaseField(columnName = COLUMNNAME_DOMAIN)
    private String domain;
    @DatabaseField(columnName = COLUMNNAME_TIME)
    private Long   time;
    @SerializedName(value = "lanip") @DatabaseField(columnName = COLUMNNAME_LANIP)
    private String lanIp;
    /**
     * Not persisted, so a Device loaded from the database has localPort 80 until setLocalPort is
     * called.
     */
    @SerializedName(value = "api_port")
    private String localPort   = "80";
    @DatabaseField(columnName = COLUMNNAME_ISLAN)
    private boolean       isLan        = false;
    private boolean       isM2m;
    private boolean       isAgora;
    @DatabaseField(columnName = COLUMNNAME_VERSION)
    private String        version;
    @DatabaseField(columnName = COLUMNNAME_VERNO)
    private String        verno;
    @DatabaseField(columnName = COLUMNNAME_SID)
    private String        sid;
    @DatabaseField(columnName = COLUMNNAME_PRODUCT)
    private String        product;
    @DatabaseField(columnName = COLUMNNAME_MODEL)
    private String        model;

    public Device() {

    }

    public Device(Long id) {
        this.id = id;
    }

    /**
     * Uppercases the MAC, so aa:bb becomes AA:BB. setMac and the full constructor store the value
     * as given, so stored MACs can differ in case depending on how the object was built.
     */
    public Device(String mac) {
        if (mac != null) {
            mac = mac.toUpperCase();
        }
        this.mac = mac;
    }

    public Device(String mac, String sn, String name, String wanIp, String lanPort, String domain, Long time) {
        this.mac = mac;
        this.sn = sn;
        this.name = name;
        this.wanIp = wanIp;
        this.lanPort = lanPort;
        this.domain = domain;
        this.time = time;
    }


    public String getDomain() {
        return domain;
    }

    public Long getId() {
        return id;
    }

    /**
     * Falls back to loopback when EmptyUtils reports lanIp empty. The field itself stays empty, so
     * toString and the persisted column keep the raw value.
     */
    public String getLanIp() {
        if (EmptyUtils.isEmpty(lanIp)) {
            return "127.0.0.1";
        }
        return lanIp;
    }

    public String getLanPort() {
        return lanPort;
    }

    public String getLocalPort() {
        return localPort;
    }

    public String getMac() {
        return mac;
    }

    /**
     * Unlike getLanIp, this writes the fallback model string into the field. Once this getter has
     * run, a later save stores that default instead of the empty value.
     */
    public String getModel() {
        if (EmptyUtils.isEmpty(model)) {
            model = "LPC-STD";
        }
        return model;
    }

    public String getName() {
        return name;
    }

    public String getProduct() {
        return product;
    }

    public String getSid() {
        return sid;
    }

    public String getSn() {
        return sn;
    }

    public Long getTime() {
        return time;
    }

    /**
     * getVerNo and getVerno, like the two matching setters, are aliases for the single verno
     * field, which is persisted in column verNo.
     */
    public String getVerNo() {
        return verno;
    }

    public String getVerno() {
        return verno;
    }

    public String getVersion() {
        return version;
    }

    public String getWanIp() {
        return wanIp;
    }

    public boolean isAgora() {
        return isAgora;
    }

    public boolean isLan() {
        return isLan;
    }

    public boolean isM2m() {
        return isM2m;
    }

    public void setAgora(boolean agora) {
        isAgora = agora;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLan(boolean lan) {
        isLan = lan;
    }

    public void setLanIp(String lanIp) {
        this.lanIp = lanIp;
    }

    public void setLanPort(String lanPort) {
        this.lanPort = lanPort;
    }

    public void setLocalPort(String localPort) {
        this.localPort = localPort;
    }

    public void setM2m(boolean m2m) {
        isM2m = m2m;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setVerNo(String verNo) {
        this.verno = verNo;
    }

    public void setVerno(String verno) {
        this.verno = verno;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setWanIp(String wanIp) {
        this.wanIp = wanIp;
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "id=" + id +
                ", mac='" + mac + '\'' +
                ", sn='" + sn + '\'' +
                ", name='" + name + '\'' +
                ", wanIp='" + wanIp + '\'' +
                ", lanPort='" + lanPort + '\'' +
                ", domain='" + domain + '\'' +
                ", time=" + time +
                ", lanIp='" + lanIp + '\'' +
                ", isLan=" + isLan +
                ", version='" + version + '\'' +
                ", verno='" + verno + '\'' +
                ", sid='" + sid + '\'' +
                ", product='" + product + '\'' +
                ", model='" + model + '\'' +
                ", isM2m=" + isM2m +
                ", isAgora=" + isAgora +
                '}';
    }
}
