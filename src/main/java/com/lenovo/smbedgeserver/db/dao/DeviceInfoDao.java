/*
 * Basic ORMLite access to the Device table, with no state kept between calls. Each method gets the
 * DAO from the DatabaseHelper singleton and prints any SQLException instead of throwing. The
 * lookups either pick the row with the largest time or match on serial number. insert returns a
 * row count rather than a key.
 */
package com.lenovo.smbedgeserver.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.db.bean.Device;
import com.lenovo.smbedgeserver.db.helper.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfoDao {

    private static final String TAG = "DeviceInfoDao";

    /**
     * Sorts by time, largest first, and takes the first row, so the result is the device with the
     * largest time value. Returns null for an empty table or a failed query.
     */
    public static Device lastDevice() {
        Device lastDevice = null;
        try {
            Dao<Device, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(Device.class);
            QueryBuilder<Device, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("time", false);
            lastDevice = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lastDevice;
    }

    /**
     * Returns the first device whose sn equals the argument, or null when none matches or the
     * query fails.
     */
    public static Device query(String sn) {
        Device device = null;
        try {
            Dao<Device, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(Device.class);
            QueryBuilder<Device, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("sn", sn);
            device = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return device;
    }

    /**
     * The value returned is ORMLite's count of rows created, which is 1 on success, not a
     * generated key. -1 means create threw an SQLException.
     */
    public static long insert(Device data) {
        long id = -1;
        try {
            Dao<Device, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(Device.class);
            id = dao.create(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Writes data back by id. True means no SQLException was thrown, even if no row changed; null
     * gives false.
     */
    public static boolean update(Device data) {
        if (data == null)
            return false;
        try {
            Dao<Device, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(Device.class);
            dao.update(data);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes the row with data's id. True unless ORMLite threw; null gives false.
     */
    public static boolean delete(Device data) {
        if (data == null)
            return false;
        try {
            Dao<Device, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(Device.class);
            dao.delete(data);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns every device, largest time first. The list is empty on failure as well as on an
     * empty table.
     */
    public static List<Device> all() {
        List<Device> devices = new ArrayList<>();
        try {
            Dao<Device, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(Device.class);
            QueryBuilder<Device, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("time", false);
            devices.addAll(queryBuilder.query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return devices;
    }
}
