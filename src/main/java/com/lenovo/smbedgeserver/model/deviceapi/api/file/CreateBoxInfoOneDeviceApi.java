/*
 * Sends one "manage" request with cmd "mkbox" and the backup path id, and reports the outcome to
 * an optional OnRequestListener that must be set beforehand. The listener hears onStart once the
 * request has been handed to httpUtils. It then hears onSuccess when the reply's "result" is true,
 * or onFailure with one of three codes: the device's error code and msg, the transport's code, or
 * 5000 when the reply cannot be read. Without a listener the request is still sent, but nothing is
 * told of its result.
 */
package com.lenovo.smbedgeserver.model.deviceapi.api.file;

import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.http.OnHttpListener;
import com.lenovo.smbedgeserver.http.RequestBody;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.api.BaseOneDeviceApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates this install's safe box folder (safebox\<backup path id>\) on the device, with the
 * "mkbox" command of the file endpoint's manage method.
 */
public class CreateBoxInfoOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = "CreateBoxInfoOneDeviceApi";
    /**
     * Read by the callbacks when the reply arrives, so setOnRequestListener must come before
     * create() for onStart and the reply to be heard.
     */
    private OnRequestListener listener;

    public CreateBoxInfoOneDeviceApi(LoginSession session) {
        super(session);
    }

    public void create() {
        url = genOneDeviceApiUrl("/oneapi/v1/file");
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "mkbox");
        params.put("uuid", Constants.getBackupPathId());
        httpUtils.postJson(url, new RequestBody("manage", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String data) {
                if (null != listener) {
                    try {
                        JSONObject json = new JSONObject(data);
                        // getBoolean throws JSONException when "result" is missing or not a
                        // boolean; that case ends in the 5000 failure below, as does a false
                        // result that lacks "error", "code" or "msg".
                        if (json.getBoolean("result")) {
                            listener.onSuccess(url);
                        } else {
                            JSONObject error = json.getJSONObject("error");
                            listener.onFailure(url, error.getInt("code"), error.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // 5000 is the code used here for any reply that cannot be parsed, with the
                        // localized JSON error text as the message.
                        listener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorCode, String errorMsg) {
                if (null != listener) {
                    // The transport's code and message go to the listener unchanged, with no
                    // mapping.
                    listener.onFailure(url, errorCode, errorMsg);
                }
            }
        });

        // onStart is reported after postJson has been called, not before it.
        if (null != listener) {
            listener.onStart(url);
        }
    }

    public void setOnRequestListener(OnRequestListener listener) {
        this.listener = listener;
    }

    public interface OnRequestListener {
        void onStart(String url);

        void onSuccess(String url);

        void onFailure(String url, int errorNo, String errorMsg);
    }
}
