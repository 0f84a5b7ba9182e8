/*
 * Changes or clears the PIN of a device's safe box through a single server endpoint. Both request
 * methods store the URL in a shared field, build a parameter map with token and sn, and post it
 * with their own inline listener. That listener turns the reply into onSuccess or onFailure on the
 * one listener set through setModifySafePinListener. closeSafe sends the PIN as given with this
 * client's id as uuid, while modifySafePin sends a salted hash of the old PIN and an optional new
 * one with a uuid from the caller.
 */
package com.lenovo.smbedgeserver.model.serverapi.api;

import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.http.OnHttpListener;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.EncryptUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改或者关闭保险箱
 */
public class OneServerModifySafePinApi extends OneServerBaseApi {

    private final static String TAG = "ServerModifySafePinApi";

    private OnModifySafePinListener verifyPinListener;
    private final String token;
    private final String sn;
    private String url;

    public OneServerModifySafePinApi(String token, String sn) {
        this.token = token;
        this.sn = sn;
    }

    public interface OnModifySafePinListener {
        void onStart(String url);

        void onSuccess(String url);

        void onFailure(String url, int code, String msg);
    }

    /**
     * Sends the given PIN in the code field together with the client id from Constants; no salt or
     * key is sent on this path.
     */
    public void closeSafe(String pin) {
        url = "https://edge.example/oneserver/api/v2/client/safebox/pin/modify";
        Map<String, String> params = new HashMap<>(3);
        params.put("token", token);
        params.put("sn", sn);
        params.put("code", pin);
        params.put("uuid", Constants.getBackupPathId());
        // A JSONException is printed and then reported to the listener as a failure.
        httpUtils.post(url, params, new OnHttpListener<String>() {

            public void onSuccess(String result) {
                if (verifyPinListener != null) {
                    try {
                        JSONObject mJsonObject = new JSONObject(result);
                        if (mJsonObject.getBoolean("result")) {
                            verifyPinListener.onSuccess(url);
                        } else {
                            String msg = mJsonObject.getJSONObject("error").getString("msg");
                            int code = mJsonObject.getJSONObject("error").getInt("code");
                            verifyPinListener.onFailure(url, code, msg);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The failure code is -1 and the message is the exception's own text.
                        verifyPinListener.onFailure(url, -1, e.getMessage());
                    }
                }
            }

            public void onFailure(Throwable t, int errno, String strMsg) {
                if (verifyPinListener != null) {
                    verifyPinListener.onFailure(url, errno, strMsg);
                }
            }
        });
    }

    /**
     * The old PIN is not sent as given: EncryptUtils.getSha256Str combines it with salt, the
     * result goes out as key, and the salt is sent alongside it.
     */
    public void modifySafePin(String oldCode, String salt, String uuid, String newCode) {
        String key = EncryptUtils.getSha256Str(oldCode, salt, 128000);
        url = "https://edge.example/oneserver/api/v2/client/safebox/pin/modify";
        Map<String, String> params = new HashMap<>(5);
        params.put("token", token);
        params.put("sn", sn);
        params.put("uuid", uuid);
        // When newCode is null or empty the code field is left out, so the request carries only
        // token, sn, uuid, salt and key.
        if (!EmptyUtils.isEmpty(newCode)) {
            params.put("code", newCode);
        }
        params.put("salt", salt);
        params.put("key", key);
        // A JSONException is printed and then reported to the listener as a failure.
        httpUtils.post(url, params, new OnHttpListener<String>() {

            public void onSuccess(String result) {
                if (verifyPinListener != null) {
                    try {
                        JSONObject mJsonObject = new JSONObject(result);
                        if (mJsonObject.getBoolean("result")) {
                            verifyPinListener.onSuccess(url);
                        } else {
                            String msg = mJsonObject.getJSONObject("error").getString("msg");
                            int code = mJsonObject.getJSONObject("error").getInt("code");
                            verifyPinListener.onFailure(url, code, msg);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // As in closeSafe, the failure code is -1 with the exception's message.
                        verifyPinListener.onFailure(url, -1, e.getMessage());
                    }
                }
            }

            public void onFailure(Throwable t, int errno, String strMsg) {
                if (verifyPinListener != null) {
                    verifyPinListener.onFailure(url, errno, strMsg);
                }
            }
        });
    }

    /**
     * One listener serves both methods, and both report the same URL, so the URL cannot tell their
     * replies apart.
     */
    public void setModifySafePinListener(OnModifySafePinListener listener) {
        this.verifyPinListener = listener;
    }
}
