/*
 * Queries the device's software version by posting the "version" method to /oneapi/v1/sys and
 * reports the version string and the integer verno through OnSystemVersionListener. Unlike the
 * session-based APIs, it is built from a productKey and deviceName. When the result flag is true,
 * data.version and data.verno are returned. Otherwise the error code and msg are returned, and
 * transport or JSON failures also go to onFailure.
 */
package com.lenovo.smbedgeserver.model.deviceapi.api.system;

import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.http.OnHttpListener;
import com.lenovo.smbedgeserver.http.RequestBody;
import com.lenovo.smbedgeserver.model.deviceapi.api.BaseOneDeviceApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = "VersionOneDeviceApi";
    /**
     * Checked at every callback; with no listener set, query still sends the request but nothing
     * is reported.
     */
    private OnSystemVersionListener listener;

    public VersionOneDeviceApi(String productKey, String deviceName) {
        super(productKey, deviceName);
    }


    public void query() {
        url = genOneDeviceApiUrl("/oneapi/v1/sys");

        Map<String, Object> params = new HashMap<>();

        // An empty string is passed where other APIs pass a LoginSession, so this request carries
        // no session from this class.
        httpUtils.postJson(url, new RequestBody("version", "", params), new OnHttpListener<String>() {

            @Override
            public void onSuccess(String data) {
                if (null != listener) {
                    try {
                        JSONObject json = new JSONObject(data);
                        boolean result = json.getBoolean("result");
                        if (result) {
                            JSONObject jData = json.getJSONObject("data");
                            String version = jData.getString("version");
                            int verno = jData.getInt("verno");

                            listener.onSuccess(url, version, verno);
                        } else {
                            JSONObject error = json.getJSONObject("error");
                            int errorCode = error.getInt("code");
                            String errorMsg = error.getString("msg");

                            listener.onFailure(url, errorCode, errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Uses the error_json_exception resource, not the
                        // request_error_json_exception string used by the other APIs, together
                        // with the fixed code 5000.
                        listener.onFailure(url, 5000, context.getResources().getString(R.string.error_json_exception));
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

        // Reported after the request has been handed to httpUtils.
        if (null != listener) {
            listener.onStart(url);
        }
    }

    public void setOnSystemVersionListener(OnSystemVersionListener listener) {
        this.listener = listener;
    }


    public interface OnSystemVersionListener {
        /**
         * The path argument of each callback receives the generated url.
         */
        void onStart(String path);

        void onSuccess(String path, String version, int verno);

        void onFailure(String path, int errorCode, String errorMsg);

    }
}
