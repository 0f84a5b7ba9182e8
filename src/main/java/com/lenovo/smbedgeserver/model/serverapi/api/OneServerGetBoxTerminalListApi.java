/*
 * Fetches the terminals tied to a device. getTerminalList announces the request through onStart,
 * sends a GET with token and sn, and on a true result decodes the data field into BoxTerminalBean
 * objects with GsonUtils. The decoded list is kept in mTerminalList and handed to
 * OnBoxTerminalListener. A false result is reported with the server's error code and message. The
 * listener must be set before getTerminalList is called for onStart to reach it, because that call
 * happens before the request is sent.
 */
package com.lenovo.smbedgeserver.model.serverapi.api;

import com.google.gson.reflect.TypeToken;
import com.lenovo.smbedgeserver.http.OnHttpListener;
import com.lenovo.smbedgeserver.model.serverapi.bean.BoxTerminalBean;
import com.lenovo.smbedgeserver.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerGetBoxTerminalListApi extends OneServerBaseApi {

    private static final String TAG = "OneServerGetBoxTerminalListApi";

    private String url;
    private final String token;
    private final String sn;

    private OnBoxTerminalListener listener;
    /**
     * Starts as an empty list, so before any successful reply it is empty rather than null.
     */
    private ArrayList<BoxTerminalBean> mTerminalList = new ArrayList<>();

    public OneServerGetBoxTerminalListApi(String token, String sn) {
        this.token = token;
        this.sn = sn;
    }

    public void getTerminalList() {
        url = "https://edgeserver.example/oneserver/api/v2/device/user/safebox";

        // onStart runs synchronously here, before the request is issued. A listener attached later
        // still receives the result but not the start notice.
        if (listener != null) {
            listener.onStart(url);
        }
        Map<String, String> parmas = new HashMap<>(3);
        parmas.put("token", token);
        parmas.put("sn", sn);

        httpUtils.get(url, parmas, new OnHttpListener<String>() {
            @Override
            public void onSuccess(String response) {
                if (listener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean result = jsonObject.getBoolean("result");
                        if (result) {
                            // A fresh list is assigned so the list handed to the previous onSuccess
                            // is left intact. The decode below then replaces the field with a new list.
                            mTerminalList = new ArrayList<>();
                            Type type = new TypeToken<ArrayList<BoxTerminalBean>>() {
                            }.getType();
                            // A missing data key throws JSONException and lands in the catch block
                            // below.
                            String data = jsonObject.getString("data");
                            // The unchecked cast depends on the TypeToken above describing
                            // ArrayList<BoxTerminalBean>. What comes back for empty or null data
                            // is decided inside GsonUtils.
                            mTerminalList = (ArrayList<BoxTerminalBean>) GsonUtils.decodeJSON(data, type);

                            // The listener gets the field itself, not a copy; a later
                            // successful call assigns a new list rather than emptying it.
                            listener.onSuccess(url, mTerminalList);
                        } else {
                            //失败。
                            String msg = jsonObject.getJSONObject("error").getString("msg");
                            int errorCode = jsonObject.getJSONObject("error").getInt("code");
                            listener.onFailure(url, errorCode, msg);
                        }

                    } catch (JSONException e) {
                        // A malformed reply only prints the stack trace; neither onSuccess nor
                        // onFailure is called for it.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, int errorCode, String msg) {
                // Transport failures are forwarded unchanged, with the url set at the start of
                // getTerminalList.
                if (listener != null) {
                    listener.onFailure(url, errorCode, msg);
                }
            }
        });
    }


    public void setListener(OnBoxTerminalListener listener) {
        this.listener = listener;
    }

    /**
     * onSuccess receives the field's current list object itself, not a copy.
     */
    public interface OnBoxTerminalListener {
        void onStart(String url);

        void onSuccess(String url, ArrayList<BoxTerminalBean> terminalList);

        void onFailure(String url, int errorCode, String msg);
    }

}
