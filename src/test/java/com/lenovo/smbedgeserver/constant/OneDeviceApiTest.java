/*
 * Checks the cache keys that EliCacheGlideUrl derives from device image URLs. A thumbnail URL
 * built for the same file under two sessions that differ only in their token must give the same
 * key, so a cached image survives a token refresh. The download URL of that file, and the
 * thumbnail of another file, must each give a different key.
 */
package com.lenovo.smbedgeserver.constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.lenovo.smbedgeserver.db.bean.Device;
import com.lenovo.smbedgeserver.db.bean.UserInfo;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.smbedgeserver.model.glide.EliCacheGlideUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Device image URLs as Glide caches them.
 */
@RunWith(RobolectricTestRunner.class)
public class OneDeviceApiTest {

    @Test
    public void cachedImageOutlivesTheSessionAndThumbnailAndFileAreKeptApart() {
        Device device = new Device();
        device.setName("home");
        UserInfo user = new UserInfo("1001", "SN1", 1, 1001, 0, 0, false, true);
        // The two sessions share user and device and differ only in their token string.
        LoginSession session = new LoginSession(user, null, device, "token 1", 0);
        LoginSession refreshed = new LoginSession(user, null, device, "token 2", 0);
        LoginManage.getInstance().setLoginSession(session);
        OneFile file = new OneFile();
        // Backslashes, spaces and an ampersand make the path's encoding in the URL part of what
        // the keys are built from.
        file.setPath("public\\photos & more\\a.jpg");

        String thumbnail = OneDeviceApi.genThumbnailUrl(session, file);
        String key = new EliCacheGlideUrl(thumbnail).getCacheKey();

        // Only the token changed, so the key must not depend on it.
        assertEquals(key, new EliCacheGlideUrl(OneDeviceApi.genThumbnailUrl(refreshed, file)).getCacheKey());
        // The same file's full download must not be served from the thumbnail's cache entry.
        assertNotEquals(key, new EliCacheGlideUrl(OneDeviceApi.genDownloadUrl(session, file)).getCacheKey());
        // This uses the overload that takes a path string; only the file name differs from the
        // first thumbnail.
        assertNotEquals(key, new EliCacheGlideUrl(OneDeviceApi.genThumbnailUrl(session, "public\\photos & more\\b.jpg")).getCacheKey());
    }
}
