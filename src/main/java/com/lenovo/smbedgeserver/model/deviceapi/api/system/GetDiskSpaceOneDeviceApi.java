/*
 * Fetches the device's storage figures by posting the "space" method with an empty parameter map
 * to /oneapi/v1/sys, then passes total, used and available to OnGetDiskSpaceListener. When the
 * result flag is true, the three values are read from the data object. A false flag yields the
 * error object's code and msg. A transport failure or malformed JSON also ends in onFailure, and
 * onStart is reported only after the request has been handed to httpUtils.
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

public class GetDiskSpaceOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = "GetDiskSpaceOneDeviceApi";
    /**
     * Read at callback time; while null, the response is still requested but its result is
     * discarded.
     */
    private OnGetDiskSpaceListener listener;


    public GetDiskSpaceOneDeviceApi(LoginSession session) {
        super(session);
    }


    public void getSpace() {
        HashMap<String, Object> params = new HashMap<>();

        url = genOneDeviceApiUrl("/oneapi/v1/sys");
        httpUtils.postJson(url, new RequestBody("space", session, params), new OnHttpListener<String>() {

            @Override
            public void onSuccess(String data) {
                if (null != listener) {
                    try {
                        JSONObject json = new JSONObject(data);
                        boolean result = json.getBoolean("result");
                        if (result) {
                            JSONObject jData = json.getJSONObject("data");
                            // Read with getLong, so totals beyond the int range survive; the three
                            // figures are passed through as sent, and no check ties used plus
                            // available to total.
                            long total = jData.getLong("total");
                            long used = jData.getLong("used");
                            long available = jData.getLong("available");

                            listener.onSuccess(url, total, used, available);
                        } else {
                            JSONObject error = json.getJSONObject("error");
                            int errorCode = error.getInt("code");
                            String errorMsg = error.getString("msg");

                            listener.onFailure(url, errorCode, errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Any missing key or unparsable body becomes failure code 5000 with a
                        // localized message, so the listener never sees a partial set of figures.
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

        // onStart is called after postJson, not before the request goes out.
        if (null != listener) {
            listener.onStart(url);
        }
    }

    public void setOnGetDiskSpaceListener(OnGetDiskSpaceListener listener){
        this.listener=listener;
    }


    public interface OnGetDiskSpaceListener {
        void onStart(String url);

        void onSuccess(String url, long total, long used, long available);

        void onFailure(String url, int errorCode, String errorMsg);

    }

}
