/*
 * setInfo posts a "set" request with uuid, name and client, and turns result true into an
 * onSuccess that carries only the url. Error replies, unparsable JSON (5000) and transport
 * failures go to onFailure.
 */
package com.lenovo.smbedgeserver.model.deviceapi.api.backup;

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
 * Sets up this install's backup folder on the device ("set" on the backup endpoint), named
 * after the phone model.
 */
public class SetBackUpInfoOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = "SetBackUpInfoOneDeviceApi";
    private OnRequestListener listener;

    public SetBackUpInfoOneDeviceApi(LoginSession session) {
        super(session);
    }

    public void setInfo() {
        url = genOneDeviceApiUrl("/oneapi/v1/file/backup");
        Map<String, Object> params = new HashMap<>();
        // The uuid is the key the other backup calls use to find this folder afterwards.
        params.put("uuid", Constants.getBackupPathId());
        // Constants.DEVICE_MODEL is sent as the terminal name, which UpdateBackUpInfoOneDeviceApi
        // can change later.
        params.put("name", Constants.DEVICE_MODEL);
        // Fixed client "android", one of the values GetBackUpUserListOneDeviceApi can filter on.
        params.put("client", "android");
        httpUtils.postJson(url, new RequestBody("set", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String data) {
                if (null != listener) {
                    try {
                        JSONObject json = new JSONObject(data);
                        if (json.getBoolean("result")) {
                            // No data is read from a successful reply.
                            listener.onSuccess(url);
                        } else {
                            JSONObject error = json.getJSONObject("error");
                            // The device's error code and message pass through unchanged.
                            listener.onFailure(url, error.getInt("code"), error.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed reply becomes code 5000 with the localized JSON error text.
                        listener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorCode, String errorMsg) {
                // Transport failures keep their original code; parseFailure is not applied.
                if (null != listener) {
                    listener.onFailure(url, errorCode, errorMsg);
                }
            }
        });

        // onStart is reported after the request is handed to postJson.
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
