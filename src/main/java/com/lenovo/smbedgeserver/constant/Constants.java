/*
 * Collects app-wide constants and builds storage path strings. Remote paths use backslash
 * separators: a prefix (backup\ or safebox\), then the id from BackupPathIdUtil, then a folder
 * label. Local paths start from the external storage directory and use forward slashes. The folder
 * labels, the device model and several paths are read once when the class loads. MyApplication's
 * context must therefore be ready before any member is first used, and a later language change
 * does not alter the labels. Each path getter rebuilds its string on every call, so it follows the
 * current backup id.
 */
package com.lenovo.smbedgeserver.constant;

import android.os.Environment;

import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.utils.BackupPathIdUtil;
import com.lenovo.smbedgeserver.utils.SystemUtil;

public class Constants {
    public final static String CLIENT_PHONE = "PhoneClient";
    public final static String CLIENT_PC = "PcClient";

    // 公共目录根路径
    public static final String PATH_PUBLIC_ROOT = "public\\";
    /**
     * Forward-slash suffix for local storage, appended to getSdPath() in PHONE_DOWNLOAD_DIR;
     * unlike the backslash-ended remote prefixes it starts with a separator and has no trailing
     * one.
     */
    public static final String APP_DOWNLOAD_DIR_NAME = "/Lenovo/Upgrade";

    // 备份盘根目录
    public static final String PATH_BACKUP_START = "backup\\";
    /**
     * Computed once at class load from the external storage directory; LOCAL_PATH and
     * DEFAULT_DOWNLOAD_DIR_NAME end in the same /Download folder.
     */
    public static final String LOCAL_PATH =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download";
    //存放backupID
    public static String BACKUP_PATH_ID = "";

    // 默认下载文件夹
    public static final String DEFAULT_DOWNLOAD_DIR_NAME = "/Download";
    // 安全目录路径
    public static final String PATH_SAFE_START = "safebox\\";

    public static final String PRE_DOWNLOAD_PATH = "Dir";
    /**
     * These third-party app folders all hang off the external storage root and are fixed when the
     * class loads, so they keep the root that was current at that moment.
     */
    public static final String WECHATPATH_DOWNLOAD =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/MicroMsg/Download";

    public static final String WECHATPATH_DOWNLOAD_NEW = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Pictures/Weixin";

    public static final String WECHATPATH_WEIXIN_NEW =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.tencent.mm/MicroMsg/Download";
    public static final String WECHATPATH_WEIXIN_CACHE =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.tencent.mm/MicroMsg";
    public static final String WECHATPATH_WEIXIN =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/MicroMsg/WeiXin";


    public static final String PHONE_CAMERA_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
    /**
     * Evaluated during class initialisation via getSdPath, so the mount state at that moment
     * decides the prefix; if storage is not mounted, the result is the system root directory
     * followed by /Lenovo/Upgrade.
     */
    public static final String PHONE_DOWNLOAD_DIR = getSdPath() + APP_DOWNLOAD_DIR_NAME;

    /**
     * Binary units, each step a factor of 1024; for example MB_20 = 1024 * 1024 * 20 = 20,971,520
     * bytes, and the L suffix makes the products long arithmetic.
     */
    public static final long KB_1 = 1024;
    public static final long KB_100 = 1024L * 100;
    public static final long MB_1 = 1024L * 1024;
    public static final long MB_2 = 1024L * 1024 * 2;
    public static final long MB_20 = 1024L * 1024 * 20;
    public static final long MB_30 = 1024L * 1024 * 30;
    public static final long MB_100 = 1024L * 1024 * 100;
    public static final long MB_500 = 1024L * 1024 * 500;
    public static final String SMART_STORAGE_APP_ID = "YOUR_SMART_STORAGE_APP_ID";
    public static final String SMART_STORAGE_APP_KEY = "YOUR_SMART_STORAGE_APP_KEY";
    private static final String SMART_STORAGE_APP_ID_DEBUG = "YOUR_SMART_STORAGE_APP_ID_DEBUG";
    private static final String SMART_STORAGE_APP_ID_RELEASE = "YOUR_SMART_STORAGE_APP_ID";
    private static final String SMART_STORAGE_APP_KEY_DEBUG = "YOUR_SMART_STORAGE_APP_KEY_DEBUG";
    private static final String SMART_STORAGE_APP_KEY_DEBUG_RELEASE = "YOUR_SMART_STORAGE_APP_KEY";

    /**
     * Localized labels read through the app context at class load; they become the last segment of
     * the backup, safe and third-party paths, so folder names follow the language in effect when
     * Constants was first loaded.
     */
    public static final String FILE_TYPE_PIC = MyApplication.getAppContext().getString(R.string.txt_backup_pic);
    public static final String FILE_TYPE_VIDEO = MyApplication.getAppContext().getString(R.string.txt_backup_video);
    public static final String FILE_TYPE_AUDIO = MyApplication.getAppContext().getString(R.string.txt_backup_audio);
    public static final String FILE_TYPE_DOC = MyApplication.getAppContext().getString(R.string.txt_backup_doc);
    public static final String FILE_TYPE_OTHER = MyApplication.getAppContext().getString(R.string.txt_backup_other);
    /**
     * Private, so only getWechatRootPath in this class reads it; it names the third-party folder
     * placed under the safe root.
     */
    private static final String FILE_TYPE_WECHAT = MyApplication.getAppContext().getString(R.string.item_type_wechat);

