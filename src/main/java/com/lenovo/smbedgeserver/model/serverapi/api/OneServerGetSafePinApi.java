/*
 * Fetches safe-box PIN data for this client. getPin calls onStart, then sends a GET with token, sn
 * and the uuid from Constants.getBackupPathId(). On success it passes salt and uid from data to
 * OnSafePinListener. Server errors carry the returned code and message, and transport failures are
 * forwarded.
 */
package com.lenovo.smbedgeserver.model.serverapi.api;

import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.http.OnHttpListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerGetSafePinApi extends OneServerBaseApi {

    private static final String TAG = "OneServerGetSafePinApi";

    /**
     * Set on each getPin call before onStart, so every callback sees the same endpoint.
     */
    private String url;
    private final String token;
    private final String sn;

    private OnSafePinListener listener;

    public OneServerGetSafePinApi(String token, String sn) {
        this.token = token;
        this.sn = sn;
    }

    public void getPin() {
        url = "https://edgeserver.example/oneserver/api/v2/client/safebox/pin";

        if (listener != null) {
            // onStart runs synchronously before the request, so the listener must already be set
            // to receive it.
            listener.onStart(url);
        }

        Map<String, String> parmas = new HashMap<>(3);
        parmas.put("token", token);
        parmas.put("sn", sn);
        // The uuid is read when the request is built, so each call sends the value current at that
        // moment.
        parmas.put("uuid", Constants.getBackupPathId());

        httpUtils.get(url, parmas, new OnHttpListener<String>() {
            @Override
            public void onSuccess(String response) {
                if (listener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean result = jsonObject.getBoolean("result");
                        if (result) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");

                            String salt = dataObject.getString("salt");
                            // Both salt and uid are required; either one missing throws
                            // JSONException.
                            String uid = dataObject.getString("uid");
                            listener.onSuccess(url, salt, uid);
                        } else {
                            String msg = jsonObject.getJSONObject("error").getString("msg");
                            int errorCode = jsonObject.getJSONObject("error").getInt("code");
                            listener.onFailure(url, errorCode, msg);
                        }

                    } catch (JSONException e) {
                        // Parse errors only print the trace and produce no listener callback.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, int errorCode, String msg) {
                if (listener != null) {
                    listener.onFailure(url, errorCode, msg);
                }
            }
        });
    }


    public void setListener(OnSafePinListener listener) {
        this.listener = listener;
    }

    public interface OnSafePinListener {
        void onStart(String url);

        /**
         * name receives the salt and uid receives the uid string from the reply's data object.
         */
        void onSuccess(String url, String name, String uid);

        void onFailure(String url, int errorCode, String msg);
    }
}
