package com.lenovo.smbedgeserver.constant;

import android.net.Uri;

import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFile;

/**
 * URLs of the device's GET endpoints, which Glide, the players and other apps load without any
 * header: the session travels as the first query parameter ("?session="), and the file path as the
 * last one ("path="), since EliCacheGlideUrl keys its cache on what follows "path=". Values are
 * percent-encoded.
 */
public class OneDeviceApi {
    private static final String FILE_THUMBNAIL = "/oneapi/v1/file/thumbnail";
    private static final String FILE_DOWNLOAD = "/oneapi/v1/file/download";
    private static final String FILE_OPEN = "/oneapi/v1/file/open";
    private static final String USER_AVATAR = "/oneapi/v1/user/avatar";

    private static String genUrl(LoginSession loginSession, String api, String key, String value) {
        return loginSession.getUrl() + api + "?session=" + Uri.encode(loginSession.getSession())
                + "&" + key + "=" + Uri.encode(value);
    }

    public static String genThumbnailUrl(LoginSession loginSession, OneFile file) {
        return genThumbnailUrl(loginSession, file.getPath());
    }

    public static String genThumbnailUrl(LoginSession loginSession, String path) {
        return genUrl(loginSession, FILE_THUMBNAIL, "path", path);
    }

    public static String genDownloadUrl(LoginSession loginSession, OneFile file) {
        return genUrl(loginSession, FILE_DOWNLOAD, "path", file.getPath());
    }

    /**
     * For streaming and for other apps: the device answers Range requests on it.
     */
    public static String genOpenUrl(LoginSession loginSession, OneFile file) {
        return genUrl(loginSession, FILE_OPEN, "path", file.getPath());
    }

    public static String genOpenVideoUrl(LoginSession loginSession, OneFile file) {
        return genOpenUrl(loginSession, file);
    }

    public static String getAvatarUrl(LoginSession loginSession, String uid) {
        return genUrl(loginSession, USER_AVATAR, "uid", uid);
    }

    /**
     * A file by its device path, such as the avatar name that the user info returns; empty for
     * no path (a user without an avatar), which callers check for.
     */
    public static String getFileUrl(LoginSession loginSession, String path) {
        if (path == null || path.isEmpty()) {
            return "";
        }
        return genUrl(loginSession, FILE_DOWNLOAD, "path", path);
    }
}
