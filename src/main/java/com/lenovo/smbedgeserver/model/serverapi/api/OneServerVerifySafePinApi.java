/*
 * Verifies a safe-box PIN with the server by posting the token, the device serial, a backup path
 * id and a key derived from the PIN and seed. After constructing it with token and sn and setting
 * the listener, the caller invokes verifySafePin(pin, seed). A true result calls onSuccess, while
 * a false one passes on the server's error code and message. A body that fails to parse gives code
 * -1 with the parser message, and a transport failure forwards errorNo and strMsg.
 */
package com.lenovo.smbedgeserver.model.serverapi.api;

import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.http.OnHttpListener;
import com.lenovo.smbedgeserver.utils.EncryptUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerVerifySafePinApi extends OneServerBaseApi {
    private static final String TAG = "OneServerVerifySafePinApi";
    private final String token;
    private final String sn;
    private OnVerifySafePinListener verifySafePinListener;
    /**
     * Set in verifySafePin() and read by the callbacks to name the endpoint.
     */
    private String url;

    public OneServerVerifySafePinApi(String token, String sn) {
        this.token = token;
        this.sn = sn;
    }

    public void setVerifySafePinListener(OnVerifySafePinListener verifySafePinListener) {
        this.verifySafePinListener = verifySafePinListener;
    }

    public void verifySafePin(String pin, String seed) {
        // Only the derived key is sent, in the key field; the raw pin is never put into the form.
        String pinMd5 = EncryptUtils.getSha256Str(pin, seed, 128000);
        url = "https://api.example/oneserver/api/v2/client/safebox/pin/verify";
        // The form carries four fields: token, sn, uuid and key.
        Map<String, String> params = new HashMap<>(2);
        params.put("token", token);
        params.put("sn", sn);
        // uuid is read from Constants.getBackupPathId() when the call is made, so it reflects
        // whatever backup path id is current at that moment.
        params.put("uuid", Constants.getBackupPathId());
        params.put("key", pinMd5);
        httpUtils.post(url, params, new OnHttpListener<String>() {
            @Override
            public void onSuccess(String data) {
                // Without a listener the response body is ignored.
                if (verifySafePinListener != null) {
                    try {
                        final JSONObject jsonObj = new JSONObject(data);
                        final boolean result = jsonObj.getBoolean("result");
                        if (result) {
                            verifySafePinListener.onSuccess(url);
                        } else {
                            String msg = jsonObj.getJSONObject("error").getString("msg");
                            int code = jsonObj.getJSONObject("error").getInt("code");
                            verifySafePinListener.onFailure(url, code, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse failures report code -1 with the parser's message.
                        verifySafePinListener.onFailure(url, -1, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, int errorNo, String strMsg) {
                if (verifySafePinListener != null) {
                    verifySafePinListener.onFailure(url, errorNo, strMsg);
                }
            }
        });
    }

    public interface OnVerifySafePinListener {
        void onStart(String url);

        void onSuccess(String url);

        void onFailure(String url, int code, String msg);
    }
}
