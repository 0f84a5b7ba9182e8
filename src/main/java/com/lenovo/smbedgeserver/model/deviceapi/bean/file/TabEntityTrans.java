/*
 * Holds the fixed title and icon resource ids that a tab layout reads through CustomTabEntity.
 */
package com.lenovo.smbedgeserver.model.deviceapi.bean.file;

import com.lenovo.smbedgeserver.widget.tablayout.listener.CustomTabEntity;

/**
 * A tab with a title and, for the bottom bar, a selected and an unselected icon.
 */
public class TabEntityTrans implements CustomTabEntity {
    private final String title;
    private final int selectedIcon;
    private final int unSelectedIcon;

    public TabEntityTrans(String title) {
        // A title-only tab passes 0 for both icon ids.
        this(title, 0, 0);
    }

    public TabEntityTrans(String title, int selectedIcon, int unSelectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unSelectedIcon = unSelectedIcon;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unSelectedIcon;
    }
}
