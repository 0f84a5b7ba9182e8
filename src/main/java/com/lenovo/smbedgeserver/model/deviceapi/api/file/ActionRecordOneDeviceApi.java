/*
 * list posts a "list" request for one date and decodes the reply's data array with Gson into
 * ActionRecord objects. The listener set through setListener gets onStart after the request is
 * handed over, then either onSuccess with the records or onFailure with a code.
 */
package com.lenovo.smbedgeserver.model.deviceapi.api.file;

import com.google.gson.reflect.TypeToken;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.http.OnHttpListener;
import com.lenovo.smbedgeserver.http.RequestBody;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.api.BaseOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.ActionRecord;
import com.lenovo.smbedgeserver.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recent activity records of one date ("list" on the record endpoint). Each record's tag
 * names its files for OperationFileOneDeviceApi.
 */
public class ActionRecordOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = "ActionRecordOneDeviceApi";
    private OnListListener listener;

    public ActionRecordOneDeviceApi(LoginSession session) {
        super(session);
    }

    /**
     * date is one of the keys OperationDateOneDeviceApi returned.
     */
    public void list(String date) {
        // Records live under their own path, not the plain file endpoint.
        url = genOneDeviceApiUrl("/oneapi/v1/file/record");
        Map<String, Object> params = new HashMap<>();
        // The date goes to the device as given; no format check is made here.
        params.put("date", date);
        httpUtils.postJson(url, new RequestBody("list", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String data) {
                if (null != listener) {
                    try {
                        JSONObject json = new JSONObject(data);
                        if (json.getBoolean("result")) {
                            // The TypeToken keeps the ArrayList<ActionRecord> element type for
                            // Gson.
                            Type type = new TypeToken<ArrayList<ActionRecord>>() {
                            }.getType();
                            // data is read as JSON text and decoded; an empty array gives an empty
                            // list.
                            ArrayList<ActionRecord> records = GsonUtils.decodeJSON(json.getString("data"), type);
                            listener.onSuccess(url, records);
                        } else {
                            JSONObject error = json.getJSONObject("error");
                            // The device's error code and message pass through unchanged.
                            listener.onFailure(url, error.getInt("code"), error.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed reply becomes code 5000 with the localized JSON error text.
                        listener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorCode, String errorMsg) {
                if (null != listener) {
                    // Transport failures keep their original code.
                    listener.onFailure(url, errorCode, errorMsg);
                }
            }
        });

        if (null != listener) {
            // onStart is reported after the request is handed to postJson.
            listener.onStart(url);
        }
    }

    /**
     * Named setListener, unlike the setOnRequestListener of the backup calls; it replaces any
     * earlier listener.
     */
    public void setListener(OnListListener listener) {
        this.listener = listener;
    }

    public interface OnListListener {
        void onStart(String url);

        void onSuccess(String url, ArrayList<ActionRecord> data);

        void onFailure(String url, int errorNo, String errorMsg);
    }
}
