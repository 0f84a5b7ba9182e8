/*
 * Orders LocalFile items newest first by their date value, and treats the same reference as equal.
 */
package com.lenovo.smbedgeserver.model.comp;

import com.lenovo.smbedgeserver.model.phone.LocalFile;

import java.util.Comparator;

/**
 * 本地文件按照日期进行排序
 */
public class FileDateComparator implements Comparator<LocalFile> {
    @Override
    public int compare(LocalFile o1, LocalFile o2) {
        if (o1 == o2) {
            return 0;
        }

        // Arguments are swapped so that larger dates sort first.
        return Long.compare(o2.getDate(), o1.getDate());
    }
}
