package com.hjq.permissions;

import java.util.List;

/**
 * Stand-in for XXPermissions' request callback.
 */
public interface OnPermissionCallback {

    /**
     * Called when at least one permission is granted; allGranted tells whether all are.
     */
    void onGranted(List<String> permissions, boolean allGranted);

    /**
     * Called with the permissions still denied; doNotAskAgain when one of them can no longer be
     * asked for by the system prompt, only on a settings page.
     */
    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }
}
