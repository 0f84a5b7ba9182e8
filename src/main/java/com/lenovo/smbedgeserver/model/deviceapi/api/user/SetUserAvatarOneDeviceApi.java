/*
 * Uploads a file to the device's avatar endpoint and reports start, success and failure to a
 * listener. The session string is read from the LoginSession once, at construction, and sent as a
 * parameter together with the given size, name and file. Call setListener before uploadAvatar,
 * because onStart and both callbacks use the listener without a null check.
 */
package com.lenovo.smbedgeserver.model.deviceapi.api.user;

import com.lenovo.smbedgeserver.http.OnHttpListener;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.api.BaseOneDeviceApi;
import com.lenovo.smbedgeserver.utils.EliLogLevel;
import com.lenovo.smbedgeserver.utils.LogUtils;

import java.io.File;
import java.util.HashMap;

public class SetUserAvatarOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = "SetUserAvatarOneDeviceApi";

    /**
     * The session string read at construction. Every upload from this instance sends this same
     * value.
     */
    private final String session;
    private OnSetUserAvatarListener listener;

    public SetUserAvatarOneDeviceApi(LoginSession session) {
        super(session);
        this.session = session.getSession();
    }

    public void setListener(OnSetUserAvatarListener listener) {
        this.listener = listener;
    }

    /**
     * size is sent exactly as passed and is not computed from the file. On success the same File
     * is handed back to the listener.
     */
    public void uploadAvatar(File file, String name, int size) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("session", this.session);
        params.put("size", size);
        params.put("name", name);
        params.put("file", file);
        String url = genOneDeviceApiUrl("/oneapi/v1/user/avatar");
        listener.onStart(url);

        // The response body is ignored, so any success callback from uploadFile counts as a
        // successful upload.
        httpUtils.uploadFile(url, params, new OnHttpListener() {
            @Override
            public void onSuccess(Object result) {
                LogUtils.p(EliLogLevel.DEBUG, TAG, "onSuccess: upload user avatar");
                listener.onSuccess(url, file);
            }

            @Override
            public void onFailure(Throwable t, int errorCode, String errorMsg) {
                listener.onFailure(url, errorCode, errorMsg);
            }
        });
    }

    public interface OnSetUserAvatarListener {
        void onStart(String url);

        void onSuccess(String url, File file);

        void onFailure(String url, int errorCode, String errorMsg);
    }
}
