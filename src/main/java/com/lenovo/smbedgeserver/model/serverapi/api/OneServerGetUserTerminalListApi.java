/*
 * Fetches the list of terminals a user manages from the server and hands the decoded list to a
 * caller-supplied listener. getTerminalList stores the request URL, fires onStart, and issues a
 * GET with token, sn and uid. The reply arrives in httpListener, which reads the result flag and
 * either decodes data into BoxTerminalBean objects for onSuccess or passes the error's code and
 * message to onFailure. The url field is shared between the request and the callbacks, so each
 * callback reports the URL of the latest request.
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

/**
 * 获取User管理的终端列表
 */
public class OneServerGetUserTerminalListApi extends OneServerBaseApi {

    private final static String TAG = "OneServerGetUserTerminalListApi";
    private final String token;
    private final String sn;
    private OnBoxTerminalListener listener;

    /**
     * Replaced by a fresh list on every successful reply rather than filled in place, so the list
     * returned by one call is not changed by the next.
     */
    private ArrayList<BoxTerminalBean> mTerminalList = new ArrayList<BoxTerminalBean>();
    private String url;

    public OneServerGetUserTerminalListApi(String token, String sn) {
        this.token = token;
        this.sn = sn;
    }

    public interface OnBoxTerminalListener {
        void onStart(String url);

        void onSuccess(String url, ArrayList<BoxTerminalBean> oneServerBox);

        void onFailure(String url, int code, String msg);
    }

    private OnHttpListener<String> httpListener = new OnHttpListener<String>() {

        public void onSuccess(String result) {
            // With no listener set, the reply is not parsed at all and the terminal list stays as
            // it was.
            if (listener != null) {
                try {
                    JSONObject mJsonObject = new JSONObject(result);

                    if (mJsonObject.getBoolean("result")) {
                        // This leaves the list object handed to the previous onSuccess call intact, and
                        // only then is the field pointed at the newly decoded list.
                        mTerminalList = new ArrayList<BoxTerminalBean>();
                        Type reType = new TypeToken<ArrayList<BoxTerminalBean>>() {
                        }.getType();
                        mTerminalList = GsonUtils.decodeJSON(mJsonObject
                                .getString("data"), reType);
                        listener.onSuccess(url,mTerminalList);
                    } else {
                        String msg = mJsonObject.getJSONObject("error").getString("msg");
                        int code = mJsonObject.getJSONObject("error").getInt("code");
                        listener.onFailure(url,code, msg);

                    }

                } catch (JSONException e) {
                    // A body that is not JSON, or that lacks the result, data or error fields,
                    // ends here with only a stack trace, so the listener gets neither onSuccess
                    // nor onFailure.
                    e.printStackTrace();
                }
            }
        }

        public void onFailure(Throwable t, int errno, String strMsg) {
            if (listener != null) {
                listener.onFailure(url,errno, strMsg);
            }
        }
    };

    public void setListener(OnBoxTerminalListener listener) {
        this.listener = listener;
    }

    /**
     * Set the listener before calling this, since onStart fires only if one is already present and
     * the callbacks check for it when the reply arrives.
     */
    public void getTerminalList(String uid) {
        url = "https://edge.example/oneserver/api/v2/device/user/clients";
        if (listener != null) {
            listener.onStart("https://edge.example/oneserver/api/v2/device/user/clients");
        }
        Map<String, String> params = new HashMap<>(3);
        params.put("token", token);
        params.put("sn", sn);
        params.put("uid", uid);
        httpUtils.get(url, params, httpListener);
    }
}
