/*
 * ORMLite storage for SafeBoxTrans transfer records, scoped by user id and device serial number
 * and split by transfer type and completion flag. Single-row methods write by id. The remove and
 * clear methods delete every row that matches their keys. The query methods return matches with
 * the largest time first, in a new list that stays empty on failure. The batch insert and the
 * toPath update run their per-row writes inside callBatchTasks. Each of those writes catches its
 * own failure, so one bad row does not stop the rest.
 */
package com.lenovo.smbedgeserver.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.db.bean.SafeBoxTrans;
import com.lenovo.smbedgeserver.db.helper.DatabaseHelper;
import com.lenovo.smbedgeserver.utils.EmptyUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SafeBoxTransferDao {

    private static final String TAG = "SafeBoxTransferDao";

    // Transfer type 1 is a download, 2 an upload
    public static boolean isDownload(int transferType) {
        // Only the value 1 counts as a download, so 0, 2 or any other value gives false.
        return transferType == 1;
    }

    /**
     * Inverse of isDownload for the two valid values: isDownload(getTransferType(x)) equals x.
     */
    public static int getTransferType(boolean isDownload) {
        return isDownload ? 1 : 2;
    }

    /**
     * Creates one row. Returns false for null input or an SQLException, and true otherwise.
     */
    public static boolean insert(SafeBoxTrans data) {
        if (data == null)
            return false;
        try {
            Dao<SafeBoxTrans, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(SafeBoxTrans.class);
            dao.create(data);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes data back by id. True means no SQLException was thrown, even if no row matched.
     */
    public static boolean update(SafeBoxTrans data) {
        if (data == null)
            return false;
        try {
            Dao<SafeBoxTrans, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(SafeBoxTrans.class);
            dao.update(data);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes the row with data's id. True unless ORMLite threw.
     */
    public static boolean delete(SafeBoxTrans data) {
        if (data == null)
            return false;
        try {
            Dao<SafeBoxTrans, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(SafeBoxTrans.class);
            dao.delete(data);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes by the id column. The delete count is not read, so an id with no row still returns
     * true.
     */
    public static boolean remove(long id) {
        try {
            Dao<SafeBoxTrans, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(SafeBoxTrans.class);
            DeleteBuilder<SafeBoxTrans, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("id", id);
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes every row for the user and device whose source and target paths both match. The
     * paths are bound as SelectArg parameters so special characters in them are safe to match.
     * True unless ORMLite threw.
     */
    public static boolean remove(long uid, String sn, String srcPath, String toPath) {
        try {
            Dao<SafeBoxTrans, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(SafeBoxTrans.class);
            DeleteBuilder<SafeBoxTrans, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where()
                    .eq("uid", uid)
                    .and()
                    .eq("sn", sn)
                    .and()
                    .eq("srcPath", new SelectArg(srcPath))
                    .and()
                    .eq("toPath", new SelectArg(toPath));
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes every transfer for the user and device, of both types and whether or not complete.
     */
    public static boolean clear(long uid, String sn) {
        try {
            Dao<SafeBoxTrans, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(SafeBoxTrans.class);
            DeleteBuilder<SafeBoxTrans, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("uid", uid).and().eq("sn", sn);
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes only rows of one type and completion state. For example, clear(7, "A", 1, true)
     * removes user 7's completed type 1 rows on device "A" and leaves unfinished ones.
     */
    public static boolean clear(long uid, String sn, int type, boolean isComplete) {
        try {
            Dao<SafeBoxTrans, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(SafeBoxTrans.class);
            DeleteBuilder<SafeBoxTrans, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where()
                    .eq("uid", uid)
                    .and()
                    .eq("sn", sn)
                    .and()
                    .eq("type", type)
                    .and()
                    .eq("isComplete", isComplete);
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns rows for the user and device with the given completion flag and both paths matching,
     * largest time first.
     */
    public static List<SafeBoxTrans> query(long uid, String sn, String srcPath, String toPath, boolean isComplete) {
        List<SafeBoxTrans> list = new ArrayList<>();
        try {
            Dao<SafeBoxTrans, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(SafeBoxTrans.class);
            QueryBuilder<SafeBoxTrans, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where()
                    .eq("uid", uid).and().eq("sn", sn)
                    .and().eq("isComplete", isComplete)
                    .and().eq("srcPath", new SelectArg(srcPath))
                    .and().eq("toPath", new SelectArg(toPath));
            queryBuilder.orderBy("time", false);
            list.addAll(queryBuilder.query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns rows for the user and device with the given completion flag and pid, largest time
     * first.
     */
    public static List<SafeBoxTrans> query(long uid, String sn, String pid, boolean isComplete) {
        ArrayList<SafeBoxTrans> list = new ArrayList<>();
        try {
            Dao<SafeBoxTrans, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(SafeBoxTrans.class);
            QueryBuilder<SafeBoxTrans, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where()
                    .eq("uid", uid)
                    .and().eq("sn", sn)
                    .and().eq("isComplete", isComplete)
                    .and().eq("pid", pid);
            queryBuilder.orderBy("time", false);
            list.addAll(queryBuilder.query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns rows of one type and completion state for the user and device, largest time first.
     */
    public static List<SafeBoxTrans> all(long uid, String sn, int type, boolean isComplete) {
        List<SafeBoxTrans> list = new ArrayList<>();
        try {
            Dao<SafeBoxTrans, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(SafeBoxTrans.class);
            QueryBuilder<SafeBoxTrans, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where()
                    .eq("uid", uid)
                    .and()
                    .eq("sn", sn)
                    .and()
                    .eq("type", type)
                    .and()
                    .eq("isComplete", isComplete);
            queryBuilder.orderBy("time", false);
            list.addAll(queryBuilder.query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Creates each transfer inside one ORMLite batch. A row that fails is printed and skipped, so
     * the others are still written. The same list object is returned whatever happened, so the
     * result does not show which rows were saved. When EmptyUtils reports the list empty, it is
     * returned at once without opening the DAO.
     */
    public static ArrayList<SafeBoxTrans> insert(ArrayList<SafeBoxTrans> list) {
        if (EmptyUtils.isEmpty(list)) return list;
        try {
            Dao<SafeBoxTrans, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(SafeBoxTrans.class);
            dao.callBatchTasks(() -> {
                for (SafeBoxTrans trans : list) {
                    try {
                        dao.create(trans);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * Sets toPath on every type 1 row of the user, on every device, because sn is not part of the
     * filter. The uid here is a String. Rows that fail to save are printed and skipped; false only
     * when the query or the batch itself throws.
     */
    public static boolean update(String uid, String toPath) {
        try {
            List<SafeBoxTrans> list = new ArrayList<>();
            Dao<SafeBoxTrans, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(SafeBoxTrans.class);
            QueryBuilder<SafeBoxTrans, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("uid", uid).and().eq("type", 1);
            queryBuilder.orderBy("time", false);
            list.addAll(queryBuilder.query());
            dao.callBatchTasks(() -> {
                for (SafeBoxTrans trans : list) {
                    try {
                        trans.setToPath(toPath);
                        dao.update(trans);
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
}
