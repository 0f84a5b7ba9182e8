/*
 * Binds a device serial number to a user by posting the access token and sn, then parses the JSON
 * reply. A true "result" means success. Otherwise error.code is forwarded as errorNo and error.msg
 * as the message. A reply that cannot be parsed is reported as -1 with the parser's message.
 * Transport errors pass through unchanged.
 */
package com.lenovo.smbedgeserver.model.serverapi.api;

import com.lenovo.smbedgeserver.http.OnHttpListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerBindApi extends OneServerBaseApi {

    private static final String TAG = OneServerBindApi.class.getSimpleName();

    /**
     * Hides the inherited url. The callbacks read this field.
     */
    private String url;
    private final String accessToken;
    private final String sn;
    private OnBindListener onBindListener;

    /**
     * Only accessToken and sn are stored. encSN is not kept.
     */
    public OneServerBindApi(String accessToken, String sn, String encSN) {
        this.accessToken = accessToken;
        this.sn = sn;
    }

    public void bind() {
        url = "https://edgeserver.example/oneserver/api/v1/user/bind";
        // onStart fires before the request. Without a listener the request is still sent, but
        // every outcome is dropped.
        if (onBindListener != null) {
            onBindListener.onStart(url);
        }
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("token", accessToken);
        parameters.put("sn", sn);
        httpUtils.post(url, parameters, new OnHttpListener<String>() {
            @Override
            public void onSuccess(String response) {

                if (onBindListener != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        if (jsonObj.getBoolean("result")) {
                            onBindListener.onSuccess(url);
                        } else {
                            // The local named code holds error.msg and becomes the message
                            // argument. responseCode becomes errorNo.
                            String code = jsonObj.getJSONObject("error").getString("msg");
                            int responseCode = jsonObj.getJSONObject("error").getInt("code");
                            onBindListener.onFailure(url, responseCode, code);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // -1 marks an unparsable reply, as opposed to a code sent by the server.
                        onBindListener.onFailure(url, -1, e.getMessage());
                    }
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (onBindListener != null) {
                    onBindListener.onFailure(url, errorNo, strMsg);
                }

            }

        });

    }

    /**
     * Must be set before bind() for the listener to receive onStart.
     */
    public void setOnBindListener(OnBindListener onBindListener) {
        this.onBindListener = onBindListener;
    }

    public interface OnBindListener {
        void onStart(String url);
        void onFailure(String url, int errorNo, String strMsg);
        void onSuccess(String url);
    }

}
