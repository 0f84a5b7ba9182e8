/*
 * Stores per-user settings in the UserSettings table through ORMLite. getSettings reads by uid,
 * insertDefault builds and saves a default record, and update writes a changed record back.
 * getFileViewerTypeId turns the viewer type into the integer kept in the settings. Failures are
 * printed and reported as null or false.
 */
package com.lenovo.smbedgeserver.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.db.bean.UserSettings;
import com.lenovo.smbedgeserver.db.helper.DatabaseHelper;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.FileOrderType;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.FileViewerType;
import com.lenovo.smbedgeserver.utils.SDCardUtils;

import java.sql.SQLException;

/**
 * 描述：存储用户相关信息
 */

public class UserSettingDao {
    private static final String TAG = "UserSettingDao";

    public static int getFileViewerTypeId(FileViewerType type) {
        // LIST maps to 0; every other value, null included, maps to 1.
        if (type == FileViewerType.LIST) {
            return 0;
        } else {
            return 1;
        }
    }

    public static UserSettings getSettings(String uid) {
        UserSettings settings = null;
        try {
        Dao<UserSettings, String> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao
                (UserSettings.class);
            QueryBuilder builder = dao.queryBuilder();
            // Returns the first match for uid, or null when none exists or the query fails.
            builder.where().eq("uid", uid);
            settings = (UserSettings) builder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return settings;
    }

    /**
     * 存储默认配置
     *
     * @param uid
     * @param sn
     * @return
     */
    public static UserSettings insertDefault(long uid, String sn) {
        // The default download path is derived from sn. The settings start with name-ascending
        // order, list view (id 0) and the current time, and three more fields are set before
        // saving.
        String path = SDCardUtils.createDefaultDownloadPath(sn);
        UserSettings userSettings = new UserSettings(sn, path, false, false, false, false, true, true, true, true, FileOrderType.getTypeInter
                (FileOrderType.NAME_ASC), getFileViewerTypeId(FileViewerType.LIST), System.currentTimeMillis
                ());
        userSettings.setAlwaysTipUploadType(true);
        userSettings.setShowHiddenFiles(false);
        userSettings.setUploadType(1);
        try {
        Dao<UserSettings, String> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao
                (UserSettings.class);
            // createOrUpdate inserts when no row has this object's id and updates otherwise.
            // Either outcome returns the object; any other outcome or an exception returns null.
            Dao.CreateOrUpdateStatus status = dao.createOrUpdate(userSettings);
            if (status.isCreated() || status.isUpdated()) {
                return userSettings;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean update(UserSettings settings) {
        if (null == settings) {
            return false;
        }
        try {
        Dao<UserSettings, String> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao
                (UserSettings.class);
            dao.update(settings);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

}
