/*
 * Sends a request for user records to the device as a JSON POST and reports the outcome through a
 * listener. getUser builds the endpoint URL, stores it in a field, calls onStart and posts an
 * "info" request that carries the session and a "user" scope. The shared onHttpListener then
 * parses the reply and passes that stored URL back through onSuccess or onFailure. Set the
 * listener before calling getUser, because every callback is skipped while it is null.
 */
package com.lenovo.smbedgeserver.model.deviceapi.api.user;

import com.google.gson.reflect.TypeToken;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.http.OnHttpListener;
import com.lenovo.smbedgeserver.http.RequestBody;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.api.BaseOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.bean.user.OneUserInfo;
import com.lenovo.smbedgeserver.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = "GetUserInfoOneDeviceApi";
    /**
     * Holds the URL of the most recent getUser call. The asynchronous callbacks report this value,
     * not a URL tied to the request they answer.
     */
    private String url;
    private OnGetUserInfoListener onGetUserInfoListener;

    /**
     * A successful reply replaces this field with the decoded list rather than refilling the
     * existing list in place.
     */
    private ArrayList<OneUserInfo> oneUserInfoList = new ArrayList<>();

    public GetUserInfoOneDeviceApi(LoginSession session) {
        super(session);
    }

    /**
     * true sends "all" and false sends "mine". A null isAll throws NullPointerException on
     * unboxing before onStart or any request.
     */
    public void getUser(Boolean isAll) {
        url = genOneDeviceApiUrl("/oneapi/v1/user");
        HashMap<String, Object> hashMap = new HashMap<>(1);
        hashMap.put("user", isAll ? "all": "mine");
        if (onGetUserInfoListener != null) {
            onGetUserInfoListener.onStart(url);
        }
        httpUtils.postJson(url, new RequestBody("info", session, hashMap), onHttpListener);
    }

    private final OnHttpListener<String> onHttpListener = new OnHttpListener<String>() {
        @Override
        public void onSuccess(String result) {
            if (onGetUserInfoListener != null) {
                try {
                    JSONObject resultJSONObject = new JSONObject(result);
                    // The boolean "result" key picks the branch: true decodes "data", false reads
                    // error.code and error.msg. A missing key throws JSONException and lands in
                    // the catch below.
                    if (resultJSONObject.getBoolean("result")) {
                        oneUserInfoList.clear();
                        Type type = new TypeToken<ArrayList<OneUserInfo>>() {
                        }.getType();
                        // The clear on the line above empties only the old list object, since
                        // decodeJSON supplies a new one here.
                        oneUserInfoList = GsonUtils.decodeJSON(resultJSONObject.getString("data"), type);
                        onGetUserInfoListener.onSuccess(url, oneUserInfoList);
                    } else {
                        String message = resultJSONObject.getJSONObject("error").getString("msg");
                        int errorCode = resultJSONObject.getJSONObject("error").getInt("code");
                        onGetUserInfoListener.onFailure(url, errorCode, message);
                    }
                } catch (JSONException e) {
                    // Any JSONException, from a malformed body or a missing key, is reported as
                    // code 5000 with a localized message.
                    onGetUserInfoListener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(Throwable t, int errorCode, String errorMsg) {
            if (onGetUserInfoListener != null) {
                onGetUserInfoListener.onFailure(url, errorCode, errorMsg);
            }
        }
    };

    public void setOnGetUserInfoListener(OnGetUserInfoListener onGetUserInfoListener) {
        this.onGetUserInfoListener = onGetUserInfoListener;
    }

    public interface OnGetUserInfoListener {
        void onStart(String url);

        void onSuccess(String url, ArrayList<OneUserInfo> OneUserInfoList);

        void onFailure(String url, int errorCode, String errorMsg);
    }
}
