/*
 * Represents one row of a sectioned photo grid: either a header label or a single photo.
 */
package com.lenovo.smbedgeserver.model.deviceapi.bean.file;

import com.chad.library.adapter.base.entity.JSectionEntity;

import java.util.ArrayList;

public class GridPhotoSection extends JSectionEntity {

    private final boolean isHeader;
    private  String header;
    private OneFile oneFile;

    public  ArrayList<OneFile> mFileList = new ArrayList<>();
    public  ArrayList<OneFile> mSelectedFileList = new ArrayList<>();
    /**
     * Builds a photo row; header stays null.
     */
    public  GridPhotoSection(OneFile one)
    {
        this.isHeader = false;
        this.oneFile = one;
    }
    /**
     * Builds a header row; oneFile stays null.
     */
    public  GridPhotoSection(String head)
    {
        this.header = head;
        this.isHeader = true;
    }


    @Override
    public boolean isHeader() {
        return isHeader;
    }

    public String getHeader() {
        return header;
    }

    public OneFile getOneFile() {
        return oneFile;
    }
}
