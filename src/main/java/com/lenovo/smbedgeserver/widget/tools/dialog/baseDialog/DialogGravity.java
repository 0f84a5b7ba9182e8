package com.lenovo.smbedgeserver.widget.tools.dialog.baseDialog;

import android.view.Gravity;

/**
 * Horizontal alignment of a dialog's texts and list items.
 */
public enum DialogGravity {
    LEFT(Gravity.LEFT), CENTER(Gravity.CENTER);

    private final int gravity;

    DialogGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }
}
