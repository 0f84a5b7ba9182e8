/*
 * Static helpers that store, look up, update and delete BackupFile rows through ORMLite, keyed by
 * user id, device serial number, backup type and path. Each method gets the DAO from the
 * DatabaseHelper singleton using the application context, then runs one query, delete or update.
 * Most methods catch SQLException, print it, and return false, -1, null or an empty list instead
 * of throwing. No state is held between calls; the table itself is what the methods share.
 * deleteBackupFile reuses getBackupInfo to find its row, and insertBackupFile checks for the same
 * four keys before writing.
 */
package com.lenovo.smbedgeserver.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.db.bean.BackupFile;
import com.lenovo.smbedgeserver.db.helper.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BackupFileDao {

    private static final String TAG = "BackupFileDao";

    /**
     * Sets the same status on every row matching uid, deviceSN and type. A row that fails to
     * update is printed and skipped, so true can come back with only some rows changed. False
     * means only that the query or the batch itself threw. When nothing matches, no row is touched
     * and the result is still true.
     */
    public static boolean update(long uid, String deviceSN, int type, int status) {
        try {
            Dao<BackupFile, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(BackupFile.class);
            QueryBuilder<BackupFile, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where()
                    .eq("uid", uid)
                    .and()
                    .eq("sn", deviceSN)
                    .and()
                    .eq("type", type);
            // Copies the query result into a list that the batch callable loops over after the
            // query has finished.
            ArrayList<BackupFile> files = new ArrayList<>(queryBuilder.query());
            // callBatchTasks runs the callable through ORMLite's batch mode, so the per-row
            // updates are grouped instead of being committed one by one.
            dao.callBatchTasks(() -> {
                for (BackupFile file : files) {
                    try {
                        file.setStatus(status);
                        dao.update(file);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            });
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Writes all fields of file back to the row with its id. The count of changed rows is not
     * read, so true means only that ORMLite did not throw. A null file gives false without
     * touching the database.
     */
    public static boolean update(BackupFile file) {
        if (file == null)
            return false;
        try {
            Dao<BackupFile, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(BackupFile.class);
            dao.update(file);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns a new list with every row for uid, deviceSN and type. The list is empty both when
     * nothing matches and when the query fails, so the two cases look the same to the caller.
     */
    public static List<BackupFile> all(long uid, String deviceSN, int type) {
        List<BackupFile> files = new ArrayList<>();
        try {
            Dao<BackupFile, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(BackupFile.class);
            QueryBuilder<BackupFile, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where()
                    .eq("uid", uid)
                    .and()
                    .eq("sn", deviceSN)
                    .and()
                    .eq("type", type);
            List<BackupFile> backupFiles = queryBuilder.query();
            files.addAll(backupFiles);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return files;
    }

    /**
     * Deletes every row for the user and device, whatever its type or path. Failures are only
     * printed, so the caller gets no signal.
     */
    public static void clearBackupFile(long uid, String deviceSN) {
        try {
            Dao<BackupFile, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(BackupFile.class);
            DeleteBuilder<BackupFile, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where()
                    .eq("uid", uid)
                    .and()
                    .eq("sn", deviceSN);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the row matching file's id. Returns false for null or when ORMLite throws, and true
     * otherwise.
     */
    public static boolean delete(BackupFile file) {
        if (file == null)
            return false;
        try {
            Dao<BackupFile, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(BackupFile.class);
            dao.delete(file);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns the row found by getBackupInfo, or null when none matches. The row is returned even
     * if the following delete threw, so a non-null result does not prove the row is gone.
     */
    public static BackupFile deleteBackupFile(long uid, String deviceSN, String path, int type) {
        BackupFile backupInfo = getBackupInfo(uid, deviceSN, path, type);
        if (backupInfo != null) {
            try {
                Dao<BackupFile, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(BackupFile.class);
                dao.delete(backupInfo);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return backupInfo;
    }

    /**
     * Returns the first row matching all four keys, or null when none matches or the query fails.
     */
    public static BackupFile getBackupInfo(long uid, String deviceSN, String path, int type) {
        BackupFile file = null;
        try {
            Dao<BackupFile, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(BackupFile.class);
            QueryBuilder<BackupFile, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where()
                    .eq("uid", uid)
                    .and()
                    .eq("sn", deviceSN)
                    .and()
                    .eq("type", type)
                    .and()
                    .eq("path", new SelectArg(path));
            file = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Returns 1 when a row with the same uid, sn, type and path already exists or the file was
     * written, and -1 on failure. For example, if uid 7, sn "A", type 1, path "/x" is already
     * stored, the result is 1 and nothing is written. file must not be null, because its getters
     * run before anything else and only SQLException is caught.
     */
    public static int insertBackupFile(BackupFile file) {
        try {
            Dao<BackupFile, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(BackupFile.class);
            QueryBuilder<BackupFile, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where()
                    .eq("uid", file.getUid())
                    .and()
                    .eq("sn", file.getSn())
                    .and()
                    .eq("type", file.getType())
                    .and()
                    .eq("path", new SelectArg(file.getPath()));
            BackupFile backupFile = queryBuilder.queryForFirst();
            if (backupFile != null)
                return 1;
            // createOrUpdate inserts when file's id has no stored row and updates that row
            // otherwise. Either outcome counts as success.
            Dao.CreateOrUpdateStatus status = dao.createOrUpdate(file);
            return status.isCreated() || status.isUpdated() ? 1 : -1;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Sets time to 0 on every type 1 row for the user and device, then saves each through
     * update(file) one statement at a time. Because update's boolean result is not checked, the
     * loop goes on past rows that fail to save.
     */
    public static void resetBackupAlbum(long uid, String deviceSN) {
        try {
            Dao<BackupFile, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(BackupFile.class);
            QueryBuilder<BackupFile, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where()
                    .eq("uid", uid)
                    .and()
                    .eq("sn", deviceSN)
                    .and()
                    .eq("type", 1);
            List<BackupFile> files = queryBuilder.query();
            if (files != null) {
                for (BackupFile file : files) {
                    file.setTime(0L);
                    update(file);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
