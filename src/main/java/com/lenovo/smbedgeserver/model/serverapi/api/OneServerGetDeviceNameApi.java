/*
 * Reads a device's display name. getDeviceName sends a GET with token and sn, takes the name from
 * the first element of the data array on success, and reports to OnGetNameListener. Server errors
 * and parse errors both go to onFailure: the former with the server's code, the latter with code
 * -1.
 */
package com.lenovo.smbedgeserver.model.serverapi.api;

import com.lenovo.smbedgeserver.http.OnHttpListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerGetDeviceNameApi extends OneServerBaseApi {

    private static final String TAG = "OneServerGetDeviceNameApi";

    /**
     * Set at each getDeviceName call, so callbacks report the endpoint of the latest request.
     */
    private String url;
    private final String accessToken;
    private final String sn;

    private OnGetNameListener getNameListener;

    public OneServerGetDeviceNameApi(String accessToken, String sn) {
        this.accessToken = accessToken;
        this.sn = sn;
    }

    public void getDeviceName() {

        url = "https://edgeserver.example/oneserver/api/v1/device";

        Map<String, String> params = new HashMap<>();
        params.put("token", accessToken);
        params.put("sn", sn);

        httpUtils.get(url, params, new OnHttpListener<String>() {
            @Override
            public void onSuccess(String response) {
                // Without a listener the response is dropped unparsed.
                if (getNameListener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean result = jsonObject.getBoolean("result");
                        if (result) {
                            // Only the first element of the "data" array is used. An empty array
                            // or a missing "name" raises JSONException, reported as a failure below.
                            String name = jsonObject.getJSONArray("data").getJSONObject(0).getString("name");
                            getNameListener.onSuccess(url, name);
                        } else {
                            //失败。
                            String msg = jsonObject.getJSONObject("error").getString("msg");
                            int errorCode = jsonObject.getJSONObject("error").getInt("code");
                            getNameListener.onFailure(url, errorCode, msg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse errors get -1 and the exception's message in place of a server
                        // code.
                        getNameListener.onFailure(url, -1, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, int errorCode, String msg) {
                // Transport failures keep the code and message supplied by the HTTP layer.
                if (getNameListener != null) {
                    getNameListener.onFailure(url, errorCode, msg);
                }
            }
        });
    }


    /**
     * Stores the listener read by both callbacks; it needs to be in place before the response
     * arrives.
     */
    public void getNameListener(OnGetNameListener getNameListener) {
        this.getNameListener = getNameListener;
    }

    public interface OnGetNameListener {
        void onStart(String url);

        void onSuccess(String url, String name);

        void onFailure(String url, int errorCode, String msg);
    }

}
