/*
 * Reads and writes UserInfo rows through the ORMLite Dao from DatabaseHelper: lookup by name and
 * sn, newest row by time, insert that returns the generated id, and update. Every method catches
 * SQLException and signals failure with null, -1 or false instead of throwing.
 */
package com.lenovo.smbedgeserver.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.db.bean.UserInfo;
import com.lenovo.smbedgeserver.db.helper.DatabaseHelper;

import java.sql.SQLException;

/**
 * 描述：用户数据
 */

public class UserInfoDao {
    private static final String TAG = "UserInfoDao";


    public static UserInfo getUserInfo(String username, String sn) {
        UserInfo user = null;
        try {
        Dao<UserInfo, Long> dao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                .getDao(UserInfo.class);
            QueryBuilder builder = dao.queryBuilder();
            // Returns the first row whose name equals username and whose sn matches, or null if
            // none matches or the query fails.
            builder.where().eq("name", username).and().eq("sn", sn);
            user = (UserInfo) builder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return user;
    }

    public static long insert(UserInfo info) {
        long id;
        try {
        Dao<UserInfo, Long> dao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                .getDao(UserInfo.class);
            // Dao.create sets the generated id on info; that id is returned. -1 means either kind
            // of SQLException.
            dao.create(info);
            id = info.getId();
        } catch (android.database.SQLException | SQLException e) {
            id = -1;
            e.printStackTrace();
        }
        return id;
    }

    public static UserInfo lastUser() {
        UserInfo user = null;
        try {
        Dao<UserInfo, Long> dao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                .getDao(UserInfo.class);
            QueryBuilder<UserInfo, Long> builder = dao.queryBuilder();
            // Descending time puts the most recent row first, so queryForFirst returns the latest
            // user, or null on an empty table.
            builder.orderBy("time", false);
            user = builder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return user;
    }

    public static boolean update(UserInfo info) {
        // A null info returns false at once. Otherwise the result is true unless Dao.update
        // throws, even when no row matched the id, because the updated count is not read.
        if (null == info) {
            return false;
        }
        try {
        Dao<UserInfo, Long> dao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                .getDao(UserInfo.class);
            dao.update(info);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
