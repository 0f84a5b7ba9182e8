package com.lenovo.smbedgeserver.model.glide;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.lenovo.smbedgeserver.MyApplication;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Size and clearing of Glide's caches. The disk cache lives in the app's external cache folder
 * (EliGlideModule).
 */
public class GlideCatchUtil {
    private static final GlideCatchUtil INSTANCE = new GlideCatchUtil();

    public static GlideCatchUtil getInstance() {
        return INSTANCE;
    }

    private static Context context() {
        return MyApplication.getAppContext();
    }

    /**
     * The disk cache's size, e.g. "0.0 Byte", "12.50KB", "3.20MB".
     */
    public String getCacheSize() {
        return formatSize(folderSize(context().getExternalCacheDir()));
    }

    /**
     * Empties the disk cache; off the main thread, as Glide requires.
     */
    public void clearCacheDiskSelf() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(() -> Glide.get(context()).clearDiskCache()).start();
        } else {
            Glide.get(context()).clearDiskCache();
        }
    }

    /**
     * Empties the memory cache. Glide requires the main thread for it.
     */
    public void clearCacheMemory() {
        Glide.get(context()).clearMemory();
    }

    private static long folderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    private static String formatSize(double size) {
        double kb = size / 1024;
        if (kb < 1) {
            return size + " Byte";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return new BigDecimal(kb).setScale(2, RoundingMode.HALF_UP).toPlainString() + "KB";
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return new BigDecimal(mb).setScale(2, RoundingMode.HALF_UP).toPlainString() + "MB";
        }
        return new BigDecimal(gb).setScale(2, RoundingMode.HALF_UP).toPlainString() + "GB";
    }
}
