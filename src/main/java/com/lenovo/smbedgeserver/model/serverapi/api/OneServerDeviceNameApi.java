/*
 * Renames a device on the server. setDeviceName POSTs token, sn and name to the device info
 * endpoint and turns the JSON reply into one call on OnSetNameListener, which is read when the
 * response arrives. A server-side refusal carries the returned code and message, while a reply
 * that cannot be parsed is reported with code -1.
 */
package com.lenovo.smbedgeserver.model.serverapi.api;

import com.lenovo.smbedgeserver.http.OnHttpListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerDeviceNameApi extends OneServerBaseApi {

    private static final String TAG = "OneServerDeviceNameApi";

    /**
     * Assigned in setDeviceName rather than in the constructor, so it is null until the first
     * request is made.
     */
    private String url;
    private final String accessToken;
    private final String sn;
    private final String name;

    private OnSetNameListener setNameListener;

    public OneServerDeviceNameApi(String accessToken, String sn, String name) {
        this.accessToken = accessToken;
        this.sn = sn;
        this.name = name;
    }

    public void setDeviceName() {
        url = "https://edgeserver.example/oneserver/api/v1/device/info";
        Map<String, String> parmas = new HashMap<>();
        parmas.put("token", accessToken);
        parmas.put("sn", sn);
        parmas.put("name", name);

        httpUtils.post(url, parmas, new OnHttpListener<String>() {
            @Override
            public void onSuccess(String response) {
                // The reply is parsed only when a listener is present. A true result means
                // success; a false one passes error.code and error.msg on.
                if (setNameListener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean result = jsonObject.getBoolean("result");
                        if (result) {
                            setNameListener.onSuccess(url);
                        } else {
                            //失败。
                            String msg = jsonObject.getJSONObject("error").getString("msg");
                            int errorCode = jsonObject.getJSONObject("error").getInt("code");
                            setNameListener.onFailure(url, errorCode, msg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not JSON, or that lacks result, error, msg or code, ends
                        // here and is reported with code -1 and the parser's message.
                        setNameListener.onFailure(url, -1, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, int errorCode, String msg) {
                // Network-level failures are forwarded with the transport's own code and message.
                if (setNameListener != null) {
                    setNameListener.onFailure(url, errorCode, msg);
                }
            }
        });

    }

    public void setSetNameListener(OnSetNameListener setNameListener) {
        this.setNameListener = setNameListener;
    }

    /**
     * The url argument is the device info endpoint stored by setDeviceName.
     */
    public interface OnSetNameListener {
        void onStart(String url);

        void onSuccess(String url);

        void onFailure(String url, int errorCode, String msg);
    }
}
