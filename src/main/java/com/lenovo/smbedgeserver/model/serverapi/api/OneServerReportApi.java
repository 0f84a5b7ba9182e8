/*
 * Posts a privacy report for a user or device to a fixed endpoint and tells an
 * OnServerReportListener whether the server accepted it. Each report() call builds a fresh signed
 * parameter set: a random nonce, its signature, an app id, optional identifiers, and the content
 * and action. Register the listener before calling report(), since onStart is invoked at the end
 * of report() and the results arrive through the callbacks. Any failure other than a server error
 * object, whether a parse error or a transport error, is mapped to code 5000 with a localized
 * message.
 */
package com.lenovo.smbedgeserver.model.serverapi.api;

import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.http.OnHttpListener;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.VerifyUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerReportApi extends OneServerBaseApi {
    private static final String TAG = "OneServerReportApi";
    /**
     * Fixed in the constructor; every callback reports this same endpoint.
     */
    private final String url;
    private OnServerReportListener onServerReportListener;

    public OneServerReportApi() {
        url = "https://api.example/oneserver/api/v2/client/privacy";
    }

    public void report(String uid, String uuid, String sn, String content, String action) {
        final Map<String, String> params = new HashMap<>();
        // The signature is computed from this exact nonce, so the two fields always travel as a
        // matching pair, and a new pair is made for each call.
        final String nonce = VerifyUtils.random();
        params.put("nonce", nonce);
        params.put("sign", VerifyUtils.sign(nonce));
        params.put("appid", "YOUR_APP_ID");
        // uid, uuid and sn go into the form only when EmptyUtils finds them non-empty, so blank
        // identifiers are left out of the request instead of being sent as empty fields.
        if (!EmptyUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }
        if (!EmptyUtils.isEmpty(uuid)) {
            params.put("uuid", uuid);
        }
        if (!EmptyUtils.isEmpty(sn)) {
            params.put("sn", sn);
        }
        // content and action are always put, whatever their value.
        params.put("content", content);
        params.put("action", action);
        httpUtils.post(url, params, new OnHttpListener<String>() {
            @Override
            public void onSuccess(String data) {
                // Here the body is parsed even when no listener is set; each branch checks for the
                // listener before calling it.
                try {
                    final JSONObject jsonObj = new JSONObject(data);
                    final boolean result = jsonObj.getBoolean("result");
                    if (result) {
                        if (onServerReportListener != null) {
                            onServerReportListener.onSuccess(url);
                        }
                    } else {
                        String msg = jsonObj.getJSONObject("error").getString("msg");
                        int code = jsonObj.getJSONObject("error").getInt("code");
                        if (onServerReportListener != null) {
                            onServerReportListener.onFailure(url, code, msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    String errStr = MyApplication.getAppContext().getResources().getString(R.string.request_error_json_exception);
                    if (onServerReportListener != null) {
                        // A body that cannot be parsed, including one missing result or the error
                        // fields, surfaces as code 5000 with the request_error_json_exception
                        // string.
                        onServerReportListener.onFailure(url, 5000, errStr);
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, int errorNo, String strMsg) {
                // Transport failures get the same code 5000 and string as a parse error; errorNo
                // and strMsg from the HTTP layer are not forwarded.
                final String errStr = MyApplication.getAppContext().getResources().getString(R.string.request_error_json_exception);
                if (onServerReportListener != null) {
                    onServerReportListener.onFailure(url, 5000, errStr);
                }
            }
        });
        // onStart is called after the request has been handed to httpUtils rather than before it.
        if (onServerReportListener != null) {
            onServerReportListener.onStart(url);
        }
    }

    public void setOnServerReportListener(OnServerReportListener onServerReportListener) {
        this.onServerReportListener = onServerReportListener;
    }

    public interface OnServerReportListener {
        void onStart(String url);

        void onSuccess(String url);

        void onFailure(String url, int code, String msg);

    }

}
