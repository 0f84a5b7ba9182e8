/*
 * Sorts device users by their admin value, higher first; if either side is null the pair compares
 * equal.
 */
package com.lenovo.smbedgeserver.model.comp;

import com.lenovo.smbedgeserver.model.serverapi.bean.OneServerUserDevice;

import java.util.Comparator;

/**
 * 设备用户排序
 */
public class OneUserComparator implements Comparator<OneServerUserDevice> {
    @Override
    public int compare(OneServerUserDevice u1, OneServerUserDevice u2) {
        if (u1 != null && u2 != null)
            return Integer.compare(u2.getAdmin(), u1.getAdmin());
        return 0;
    }
}
