/*
 * Sorts local files with directories ahead of plain files, and within the same kind by
 * last-modified time, newest first.
 */
package com.lenovo.smbedgeserver.model.comp;

import com.lenovo.smbedgeserver.model.phone.LocalFile;

import java.io.File;
import java.util.Comparator;

/**
 * 本地文件列表按时间降序文件夹优先排序
 */
public class FileTimeComparator implements Comparator<LocalFile> {

    public int compare(LocalFile o1, LocalFile o2) {
        File oFile1 = o1.getFile();
        File oFile2 = o2.getFile();
        // An item with no backing File compares equal to the other item, whatever that item is.
        if (oFile1 == null || oFile2 == null)
            return 0;
        if (oFile1.isFile() && oFile2.isDirectory()) {
            return 1;
        } else if (oFile1.isDirectory() && oFile2.isFile()) {
            return -1;
        }
        return Long.compare(oFile2.lastModified(), oFile1.lastModified());
    }
}
