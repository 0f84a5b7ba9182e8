/*
 * Lists the operations that file-management menu items can trigger.
 */
package com.lenovo.smbedgeserver.model.deviceapi.bean.file;

/*
* 文件管理的操作项
* */
public enum FileManageAction {
    ATTR, DELETE, DELETE_RECENT, RENAME, DOWNLOAD, UPLOAD, MORE, BACK, SHARE, MOVE, MOVE_OUT, MOVE_IN, MKDIR, SELECT_MORE;
}
