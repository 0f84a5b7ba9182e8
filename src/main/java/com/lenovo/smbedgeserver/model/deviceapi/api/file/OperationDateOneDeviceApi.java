/*
 * Sends one "dates" request with an empty params map to the record endpoint, and reports to an
 * optional OnListListener. A true "result" has its "data" array read entry by entry into a list of
 * strings, kept in the reply's order. A false one gives the device's code and msg, an unreadable
 * reply gives 5000, and a transport failure gives the raw code and message. onStart is reported
 * after postJson has been called.
 */
package com.lenovo.smbedgeserver.model.deviceapi.api.file;

import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.http.OnHttpListener;
import com.lenovo.smbedgeserver.http.RequestBody;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.api.BaseOneDeviceApi;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dates that have recent activity records ("dates" on the record endpoint), newest first.
 */
public class OperationDateOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = "OperationDateOneDeviceApi";
    private OnListListener listener;

    public OperationDateOneDeviceApi(LoginSession session) {
        super(session);
    }

    public void list() {
        url = genOneDeviceApiUrl("/oneapi/v1/file/record");
        // An empty map, not null, is passed as the params for this command.
        httpUtils.postJson(url, new RequestBody("dates", session, new HashMap<>()), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String data) {
                if (null != listener) {
                    try {
                        JSONObject json = new JSONObject(data);
                        if (json.getBoolean("result")) {
                            ArrayList<String> dates = new ArrayList<>();
                            // "data" must be an array; a missing key or any other value throws
                            // JSONException and ends in the 5000 failure. An empty array still
                            // goes to onSuccess, as an empty list.
                            JSONArray jData = json.getJSONArray("data");
                            for (int i = 0; i < jData.length(); i++) {
                                // Each entry is kept as the device's string, with no date parsing.
                                dates.add(jData.getString(i));
                            }
                            listener.onSuccess(url, dates);
                        } else {
                            JSONObject error = json.getJSONObject("error");
                            listener.onFailure(url, error.getInt("code"), error.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorCode, String errorMsg) {
                if (null != listener) {
                    // The transport's code and message pass on unchanged, with no parseFailure
                    // step.
                    listener.onFailure(url, errorCode, errorMsg);
                }
            }
        });

        if (null != listener) {
            listener.onStart(url);
        }
    }

    public void setListener(OnListListener listener) {
        this.listener = listener;
    }

    public interface OnListListener {
        void onStart(String url);

        void onSuccess(String url, ArrayList<String> dateList);

        void onFailure(String url, int errorNo, String errorMsg);
    }
}
