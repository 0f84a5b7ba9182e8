package com.lenovo.smbedgeserver.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.smbedgeserver.MyApplication;

import java.util.UUID;

/**
 * The id of this install: it names the install's backup and safe-box folders on the device and
 * is sent as its client uuid. Made once, at random, and kept in the app's preferences, so it
 * stays the same until the app's data is cleared.
 */
public class BackupPathIdUtil {
    private static final String PREFS = "backup_path";
    private static final String KEY_ID = "backup_path_id";
    private static BackupPathIdUtil instance;
    private final String backupPathId;

    private BackupPathIdUtil(String backupPathId) {
        this.backupPathId = backupPathId;
    }

    public static synchronized BackupPathIdUtil builderId() {
        if (instance == null) {
            SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = prefs.getString(KEY_ID, null);
            if (EmptyUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_ID, id).commit();
            }
            instance = new BackupPathIdUtil(id);
        }
        return instance;
    }

    public String getBackupPathId() {
        return backupPathId;
    }
}
