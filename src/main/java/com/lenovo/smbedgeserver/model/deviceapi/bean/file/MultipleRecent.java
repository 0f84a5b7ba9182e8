/*
 * Wraps an ActionRecord as a list item whose view type comes from the record's ftype. The type is
 * fixed at construction.
 */
package com.lenovo.smbedgeserver.model.deviceapi.bean.file;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class MultipleRecent implements MultiItemEntity {

    public static final int PIC   = 1;
    public static final int VIDEO = 2;
    public static final int AUDIO = 3;
    public static final int FILE  = 4;

    private final int itemType;
    private int   total    = 0;
    private ActionRecord record;

    public MultipleRecent(ActionRecord record) {
        this.record = record;
        this.itemType = getMultipleType(record.getFtype());
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    /**
     * Matches pic, video, audio or file ignoring case. For anything else, including null, it
     * returns the current itemType. Inside the constructor that field is still unassigned and
     * reads as 0, so a record with ftype "doc" gets type 0.
     */
    public int getMultipleType(String type) {
        int multipleType = itemType;
        if ("pic".equalsIgnoreCase(type)) {
            multipleType = PIC;
        }else if ("video".equalsIgnoreCase(type)) {
            multipleType = VIDEO;
        }else if ("audio".equalsIgnoreCase(type)) {
            multipleType = AUDIO;
        }else if ("file".equalsIgnoreCase(type)) {
            multipleType = FILE;
        }
        return multipleType;
    }

    public ActionRecord getRecord() {
        return record;
    }

    public int getTotal() {
        return total;
    }

    public void setRecord(ActionRecord record) {
        this.record = record;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
