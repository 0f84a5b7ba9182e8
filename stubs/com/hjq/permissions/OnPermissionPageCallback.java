package com.hjq.permissions;

/**
 * Stand-in for XXPermissions' settings page callback: told on return from the page.
 */
public interface OnPermissionPageCallback {

    /** All the permissions are granted on return. */
    void onGranted();

    /** Some permission is still denied on return. */
    default void onDenied() {
    }
}
