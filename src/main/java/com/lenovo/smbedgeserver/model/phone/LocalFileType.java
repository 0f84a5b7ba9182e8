package com.lenovo.smbedgeserver.model.phone;

import java.io.Serializable;

/**
 * Upload bookkeeping treats only SAFEBOX specially. Every other value goes to transfer history.
 */
public enum LocalFileType implements Serializable {
    WECHAT,     // 微信
    SAFEBOX,    // 加密箱
    PRIVATE,    // 私有
    PUBLIC,     // 公用
    DOWNLOAD,   // 下载
    PICTURE,    // 图片
    VIDEO,      // 视频
    AUDIO,      // 音频
    DOC,        // 文档
    OTHER,      // 其他
    APP,        // 应用
    TORRENT,
    ZIP,
    WECHAT_CACHE,
}
