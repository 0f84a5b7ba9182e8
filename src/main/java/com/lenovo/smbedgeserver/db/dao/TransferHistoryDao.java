/*
 * Stores file transfer history in the TransferHistory table through ORMLite, mostly scoped by uid
 * and sn. Each row has a type (1 for download and 2 otherwise, as getTransferType and isDownload
 * encode it), an isComplete flag and an isBackup flag. Several clear, list and status methods skip
 * backup rows, while deleteBackup touches only backup rows. Writes to many rows run inside
 * callBatchTasks, with a catch around each row. Every method gets the Dao from the DatabaseHelper
 * singleton on each call, prints SQL errors and reports them as false, an empty list or a silent
 * return instead of throwing.
 */
package com.lenovo.smbedgeserver.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.db.bean.TransferHistory;
import com.lenovo.smbedgeserver.db.helper.DatabaseHelper;
import com.lenovo.smbedgeserver.utils.EmptyUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：文件传输历史
 */

public class TransferHistoryDao {
    private static final String TAG = "TransferHistoryDao";

    /**
     * 清除传输历史
     *
     * @param uid
     * @param sn
     * @return
     */
    public static boolean clear(long uid, String sn) {
        try {
        // The Dao comes from the DatabaseHelper singleton built on the application context, so
        // these static methods need no setup by the caller. A failure while getting the Dao falls
        // into the same catch as the statement itself.
        Dao<TransferHistory, Long> transferHistoryDao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                .getDao(TransferHistory.class);
            DeleteBuilder<TransferHistory, Long> builder = transferHistoryDao.deleteBuilder();
            Where<TransferHistory, Long> where = builder.where();
            where.eq("uid", uid).and().eq("sn", sn);
            // Deletes every row for this uid and sn, backup and non-backup alike, of any type or
            // completion state. The deleted-row count is discarded, so true only means no
            // SQLException was thrown; zero matching rows also gives true.
            builder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 只删除备份的数据
     *
     * @param uid
     * @param sn
     * @param backupPath
     * @param backupType
     */
    public static void deleteBackup(long uid, String sn, String backupPath, String backupType) {
        try {
        Dao<TransferHistory, Long> transferHistoryDao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                .getDao(TransferHistory.class);
            DeleteBuilder<TransferHistory, Long> builder = transferHistoryDao.deleteBuilder();
            // Only isBackup rows with this exact backupPath and backupType are deleted; the other
            // deleteBackup overload drops the path test. SelectArg binds the path as a ?
            // parameter, so quotes or other special characters in a file path are not inlined into
            // the SQL. Errors are printed and swallowed, so the caller cannot tell whether
            // anything was deleted.
            Where<TransferHistory, Long> where = builder.where();
            where.eq("uid", uid)
                    .and()
                    .eq("sn", sn)
                    .and()
                    .eq("isBackup", true)
                    .and()
                    .eq("backupPath", new SelectArg(backupPath)).and().eq("backupType", backupType);
            builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加新的记录
     *
     * @param history
     * @return
     */
    public static boolean insert(TransferHistory history) {
        // A null history returns false without touching the database.
        if (null == history) {
            return false;
        }
        try {
        Dao<TransferHistory, Long> transferHistoryDao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                .getDao(TransferHistory.class);
            // Inserts one row; any SQLException leaves the result false.
            transferHistoryDao.create(history);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 是否下载
     *
     * @param download
     * @return
     */
    public static int getTransferType(boolean download) {
        // Download maps to 1 and anything else to 2. isDownload is the inverse check, and
        // update(String, String) selects rows of type 1.
        if (download) {
            return 1;
        }
        return 2;
    }

    /**
     * 从数据库读取传输历史
     *
     * @param uid
     * @param sn
     * @param srcPath
     * @param toPath
     * @param isComplete
     * @return
     */
    public static List<TransferHistory> query(long uid, String sn, String srcPath, String toPath, boolean isComplete) {
        // The list is created up front, so a failed query returns an empty list, not null.
        List<TransferHistory> list = new ArrayList<TransferHistory>();
        try {
            SelectArg srcPathArg = new SelectArg();
            srcPathArg.setValue(srcPath);
            Dao<TransferHistory, Long> transferHistoryDao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                    .getDao(TransferHistory.class);
            QueryBuilder<TransferHistory, Long> builder = transferHistoryDao.queryBuilder();
            // Matches one transfer exactly: same uid, sn, completion state, source path and target
            // path, with both paths bound through SelectArg.
            Where<TransferHistory, Long> where = builder.where();
            where.eq("uid", uid).and().eq("sn", sn)
                    .and()
                    .eq("isComplete", isComplete)
                    .and()
                    .eq("srcPath", new SelectArg(srcPath)).and().eq("toPath", new SelectArg(toPath));
            // Ascending false means descending order, so the newest time comes first.
            builder.orderBy("time", false);
            list.addAll(builder.query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 移除传输历史
     *
     * @param id
     * @return
     */
    public static boolean remove(long id) {
        try {
        Dao<TransferHistory, Long> transferHistoryDao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                .getDao(TransferHistory.class);
            DeleteBuilder<TransferHistory, Long> builder = transferHistoryDao.deleteBuilder();
            Where<TransferHistory, Long> where = builder.where();
            where.eq("id", id);
            // Deletes by the id column; returns true even when no row had that id.
            builder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 更新传输历史
     */
    public static boolean update(TransferHistory history) {
        if (null == history) {
            return false;
        }
        try {
        Dao<TransferHistory, Long> transferHistoryDao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                .getDao(TransferHistory.class);
            // Dao.update writes every field to the row whose id matches history. The updated-row
            // count is not checked, so true only means no exception.
            transferHistoryDao.update(history);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 移除传输历史
     *
     * @param uid
     * @param sn
     * @param srcPath
     * @param toPath
     * @return
     */
    public static boolean remove(long uid, String sn, String srcPath, String toPath) {
        try {
        Dao<TransferHistory, Long> transferHistoryDao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                .getDao(TransferHistory.class);
            DeleteBuilder<TransferHistory, Long> builder = transferHistoryDao.deleteBuilder();
            // Same match as the five-argument query except for completion state, so complete and
            // incomplete entries for that path pair are both removed, backup rows included.
            Where<TransferHistory, Long> where = builder.where();
            where.eq("uid", uid).and().eq("sn", sn).and().eq("srcPath", new SelectArg(srcPath)).and().eq("toPath", new SelectArg(toPath));
            builder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 加入新的队列
     *
     * @param list
     * @return
     */
    public static ArrayList<TransferHistory> insert(ArrayList<TransferHistory> list) {
        // Null or empty input comes back unchanged, with no database access.
        if (EmptyUtils.isEmpty(list)) {
            return list;
        }
        try {
        Dao<TransferHistory, Long> dao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                .getDao(TransferHistory.class);
            // All inserts run inside one callBatchTasks call. Each create has its own catch, so a
            // failing row is printed and skipped while the rest are still inserted. The same list
            // object is returned either way.
            dao.callBatchTasks(() -> {
                for (TransferHistory history : list) {
                    try {
                        dao.create(history);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * @param uid
     * @param toPath
     * @return
     */
    public static boolean update(String uid, String toPath) {
        try {
        Dao<TransferHistory, Long> dao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                .getDao(TransferHistory.class);
            QueryBuilder builder = dao.queryBuilder();
            // Selects type 1 (download) rows of this uid that are not backups, across every sn and
            // both completion states.
            builder.where().eq("uid", uid).and().eq("type", 1).and().eq("isBackup", false);
            builder.orderBy("time", false);
            List<TransferHistory> list = builder.query();
            List<TransferHistory> copy = new ArrayList<TransferHistory>(list);

            // Every matched row gets the new toPath and is saved inside one batch. A failed row is
            // printed and skipped, and the method still returns true.
            dao.callBatchTasks(() -> {
                for (TransferHistory history : copy) {
                    try {
                        history.setToPath(toPath);
                        dao.update(history);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 清除传输历史
     *
     * @param uid
     * @param sn
     * @param type
     * @param isComplete
     * @return
     */
    public static boolean clear(long uid, String sn, int type, boolean isComplete) {
        try {
        Dao<TransferHistory, Long> transferHistoryDao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                .getDao(TransferHistory.class);
            DeleteBuilder<TransferHistory, Long> builder = transferHistoryDao.deleteBuilder();
            // Unlike clear(uid, sn), this keeps backup rows and removes only rows of the given
            // type and completion state. For example, type 2 with isComplete true clears finished
            // non-download transfers for that uid and sn.
            Where<TransferHistory, Long> where = builder.where();
            where.eq("uid", uid).and().eq("sn", sn).and().eq("type", type).and().eq("isComplete", isComplete).and
                    ().eq("isBackup", false);
            builder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 只删除备份的数据
     *
     * @param uid
     * @param sn
     * @param backupType
     */
    public static void deleteBackup(long uid, String sn, String backupType) {
        try {
        Dao<TransferHistory, Long> transferHistoryDao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                .getDao(TransferHistory.class);
            DeleteBuilder<TransferHistory, Long> builder = transferHistoryDao.deleteBuilder();
            // Deletes every backup row of this backupType for uid and sn, whatever its backupPath.
            Where<TransferHistory, Long> where = builder.where();
            where.eq("uid", uid)
                    .and()
                    .eq("sn", sn)
                    .and()
                    .eq("isBackup", true)
                    .and()
                    .eq("backupType", backupType);
            builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新传输历史的状态
     *
     * @param uid
     * @param sn
     * @param type
     * @param status
     * @return
     */
    public static boolean update(long uid, String sn, int type, int status) {
        try {
        Dao<TransferHistory, Long> dao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                .getDao(TransferHistory.class);
            QueryBuilder<TransferHistory, Long> builder = dao.queryBuilder();
            // Only unfinished, non-backup rows of the given type are selected, so completed
            // history and backup entries keep their status.
            builder.where().eq("uid", uid).and().eq("sn", sn).and().eq("isBackup", false).and().eq
                    ("isComplete", false)
                    .and().eq("type", type);
            List<TransferHistory> list = new ArrayList<>(builder.query());

            // Each row's status is set and saved inside one batch. Failures on single rows are
            // printed and skipped, and true is returned unless the query or the batch itself
            // throws.
            dao.callBatchTasks(() -> {
                for (TransferHistory history : list) {
                    try {
                        history.setStatus(status);
                        dao.update(history);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 从数据库读取传输历史
     *
     * @param uid
     * @param sn
     * @param pid
     * @param isComplete
     * @return
     */
    public static List<TransferHistory> query(long uid, String sn, String pid, boolean isComplete) {
        List<TransferHistory> list = new ArrayList<TransferHistory>();
        try {
            Dao<TransferHistory, Long> transferHistoryDao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                    .getDao(TransferHistory.class);
            QueryBuilder<TransferHistory, Long> builder = transferHistoryDao.queryBuilder();
            // Filters by pid instead of type and does not exclude backup rows.
            Where<TransferHistory, Long> where = builder.where();
            where.eq("uid", uid).and().eq("sn", sn).and().eq("isComplete", isComplete).and().eq("pid", pid);
            builder.orderBy("time", false);
            list.addAll(builder.query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 从数据库读取传输历史
     *
     * @param uid
     * @param sn
     * @param type
     * @param isComplete
     * @return
     */
    public static List<TransferHistory> all(long uid, String sn, int type, boolean isComplete) {
        List<TransferHistory> list = new ArrayList<TransferHistory>();
        try {
            Dao<TransferHistory, Long> transferHistoryDao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                    .getDao(TransferHistory.class);
            QueryBuilder<TransferHistory, Long> builder = transferHistoryDao.queryBuilder();
            // Same filter as clear(uid, sn, type, isComplete), so this lists exactly what that
            // method would delete, newest first.
            Where<TransferHistory, Long> where = builder.where();
            where.eq("uid", uid).and().eq("sn", sn).and().eq("type", type).and().eq("isComplete", isComplete).and
                    ().eq("isBackup", false);
            builder.orderBy("time", false);
            list.addAll(builder.query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        EmptyUtils.isEmpty(list);
        return list;
    }

    public static boolean isDownload(int type) {
        // Type 1 is a download, matching getTransferType(true).
        return type == 1;
    }

    /**
     * 删除操作
     *
     * @param item
     */
    public static boolean delete(TransferHistory item) {
        // A null item returns false; otherwise Dao.delete removes the row by the id of item.
        if (null == item) {
            return false;
        }
        try {
        Dao<TransferHistory, Long> transferHistoryDao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                .getDao(TransferHistory.class);
        transferHistoryDao.delete(item);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 清空数据
     *
     * @return
     */
    public static boolean clear() {
        try {
        Dao<TransferHistory, Long> transferHistoryDao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                .getDao(TransferHistory.class);
            // Loads every row in the table and deletes that collection, so all uids and sn values
            // are cleared, not just one user's.
            List<TransferHistory> historyList = transferHistoryDao.queryBuilder().query();
            transferHistoryDao.delete(historyList);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static List<TransferHistory> query(long id) {
        List<TransferHistory> list = new ArrayList<TransferHistory>();
        try {
            Dao<TransferHistory, Long> transferHistoryDao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                    .getDao(TransferHistory.class);
            QueryBuilder<TransferHistory, Long> builder = transferHistoryDao.queryBuilder();
            // Returns the rows whose id column equals id, or an empty list when none match or the
            // query fails.
            Where<TransferHistory, Long> where = builder.where();
            where.eq("id", id);
            builder.orderBy("time", false);
            list.addAll(builder.query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

}
