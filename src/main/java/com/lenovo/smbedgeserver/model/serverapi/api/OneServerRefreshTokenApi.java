/*
 * Exchanges a stored token for a new refresh and access token pair by posting it to the refresh
 * endpoint, then reports the outcome through an OnRefreshListener. The caller builds the object
 * with the token, registers the listener with setOnRefreshListener, then calls refresh(). A
 * listener set after refresh() misses onStart but still gets the result if set before the response
 * arrives, since the callbacks read the field when they run. The response is a JSON object whose
 * boolean result picks between a data object with the tokens and lifetimes and an error object
 * with code and msg.
 */
package com.lenovo.smbedgeserver.model.serverapi.api;

import com.lenovo.smbedgeserver.http.OnHttpListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerRefreshTokenApi extends OneServerBaseApi {
    private static final String TAG = "OneServerRefreshTokenApi";
    /**
     * Sent as the form field token on every refresh; fixed at construction.
     */
    private final String token;
    private OnRefreshListener listener;
    /**
     * Assigned in refresh() and read by the response callbacks, so each listener call reports the
     * endpoint that was hit.
     */
    private String url;

    public OneServerRefreshTokenApi(String token) {
        this.token = token;
    }

    public void refresh() {
        url = "https://api.example/oneserver/api/v1/user/refresh/token";
        if (listener != null) {
            listener.onStart(url);
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", this.token);
        httpUtils.post(url, params, new OnHttpListener<String>() {
            @Override
            public void onSuccess(String data) {
                // With no listener registered the body is not parsed at all and the response is
                // dropped.
                if (listener != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(data);
                        boolean result = jsonObj.getBoolean("result");
                        if (result) {
                            // Each field is read through getJSONObject("data") again; a missing
                            // data object or key throws JSONException and ends in onFailure with
                            // code -1.
                            String refresh_token = jsonObj.getJSONObject("data").getString("refresh_token");
                            String access_token = jsonObj.getJSONObject("data").getString("access_token");
                            long at_expires_in = jsonObj.getJSONObject("data").getLong("at_expires_in");
                            long rt_expires_in = jsonObj.getJSONObject("data").getLong("rt_expires_in");
                            // Both lifetimes are multiplied by 1000 before delivery, so an
                            // at_expires_in of 7200 reaches the listener as 7200000.
                            listener.onSuccess(url, refresh_token, access_token, at_expires_in * 1000, rt_expires_in * 1000);
                        } else {
                            String msg = jsonObj.getJSONObject("error").getString("msg");
                            int code = jsonObj.getJSONObject("error").getInt("code");
                            listener.onFailure(url, code, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // When the body cannot be parsed as expected, the listener gets code -1
                        // with the parser's message.
                        listener.onFailure(url, -1, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, int errorNo, String strMsg) {
                if (listener != null) {
                    // Transport failures pass the HTTP layer's errorNo and strMsg through
                    // unchanged.
                    listener.onFailure(url, errorNo, strMsg);
                }
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public interface OnRefreshListener {
        void onStart(String url);

        void onSuccess(String url, String refresh_token, String access_token, long at_expires_in, long rt_expires_in);

        void onFailure(String url, int code, String msg);
    }
}
