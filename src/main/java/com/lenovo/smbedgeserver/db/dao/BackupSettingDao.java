/*
 * Reads, seeds and updates the BackupSettings row for a user id, kept here as a String, and a
 * device serial number, using ORMLite. Each method gets the DAO from the DatabaseHelper singleton.
 * On SQLException the methods print it and return null or false.
 */
package com.lenovo.smbedgeserver.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.db.bean.BackupSettings;
import com.lenovo.smbedgeserver.db.helper.DatabaseHelper;

import java.sql.SQLException;

public class BackupSettingDao {

    private static final String TAG = "BackupSettingDao";

    /**
     * Returns the first settings row for uid and deviceSN. A null result covers both "no row yet"
     * and a failed query.
     */
    public static BackupSettings getSettings(String uid, String deviceSN) {
        BackupSettings backupSettings = null;
        try {
            Dao<BackupSettings, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(BackupSettings.class);
            QueryBuilder<BackupSettings, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("uid", uid).and().eq("sn", deviceSN);
            backupSettings = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return backupSettings;
    }

    /**
     * Builds settings with all six boolean options false and saves them with createOrUpdate.
     * Returns the same object when ORMLite reports it created or updated, and null on any other
     * status or an exception. No query for an existing uid and deviceSN row happens first.
     */
    public static BackupSettings insertDefault(String uid, String deviceSN) {
        BackupSettings backupSettings = new BackupSettings(uid, deviceSN,
                false,
                false,
                false,
                false,
                false,
                false);
        try {
            Dao<BackupSettings, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(BackupSettings.class);
            Dao.CreateOrUpdateStatus status = dao.createOrUpdate(backupSettings);
            return status.isCreated() || status.isUpdated() ? backupSettings : null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes settings back by id. True means only that no SQLException was thrown; null gives
     * false.
     */
    public static boolean update(BackupSettings settings) {
        if (settings == null)
            return false;
        try {
            Dao<BackupSettings, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(BackupSettings.class);
            dao.update(settings);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

}
