/*
 * Six fixed actions; a caller compares against these constants.
 */
package com.lenovo.smbedgeserver.model.deviceapi.bean;

/**
 * 上传，创建目录
 *
 */
public enum ActionMenu {
    UPLOAD_PIC, UPLOAD_VIDEO, UPLOAD_DOC, UPLOAD_AUDIO, UPLOAD_OTHER, MKDIR;
}
