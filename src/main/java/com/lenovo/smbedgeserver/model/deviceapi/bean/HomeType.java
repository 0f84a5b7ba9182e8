/*
 * Holds three int values for one home entry: an icon, the item text and a hint text. The
 * no-argument constructor leaves all three at zero until the setters fill them in.
 */
package com.lenovo.smbedgeserver.model.deviceapi.bean;

public class HomeType {

    private int itemIcon;
    private int itemText;
    private int hintText;

    public HomeType() {
    }

    public HomeType(int itemIcon, int itemText, int hintText) {
        this.itemIcon = itemIcon;
        this.itemText = itemText;
        this.hintText = hintText;
    }

    public int getHintText() {
        return hintText;
    }

    public int getItemIcon() {
        return itemIcon;
    }

    public int getItemText() {
        return itemText;
    }

    public void setHintText(int hintText) {
        this.hintText = hintText;
    }

    public void setItemIcon(int itemIcon) {
        this.itemIcon = itemIcon;
    }

    public void setItemText(int itemText) {
        this.itemText = itemText;
    }
}
