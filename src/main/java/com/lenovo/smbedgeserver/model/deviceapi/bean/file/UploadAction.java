/*
 * Gives shared string constants that name the kind of upload action.
 */
package com.lenovo.smbedgeserver.model.deviceapi.bean.file;

public class UploadAction {
    /**
     * 手机备份动作
     */
    public static final String BACKUP = "backup";

    /**
     * 上传动作
     */
    public static final String UPLOAD = "upload";

    /**
     * 微信备份动作
     */
    public static final String WECHAT = "wechat";
}
