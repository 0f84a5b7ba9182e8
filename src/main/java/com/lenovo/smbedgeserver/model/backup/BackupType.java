/*
 * Integer codes for backup kinds: general file categories plus a WeChat category with its own
 * subtypes.
 */
package com.lenovo.smbedgeserver.model.backup;

public class BackupType {
    // 文件
    public final static int FILE = 0;
    public final static int ALBUM = 1;
    public final static int VIDEO = 2;
    public final static int AUDIO = 3;
    public final static int DOC = 4;

    // 微信备份
    public final static int WECHAT = 5;
    /**
     * WeChat subtype codes restart at 0, so they share values with the general codes and only mean
     * something alongside WECHAT.
     */
    public final static int WECHAT_ALL = 0;
    public final static int WECHAT_PIC = 1;
    public final static int WECHAT_VIDEO = 2;
    public final static int WECHAT_DOC = 3;
    public final static int WECHAT_OTHER = 4;
    public final static int WECHAT_CACHE = 5;
}
