package com.lenovo.smbedgeserver.model.deviceapi.bean.file;

/**
 * One action of the file manage panel: its id, icons, title (a string resource id), the action
 * it carries and whether it is disabled for the current selection.
 */
public class FileManageItem {
    private final int id;
    private final int normalIcon;
    private final int pressedIcon;
    private final int textId;
    private final FileManageAction action;
    private boolean disable = false;

    public FileManageItem(int id, int normalIcon, int pressedIcon, int textId, FileManageAction action) {
        this.id = id;
        this.normalIcon = normalIcon;
        this.pressedIcon = pressedIcon;
        this.textId = textId;
        this.action = action;
    }

    public int getId() {
        return id;
    }

    public int getNormalIcon() {
        return normalIcon;
    }

    public int getPressedIcon() {
        return pressedIcon;
    }

    public int getTextId() {
        return textId;
    }

    public FileManageAction getAction() {
        return action;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }
}
