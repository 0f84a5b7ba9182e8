package com.lenovo.smbedgeserver.widget.tools.dialog.baseDialog;

/**
 * One row of a dialog list: its text, its text colour (a colour resource id) and whether it can
 * be tapped.
 */
public class ListItemGenerator {
    private final String displayValue;
    private final int textColor;
    private final boolean clickable;

    public ListItemGenerator(String displayValue, int textColor, boolean clickable) {
        this.displayValue = displayValue;
        this.textColor = textColor;
        this.clickable = clickable;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public int getTextColor() {
        return textColor;
    }

    public boolean isClickable() {
        return clickable;
    }
}
