/*
 * Checks a device PIN against the server by posting the token, the device serial and a key derived
 * from the PIN and a seed. The caller constructs it with token and sn, sets the listener with
 * setVerifyPinListener, then calls verifyPin(pin, seed). The server's boolean result decides
 * between onSuccess and onFailure with the error code and message, and transport failures forward
 * errorNo and strMsg.
 */
package com.lenovo.smbedgeserver.model.serverapi.api;

import com.lenovo.smbedgeserver.http.OnHttpListener;
import com.lenovo.smbedgeserver.utils.EncryptUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerVerifyPinApi extends OneServerBaseApi {
    private static final String TAG = "OneServerVerifyPinApi";
    private final String token;
    private final String sn;
    private OnVerifyPinListener verifyPinListener;
    /**
     * Set in verifyPin() and read by the callbacks to name the endpoint in each listener call.
     */
    private String url;

    public OneServerVerifyPinApi(String token, String sn) {
        this.token = token;
        this.sn = sn;
    }

    public void setVerifyPinListener(OnVerifyPinListener verifyPinListener) {
        this.verifyPinListener = verifyPinListener;
    }

    public void verifyPin(String pin, String seed) {
        // Only the result of EncryptUtils.getSha256Str over pin, seed and 128000 is sent, in the
        // key field; the raw pin itself is not put into the request.
        String pinMd5 = EncryptUtils.getSha256Str(pin, seed, 128000);
        url = "https://api.example/oneserver/api/v2/device/pin/verify";
        // The form carries three fields: token, sn and key.
        Map<String, String> params = new HashMap<>(3);
        params.put("token", token);
        params.put("sn", sn);
        params.put("key", pinMd5);
        httpUtils.post(url, params, new OnHttpListener<String>() {
            @Override
            public void onSuccess(String data) {
                // Nothing is parsed when no listener is set.
                if (verifyPinListener != null) {
                    try {
                        final JSONObject jsonObj = new JSONObject(data);
                        final boolean result = jsonObj.getBoolean("result");
                        if (result) {
                            verifyPinListener.onSuccess(url);
                        } else {
                            String msg = jsonObj.getJSONObject("error").getString("msg");
                            int code = jsonObj.getJSONObject("error").getInt("code");
                            verifyPinListener.onFailure(url, code, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, int errorNo, String strMsg) {
                if (verifyPinListener != null) {
                    // Transport failures pass errorNo and strMsg through unchanged.
                    verifyPinListener.onFailure(url, errorNo, strMsg);
                }
            }
        });
    }

    public interface OnVerifyPinListener {
        void onStart(String url);

        void onSuccess(String url);

        void onFailure(String url, int code, String msg);
    }
}
