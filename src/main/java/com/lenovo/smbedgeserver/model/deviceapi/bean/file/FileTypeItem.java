/*
 * Describes one entry of a media-category menu: a title resource, normal and pressed icons, an
 * arbitrary flag object, and the ActionMenu it triggers.
 */
package com.lenovo.smbedgeserver.model.deviceapi.bean.file;

import com.lenovo.smbedgeserver.model.deviceapi.bean.ActionMenu;

/*
* 多媒体文件（文件/照片/音乐/视频）各功能包
* */
public class FileTypeItem {
    private int normalIcon;
    private int pressedIcon;
    private int title;
    /**
     * Typed as Object, so callers must cast it back to whatever they stored.
     */
    private Object flag;
    private ActionMenu action;
    /**
     * Takes the title first, unlike the field order; swapping the first two int arguments compiles
     * silently.
     */
    public FileTypeItem(int titleId, int normalIconId, int pressedIcon, Object flag, ActionMenu action) {
        normalIcon = normalIconId;
        title = titleId;
        this.pressedIcon = pressedIcon;
        this.flag = flag;
        this.action = action;
    }

    public ActionMenu getAction() {
        return action;
    }

    public Object getFlag() {
        return flag;
    }

    public int getNormalIcon() {
        return normalIcon;
    }

    public int getPressedIcon() {
        return pressedIcon;
    }

    public int getTitle() {
        return title;
    }

    public void setAction(ActionMenu action) {
        this.action = action;
    }

    public void setFlag(Object flag) {
        this.flag = flag;
    }

    public void setNormalIcon(int normalIcon) {
        this.normalIcon = normalIcon;
    }

    public void setPressedIcon(int pressedIcon) {
        this.pressedIcon = pressedIcon;
    }

    public void setTitle(int title) {
        this.title = title;
    }
}
