/*
 * Holds the display settings of one popup menu entry: an id, a text, an optional leading icon
 * resource, a colour resource, a gravity and flags for an end icon, a spacer and a divider line.
 * Each constructor sets only its own subset of fields. A flag or gravity that a constructor does
 * not take keeps its initializer: leading icon shown, centered gravity, no end icon, no spacer,
 * divider line shown. An int field that is not passed, such as the icon or colour resource, stays
 * 0.
 */
package com.lenovo.smbedgeserver.widget.popmenu;

import android.view.Gravity;

public class MenuItem {
    public int itemId;
    public int itemColorId;
    public String contentText;
    public int preIconResId;
    public boolean preIconShow = true;
    public int itemGravity = Gravity.CENTER;
    public boolean endIconShow = false;
    public boolean itemSpaceShow = false;
    public boolean itemLineShow = true;

    public MenuItem(int preIconResId, int itemId, String contentText, int itemColorId, boolean endIconShow) {
        this.preIconResId = preIconResId;
        this.itemId = itemId;
        this.contentText = contentText;
        this.itemColorId = itemColorId;
        this.endIconShow = endIconShow;
    }

    /**
     * Text-only entry: no icon resource or colour is passed, so preIconResId and itemColorId stay
     * 0 while preIconShow keeps its default of true.
     */
    public MenuItem(int itemId, String contentText) {
        this.itemId = itemId;
        this.contentText = contentText;
    }

    /**
     * The only constructor that sets itemGravity; with every other constructor the entry keeps
     * Gravity.CENTER.
     */
    public MenuItem(int itemId, int itemColorId, String contentText, boolean endIconShow, boolean itemLineShow, int gravity) {
        this.itemId = itemId;
        this.contentText = contentText;
        this.endIconShow = endIconShow;
        this.itemColorId = itemColorId;
        this.itemLineShow = itemLineShow;
        this.itemGravity = gravity;
    }

    public MenuItem(int preIconResId, int itemId, String contentText, boolean preIconShow, boolean itemLineShow) {
        this.preIconResId = preIconResId;
        this.itemId = itemId;
        this.contentText = contentText;
        this.preIconShow = preIconShow;
        this.itemLineShow = itemLineShow;
    }

    public MenuItem(int preIconResId, int itemId, String contentText, int itemColorId, boolean endIconShow, boolean itemSpaceShow) {
        this.preIconResId = preIconResId;
        this.itemId = itemId;
        this.contentText = contentText;
        this.itemColorId = itemColorId;
        this.endIconShow = endIconShow;
        this.itemSpaceShow = itemSpaceShow;
    }

    public MenuItem(int preIconResId, int itemId, String contentText, int itemColorId, boolean endIconShow, boolean itemLineShow, boolean itemSpaceShow) {
        this.preIconResId = preIconResId;
        this.itemId = itemId;
        this.contentText = contentText;
        this.itemColorId = itemColorId;
        this.endIconShow = endIconShow;
        this.itemLineShow = itemLineShow;
        this.itemSpaceShow = itemSpaceShow;
    }

    /**
     * Sets every field except itemGravity, which stays Gravity.CENTER.
     */
    public MenuItem(int preIconResId, int itemId, String contentText, int itemColorId, boolean preIconShow, boolean endIconShow, boolean itemLineShow, boolean itemSpaceShow) {
        this.preIconResId = preIconResId;
        this.itemId = itemId;
        this.contentText = contentText;
        this.itemColorId = itemColorId;
        this.preIconShow = preIconShow;
        this.endIconShow = endIconShow;
        this.itemLineShow = itemLineShow;
        this.itemSpaceShow = itemSpaceShow;
    }

    public int getItemId() {
        return itemId;
    }

    /**
     * The title is the same string as contentText; there is no separate title field.
     */
    public String getItemTitle() {
        return contentText;
    }
}
