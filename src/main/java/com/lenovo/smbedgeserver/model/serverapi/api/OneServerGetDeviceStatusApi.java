/*
 * Queries a device's status by serial number alone, with no token sent. getState issues a GET to
 * the status endpoint and reports the integer M2MState from data to OnDeviceStatusListener. A
 * false result passes the server's error code and message to onFailure, and transport failures are
 * forwarded as they come.
 */
package com.lenovo.smbedgeserver.model.serverapi.api;

import com.lenovo.smbedgeserver.http.OnHttpListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerGetDeviceStatusApi extends OneServerBaseApi {

    private static final String TAG = "OneServerGetDeviceStatusApi";

    /**
     * Filled in by getState, so it is null until the first request.
     */
    private String url;
    private final String sn;

    private OnDeviceStatusListener getDeviceStatusListener;

    public OneServerGetDeviceStatusApi(String sn) {
        this.sn = sn;
    }

    public void getState() {

        url = "https://edgeserver.example/oneserver/api/v2/device/status";

        Map<String, String> params = new HashMap<>(1);
        params.put("sn", sn);

        httpUtils.get(url, params, new OnHttpListener<String>() {
            @Override
            public void onSuccess(String response) {
                if (getDeviceStatusListener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean result = jsonObject.getBoolean("result");
                        if (result) {
                            // A missing data object or M2MState key, or a value getInt cannot read
                            // as a number, throws JSONException.
                            int state = jsonObject.getJSONObject("data").getInt("M2MState");
                            getDeviceStatusListener.onSuccess(url, state);
                        } else {
                            //失败。
                            String msg = jsonObject.getJSONObject("error").getString("msg");
                            int errorCode = jsonObject.getJSONObject("error").getInt("code");
                            getDeviceStatusListener.onFailure(url, errorCode, msg);
                        }

                    } catch (JSONException e) {
                        // Parse errors only print the stack trace; the listener gets no callback
                        // for them.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, int errorCode, String msg) {
                if (getDeviceStatusListener != null) {
                    // The url passed is the status endpoint stored at the start of getState.
                    getDeviceStatusListener.onFailure(url, errorCode, msg);
                }
            }
        });
    }


    public void setDeviceStatusListener(OnDeviceStatusListener getDeviceStatusListener) {
        this.getDeviceStatusListener = getDeviceStatusListener;
    }

    /**
     * state is the raw M2MState integer; no mapping is applied here.
     */
    public interface OnDeviceStatusListener {
        void onStart(String url);

        void onSuccess(String url, int state);

        void onFailure(String url, int errorCode, String msg);
    }
}
