/*
 * Manages WechatBackup rows keyed by uid and sn, with an optional integer type. Lists and single
 * lookups read through QueryBuilder, while clear and delete remove rows through DeleteBuilder.
 * insert returns the generated id, and update reports whether a row was actually written. Every
 * database call uses the Dao from the DatabaseHelper singleton, and SQL errors are printed and
 * turned into an empty list, null, -1 or false.
 */
package com.lenovo.smbedgeserver.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.db.bean.WechatBackup;
import com.lenovo.smbedgeserver.db.helper.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：微信备份数据库处理器
 */

public class WechatBackupDao {
    private static final String TAG = "WechatBackupDao";

    public static List<WechatBackup> query(long uid, String sn) {
        // Returns an empty list, not null, when nothing matches or the query fails.
        List<WechatBackup> list = new ArrayList<WechatBackup>();
        try {
        Dao<WechatBackup, Long> wechatBakDao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao
                (WechatBackup.class);
            QueryBuilder<WechatBackup, Long> builder = wechatBakDao.queryBuilder();
            Where<WechatBackup, Long> where = builder.where();
            where.eq("uid", uid).and().eq("sn", sn);
            list.addAll(builder.query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static WechatBackup query(long uid, String sn, int type) {
        WechatBackup backup = null;
        try {
        Dao<WechatBackup, Long> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao
                (WechatBackup.class);
            QueryBuilder builder = dao.queryBuilder();
            // Returns the first row for uid, sn and type, or null when none matches or the query
            // fails.
            builder.where().eq("uid", uid).and().eq("sn", sn).and().eq("type", type);
            backup = (WechatBackup) builder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return backup;
    }

    public static boolean clear(long uid, String sn) {
        try {
        Dao<WechatBackup, Long> wechatBakDao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao
                (WechatBackup.class);
            DeleteBuilder<WechatBackup, Long> builder = wechatBakDao.deleteBuilder();
            builder.where().eq("uid", uid).and().eq("sn", sn);
            // The deleted count is ignored, so true only means no exception, even when zero rows
            // matched.
            builder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean delete(long uid, String sn, int type) {
        try {
        Dao<WechatBackup, Long> wechatBakDao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao
                (WechatBackup.class);
            DeleteBuilder<WechatBackup, Long> builder = wechatBakDao.deleteBuilder();
            // Type 0 works as a wildcard and deletes every type for uid and sn, the same as clear.
            // Any other value, such as 2, deletes only rows of that type.
            if (type == 0) {
                builder.where().eq("uid", uid).and().eq("sn", sn);
            } else {
                builder.where().eq("uid", uid).and().eq("sn", sn).and().eq("type", type);
            }
            builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static long insert(WechatBackup backup) {
        long id;
        try {
        Dao<WechatBackup, Long> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao
                (WechatBackup.class);
            // Dao.create sets the generated row id on backup; that id is returned.
            dao.create(backup);
            id = backup.getId();
        } catch (android.database.SQLException e) {
            id = -1;
            e.printStackTrace();
        } catch (SQLException e) {
            id = -1;
            e.printStackTrace();
        }
        return id;
    }

    public static boolean update(WechatBackup backup) {
        if (null == backup) {
            return false;
        }
        int id = 0;
        try {
        Dao<WechatBackup, Long> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao
                (WechatBackup.class);
            // Dao.update returns the number of rows changed. A result of 0 means no stored row had
            // this backup's id, and it is reported as false, the same as an exception.
            id = dao.update(backup);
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
