package com.lenovo.smbedgeserver.widget.tools.dialog.baseDialog;

/**
 * The part of a dialog that a callback was fired from.
 */
public enum DialogAction {
    POSITIVE, NEGATIVE, NEUTRAL, CONTENT
}
