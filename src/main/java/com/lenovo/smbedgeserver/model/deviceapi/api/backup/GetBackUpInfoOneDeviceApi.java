/*
 * getInfo builds the url and a uuid parameter, posts a "get" request through the inherited HTTP
 * client, parses the reply and reports to the listener held when the reply arrives; with no
 * listener set, the reply is ignored.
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
 * Reads this install's backup folder and terminal name ("get" on the backup endpoint). -40004
 * means none is set yet, -40120 that the folder was removed on the device.
 */
public class GetBackUpInfoOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = "GetBackUpInfoOneDeviceApi";
    private OnRequestListener listener;

    public GetBackUpInfoOneDeviceApi(LoginSession session) {
        super(session);
    }

    public void getInfo() {
        url = genOneDeviceApiUrl("/oneapi/v1/file/backup");
        Map<String, Object> params = new HashMap<>();
        // The uuid from Constants ties the request to this install's backup folder.
        params.put("uuid", Constants.getBackupPathId());
        httpUtils.postJson(url, new RequestBody("get", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String data) {
                if (null != listener) {
                    try {
                        JSONObject json = new JSONObject(data);
                        // On result true, data must carry both path and name; a missing key throws
                        // and is reported as 5000.
                        if (json.getBoolean("result")) {
                            JSONObject jData = json.getJSONObject("data");
                            listener.onSuccess(url, jData.getString("path"), jData.getString("name"));
                        } else {
                            // On result false the device's own error code and message are handed
                            // on unchanged.
                            JSONObject error = json.getJSONObject("error");
                            listener.onFailure(url, error.getInt("code"), error.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Any malformed reply maps to code 5000 with the localized JSON error
                        // text.
                        listener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorCode, String errorMsg) {
                if (null != listener) {
                    // Transport failures keep the HTTP layer's code; no parseFailure mapping is
                    // applied here.
                    listener.onFailure(url, errorCode, errorMsg);
                }
            }
        });

        // onStart is reported after the request has been handed to postJson.
        if (null != listener) {
            listener.onStart(url);
        }
    }

    public void setOnRequestListener(OnRequestListener listener) {
        this.listener = listener;
    }

    public interface OnRequestListener {
        void onStart(String url);

        void onSuccess(String url, String path, String name);

        void onFailure(String url, int errorNo, String errorMsg);
    }
}
