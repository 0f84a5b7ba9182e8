/*
 * Describes one section header in a grouped list: a header value, the start and end positions of
 * the section and, optionally, a province, city and district. For plain headers, equality compares
 * only the header. For location headers, it also compares the three location strings. The hash
 * uses only the header, so objects that are equal always share a hash.
 */
package com.lenovo.smbedgeserver.model.deviceapi.bean;

import androidx.annotation.Nullable;

import java.util.Objects;

public class SectionHeader {

    //header
    private Object header;
    /**
     * Only the four-argument constructor sets this to true, and nothing later changes it.
     */
    private boolean isMap = false;
    private String province;
    private String city;
    private String district;
    //start position
    private int startIndex;
    //end position
    private int endIndex;

    public SectionHeader(Object header) {
        this.header = header;
    }

    public SectionHeader(Object header, String province, String city, String district) {
        this.isMap = true;
        this.header = header;
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public Object getHeader() {
        return header;
    }

    public String getProvince() {
        return province;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public void setHeader(Object header) {
        this.header = header;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        SectionHeader that = (SectionHeader) obj;
        // startIndex and endIndex never take part in equality, so two headers for the same value
        // at different positions are equal.
        return isMap ? (Objects.equals(this.header, that.header) && Objects.equals(this.district, that.getDistrict()) && Objects.equals(this.province, that.getProvince()) && Objects.equals(this.city, that.getCity())) : Objects.equals(this.header, that.header);
    }

    @Override
    public int hashCode() {
        // Both branches of equals require equal headers, so hashing on the header alone stays
        // consistent with equals.
        return Objects.hashCode(header);
    }
}
