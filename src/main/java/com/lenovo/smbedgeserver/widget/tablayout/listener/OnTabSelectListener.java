package com.lenovo.smbedgeserver.widget.tablayout.listener;

/**
 * Told when another tab is tapped (onTabSelect) or the current one is tapped again
 * (onTabReselect).
 */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
