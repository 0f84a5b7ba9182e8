/*
 * Joins by invite code: it posts the token and code and parses the JSON reply the same way as the
 * bind request. Success needs a true "result". Otherwise error.code and error.msg are forwarded.
 * An unparsable reply becomes -1 with the parser's message. onStart is called after the request is
 * handed to httpUtils.
 */
package com.lenovo.smbedgeserver.model.serverapi.api;

import com.lenovo.smbedgeserver.http.OnHttpListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerCodeJoinApi extends OneServerBaseApi {

    private static final String TAG = OneServerCodeJoinApi.class.getSimpleName();

    private String url;
    private final String token;
    private final String code;
    private OnJoinListener onJoinListener;

    /**
     * Both values are final, so each instance serves one token and code pair.
     */
    public OneServerCodeJoinApi(String token, String code) {
        this.token = token;
        this.code = code;
    }

    public void join() {
        url = "https://edgeserver.example/oneserver/api/v1/user/invite/code/join";

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("token", token);
        parameters.put("code", code);
        httpUtils.post(url, parameters, new OnHttpListener<String>() {
            @Override
            public void onSuccess(String response) {

                // Without a listener the request is still sent, but its outcome is dropped.
                if (onJoinListener != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        if (jsonObj.getBoolean("result")) {
                            onJoinListener.onSuccess(url);
                        } else {
                            // This local code hides the field of the same name and holds
                            // error.msg.
                            String code = jsonObj.getJSONObject("error").getString("msg");
                            int responseCode = jsonObj.getJSONObject("error").getInt("code");
                            onJoinListener.onFailure(url, responseCode, code);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // -1 marks an unparsable reply, as opposed to a code sent by the server.
                        onJoinListener.onFailure(url, -1, e.getMessage());
                    }
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (onJoinListener != null) {
                    onJoinListener.onFailure(url, errorNo, strMsg);
                }

            }

        });

        // Runs after post returns. The listener must be set before join() to receive onStart.
        if(onJoinListener != null) {
            onJoinListener.onStart(url);
        }
    }

    /**
     * Optional. Without it, join still posts, but the caller hears nothing back.
     */
    public void setJoinListener(OnJoinListener onJoinListener) {
        this.onJoinListener = onJoinListener;
    }

    public interface OnJoinListener {

        void onStart(String url);

        void onFailure(String url, int errorNo, String strMsg);

        void onSuccess(String url);
    }

}
