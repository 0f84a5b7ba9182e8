/*
 * Sends user-management commands to the device's user endpoint: removing a user or some of its
 * uuids, unbinding the device, and a reset sent with cmd "halt". Each public command sets method,
 * builds its parameter map and calls manage. manage posts method as the request action along with
 * the session, then reports onStart. The reply becomes onSuccess with the captured action,
 * onFailure with the server's error code and msg, or code 5000 on unparsable JSON.
 */
package com.lenovo.smbedgeserver.model.deviceapi.api;

import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.http.HttpRequest;
import com.lenovo.smbedgeserver.http.OnHttpListener;
import com.lenovo.smbedgeserver.http.RequestBody;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户管理API
 */
public class UserManageOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = "UserManageOneDeviceApi";

    /**
     * This is sent as the request action and echoed back in onSuccess. The callback uses the
     * value captured when the request was sent, so a second call on this instance does not
     * change what the first reports. The url field, by contrast, is read when the response arrives.
     */
    private String method;
    /**
     * Can be supplied through the constructor or through either setter; setOnUserManageListener
     * returns this so calls can be chained.
     */
    private OnUserManageListener listener;

    public UserManageOneDeviceApi(LoginSession session) {
        super(session);
    }

    public UserManageOneDeviceApi(LoginSession session, OnUserManageListener listener) {
        super(session);
        this.listener = listener;
    }

    /**
     * 删除用户
     */
    public void delete(String uid, ArrayList<String> uuids) {
        this.method = "delete";
        Map<String, Object> params = new HashMap<>();
        params.put("del_uid", uid);
        // del_uuid is added only when EmptyUtils reports the list as non-empty; otherwise only
        // del_uid is sent.
        if (!EmptyUtils.isEmpty(uuids)) {
            params.put("del_uuid", uuids);
        }
        manage(params);
    }

    /**
     * Same as the two-argument delete, but it also adds cmd, chosen by isSingle.
     */
    public void delete(String uid, ArrayList<String> uuids, boolean isSingle) {
        this.method = "delete";
        Map<String, Object> params = new HashMap<>();
        params.put("del_uid", uid);
        params.put("cmd", isSingle ? "del_uuid" : "del_user");
        if (!EmptyUtils.isEmpty(uuids)) {
            params.put("del_uuid", uuids);
        }
        manage(params);
    }

    /**
     * 解绑设备
     */
    public void delete() {
        // This overload sends action "unbind" with clean set to 1, rather than deleting a user.
        this.method = "unbind";
        Map<String, Object> params = new HashMap<>();
        params.put("clean", 1);
        manage(params);
    }

    /**
     * 重置用户管理信息
     */
    public void clear(){
        this.method = "clear";
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "halt");
        manage(params);
    }

    private void manage(Map<String, Object> params) {
        // A null map is replaced with an empty one so that RequestBody always receives params.
        if (params == null) {
            params = new HashMap<>();
        }
        url = genOneDeviceApiUrl("/oneapi/v1/user");
        final String action = method;
        // Uses a separate HttpRequest constructed with 150000 instead of the shared httpUtils.
        new HttpRequest<String>(150000).postJson(url, new RequestBody(method, session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String response) {
                if (listener != null) {
                    try {
                        final JSONObject jo = new JSONObject(response);
                        if (jo.getBoolean("result")) {
                            listener.onSuccess(url, action);
                        } else {
                            JSONObject error = jo.getJSONObject("error");
                            int code = error.getInt("code");
                            String msg = error.getString("msg");
                            listener.onFailure(url, code, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, int errorNo, String strMsg) {
                if (listener != null) {
                    // Transport errors pass through unchanged, without parseFailure.
                    listener.onFailure(url, errorNo, strMsg);
                }
            }
        });

        if (listener != null) {
            listener.onStart(url);
        }
    }

    public void setListener(OnUserManageListener listener) {
        this.listener = listener;
    }

    public UserManageOneDeviceApi setOnUserManageListener(OnUserManageListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The method argument of onSuccess is the action of the request that succeeded: delete, unbind
     * or clear.
     */
    public interface OnUserManageListener {
        void onStart(String url);

        void onSuccess(String url, String method);

        void onFailure(String url, int errorCode, String msg);
    }
}