    public static final String NO_PERMISSION_UUID = "device_has_no_storage_permission_goto_request_storage_permission";


    public static final String INVITE_CODE_PRE = "lenovo_";
    public static final String RID = "smart.storage.example";

    /**
     * Each value is the suffix times 100, so POST_DELAY_TIME_15 = 15 * 100 = 1500 and
     * POST_DELAY_TIME_50 = 5000, while POST_DELAY_TIME_AUTO is 35 * 10 = 350.
     */
    public final static int POST_DELAY_TIME_10 = 10 * 100;
    public final static int POST_DELAY_TIME_15 = 15 * 100;
    public final static int POST_DELAY_TIME_20 = 20 * 100;
    public final static int POST_DELAY_TIME_30 = 30 * 100;
    public final static int POST_DELAY_TIME_35 = 35 * 100;
    public final static int POST_DELAY_TIME_50 = 50 * 100;
    public final static int POST_DELAY_TIME_AUTO = 35 * 10;
    /**
     * Minute and hour spans in milliseconds, held as int: WAKEUP_RUN_TIME_30M = 30 * 60 * 1000 =
     * 1,800,000 and POST_DELAY_TIME_1H = 3,600,000, both well inside int range.
     */
    public static final int WAKEUP_RUN_TIME_1M = 1 * 60 * 1000;
    public static final int POST_DELAY_TIME_1H = 60 * 60 * 1000;
    public static final int WAKEUP_RUN_TIME_5M = 5 * 60 * 1000;
    public static final int WAKEUP_RUN_TIME_30M = 30 * 60 * 1000;

    //设备型号
    public static final String DEVICE_MODEL = SystemUtil.getSystemModel();

    /**
     * 本地存储相关
     */
    public static String getSdPath() {
        String path;
        // Only a mounted external storage gets the app folder; any other state, including a
        // read-only mount, falls back to the system root directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Lenovo/SswwSmartstorage";
        } else {
            path = Environment.getRootDirectory().toString();
        }
        return path;
    }


    public static String getBackupPathId() {
        // Asks BackupPathIdUtil on every call instead of caching, so each path getter reflects the
        // id current at the time of the call; the public BACKUP_PATH_ID field is not read here.
        return BackupPathIdUtil.builderId().getBackupPathId();
    }

    public static String getBackupRootPath() {

        // Example: with id 7 this yields backup\7\; the type getters below append a label with no
        // trailing separator, so getPicBackupPath gives backup\7\ followed by the picture label.
        return PATH_BACKUP_START + getBackupPathId() + "\\";
    }

    public static String getPicBackupPath() {
        return getBackupRootPath() + FILE_TYPE_PIC;
    }

    public static String getVideoBackupPath() {
        return getBackupRootPath() + FILE_TYPE_VIDEO;
    }

    public static String getAudioBackupPath() {
        return getBackupRootPath() + FILE_TYPE_AUDIO;
    }

    public static String getDocBackupPath() {
        return getBackupRootPath() + FILE_TYPE_DOC;
    }

    public static String getOtherBackupPath() {
        return getBackupRootPath() + FILE_TYPE_OTHER;
    }

    /*保险箱路径*/
    public static String getSafeRootPath() {
        // Uses the same id as the backup root, so the backup and safe trees share one id under
        // different prefixes: id 7 gives safebox\7\.
        return PATH_SAFE_START + getBackupPathId() + "\\";
    }

    public static String getSafePicPath() {
        return getSafeRootPath() + FILE_TYPE_PIC;
    }

    public static String getSafeVideoPath() {
        return getSafeRootPath() + FILE_TYPE_VIDEO;
    }

    public static String getSafeAudioPath() {
        return getSafeRootPath() + FILE_TYPE_AUDIO;
    }

    public static String getSafeDocPath() {
        return getSafeRootPath() + FILE_TYPE_DOC;
    }

    public static String getSafeOtherPath() {
        return getSafeRootPath() + FILE_TYPE_OTHER;
    }

    /**
     * 第三方应用路径（位于保险箱目录下）
     */
    public static String getWechatRootPath() {
        // The WeChat folder sits under the safe root. Its name is read once at class load, like the
        // type names, and ends with a backslash.
        return getSafeRootPath() + FILE_TYPE_WECHAT + "\\";
    }

    /**
     * Type folders repeat one level deeper: with id 7 the result is safebox\7\, then the
     * third-party label and a backslash, then the picture label.
     */
    public static String getWechatPicPath() {
        return getWechatRootPath() + FILE_TYPE_PIC;
    }

    public static String getWechatVideoPath() {
        return getWechatRootPath() + FILE_TYPE_VIDEO;
    }

    public static String getWechatAudioPath() {
        return getWechatRootPath() + FILE_TYPE_AUDIO;
    }

    public static String getWechatDocPath() {
        return getWechatRootPath() + FILE_TYPE_DOC;
    }

    public static String getWechatOtherPath() {
        return getWechatRootPath() + FILE_TYPE_OTHER;
    }

}
