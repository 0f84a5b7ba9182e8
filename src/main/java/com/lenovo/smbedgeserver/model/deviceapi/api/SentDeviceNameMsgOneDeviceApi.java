/*
 * Publishes a device-name change event to the device. sentDeviceName posts action "chdevname" with
 * the new name under the "event" request type to the event publish endpoint. It uses its own
 * HttpRequest instance, constructed with 150000, instead of the shared httpUtils. The reply maps
 * to onSuccess when result is true, to onFailure with the server's code and msg otherwise, and to
 * code 5000 when the JSON cannot be parsed. onStart is reported after the request is dispatched.
 */
package com.lenovo.smbedgeserver.model.deviceapi.api;

import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.http.HttpRequest;
import com.lenovo.smbedgeserver.http.OnHttpListener;
import com.lenovo.smbedgeserver.http.RequestBody;
import com.lenovo.smbedgeserver.model.LoginSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改设备名通知
 */
public class SentDeviceNameMsgOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = "SentDeviceNameMsgOneDeviceApi";

    /**
     * May be null, in which case replies are dropped.
     */
    private OnSentDeviceNameListener listener;

    public SentDeviceNameMsgOneDeviceApi(LoginSession session) {
        super(session);
    }

    public void sentDeviceName(String deviceName) {
        // url is an instance field that the callbacks read again when the reply arrives. A second
        // call on the same instance before the first reply therefore changes the url that the
        // first call reports.
        url = genOneDeviceApiUrl("/oneapi/v1/event/pub");
        Map<String, Object> params = new HashMap<>();
        params.put("action", "chdevname");
        params.put("devicename", deviceName);
        new HttpRequest<String>(150000).postJson(url, new RequestBody("event", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String response) {
                if (listener != null) {
                    try {
                        final JSONObject jo = new JSONObject(response);
                        if (jo.getBoolean("result")) {
                            listener.onSuccess(url);
                        } else {
                            JSONObject error = jo.getJSONObject("error");
                            int code = error.getInt("code");
                            String msg = error.getString("msg");
                            listener.onFailure(url, code, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, int errorNo, String strMsg) {
                // Transport errors are forwarded unchanged, without parseFailure.
                if (listener != null)
                    listener.onFailure(url, errorNo, strMsg);
            }
        });
        if (listener != null) {
            listener.onStart(url);
        }
    }

    public void setOnSentDeviceNameListener(OnSentDeviceNameListener listener) {
        this.listener = listener;
    }

    public interface OnSentDeviceNameListener {
        void onStart(String url);

        void onSuccess(String url);

        void onFailure(String url, int errorNo, String strMsg);
    }
}
