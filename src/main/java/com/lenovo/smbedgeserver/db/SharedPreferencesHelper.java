/*
 * Reads and writes flags in one private preferences file, fetched anew from the application
 * context on every call.
 */
package com.lenovo.smbedgeserver.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.smbedgeserver.MyApplication;

/**
 * The app's own flags (first-run guides, privacy consent, login state, analytics opt-in), kept in
 * one SharedPreferences file.
 */
public class SharedPreferencesHelper {
    private static final String FILE_NAME = "smbedgeserver";

    /**
     * Needs MyApplication.onCreate to have run, since getAppContext dereferences the stored
     * instance.
     */
    private static SharedPreferences prefs() {
        return MyApplication.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean get(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static int get(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    /**
     * apply writes to disk in the background; a following get already sees the new value.
     */
    public static void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
