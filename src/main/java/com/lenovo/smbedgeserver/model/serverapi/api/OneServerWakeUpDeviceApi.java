/*
 * Asks the server to wake a device by posting the token, the device serial and a fixed client
 * value of android. The caller constructs it with token and sn, sets the listener, then calls
 * wakeUp(). The JSON result selects onSuccess or onFailure with the server's error code and
 * message, and transport failures forward errorNo and strMsg.
 */
package com.lenovo.smbedgeserver.model.serverapi.api;

import com.lenovo.smbedgeserver.http.OnHttpListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerWakeUpDeviceApi extends OneServerBaseApi {
    private static final String TAG = "OneServerWakeUpDeviceApi";
    private final String token;
    private final String sn;
    private OnWakeUpDeviceListener wakeUpDeviceListener;
    /**
     * Set in wakeUp() and read by the callbacks so each listener call names the endpoint.
     */
    private String url;

    public OneServerWakeUpDeviceApi(String token, String sn) {
        this.token = token;
        this.sn = sn;
    }

    public void setWakeUpDeviceListener(OnWakeUpDeviceListener wakeUpDeviceListener) {
        this.wakeUpDeviceListener = wakeUpDeviceListener;
    }

    public void wakeUp() {
        url = "https://api.example/oneserver/api/v2/device/wakeup";
        Map<String, String> params = new HashMap<>(2);
        params.put("token", token);
        params.put("sn", sn);
        // client is always sent as the literal android.
        params.put("client", "android");
        httpUtils.post(url, params, new OnHttpListener<String>() {

            @Override
            public void onSuccess(String data) {
                // Without a listener the body is not parsed.
                if (null != wakeUpDeviceListener) {
                    try {
                        final JSONObject jsonObj = new JSONObject(data);
                        final boolean result = jsonObj.getBoolean("result");
                        if (result) {
                            wakeUpDeviceListener.onSuccess(url);
                        } else {
                            String msg = jsonObj.getJSONObject("error").getString("msg");
                            int code = jsonObj.getJSONObject("error").getInt("code");
                            wakeUpDeviceListener.onFailure(url, code, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, int errorNo, String strMsg) {
                if (wakeUpDeviceListener != null) {
                    // Transport failures forward the HTTP layer's errorNo and strMsg unchanged.
                    wakeUpDeviceListener.onFailure(url, errorNo, strMsg);
                }
            }
        });
    }

    public interface OnWakeUpDeviceListener {
        void onStart(String url);

        void onSuccess(String url);

        void onFailure(String url, int code, String msg);
    }
}
