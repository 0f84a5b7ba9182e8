package com.lenovo.smbedgeserver.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.Window;

import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.ProductModels;
import com.lenovo.smbedgeserver.db.bean.Device;
import com.lenovo.smbedgeserver.model.glide.EliCacheGlideUrl;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * App-wide checks.
 */
public class Utils {

    /**
     * True for a debuggable (development) build, as the manifest declares it.
     */
    public static boolean isDebug() {
        ApplicationInfo info = MyApplication.getAppContext().getApplicationInfo();
        return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetCheckUtil.isNetworkAvailable(context);
    }

    /**
     * True when the active network is a connected Wi-Fi one.
     */
    public static boolean isWifiAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True for a non-empty string of decimal digits only.
     */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("[0-9]+");
    }

    public static int dipToPx(float dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static Window getWindow(Activity activity) {
        return activity.getWindow();
    }

    /**
     * Opens the system's page of this app, where the user can grant what was refused.
     */
    public static void gotoAppDetailsSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * Bytes in the largest unit that keeps the number at 1 or more, e.g. 1536 gives "1.50 KB".
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB", "PB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("0.00").format(value) + " " + units[unit];
    }

    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from an hour on.
     */
    public static String stringForTime(long timeMs) {
        long totalSeconds = Math.max(timeMs, 0) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.ROOT, "%02d:%02d", minutes, seconds);
    }

    /**
     * The words of a search text, split on white space.
     */
    public static String[] searchKeywords(String filter) {
        ArrayList<String> keywords = new ArrayList<>();
        if (filter != null) {
            for (String word : filter.trim().split("\\s+")) {
                if (!word.isEmpty()) {
                    keywords.add(word);
                }
            }
        }
        return keywords.toArray(new String[0]);
    }

    /**
     * A device image URL for Glide, cached by its path rather than by the session in it.
     */
    public static EliCacheGlideUrl getPhotoUrl(String url) {
        return new EliCacheGlideUrl(url);
    }

    /**
     * The text shown while the app reconnects to the device: a Mini5 that did not answer the
     * first try is being woken up.
     */
    public static int getConnectTip(Device device, int checkTimes) {
        if (checkTimes > 0 && ProductModels.isModelMini5(device.getModel())) {
            return R.string.txt_wakeup_tip2;
        }
        return R.string.txt_wakeup_tip1;
    }
}
