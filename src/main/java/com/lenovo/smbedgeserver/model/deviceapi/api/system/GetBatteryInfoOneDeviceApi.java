/*
 * Fetches the device's battery state by posting the "battery" method with an empty parameter map
 * to /oneapi/v1/sys, then reports the outcome through OnGetBatteryInfoListener. The caller sets
 * the listener and then calls getBatteryInfo. When the result flag is true, the cordon and
 * capacity integers come from the reply's data object. A false flag, a transport failure or
 * unparsable JSON all end in onFailure.
 */
package com.lenovo.smbedgeserver.model.deviceapi.api.system;

import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.http.OnHttpListener;
import com.lenovo.smbedgeserver.http.RequestBody;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.api.BaseOneDeviceApi;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBatteryInfoOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = "GetBatteryInfoOneDeviceApi";
    /**
     * Read when each callback runs, not when the request is sent, so a listener set after
     * getBatteryInfo still gets the response; while it is null, every outcome is dropped silently.
     */
    private OnGetBatteryInfoListener listener;


    public GetBatteryInfoOneDeviceApi(LoginSession session) {
        super(session);
    }


    public void getBatteryInfo() {
        HashMap<String, Object> params = new HashMap<>();

        url = genOneDeviceApiUrl("/oneapi/v1/sys");
        httpUtils.postJson(url, new RequestBody("battery", session, params), new OnHttpListener<String>() {

            @Override
            public void onSuccess(String data) {
                if (null != listener) {
                    try {
                        JSONObject json = new JSONObject(data);
                        // A reply without a boolean result key throws JSONException here and is
                        // reported through the catch block below.
                        boolean result = json.getBoolean("result");
                        if (result) {
                            JSONObject jData = json.getJSONObject("data");
                            int cordon = jData.getInt("cordon");
                            int capacity = jData.getInt("capacity");

                            listener.onSuccess(url, cordon, capacity);
                        } else {
                            JSONObject error = json.getJSONObject("error");
                            int errorCode = error.getInt("code");
                            String errorMsg = error.getString("msg");

                            listener.onFailure(url, errorCode, errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Catches any missing key (data, cordon, capacity, error, code, msg) as
                        // well as unparsable text, and reports the fixed code 5000 with a
                        // localized message instead of a server error.
                        listener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorCode, String errorMsg) {
                if (null != listener) {
                    listener.onFailure(url, errorCode, errorMsg);
                }
            }
        });

        // Runs only after postJson has been called, so onStart follows the dispatch of the request
        // rather than preceding it.
        if (null != listener) {
            listener.onStart(url);
        }
    }

    public void setOnGetBatteryInfoListener(OnGetBatteryInfoListener listener){
        this.listener=listener;
    }


    public interface OnGetBatteryInfoListener {
        void onStart(String url);

        void onSuccess(String url, int cordon, int capacity);

        void onFailure(String url, int errorCode, String errorMsg);

    }

}
