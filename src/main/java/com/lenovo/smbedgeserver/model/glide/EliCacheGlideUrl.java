/*
 * Wraps a Glide URL so that images fetched through session-bearing links are cached under a key
 * built from user, device and file path instead of the raw URL. The login session is read once at
 * construction and reused whenever the key is computed.
 */
package com.lenovo.smbedgeserver.model.glide;

import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;

public class EliCacheGlideUrl extends GlideUrl {

    private static final String TAG = "EliCacheGlideUrl";

    private final String mUrl;
    private final LoginSession mLoginSession;

    /**
     * Zero means no size was given; only a positive size is appended to the key.
     */
    private long mSize = 0;

    public EliCacheGlideUrl(String url) {
        super(url);
        this.mUrl = url;
        mLoginSession = LoginManage.getInstance().getLoginSession();

    }

    public EliCacheGlideUrl(String url, long size) {
        super(url);
        this.mUrl = url;
        this.mSize = size;
        mLoginSession = LoginManage.getInstance().getLoginSession();
    }

    /**
     * Builds a key independent of the session token, or returns null when the URL has no "path=".
     * Example: user "a", device "d", path "/x.jpg", size 10 on a thumbnail URL gives
     * "a&d&/x.jpg&10&thumbnail".
     */
    private String getQNCacheKey() {
        String cacheKey = null;
        String userName = mLoginSession.getUserInfo().getName();     //用户的name
        String deviceName = mLoginSession.getDevice().getName();     //设备的name

        if (mUrl.contains("path=")) {
            // With limit -1 the second element is the text after the first "path=", e.g.
            // "x?s=t&path=/a.jpg" gives "/a.jpg"; anything after a second "path=" is dropped.
            String filePath = mUrl.split("path=", -1)[1];           //文件路径
            cacheKey = (userName + "&" + deviceName + "&" + filePath);
        }

        if (cacheKey != null && mSize > 0) {
            cacheKey = cacheKey + "&" + mSize;
        }

        //如果是缩略图 需要加上tag="thumbnail"
        if (cacheKey != null && mUrl.contains("/file/thumbnail")) {
            cacheKey = cacheKey + "&" + "thumbnail";
        }

        return cacheKey;
    }

    public boolean checkQnUrl() {
        // True only for a non-empty URL containing "?session=" or "?s="; the same parameters
        // appearing later as "&s=" do not match.
        return !TextUtils.isEmpty(mUrl) && (mUrl.contains("?session=") || mUrl.contains("?s="));
    }

    @Override
    public String getCacheKey() {
        // Falls back to GlideUrl's own key when the URL carries no session marker or has no
        // "path="; otherwise URLs whose session tokens differ still map to the same cache entry.
        if (checkQnUrl() && !TextUtils.isEmpty(getQNCacheKey())) {
            // 带会话参数的Url使用与会话无关的缓存key
            return getQNCacheKey();
        }
        return super.getCacheKey();
    }

    public boolean isCacheKey() {
        return null != super.getCacheKey();
    }
}
