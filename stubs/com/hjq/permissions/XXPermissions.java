package com.hjq.permissions;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the XXPermissions library: checks runtime and special-access permissions, asks for
 * them through the activity (the system prompt, or the settings page of a special one), and opens
 * the app's permission settings.
 */
public final class XXPermissions {

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(findActivity(context));
    }

    public XXPermissions permission(String... permissions) {
        for (String permission : permissions) {
            if (!this.permissions.contains(permission)) {
                this.permissions.add(permission);
            }
        }
        return this;
    }

    /**
     * Reports at once when all are granted; otherwise asks for the denied ones and reports on
     * return.
     */
    public void request(OnPermissionCallback callback) {
        if (isGranted(activity, permissions.toArray(new String[0]))) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        PermissionFragment.request(activity, permissions, callback);
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isGranted(Context context, String permission) {
        if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // For the primary storage, as the no-argument form (which needs a mounted volume list).
                return Environment.isExternalStorageManager(Environment.getExternalStorageDirectory());
            }
            // Before Android 11 all-files access is the storage permissions.
            return isGranted(context, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        }
        if (Permission.REQUEST_INSTALL_PACKAGES.equals(permission)) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.getPackageManager().canRequestPackageInstalls();
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** True for the permissions granted on a settings page rather than by the system prompt. */
    static boolean isSpecial(String permission) {
        return Permission.MANAGE_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                || Permission.REQUEST_INSTALL_PACKAGES.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** The settings page where the given permissions are granted. */
    static Intent settingsIntent(Context context, List<String> permissions) {
        Uri uri = Uri.parse("package:" + context.getPackageName());
        if (permissions.size() == 1 && isSpecial(permissions.get(0))) {
            String action = Permission.MANAGE_EXTERNAL_STORAGE.equals(permissions.get(0))
                    ? Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION
                    : Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES;
            Intent intent = new Intent(action, uri);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                return intent;
            }
        }
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
    }

    public static void startPermissionActivity(Activity activity, String[] permissions) {
        try {
            activity.startActivity(settingsIntent(activity, Arrays.asList(permissions)));
        } catch (ActivityNotFoundException e) {
            // no settings page on this system
        }
    }

    public static void startPermissionActivity(Activity activity, String permission, OnPermissionPageCallback callback) {
        startPermissionActivity(activity, new String[]{permission}, callback);
    }

    /**
     * Opens the settings page and, on return, tells the callback whether all are now granted.
     */
    public static void startPermissionActivity(Activity activity, String[] permissions, OnPermissionPageCallback callback) {
        PermissionFragment.openSettings(activity, Arrays.asList(permissions), callback);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        throw new IllegalArgumentException("A permission request needs an activity");
    }
}
