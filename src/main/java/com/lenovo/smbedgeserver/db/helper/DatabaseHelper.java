/*
 * An ORMLite-backed SQLite helper for the app database, kept as one process-wide instance. DAOs
 * come from getDao, which caches them by simple class name so repeated lookups reuse one object.
 * onCreate creates each entity table if it is absent. onUpgrade applies version-gated schema steps
 * in ascending order and then calls onCreate, so tables dropped during an upgrade come back empty.
 * The version-20 step also renames numeric-named folders on storage and rewrites stored download
 * paths to match.
 */
package com.lenovo.smbedgeserver.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.db.bean.BackupFile;
import com.lenovo.smbedgeserver.db.bean.BackupSettings;
import com.lenovo.smbedgeserver.db.bean.Device;
import com.lenovo.smbedgeserver.db.bean.OneServerUserInfo;
import com.lenovo.smbedgeserver.db.bean.SafeBoxTrans;
import com.lenovo.smbedgeserver.db.bean.SearchHistory;
import com.lenovo.smbedgeserver.db.bean.TransferHistory;
import com.lenovo.smbedgeserver.db.bean.UserInfo;
import com.lenovo.smbedgeserver.db.bean.UserSettings;
import com.lenovo.smbedgeserver.db.bean.WechatBackup;
import com.lenovo.smbedgeserver.db.bean.WechatBackupInfo;
import com.lenovo.smbedgeserver.db.dao.SafeBoxTransferDao;
import com.lenovo.smbedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.smbedgeserver.db.dao.UserSettingDao;
import com.lenovo.smbedgeserver.model.phone.api.RenameFileApi;
import com.lenovo.smbedgeserver.utils.Utils;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "DatabaseHelper";

    public static final String DATABASE_NAME = "SmartPc.db";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion, so
     * a new migration needs both a bump here and a matching oldVersion block.
     */
    private static final int DATABASE_VERSION = 20;

    private static DatabaseHelper instance = null;


    /**
     * The key is Class.getSimpleName(), so two entity classes with the same simple name in
     * different packages would share one entry.
     */
    private final Map<String, Dao> daos = new HashMap<>();

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The first Context passed creates the instance, and contexts from later calls are ignored.
     * The method-level lock already serializes callers.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {

        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(context);
                }
            }
        }

        return instance;
    }

    @Override
    public void close() {
        super.close();

        for (String key : daos.keySet()) {
            Dao dao = daos.get(key);
        }

    }

    /**
     * 获取Dao，按类名缓存
     */

    @Override
    @SuppressWarnings(value = {"unchecked"})
    public synchronized Dao getDao(Class clazz) {
        Dao Dao = null;
        String className = clazz.getSimpleName();

        if (daos.containsKey(className)) {
            Dao = daos.get(className);
        }
        if (Dao == null) {
            try {
                Dao = super.getDao(clazz);
                daos.put(className, Dao);

            } catch (SQLException e) {

                e.printStackTrace();

            }
        }
        return Dao;

    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {

        // Each table is created only if missing, so rerunning this from onUpgrade keeps existing
        // tables and rows. All creates share one try, so an exception skips the remaining creates
        // in this call.
        try {

            TableUtils.createTableIfNotExists(connectionSource, OneServerUserInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, UserInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, Device.class);
            TableUtils.createTableIfNotExists(connectionSource, UserSettings.class);
            TableUtils.createTableIfNotExists(connectionSource, TransferHistory.class);
            TableUtils.createTableIfNotExists(connectionSource, BackupFile.class);
            TableUtils.createTableIfNotExists(connectionSource, WechatBackupInfo.class);

            TableUtils.createTableIfNotExists(connectionSource, SafeBoxTrans.class);
            TableUtils.createTableIfNotExists(connectionSource, BackupSettings.class);
            TableUtils.createTableIfNotExists(connectionSource, WechatBackup.class);
            TableUtils.createTableIfNotExists(connectionSource, SearchHistory.class);

        } catch (SQLException e) {
            e.printStackTrace();

        }

    }

    /**
     * Each block runs when oldVersion is below its threshold, so an old database passes through
     * every later step in order; for example, upgrading from 17 runs the 18, 19 and 20 blocks.
     * Each block catches its own SQLException, so a failing step is logged and the next one still
     * runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        if (oldVersion < 11) {
            try {
                getDao(TransferHistory.class).executeRaw("ALTER TABLE `trans_history` ADD COLUMN pid STRING DEFAULT null;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 12) {
            try {
                getDao(TransferHistory.class).executeRaw("ALTER TABLE `safebox_trans_history` ADD COLUMN pid STRING DEFAULT null;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 13) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, WechatBackup.class);
                getDao(BackupSettings.class).executeRaw("ALTER TABLE `backup_setting_info` ADD COLUMN isAutoBackupWechat BOOLEAN DEFAULT false;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 15) {
            try {
                TableUtils.dropTable(connectionSource, SearchHistory.class, true);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 18) {
            try {
                // Both tables are recreated empty by the onCreate call below, so any upgrade from
                // below 18 discards their rows.
                TableUtils.dropTable(connectionSource, BackupFile.class, true);
                TableUtils.dropTable(connectionSource, TransferHistory.class, true);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 19) {
            try {
                getDao(Device.class).executeRaw("ALTER TABLE `device_info` ADD COLUMN product STRING DEFAULT null;");
                getDao(Device.class).executeRaw("ALTER TABLE `device_info` ADD COLUMN model STRING DEFAULT null;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }


        if (oldVersion < 20) {
            changeDownloadPath();
        }

        // Recreates the tables dropped above and any table the old schema lacked.
        onCreate(sqLiteDatabase, connectionSource);
    }

    /**
     * For each directory directly under the SD path whose name Utils.isNumeric accepts, renames it
     * to "Dir" plus that name. Only when the rename returns a File does it rewrite the download
     * path stored under the old name in user settings and through TransferHistoryDao and
     * SafeBoxTransferDao. A missing or unlistable directory ends the step with no changes.
     */
    private void changeDownloadPath() {
        File dir = new File(Constants.getSdPath());
        if (!dir.exists()){
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // The old name is kept because records are looked up by it after the folder is
            // renamed.
            String oldName = file.getName();
            if (file.exists() && file.isDirectory() && Utils.isNumeric(file.getName())) {
                String newName = "Dir" + file.getName();
                File newFile = new RenameFileApi().renameFile(file, newName);
                if (newFile != null) {
                    // e.g. <sdPath>/Dir123/Download.
                    String downloadPath = Constants.getSdPath() + "/" + newName + "/Download";
                    UserSettings settings = UserSettingDao.getSettings(oldName);
                    settings.setDownloadPath(downloadPath);
                    UserSettingDao.update(settings);

                    TransferHistoryDao.update(oldName, downloadPath);
                    SafeBoxTransferDao.update(oldName, downloadPath);
                }
            }
        }
    }


}
