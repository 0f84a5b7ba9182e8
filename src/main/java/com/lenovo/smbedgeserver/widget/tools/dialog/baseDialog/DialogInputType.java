package com.lenovo.smbedgeserver.widget.tools.dialog.baseDialog;

/**
 * Input forms of a dialog: one text field, PIN boxes, or a user name with a password field.
 */
public enum DialogInputType {
    NORMAL, PIN, PASSWORD
}
