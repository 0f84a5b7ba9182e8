/*
 * Asks the server to generate an invite code for the device identified by sn, with a remark, and
 * reports the code to a listener. genCode posts token, sn and remark. httpListener turns the reply
 * into onSuccess with the code string, or into onFailure with the server's error code and message,
 * and transport failures pass on their errno and message.
 */
package com.lenovo.smbedgeserver.model.serverapi.api;

import com.lenovo.smbedgeserver.http.OnHttpListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成邀请码
 */

public class OneServerInviteGenCodeApi extends OneServerBaseApi {
    private static final String TAG = "OneServerInviteGenCodeApi";
    private final String token;
    private final String sn;
    private final String remark;
    private OnGenCodeListener genCodeListener;
    private String url;

    public OneServerInviteGenCodeApi(String token, String sn, String remark) {
        this.token = token;
        this.sn = sn;
        this.remark = remark;
    }

    public interface OnGenCodeListener {
        void onStart(String url);

        void onSuccess(String url, String code);

        void onFailure(String url, int code, String msg);
    }

    private OnHttpListener<String> httpListener = new OnHttpListener<String>() {
        @Override
        public void onSuccess(String result) {
            if (genCodeListener != null) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    if (jsonObj.getBoolean("result")) {
                        JSONObject dataObj = jsonObj.getJSONObject("data");
                        // getJSONObject throws when data is missing or is not an object, so that
                        // case goes to the catch block below instead of this branch.
                        if (dataObj != null) {
                            String code = dataObj.getString("code");
                            genCodeListener.onSuccess(url, code);
                        }
                    } else {
                        String msg = jsonObj.getJSONObject("error").getString("msg");
                        int code = jsonObj.getJSONObject("error").getInt("code");
                        genCodeListener.onFailure(url, code, msg);
                    }
                } catch (JSONException e) {
                    // Malformed or incomplete JSON only prints the stack trace; the listener hears
                    // nothing for this request.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(Throwable t, int errno, String strMsg) {
            if (genCodeListener != null) {
                genCodeListener.onFailure(url, errno, strMsg);
            }
        }
    };

    public void setGenCodeListener(OnGenCodeListener genCodeListener) {
        this.genCodeListener = genCodeListener;
    }

    public void genCode() {
        url = "https://edge.example/oneserver/api/v1/user/invite/gen/code";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("sn", sn);
        map.put("remark", remark);
        httpUtils.post(url, map, httpListener);
        // onStart is fired only after post has been called, and only if a listener is already set,
        // so the listener has to be set before genCode for it to see any callback.
        if (genCodeListener != null) {
            genCodeListener.onStart(url);
        }
    }
}
