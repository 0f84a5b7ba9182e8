/*
 * Orders OneFile entries with directories before files, then by name using String.compareTo.
 */
package com.lenovo.smbedgeserver.model.comp;

import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFile;

import java.util.Comparator;

/**
 * 目录在前，文件在后，同一类型通过名称进行排序
 */
public class OneFileNameComparator implements Comparator<OneFile> {
    @Override
    public int compare(OneFile o1, OneFile o2) {
        if (o1.isDirectory() && !o2.isDirectory()) {
            return -1;
        } else if (!o1.isDirectory() && o2.isDirectory()) {
            return 1;
        }
        // The name order is case-sensitive, so "Zip" sorts before "apple" because uppercase code
        // points are lower.
        return o1.getName().compareTo(o2.getName());

    }
}
