package com.hjq.permissions;

/**
 * Stand-in for XXPermissions' permission names: the special-access ones the app checks.
 */
public final class Permission {

    /** All-files access, granted on a system settings page. */
    public static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";

    /** Installing packages from this app, granted on a system settings page. */
    public static final String REQUEST_INSTALL_PACKAGES = "android.permission.REQUEST_INSTALL_PACKAGES";

    private Permission() {
    }
}
