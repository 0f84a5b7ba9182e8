/*
 * Translates numeric error codes into localized message strings read through a statically held
 * application context. getServerMsg covers server-side codes and getDeviceMsg covers device-side
 * codes; both overwrite the message parameter for a matched code and return it. For any unmatched
 * code they return the caller's text unchanged. Many constants share a value, and the two lookups
 * sometimes give different text for the same number, so the caller's choice of lookup matters.
 * Only some constants are public, and the private ones are reachable only through these two
 * methods.
 */
package com.lenovo.smbedgeserver.constant;

import android.annotation.SuppressLint;
import android.content.Context;

import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;

public class HttpErrorNo {
    private final static String TAG = HttpErrorNo.class.getSimpleName();
    /**
     * Application context captured when the class loads; both lookups read their strings through
     * it, so it must be non-null before the first call.
     */
    @SuppressLint("StaticFieldLeak")
    private final static Context CONTEXT = MyApplication.getAppContext();

    /**
     * Several constants here are aliases sharing one value (-40000, -40001, -40002, -40003,
     * -41001, -41002); a switch may list each value only once, so adding an alias as a second case
     * in the same switch fails to compile.
     */
    private final static int ERR_ONE_REQUEST = -40000; //request error
    private final static int ERR_ONE_SERVER_REQUEST = -40000; //request error
    private final static int ERR_ONE_PARAM = -40002; //request parameters error
    private final static int ERR_ONE_SERVER_PARAM = -40002; //request parameters error
    public final static int ERR_ONE_NO_LOGIN = -40001; //not logged in or relogin
    private final static int ERR_ONE_SERVER_IDENTITY_ERROR = -40001;
    private final static int ERR_ONE_SERVER_REQUEST_TIMEOUT = -40008; // request timeout
    private final static int ERR_ONE_SERVER_PERMISSION = -40003; // permission error
    /**
     * Positive codes: 401 and 404 match HTTP status numbers, while the 5000-range values, per
     * their own comments, stand for client-side conditions such as a JSON syntax failure or a
     * refused connection.
     */
    public final static int ERR_TOKEN_TIMEOUT = 401; // request timeout
    public final static int ERR_CONNECT_FAILED = 404; //server 404
    public final static int ERR_CONNECT_REFUSED = 5001; // connect refused
    public final static int ERR_JSON_EXCEPTION = 5000; //JsonSyntaxException;

    public final static int ERR_ONE_NO_USERNAME = -41001; //user doesn't exit
    private final static int ERR_ONE_SERVER_NO_USER = -41001;
    private final static int ERR_ONE_SERVER_USER_UNREGISTERED = -41005;
    private final static int ERR_ONE_SERVER_USER_EXIST = -41003;
    /**
     * ERR_ONE_USER_SPACE and ERR_ONE_SERVER_CAPTCHA share -41004: getDeviceMsg turns that number
     * into the insufficient-space text, while getServerMsg turns it into the captcha text.
     */
    private final static int ERR_ONE_USER_SPACE = -41004;
    private final static int ERR_ONE_SERVER_PASSWORD = -41002; //password error
    public final static int ERR_ONE_PERMISSION = -40003; // permission error
    public final static int ERR_ONE_NO_FOUND = -40004; //path no found
    private final static int ERR_ONE_EXISTED = -40005; //path existed
    private final static int ERR_ONE_SERVER_DEVICE_BOUND = -45002; //Device has been bound
    private final static int ERR_ONE_SERVER_DEVICE_NOT_FOUND = -45004;
    private final static int ERR_ONE_SERVER_DEVICE_OFFLINE = -45005;
    private final static int ERR_ONE_SERVER_INVALID_SN = -45006;
    private final static int ERR_ONE_SERVER_CODE_INVALID = -41010;
    private final static int ERR_ONE_SERVER_CAPTCHA = -41004;
    private final static int ERR_ONE_SERVER_CODE_USED = -41011;
    private final static int ERR_ONE_SERVER_CODE_USED_EXIST = -41012;
    public final static int ERR_ONE_SERVER_CODE_USED_UNUSED = -41013;
    private final static int ERR_ONE_SERVER_DEVICE_NOT_UNREGISTERED = -45007; // Device has been unregistered

    private final static int ERR_ONE_DELETE_PERM = -45001; //no delete permission
    private final static int ERR_ONE_PASSWORD = -41002; //password error

    public final static int ERR_ONE_DISK_SPACE = -42025;

