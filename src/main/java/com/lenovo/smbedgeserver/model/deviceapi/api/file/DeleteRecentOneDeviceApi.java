/*
 * Sends one "delete" request to the record endpoint with a tag list and a clear-all flag, and
 * turns the JSON reply into calls on an optional OnRecentDeleteListener. The listener hears
 * onStart once the request is handed to httpUtils. It then hears onSuccess when "result" is true,
 * or onFailure with one of three codes: the device's error code and msg, 5000 for a reply that
 * cannot be read, or the transport's own code.
 */
package com.lenovo.smbedgeserver.model.deviceapi.api.file;

import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.http.OnHttpListener;
import com.lenovo.smbedgeserver.http.RequestBody;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.api.BaseOneDeviceApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes recent activity records by tag, or all of them ("delete" on the record endpoint). The
 * files stay.
 */
public class DeleteRecentOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = "DeleteRecentOneDeviceApi";
    private OnRecentDeleteListener listener;

    public DeleteRecentOneDeviceApi(LoginSession session) {
        super(session);
    }

    /**
     * Both values are put in the map on every call; HashMap keeps a null tags or clearAll as a
     * null entry rather than leaving the key out.
     */
    public void delete(ArrayList<String> tags, Boolean clearAll) {
        url = genOneDeviceApiUrl("/oneapi/v1/file/record");
        Map<String, Object> params = new HashMap<>();
        params.put("tag", tags);
        params.put("all", clearAll);
        httpUtils.postJson(url, new RequestBody("delete", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String data) {
                if (null != listener) {
                    try {
                        JSONObject json = new JSONObject(data);
                        // A missing or non-boolean "result" throws JSONException and is reported
                        // as the 5000 failure.
                        if (json.getBoolean("result")) {
                            listener.onSuccess(url);
                        } else {
                            JSONObject error = json.getJSONObject("error");
                            listener.onFailure(url, error.getInt("code"), error.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // 5000 marks an unreadable reply; the message is the localized JSON error
                        // string.
                        listener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorCode, String errorMsg) {
                if (null != listener) {
                    // The transport's code passes through unchanged.
                    listener.onFailure(url, errorCode, errorMsg);
                }
            }
        });

        // Called after postJson, so onStart follows the hand-off of the request.
        if (null != listener) {
            listener.onStart(url);
        }
    }

    public void setListener(OnRecentDeleteListener listener) {
        this.listener = listener;
    }

    public interface OnRecentDeleteListener {
        void onStart(String url);

        void onSuccess(String url);

        void onFailure(String url, int errorNo, String errorMsg);
    }
}
