/*
 * Callback receiving a URL and its download progress as an integer percentage.
 */
package com.lenovo.smbedgeserver.model.glide;

/**
 * @Description: 进度监听
 */
public interface ProgressListener {
    void onProgress(String url, int progress);
}