    private final static int ERR_DATA_SQL = -40013;
    private final static int ERR_DATA_SQL_QUERY = -40014;
    private final static int ERR_UNBIND_DEVICE = -40110;
    public final static int ERR_REMOVE_BACKUP_ROOT = -40120;
    public final static int ERR_TASK_PID = -42010;
    public final static int ERR_TRANS_OFFSET_ERROR = -42012;
    private final static int ERR_ONE_SERVER_INVALID_PIN_KEY = -41101;
    public final static int ERR_SERVER_CLIENT_LOGOUT = -41112;
    public final static int ERR_UNABLE_HOST = 5004;
    public final static int ERR_NETWORK = 5003;
    public final static int ERR_DEFAULT = 5006;
    public final static int ERR_ONE_UPLOAD_TMP_NOT_EXIST = -42011;
    public static final int ILLEGAL_ARGUMENT = 5005;
    public static final int ERR_ONE_SERVER_BIND_REFUSED = -41031;
    public static final int ERR_ONE_SERVER_CODE_ACCESS_BOX = -41111;
    public static final int ERR_ONE_SERVER_ERROR_PIN_KEY = -45301;
    private final static int ERR_PASSWORD_SAME = -42015;//Updated saved password is old
    private final static int ERR_PASSWORD_ERROR = -42017; //with password is wrong

    /**
     * Returns a localized replacement for known server codes and otherwise the caller's message;
     * for example 5001, connect refused, has no case and comes back exactly as passed in.
     */
    public static String getServerMsg(int errCode, String message) {
        switch (errCode) {
            // ERR_DEFAULT and ERR_NETWORK both map to the network-unavailable text here, whereas
            // getDeviceMsg maps ERR_DEFAULT to the generic request-failed text.
            case ERR_DEFAULT:
            case ERR_NETWORK:
                message = CONTEXT.getResources().getString(R.string.network_not_available);
                break;
            case ERR_ONE_SERVER_PERMISSION:
                message = CONTEXT.getResources().getString(R.string.please_login_with_admin);
                break;
            case ERR_TOKEN_TIMEOUT:
                message = CONTEXT.getResources().getString(R.string.tip_login_again);
                break;
            case ERR_ONE_SERVER_IDENTITY_ERROR:
                message = CONTEXT.getResources().getString(R.string.tip_identity_error);
                break;
            case ERR_ONE_SERVER_REQUEST:
                // message must be non-null for -40000 because contains is called on it; a
                // case-sensitive match on "rename", as in "rename error", picks the rename-failed
                // tip, and any other text picks the generic request-failed tip.
                if (message.contains("rename")) {
                    message = CONTEXT.getResources().getString(R.string.tip_rename_file_failed);
                } else {
                    message = CONTEXT.getResources().getString(R.string.tip_request_failed);
                }
                break;
            case ERR_ONE_SERVER_PARAM:
                message = CONTEXT.getResources().getString(R.string.tip_params_error);
                break;
            case ERR_ONE_SERVER_BIND_REFUSED:
                message = CONTEXT.getResources().getString(R.string.tips_bind_refused);
                break;
            case ERR_ONE_SERVER_NO_USER:
            case ERR_ONE_SERVER_USER_UNREGISTERED:
                // Two labels share this body, so the value is tested again: -41005 gives the
                // not-logged-in tip and -41001 gives the user-does-not-exist tip.
                if (ERR_ONE_SERVER_USER_UNREGISTERED == errCode) {
                    message = CONTEXT.getResources().getString(R.string.tip_user_not_login);
                } else {
                    message = CONTEXT.getResources().getString(R.string.tip_user_no_exist);
                }
                break;
            case ERR_ONE_SERVER_USER_EXIST:
            // An existing user (-41003) and code -41012 produce the same already-exists text.
            case ERR_ONE_SERVER_CODE_USED_EXIST:
                message = CONTEXT.getResources().getString(R.string.tip_user_already_exists);
                break;

            case ERR_ONE_SERVER_PASSWORD:
                message = CONTEXT.getResources().getString(R.string.tip_pvt_error);
                break;
            case ERR_ONE_SERVER_DEVICE_BOUND:
                message = CONTEXT.getResources().getString(R.string.tip_device_bound);
                break;
            case ERR_ONE_SERVER_DEVICE_OFFLINE:
                message = CONTEXT.getResources().getString(R.string.tip_device_offline);
                break;
            case ERR_ONE_SERVER_INVALID_SN:
                message = CONTEXT.getResources().getString(R.string.error_device_sn_error);
                break;
            case ERR_ONE_SERVER_CAPTCHA:
                message = CONTEXT.getResources().getString(R.string.tip_captcha_error);
                break;
            case ERR_ONE_SERVER_DEVICE_NOT_UNREGISTERED:
                message = CONTEXT.getResources().getString(R.string.tip_device_not_register);
                break;
            case ERR_ONE_SERVER_DEVICE_NOT_FOUND:
                message = CONTEXT.getResources().getString(R.string.tip_device_not_found);
                break;
            case ERR_ONE_SERVER_CODE_INVALID:
                message = CONTEXT.getResources().getString(R.string.tip_invite_code_invalid1);
                break;
            case ERR_ONE_SERVER_CODE_USED:
                message = CONTEXT.getResources().getString(R.string.tip_invite_code_used);
                break;
            case ERR_ONE_SERVER_REQUEST_TIMEOUT:
                message = CONTEXT.getResources().getString(R.string.tip_request_timeout);
                break;
            case ERR_ONE_SERVER_INVALID_PIN_KEY:
            // -41101 and -45301 reuse the password-error text that -41002 also maps to above.
            case ERR_ONE_SERVER_ERROR_PIN_KEY:
                message = CONTEXT.getResources().getString(R.string.tip_pvt_error);
                break;
            // Codes with no case keep the incoming message, which is null if the caller passed
            // null.
            default:
                break;

        }
        return message;
    }

