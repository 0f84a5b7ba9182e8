/*
 * Fetches a user's profile with a GET request that carries the token in the query string, then
 * hands the parsed fields to an OnUserInfoListener. The caller constructs it with the token, sets
 * the listener, then calls getInfo(), which fires onStart before sending. On a true result the
 * platform user name, nickname, avatar and phone go to onSuccess. Otherwise onFailure receives the
 * server's error code and message, -1 for a parse failure, or the transport errorNo.
 */
package com.lenovo.smbedgeserver.model.serverapi.api;

import com.lenovo.smbedgeserver.http.OnHttpListener;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerUserInfoApi extends OneServerBaseApi {

    private static final String TAG = "OneServerUserInfoApi";
    private final String token;
    private OnUserInfoListener listener;
    /**
     * Built in getInfo() from the token and read by the callbacks, so every listener call names
     * the full request URL.
     */
    private String url;

    public OneServerUserInfoApi(String token) {
        this.token = token;
    }

    public void getInfo() {
        // The token is concatenated into the URL, so the listener sees the token as part of this
        // string in every callback.
        url = "https://api.example/oneserver/api/v1/user/info?token=" + this.token;
        if (listener != null) {
            listener.onStart(url);
        }
        httpUtils.get(url, new OnHttpListener<String>() {
            @Override
            public void onSuccess(String data) {
                // With no listener registered the response is not parsed at all.
                if (listener != null) {
                    try {
                        final JSONObject jsonObj = new JSONObject(data);
                        final boolean result = jsonObj.getBoolean("result");
                        if (result) {
                            final JSONObject jsonData = jsonObj.getJSONObject("data");
                            // plat_username sits under data.oauth. If any of these keys is absent,
                            // the getter throws and the listener gets onFailure.
                            final String plat_username = jsonData.getJSONObject("oauth").getString("plat_username");
                            // nickname, avatar and phone are read straight from data; a missing
                            // key throws and ends in onFailure with code -1.
                            final String nickname = jsonData.getString("nickname");
                            final String avatar = jsonData.getString("avatar");
                            final String phone = jsonData.getString("phone");
                            listener.onSuccess(url, plat_username, nickname, avatar, phone);
                        } else {
                            String msg = jsonObj.getJSONObject("error").getString("msg");
                            int code = jsonObj.getJSONObject("error").getInt("code");
                            // The error branch expects both error.msg and error.code; if either is
                            // missing it falls through to the -1 path with the parser's message.
                            listener.onFailure(url, code, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onFailure(url, -1, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, int errorNo, String strMsg) {
                if (listener != null) {
                    // Transport failures forward errorNo and strMsg unchanged.
                    listener.onFailure(url, errorNo, strMsg);
                }
            }
        });
    }

    public void setListener(OnUserInfoListener listener) {
        this.listener = listener;
    }

    public interface OnUserInfoListener {
        void onStart(String url);

        void onSuccess(String url, String plat_username, String nickname, String avatar, String phone);

        void onFailure(String url, int code, String msg);
    }
}
