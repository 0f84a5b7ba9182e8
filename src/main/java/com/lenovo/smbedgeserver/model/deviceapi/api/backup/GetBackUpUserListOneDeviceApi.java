/*
 * getUserInfo sends the client list set by setClientList in a "users" request, then decodes the
 * data array with Gson into BackupUser objects for the listener. Device errors, malformed JSON
 * (code 5000) and transport failures all end in onFailure.
 */
package com.lenovo.smbedgeserver.model.deviceapi.api.backup;

import com.google.gson.reflect.TypeToken;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.http.OnHttpListener;
import com.lenovo.smbedgeserver.http.RequestBody;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.api.BaseOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.bean.backup.BackupUser;
import com.lenovo.smbedgeserver.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the phones that back up to the device ("users" on the backup endpoint), for the given
 * clients ("android", "ios"). udelete is 1 for a phone whose user was removed.
 */
public class GetBackUpUserListOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = "GetBackUpUserListOneDeviceApi";
    /**
     * Starts empty, so without setClientList the device receives "client": [].
     */
    private ArrayList<String> clientList = new ArrayList<>();
    private OnRequestListener listener;

    public GetBackUpUserListOneDeviceApi(LoginSession session) {
        super(session);
    }

    public void getUserInfo() {
        url = genOneDeviceApiUrl("/oneapi/v1/file/backup");
        Map<String, Object> params = new HashMap<>();
        // Read at call time; RequestBody wraps the list into a JSON array, for example
        // ["android","ios"].
        params.put("client", clientList);
        httpUtils.postJson(url, new RequestBody("users", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String data) {
                if (null != listener) {
                    try {
                        JSONObject json = new JSONObject(data);
                        if (json.getBoolean("result")) {
                            // The anonymous TypeToken subclass keeps the generic element type that
                            // Gson needs to build BackupUser objects rather than maps.
                            Type type = new TypeToken<ArrayList<BackupUser>>() {
                            }.getType();
                            // getString yields the data array's JSON text, which GsonUtils then
                            // decodes.
                            ArrayList<BackupUser> users = GsonUtils.decodeJSON(json.getString("data"), type);
                            listener.onSuccess(url, users);
                        } else {
                            JSONObject error = json.getJSONObject("error");
                            // The device-side error code and message are handed on unchanged.
                            listener.onFailure(url, error.getInt("code"), error.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unparsable replies become code 5000 with the localized JSON error text.
                        listener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorCode, String errorMsg) {
                if (null != listener) {
                    // errorCode passes through without parseFailure.
                    listener.onFailure(url, errorCode, errorMsg);
                }
            }
        });

        if (null != listener) {
            // onStart is reported after the request is handed to postJson.
            listener.onStart(url);
        }
    }

    public void setClientList(ArrayList<String> clientList) {
        // Stores the caller's list itself rather than a copy, so later changes to it affect the
        // next getUserInfo.
        this.clientList = clientList;
    }

    public void setOnRequestListener(OnRequestListener listener) {
        this.listener = listener;
    }

    public interface OnRequestListener {
        void onStart(String url);

        void onSuccess(String url, ArrayList<BackupUser> backupUserList);

        void onFailure(String url, int errorNo, String errorMsg);
    }
}