    /**
     * Same approach for device-side codes; with no default label, unmatched codes such as 404 or
     * 5001 fall out of the switch and the original message is returned.
     */
    public static String getDeviceMsg(int errCode, String message) {
        switch (errCode) {
            case ERR_ONE_EXISTED:
                message = CONTEXT.getResources().getString(R.string.tip_file_exists);
                break;
            case ERR_ONE_DELETE_PERM:
                message = CONTEXT.getResources().getString(R.string.tip_manage_perm_deny);
                break;
            // -41002 and -42017 share the password-error text, while -42015, a new password equal
            // to the old one, gets its own text.
            case ERR_ONE_PASSWORD:
            case ERR_PASSWORD_ERROR:
                //密码错误
                message = CONTEXT.getResources().getString(R.string.tip_pvt_error);
                break;
            case ERR_PASSWORD_SAME:
                message = CONTEXT.getResources().getString(R.string.box_new_same_to_old);
                break;
            // -42025 here and -41004 further down both yield the insufficient-space text.
            case ERR_ONE_DISK_SPACE:
                message = CONTEXT.getResources().getString(R.string.tip_server_space_insufficient);
                break;
            case ERR_ONE_NO_FOUND:
                message = CONTEXT.getResources().getString(R.string.file_not_found);
                break;
            case ERR_ONE_PERMISSION:
                message = CONTEXT.getResources().getString(R.string.please_login_with_admin);
                break;
            case ERR_ONE_NO_LOGIN:
                message = CONTEXT.getResources().getString(R.string.tip_login_again);
                break;
            case ERR_ONE_REQUEST:
                // Same rename check as in getServerMsg, with the same need for a non-null message.
                if (message.contains("rename")) {
                    message = CONTEXT.getResources().getString(R.string.tip_rename_file_failed);
                } else {
                    message = CONTEXT.getResources().getString(R.string.tip_request_failed);
                }
                break;
            case ERR_ONE_PARAM:
                message = CONTEXT.getResources().getString(R.string.tip_params_error);
                break;
            case ERR_ONE_NO_USERNAME:
            case ERR_ONE_SERVER_USER_UNREGISTERED:
                // The inner test separates -41005 from -41001 in the same way as getServerMsg, so
                // both lookups give the same user texts for these two codes.
                if (ERR_ONE_SERVER_USER_UNREGISTERED == errCode) {
                    message = CONTEXT.getResources().getString(R.string.tip_user_not_login);
                } else {
                    message = CONTEXT.getResources().getString(R.string.tip_user_no_exist);
                }
                break;
            case ERR_ONE_USER_SPACE:
                message = CONTEXT.getResources().getString(R.string.tip_server_space_insufficient);
                break;
            case ERR_DATA_SQL:
                message = CONTEXT.getResources().getString(R.string.tip_open_database_error);
                break;
            case ERR_DATA_SQL_QUERY:
                message = CONTEXT.getResources().getString(R.string.tip_query_database_error);
                break;
            // Unlike getServerMsg, only ERR_NETWORK maps to the network-unavailable text here.
            case ERR_NETWORK:
                message = CONTEXT.getResources().getString(R.string.network_not_available);
                break;
            case ERR_UNBIND_DEVICE:
                message = CONTEXT.getResources().getString(R.string.tip_unbind_device);
                break;
            case ERR_REMOVE_BACKUP_ROOT:
                message = CONTEXT.getResources().getString(R.string.tip_remove_backup_root);
                break;
            case ERR_DEFAULT:
                message = CONTEXT.getResources().getString(R.string.tip_request_failed);
                break;

        }

        return message;
    }
}
