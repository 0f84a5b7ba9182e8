package com.lenovo.smbedgeserver.widget.tablayout.listener;

/**
 * One tab of a CommonTabLayout: its title and its icons (0 for none) when selected and not.
 */
public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
