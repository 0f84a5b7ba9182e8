package com.lenovo.smbedgeserver.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lenovo.smbedgeserver.MyApplication;

/**
 * The installed app's version, from its package info.
 */
public class AppVersionUtils {

    private static PackageInfo packageInfo() {
        try {
            return MyApplication.getAppContext().getPackageManager()
                    .getPackageInfo(MyApplication.getAppContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int getAppVerCode() {
        return packageInfo().versionCode;
    }

    public static String getAppVersion() {
        return packageInfo().versionName;
    }

    /**
     * The version name as shown to the user, e.g. "V1.0".
     */
    public static String formatAppVersion(String versionName) {
        return "V" + versionName;
    }
}
