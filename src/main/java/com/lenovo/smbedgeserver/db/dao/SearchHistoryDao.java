/*
 * Stores, lists and deletes SearchHistory rows per user through ORMLite, taking the DAO from the
 * DatabaseHelper singleton in each call. Exceptions are printed and turned into false or an empty
 * list.
 */
package com.lenovo.smbedgeserver.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.db.bean.SearchHistory;
import com.lenovo.smbedgeserver.db.helper.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDao {

    /**
     * Creates one history row. False for null input or an SQLException.
     */
    public static boolean insert(SearchHistory data) {
        if (data == null)
            return false;
        try {
            Dao<SearchHistory, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(SearchHistory.class);
            dao.create(data);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the user's entries with the largest time first. The list is empty on failure as well
     * as when there are no entries.
     */
    public static List<SearchHistory> getAll(long uid) {
        List<SearchHistory> list = new ArrayList<>();
        try {
            Dao<SearchHistory, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(SearchHistory.class);
            QueryBuilder<SearchHistory, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("uid", uid);
            queryBuilder.orderBy("time", false);
            list.addAll(queryBuilder.query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Deletes the row with data's id. True unless ORMLite threw; null gives false.
     */
    public static boolean delete(SearchHistory data) {
        if (data == null)
            return false;
        try {
            Dao<SearchHistory, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(SearchHistory.class);
            dao.delete(data);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes every entry for the user. True even when there were none.
     */
    public static boolean clear(long uid) {
        try {
            Dao<SearchHistory, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(SearchHistory.class);
            DeleteBuilder<SearchHistory, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("uid", uid);
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
