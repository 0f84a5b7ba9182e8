/*
 * Lists the file categories a list screen can show and turns a category into the type string the
 * server expects. Two helpers do the mapping with different fallbacks: search falls back to "all",
 * while the server name falls back to "pic".
 */
package com.lenovo.smbedgeserver.model.deviceapi.bean.file;

import java.io.Serializable;

public enum OneFileType implements Serializable {

    /**
     * 所有类型（不分类，尽量不用）
     */
    ALL,

    /**
     * PC上传的文件分类
     */
    PCSHARE,

    /**
     * 视频文件类型
     */
    VIDEO,

    /**
     * 视频网格类型
     */
    VIDEO_GRID,

    /**
     * 音频文件类型
     */
    AUDIO,

    /**
     * 图片文件类型
     */
    PICTURE,

    /**
     * 图片网格类型
     */
    PICTURE_GRID,

    /**
     * 文档文件类型
     */
    DOC,

    /**
     * 搜索文件类型
     */
    SEARCH,

    /**
     * 保险箱
     */
    SAFEBOX;

    /**
     * Only PICTURE, VIDEO, AUDIO and DOC get their own string; every other constant, for example
     * SAFEBOX or VIDEO_GRID, yields "all". A null argument throws NullPointerException at the
     * switch.
     */
    public static String getSearchType(OneFileType thisType) {
        String type = "all";
        switch (thisType) {
            case PICTURE:
                type = "pic";
                break;
            case VIDEO:
                type = "video";
                break;
            case AUDIO:
                type = "audio";
                break;
            case DOC:
                type = "doc";
                break;
            default:
                break;
        }
        return type;
    }

    public static String getServerTypeName(OneFileType thisType) {
        String type = "pic";
        switch (thisType) {
            // The default label falls through into PICTURE, so every unmapped constant, for
            // example ALL or PICTURE_GRID, becomes "pic" rather than a catch-all value.
            default:
            case PICTURE:
                type = "pic";
                break;
            case VIDEO:
                type = "video";
                break;
            case AUDIO:
                type = "audio";
                break;
            case DOC:
                type = "doc";
                break;
        }
        return type;
    }
}
