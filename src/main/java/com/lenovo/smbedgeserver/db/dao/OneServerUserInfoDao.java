/*
 * ORMLite access to the OneServerUserInfo table, keyed by a String user id. Each method gets the
 * DAO from the DatabaseHelper singleton and turns exceptions into null, -1, false or an empty
 * list. lastUser sorts by login_at and all sorts by id, both largest first. update differs from
 * the other update methods in this package because it also reports false when no row changed.
 */
package com.lenovo.smbedgeserver.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.db.bean.OneServerUserInfo;
import com.lenovo.smbedgeserver.db.helper.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OneServerUserInfoDao {

    private static final String TAG = "OneServerUserInfoDao";


    /**
     * Returns the first row whose uid equals the argument, or null when none matches or the query
     * fails.
     */
    public static OneServerUserInfo query(String uid) {
        OneServerUserInfo user = null;
        try {
            Dao<OneServerUserInfo, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(OneServerUserInfo.class);
            QueryBuilder<OneServerUserInfo, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("uid", uid);
            user = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Sorts by login_at, largest first, and takes the first row: the user with the latest login_at
     * value, or null for an empty table.
     */
    public static OneServerUserInfo lastUser() {
        OneServerUserInfo user = null;
        try {
            Dao<OneServerUserInfo, Integer> userDao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(OneServerUserInfo.class);
            QueryBuilder<OneServerUserInfo, Integer> userQueryBuilder = userDao.queryBuilder();
            userQueryBuilder.orderBy("login_at", false);
            user = userQueryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Returns all users, largest id first. The list is empty on failure too.
     */
    public static List<OneServerUserInfo> all() {
        List<OneServerUserInfo> users = new ArrayList<>();
        try {
            Dao<OneServerUserInfo, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(OneServerUserInfo.class);
            QueryBuilder<OneServerUserInfo, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("id", false);
            users.addAll(queryBuilder.query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return users;
    }

    /**
     * Returns ORMLite's count of rows created (1 on success), or -1 on failure. Android's
     * unchecked android.database.SQLException is caught separately from java.sql.SQLException, so
     * a failure in the SQLite layer also gives -1 instead of propagating.
     */
    public static long insert(OneServerUserInfo data) {
        long id = -1;
        try {
            Dao<OneServerUserInfo, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(OneServerUserInfo.class);
            id =  dao.create(data);
        } catch (android.database.SQLException ex) {
            ex.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Returns false for null input, for an exception, or when ORMLite reports zero rows changed.
     * For example, an object whose id has no stored row gives false here, unlike the other update
     * methods.
     */
    public static boolean update(OneServerUserInfo data) {
        if (data == null)
            return false;
        try {
            Dao<OneServerUserInfo, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(OneServerUserInfo.class);
            int update = dao.update(data);
            if (update == 0)
                return false;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Deletes by id. True unless ORMLite threw; null gives false.
     */
    public static boolean delete(OneServerUserInfo data) {
        if (data == null)
            return false;
        try {
            Dao<OneServerUserInfo, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(OneServerUserInfo.class);
            dao.delete(data);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


}
