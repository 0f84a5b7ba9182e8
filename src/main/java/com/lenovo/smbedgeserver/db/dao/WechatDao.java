/*
 * Keeps WechatBackupInfo rows for a uid and sn pair through the ORMLite Dao from DatabaseHelper.
 * clear drops all rows for the pair, query lists them, and insert, update and delete each act on
 * one record. Errors are printed, and results come back as false, -1 or an empty list instead of
 * exceptions.
 */
package com.lenovo.smbedgeserver.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.db.bean.WechatBackupInfo;
import com.lenovo.smbedgeserver.db.helper.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WechatDao {
    private static final String TAG = "WechatDao";

    /**
     * 清空所有记录
     *
     * @param uid
     * @param sn
     * @return
     */
    public static boolean clear(long uid, String sn) {
        try {
        Dao<WechatBackupInfo, Long> wechatBackupInfoDao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                .getDao(WechatBackupInfo.class);
            DeleteBuilder<WechatBackupInfo, Long> builder = wechatBackupInfoDao.deleteBuilder();
            Where<WechatBackupInfo, Long> where = builder.where();
            where.eq("uid", uid).and().eq("sn", sn);
            // Deletes all rows for uid and sn whatever their other fields hold. True means no
            // exception was thrown, even when nothing matched.
            builder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除记录
     *
     * @param info
     * @return
     */
    public static boolean delete(WechatBackupInfo info) {
        // A null info returns false; otherwise Dao.delete removes the row by the id of info.
        if (null == info) {
            return false;
        }
        try {
        Dao<WechatBackupInfo, Long> wechatBackupInfoDao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                .getDao(WechatBackupInfo.class);
        wechatBackupInfoDao.delete(info);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 新增记录
     *
     * @param info
     * @return
     */
    public static long insert(WechatBackupInfo info) {
        long id;
        try {
        Dao<WechatBackupInfo, Long> wechatBackupInfoDao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                .getDao(WechatBackupInfo.class);
            // The returned value is what Dao.create returns, the number of rows inserted (1 on
            // success), not the row id that UserInfoDao.insert reads back from the object. Either
            // kind of SQLException gives -1.
            id = wechatBackupInfoDao.create(info);
        } catch (android.database.SQLException | SQLException e) {
            e.printStackTrace();
            id = -1;
        }
        return id;
    }

    /**
     * 查询
     *
     * @param uid
     * @param sn
     * @return
     */
    public static List<WechatBackupInfo> query(long uid, String sn) {
        // Always returns a list, empty when nothing matches or the query fails.
        List<WechatBackupInfo> list = new ArrayList<WechatBackupInfo>();
        try {
        Dao<WechatBackupInfo, Long> wechatBackupInfoDao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                .getDao(WechatBackupInfo.class);
            QueryBuilder<WechatBackupInfo, Long> builder = wechatBackupInfoDao.queryBuilder();
            Where<WechatBackupInfo, Long> where = builder.where();
            where.eq("uid", uid).and().eq("sn", sn);
            list.addAll(builder.query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 更新记录
     */
    public static boolean update(WechatBackupInfo info) {
        int id = 0;
        // A null info returns false before any database access.
        if (null == info) {
            return false;
        }
        try {
        Dao<WechatBackupInfo, Long> dao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                .getDao(WechatBackupInfo.class);
            // A row count of 0 means no stored row had the id of info, and it is reported as
            // false, the same as an exception.
            id = dao.update(info);
            if (id == 0) {
                return false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
