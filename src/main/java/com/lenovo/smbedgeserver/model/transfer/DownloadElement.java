package com.lenovo.smbedgeserver.model.transfer;

import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFile;

/**
 * A device file to download into the folder toPath. While it runs, the data goes to the hidden
 * file tmpName in that folder, which is renamed to the file's name at the end. With check set (the
 * default), a file of that name and size already in the folder counts as downloaded.
 */
public class DownloadElement extends BaseTransferElement {
    private final String srcName;
    private boolean check = true;

    public DownloadElement(OneFile file, String toPath) {
        this(file.getPath(), file.getName(), file.getSize(), toPath);
    }

    public DownloadElement(String srcPath, String srcName, long size, String toPath) {
        this.srcPath = srcPath;
        this.srcName = srcName;
        this.size = size;
        this.toPath = toPath;
        this.tmpName = "." + srcName + ".tmp";
        this.type = 1;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    @Override
    public boolean isRecord() {
        return false;
    }

    @Override
    public boolean isDownload() {
        return true;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public String getSrcPath() {
        return srcPath;
    }

    @Override
    public String getSrcName() {
        return srcName;
    }
}
