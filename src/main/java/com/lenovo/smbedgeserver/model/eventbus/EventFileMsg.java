/*
 * Holds a start index plus either a list of OneFile items with their OneFileType or a list of
 * local File pictures, with getters and setters for each. Lists given to constructors and setters
 * are stored as given, not copied, so the sender and the reader share the same list object.
 */
package com.lenovo.smbedgeserver.model.eventbus;

import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFileType;

import java.io.File;
import java.util.ArrayList;

public class EventFileMsg { // 向file传递的信息
    private boolean isLocalPicture;
    private int startIndex;

    private OneFileType fileType;
    private ArrayList<OneFile> oneFilesList = new ArrayList<OneFile>();

    private ArrayList<File> picList = new ArrayList<File>();

    /**
     * Fields a constructor does not set keep their defaults: isLocalPicture is false, fileType is
     * null, and the list it does not receive stays an empty ArrayList rather than null.
     */
    public EventFileMsg(int startIndex, boolean isLocalPicture, ArrayList<OneFile> oneFilesList, OneFileType msgType) {
        this.startIndex = startIndex;
        this.isLocalPicture = isLocalPicture;
        this.oneFilesList = oneFilesList;
        this.fileType = msgType;

    }
    public EventFileMsg(int startIndex,  ArrayList<OneFile> oneFilesList, OneFileType msgType) {
        this.startIndex = startIndex;

        this.oneFilesList = oneFilesList;
        this.fileType = msgType;

    }
    /**
     * In this picture form getOneFileList returns an empty list and getFileType returns null.
     */
    public EventFileMsg(int startIndex, boolean isLocalPicture, ArrayList<File> oneFilesList) {
        this.startIndex = startIndex;
        this.isLocalPicture = isLocalPicture;
        this.picList = oneFilesList;

    }
    /**
     * Leaves fileType null and isLocalPicture false.
     */
    public EventFileMsg(int startIndex,  ArrayList<OneFile> oneFilesList) {
        this.startIndex = startIndex;
        this.oneFilesList = oneFilesList;

    }

    public OneFileType getFileType() {
        return fileType;
    }

    public ArrayList<OneFile> getOneFileList() {
        return oneFilesList;
    }

    public ArrayList<File> getPicList() {
        return picList;
    }

    public int getStartIndex() {
        return startIndex;

    }

    public boolean isLocalPicture() {
        return isLocalPicture;
    }

    public void setFileType(OneFileType fileType) {
        this.fileType = fileType;
    }

    public void setLocalPicture(boolean localPicture) {
        isLocalPicture = localPicture;
    }

    public void setOneFileList(ArrayList<OneFile> oneFileList) {
        this.oneFilesList = oneFileList;
    }

    public void setPicList(ArrayList<File> picList) {
        this.picList = picList;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }
}
