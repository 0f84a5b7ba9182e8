/*
 * Posts an account logoff request with the token, app id, verification code and reason, and
 * reports the outcome through OnDelListener. Without a listener, nothing is sent. The reply is
 * parsed as JSON: a true "result" means success. Otherwise error.code and error.msg are forwarded.
 * A body that cannot be parsed is reported as code 5000 with a localized message.
 */
package com.lenovo.smbedgeserver.model.serverapi.api;

import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.http.OnHttpListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DelAccountApi extends OneServerBaseApi{
    private OnDelListener onDelListener;
    public DelAccountApi() {

    }
    public void delAccount(final String token,final String code,final String reason) {
        // Nothing is sent unless a listener is set, so setOnDelListener must be called first.
        if (onDelListener == null)
            return;
        // Writes the inherited url field, which the callbacks below read when reporting.
        url = "https://edgeserver.example/oneserver/api/v2/oauth/lenovo/logoff";
        Map<String, String> parameters = new HashMap<>();
        parameters.put("token", token);
        parameters.put("appid", "YOUR_APP_ID");
        parameters.put("code",code);
        parameters.put("reason",reason);
        httpUtils.post(url, parameters, new OnHttpListener<String>() {
            @Override
            public void onSuccess(String t) {
                try {
                    JSONObject response = new JSONObject(t);
                    // For example, {"result":false,"error":{"code":7,"msg":"x"}} leads to
                    // onFailure(url, 7, "x").
                    if (response.getBoolean("result")) {
                        onDelListener.onSuccess(url);
                    } else {
                        String msg = response.getJSONObject("error").getString("msg");
                        int code = response.getJSONObject("error").getInt("code");
                        onDelListener.onFailure(url, code, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // 5000 marks a reply body that is not the expected JSON shape.
                    onDelListener.onFailure(url, 5000, MyApplication.getAppContext().getResources().getString(R.string.request_error_json_exception));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

                // Transport failures pass errorNo and strMsg through unchanged.
                onDelListener.onFailure(url, errorNo, strMsg);
            }
        });
        // onStart is invoked after post returns, not before the request is issued.
        onDelListener.onStart(url);
    }

    public void setOnDelListener(OnDelListener onDelListener) {
        this.onDelListener = onDelListener;
    }

    // 回调接口
    public interface OnDelListener {
        void onStart(String url);
        void onFailure(String url, int errorNo, String strMsg);
        void onSuccess(String url);
    }
}
