package com.lenovo.smbedgeserver.utils;

import android.os.Environment;

import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.constant.Constants;

import java.io.File;
import java.util.ArrayList;

/**
 * The phone's storage roots and the app's folders on them.
 */
public class SDCardUtils {

    /**
     * The download folder of a user, &lt;sd path&gt;/Dir&lt;name&gt;/Download, made if missing.
     */
    public static String createDefaultDownloadPath(String name) {
        String path = Constants.getSdPath() + "/" + Constants.PRE_DOWNLOAD_PATH + name + Constants.DEFAULT_DOWNLOAD_DIR_NAME;
        new File(path).mkdirs();
        return path;
    }

    /**
     * The mounted storage roots, the phone's shared storage first, then removable cards. Each card
     * root is found from the app's own folder on it (&lt;root&gt;/Android/data/...).
     */
    public static ArrayList<File> getSDCardList() {
        ArrayList<File> list = new ArrayList<>();
        File[] dirs = MyApplication.getAppContext().getExternalFilesDirs(null);
        for (File dir : dirs) {
            if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int index = path.indexOf("/Android/data/");
            File root = index > 0 ? new File(path.substring(0, index)) : dir;
            if (!list.contains(root)) {
                list.add(root);
            }
        }
        return list;
    }
}
