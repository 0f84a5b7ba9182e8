/*
 * Gathers the string keys under which values are stored and read by name. Only the literal matters
 * at run time: code that puts a value and code that reads it must use the same text, and
 * referencing the constant on both sides keeps them in step. Every literal in the class is
 * distinct, so no two keys collide. Several literals differ from their constant names, for example
 * IS_FROM_GUIDE is "isFreshmanGuide" and IS_ADMIN is "isAdminItem", so search by the literal when
 * tracing a stored value.
 */
package com.lenovo.smbedgeserver.constant;

public class IntentKey {

    public static final String ONE_FILE_TYPE = "type";
    public static final String UPDATE_NAME_TYPE = "nameType";

    public static final String SAFE_BOX_SALT = "salt";
    public static final String PUBLIC_TO_UPLOAD_PATH = "publicToPath";
    public static final String IS_FROM_BOX = "isFromBoxPage";
    public static final String IS_FROM_PUBLIC = "isFromPublicPage";
    public static final String LOCAL_FILE_TYPE = "localFileType";

    // device info
    public static final String SN = "sn";
    public static final String DEVICE_UUID = "uuid";
    public static final String IS_CHANGE_DEVICE = "isChangeDevice";
    public static final String IS_BIND_DEVICE = "isBindDevice";
    /**
     * Changing a literal separates old writers from new readers: a value stored under
     * "isFreshmanGuide" is not found under any new key text.
     */
    public static final String IS_FROM_GUIDE = "isFreshmanGuide";
    public static final String RESET_UUID = "resetUuid";
    public static final String IS_INITIALIZED = "isInitialized";

    public static final String IS_PC_CLIENT = "isPcClient";
    public static final String ST_CODE = "stCode";
    public static final String UID = "uid";
    public static final String CLIENT_TYPE = "client";

    //recent use
    public static final String RECENT_TAG = "tag";

    public static final String INVITE_CODE = "inviteCode";
    public static final String REQUEST_RESULT = "requestResult";

    public static final String APP_UPDATE_INFO = "updateInfo";

    public static final String IS_DELETE_TERMINAL = "isDelete";

    public static final String IS_ADMIN = "isAdminItem";
    public static final String FROM_WHERE_TO_BOX = "fromWhere";

    public static final String CLIP_IMAGE_PATH = "clipImagePath";
    //search
    public static final String SEARCH_PATH = "mSearchPath";
    //search doc
    public static final String SEARCH_DOC_TYPE = "docTypeList";

    public static final String IS_ARTIST_PAGE = "isArtist";
    //artist album name
    public static final String AUDIO_ALBUM_NAME = "albumName";
    public static final String AUDIO_ARTIST_NAME = "artistName";
    public static final String AVATAR_PATH = "avatarPath";
    public static final String TITLE = "title";

    public static final String VIDEO_FILE = "videoFile";

    //web view load id
    public static final String WEB_VIEW_LOAD_ID = "mLoadId";

    public static final String YEA_TIME_LINE = "yearTimeLine";

    public static final String BACKUP_FILE_TYPE = "backupType";
    public static final String BACKUP_CLIENT_TYPE = "backupClient";

}
