/*
 * Logs the current session out of the device by posting a "logout" action, with the session and an
 * empty parameter map, to the user endpoint. logout reports onStart before sending, and the reply
 * is then parsed. A true result gives onSuccess, a false result forwards the server's error code
 * and msg, and unparsable JSON gives code 5000. Transport failures pass through unchanged.
 */
package com.lenovo.smbedgeserver.model.deviceapi.api;

import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.http.OnHttpListener;
import com.lenovo.smbedgeserver.http.RequestBody;
import com.lenovo.smbedgeserver.model.LoginSession;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户退出
 */
public class OneOSLogoutAPI extends BaseOneDeviceApi {


    /**
     * Optional; each callback checks it for null, so without a listener the reply is ignored.
     */
    private OnLogoutListener onLogoutListener;
    public OneOSLogoutAPI(LoginSession session) {
        super(session);
    }


    public void logout(){
        url = genOneDeviceApiUrl("/oneapi/v1/user");

        // Here onStart fires before the request is posted, not after.
        if (onLogoutListener != null) {
            onLogoutListener.onStart(url);
        }

        HashMap<String, Object> params = new HashMap<>();
        httpUtils.postJson(url, new RequestBody("logout", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String response) {
                if (onLogoutListener != null) {
                    try {
                        JSONObject jo = new JSONObject(response);
                        if (jo.getBoolean("result")) {
                            onLogoutListener.onSuccess(url);
                        } else {
                            JSONObject error = jo.getJSONObject("error");
                            int code = error.getInt("code");
                            String msg = error.getString("msg");
                            onLogoutListener.onFailure(url, code, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onLogoutListener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, int errorNo, String strMsg) {
                if (onLogoutListener != null) {
                    // errorNo is forwarded as received, without going through parseFailure.
                    onLogoutListener.onFailure(url,errorNo,strMsg);
                }
            }
        });


    }

    public void setListener(OnLogoutListener onLogoutListener) {
        this.onLogoutListener = onLogoutListener;
    }

    public interface OnLogoutListener{

        void onStart(String url);

        void onSuccess(String url);

        void onFailure(String url, int errorCode, String msg);
    }

}
