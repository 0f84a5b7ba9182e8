/*
 * Looks up an invite code. getInviteCode sends a GET with token and code and, on success, passes
 * the name found at data.device.name to OnGetInviteCodeListener. A false result passes error.code
 * and error.msg to onFailure, and transport errors are forwarded unchanged.
 */
package com.lenovo.smbedgeserver.model.serverapi.api;

import com.lenovo.smbedgeserver.http.OnHttpListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerGetInviteCodeApi extends OneServerBaseApi {

    private static final String TAG = "OneServerGetInviteCodeApi";

    private String url;
    private final String accessToken;
    /**
     * Sent as the code query parameter alongside the token.
     */
    private final String code;

    private OnGetInviteCodeListener getInviteCodeListener;

    public OneServerGetInviteCodeApi(String accessToken, String code) {
        this.accessToken = accessToken;
        this.code = code;
    }

    public void getInviteCode() {
        url = "https://edgeserver.example/oneserver/api/v1/user/invite/code";
        Map<String, String> parmas = new HashMap<>();
        parmas.put("token", accessToken);
        parmas.put("code", code);

        httpUtils.get(url, parmas, new OnHttpListener<String>() {
            @Override
            public void onSuccess(String response) {
                // The reply is parsed only when a listener has been stored.
                if (getInviteCodeListener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean result = jsonObject.getBoolean("result");
                        if (result) {
                            //获取允许加入的盒子名称
                            JSONObject objectData = jsonObject.getJSONObject("data");
                            // Each level is required: a missing data, device or name throws
                            // JSONException.
                            JSONObject objectDevice = objectData.getJSONObject("device");
                            String name = objectDevice.getString("name");
                            getInviteCodeListener.onSuccess(url, name);
                        } else {
                            String msg = jsonObject.getJSONObject("error").getString("msg");
                            int errorCode = jsonObject.getJSONObject("error").getInt("code");
                            getInviteCodeListener.onFailure(url, errorCode, msg);
                        }
                    } catch (JSONException e) {
                        // That exception is printed and nothing is reported, so the listener
                        // receives neither onSuccess nor onFailure.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, int errorCode, String msg) {
                // Network-level errors keep the HTTP layer's code and message.
                if (getInviteCodeListener != null) {
                    getInviteCodeListener.onFailure(url, errorCode, msg);
                }
            }
        });
    }

    /**
     * Stores the listener that both response callbacks read when they run.
     */
    public void getInviteCodeListener(OnGetInviteCodeListener getInviteCodeListener) {
        this.getInviteCodeListener = getInviteCodeListener;
    }

    /**
     * onSuccess receives the device name from the invite lookup, not the code itself.
     */
    public interface OnGetInviteCodeListener {
        void onStart(String url);

        void onSuccess(String url, String name);

        void onFailure(String url, int errorCode, String msg);
    }
}
