package com.lenovo.smbedgeserver;

import android.os.Environment;

import java.nio.file.Paths;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app as every test runs it (robolectric.properties): on a phone whose shared storage is
 * mounted, at target/phone for the whole run. Robolectric's own is unmounted and new in each test,
 * and the app fixes its folders on it at their first use (Constants.PHONE_DOWNLOAD_DIR).
 */
public class PhoneApp extends MyApplication {
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target", "phone").toAbsolutePath());
        super.onCreate();
    }
}
