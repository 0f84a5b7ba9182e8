/*
 * Requests PIN data for a device. getPin sends a GET with token and sn and hands the salt string
 * from data to OnGetPinListener.onSuccess. A false result reports the server's error code and
 * message, and transport failures are forwarded with their own code and message.
 */
package com.lenovo.smbedgeserver.model.serverapi.api;

import com.lenovo.smbedgeserver.http.OnHttpListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerGetPinInfoApi extends OneServerBaseApi {

    private static final String TAG = "OneServerGetPinInfoApi";

    /**
     * Assigned inside getPin, so callbacks report the endpoint of the latest call.
     */
    private String url;
    private final String token;
    private final String sn;

    private OnGetPinListener getPinListener;

    public OneServerGetPinInfoApi(String token, String sn) {
        this.token = token;
        this.sn = sn;
    }

    public void getPin() {
        url = "https://edgeserver.example/oneserver/api/v2/device/pin";
        Map<String, String> parmas = new HashMap<>(2);
        parmas.put("token", token);
        parmas.put("sn", sn);

        httpUtils.get(url, parmas, new OnHttpListener<String>() {
            @Override
            public void onSuccess(String response) {
                // No listener means the reply is not parsed.
                if (getPinListener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean result = jsonObject.getBoolean("result");
                        if (result) {
                            // Only salt is read from data; any other fields in it are ignored, and
                            // a missing salt throws JSONException.
                            String salt = jsonObject.getJSONObject("data").getString("salt");
                            getPinListener.onSuccess(url, salt);
                        } else {
                            String msg = jsonObject.getJSONObject("error").getString("msg");
                            int errorCode = jsonObject.getJSONObject("error").getInt("code");
                            getPinListener.onFailure(url, errorCode, msg);
                        }

                    } catch (JSONException e) {
                        // A parse error is printed only; the listener is not told about it.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, int errorCode, String msg) {
                if (getPinListener != null) {
                    // The transport's code and message are passed through as given.
                    getPinListener.onFailure(url, errorCode, msg);
                }
            }
        });
    }


    public void setGetPinListener(OnGetPinListener getPinListener) {
        this.getPinListener = getPinListener;
    }

    public interface OnGetPinListener {
        void onStart(String url);
        /**
         * The name parameter receives the salt value read in getPin.
         */
        void onSuccess(String url, String name);
        void onFailure(String url, int errorCode, String msg);
    }
}
