/*
 * Ends a server session by posting the access token to the logout endpoint and reporting the
 * outcome to a listener. The reply counts as success when result is true and as a server failure
 * with the error's code and message otherwise. A malformed body is reported as code -40002 with a
 * localized message.
 */
package com.lenovo.smbedgeserver.model.serverapi.api;

import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.http.OnHttpListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerLogoutAPI extends OneServerBaseApi {
    private OnServerLogoutListener onLogoutListener;

    public interface OnServerLogoutListener {
        void onSuccess(String url);

        void onFailure(String url, int code, String msg);
    }

    private OnHttpListener httpListener = new OnHttpListener() {

        @Override
        public void onFailure(Throwable t, int errno, String strMsg) {
            // Transport failures reach the listener with the request's errno and message; without
            // a listener they are dropped.
            if (onLogoutListener != null)
                onLogoutListener.onFailure(url, errno, strMsg);
        }

        @Override
        public void onSuccess(Object result) {
            if (onLogoutListener != null) {
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(result));
                    if (jsonObject.getBoolean("result")) {
                        onLogoutListener.onSuccess(url);
                    } else {
                        String msg = jsonObject.getJSONObject("error").getString("msg");
                        int code = jsonObject.getJSONObject("error").getInt("code");
                        onLogoutListener.onFailure(url, code, msg);
                    }
                } catch (JSONException e) {
                    onLogoutListener.onFailure(url, -40002, MyApplication.getAppContext().getResources().getString(R.string.tip_params_error));
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * There is no onStart here; the listener hears only the final outcome, so it must be set
     * before this call.
     */
    public void doLogout(String accessToken) {
        Map<String, String> map = new HashMap<>();
        map.put("token", accessToken);
        httpUtils.post("https://edge.example/oneserver/api/v1/user/logout", map, httpListener);
    }

    public void setOnListener(OnServerLogoutListener onLogoutListener) {
        this.onLogoutListener = onLogoutListener;
    }
}
