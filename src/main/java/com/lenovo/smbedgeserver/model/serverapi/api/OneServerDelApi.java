/*
 * Posts a signed logoff request: a fresh nonce and its signature from VerifyUtils, plus the token,
 * app id, code and reason. Without a listener, logout returns before building anything. A true
 * "result" means success. A false result forwards error.code and error.msg. Unparsable replies and
 * transport failures are both reported as 5000 with the same localized message.
 */
package com.lenovo.smbedgeserver.model.serverapi.api;

import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.http.OnHttpListener;
import com.lenovo.smbedgeserver.utils.VerifyUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerDelApi extends OneServerBaseApi {

    private static final String TAG = OneServerDelApi.class.getSimpleName();

    /**
     * Fixed in the constructor and final. It hides the inherited url.
     */
    private final String url;
    private OnServerLogoutListener onServerLogoutListener;

    public OneServerDelApi() {
        this.url = "https://edgeserver.example/oneserver/api/v2/oauth/logoff";
    }

    public void logout(final String token,final String code,final String reason) {
        // A listener must be set first, or no request is made.
        if(onServerLogoutListener == null)
            return;

        Map<String, String> parameters = new HashMap<String, String>();
        // A new nonce is drawn on every call, and the sign is computed from that same nonce so the
        // two sent values belong together.
        String nonce = VerifyUtils.random();
        parameters.put("nonce", nonce);
        parameters.put("sign", VerifyUtils.sign(nonce));
        parameters.put("token", token);
        parameters.put("appid", "YOUR_APP_ID");
        parameters.put("code",code);
        parameters.put("reason",reason);
        httpUtils.post(url, parameters, new OnHttpListener<String>() {
            @Override
            public void onSuccess(String t) {
                try {
                    JSONObject response = new JSONObject(t);
                    if (response.getBoolean("result")) {
                        onServerLogoutListener.onSuccess(url);
                    } else {
                        String msg = response.getJSONObject("error").getString("msg");
                        int code = response.getJSONObject("error").getInt("code");
                        onServerLogoutListener.onFailure(url, code, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // 5000 marks an unparsable reply.
                    onServerLogoutListener.onFailure(url, 5000, MyApplication.getAppContext().getResources().getString(R.string.request_error_json_exception));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

                // The transport errorNo and strMsg are not forwarded. The listener sees 5000 and
                // the JSON-error string, the same as for a parse failure.
                onServerLogoutListener.onFailure(url, 5000, MyApplication.getAppContext().getResources().getString(R.string.request_error_json_exception));
            }
        });
        // onStart is invoked after post returns.
        onServerLogoutListener.onStart(url);
    }

    public void setOnServerLogoutListener(OnServerLogoutListener onLogoutListener) {
        this.onServerLogoutListener = onLogoutListener;
    }

    // 回调接口
    public interface OnServerLogoutListener {
        void onStart(String url);
        void onFailure(String url, int errorNo, String strMsg);
        void onSuccess(String url);
    }

}
