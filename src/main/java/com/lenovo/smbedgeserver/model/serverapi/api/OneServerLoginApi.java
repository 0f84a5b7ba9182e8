/*
 * Logs in through a partner OAuth endpoint and stores the resulting session. doLogin sends a
 * signed GET with the platform id, client identity and an optional code. On success, httpListener
 * decodes the user, attaches the access and refresh tokens with their lifetimes, inserts or
 * updates the stored record for that uid, and sets the user as current in LoginManage. It then
 * calls onSuccess with whether any devices are bound. Server errors pass on their code and
 * message, and malformed replies are reported as failure -40002 with a localized text.
 */
package com.lenovo.smbedgeserver.model.serverapi.api;

import com.google.gson.reflect.TypeToken;
import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.db.bean.OneServerUserInfo;
import com.lenovo.smbedgeserver.db.dao.OneServerUserInfoDao;
import com.lenovo.smbedgeserver.http.OnHttpListener;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.GsonUtils;
import com.lenovo.smbedgeserver.utils.VerifyUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录接口
 */

public class OneServerLoginApi extends OneServerBaseApi {
    private static final String TAG = "OneServerLoginApi";
    private String url;
    private OnServerLoginListener onServerLoginListener;

    public interface OnServerLoginListener {
        void onSuccess(String url, OneServerUserInfo userInfo, boolean hasDevices);

        void onFailure(String url, int code, String msg);
    }


    /**
     * Transport failures are forwarded to the listener's onFailure with the request's errno and
     * message.
     */
    private final OnHttpListener httpListener = new OnHttpListener() {
        @Override
        public void onFailure(Throwable t, int errno, String strMsg) {
            if (onServerLoginListener != null) {
                onServerLoginListener.onFailure(url, errno, strMsg);
            }
        }

        @Override
        public void onSuccess(Object result) {
            if (onServerLoginListener != null) {
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(result));
                    if (jsonObject.getBoolean("result")) {
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        Type type = new TypeToken<OneServerUserInfo>() {
                        }.getType();
                        // The user is decoded from the text of data.user on its own, apart from
                        // the token fields read below.
                        OneServerUserInfo info = GsonUtils.decodeJSON(dataObj.getString("user"), type);
                        info.setAccessToken(dataObj.getString("access_token"));
                        info.setRefreshToken(dataObj.getString("refresh_token"));
                        // Lifetimes are scaled by 1000 before storing, so an at_expires_in of 7200
                        // is kept as 7200000.
                        info.setAccessTokenTime(dataObj.getLong("at_expires_in") * 1000);
                        info.setRefreshTokenTime(dataObj.getLong("rt_expires_in") * 1000);

                        // hasDevices is true only when the devices array has at least one element;
                        // a missing devices key throws and is reported as -40002.
                        boolean binding = dataObj.getJSONArray("devices").length() > 0;
                        OneServerUserInfo oneServerUserInfo = OneServerUserInfoDao.query(info.getUid());
                        if (oneServerUserInfo == null) {
                            OneServerUserInfoDao.insert(info);
                        } else {
                            oneServerUserInfo.setAccessToken(info.getAccessToken());
                            oneServerUserInfo.setRefreshToken(info.getRefreshToken());
                            oneServerUserInfo.setLoginAt(info.getLoginAt());

                            oneServerUserInfo.setAccessTokenTime(info.getAccessTokenTime());
                            oneServerUserInfo.setRefreshTokenTime(info.getRefreshTokenTime());
                            oneServerUserInfo.setAvatar(info.getAvatar());
                            oneServerUserInfo.setNickname(info.getNickname());
                            OneServerUserInfoDao.update(oneServerUserInfo);
                        }
                        // The current-user holder receives the freshly decoded info, not the
                        // merged stored record.
                        LoginManage.getInstance().setOneServerUserInfo(info);

                        onServerLoginListener.onSuccess(url, info, binding);
                    } else {
                        String msg = jsonObject.getJSONObject("error").getString("msg");
                        int code = jsonObject.getJSONObject("error").getInt("code");
                        onServerLoginListener.onFailure(url, code, msg);
                    }
                } catch (JSONException e) {
                    onServerLoginListener.onFailure(url, -40002, MyApplication.getAppContext().getResources().getString(R.string.tip_params_error));
                    e.printStackTrace();
                }
            }
        }
    };

    public void doLogin(String platformId, String code) {
        url = "https://edge.example/oneserver/api/v2/oauth/partner";

        Map<String, String> map = new HashMap<>();
        // A new random nonce is made on every call and the sign is derived from it, so each
        // request carries its own nonce and signature pair.
        String nonce = VerifyUtils.random();
        map.put("appid", "YOUR_APP_ID");
        map.put("nonce", nonce);
        map.put("sign", VerifyUtils.sign(nonce));
        map.put("plat_id", platformId);
        map.put("client_uuid", Constants.getBackupPathId());
        map.put("client_model", Constants.DEVICE_MODEL);
        map.put("client_name", Constants.DEVICE_MODEL);
        map.put("client_elink", "v3");
        // The code parameter is sent only when it is non-empty; otherwise the request goes out
        // without it.
        if (!EmptyUtils.isEmpty(code)) {
            map.put("code", code);
        }
        httpUtils.get(url, map, httpListener);
    }

    public void setOnListener(OnServerLoginListener onServerLoginListener) {
        this.onServerLoginListener = onServerLoginListener;
    }


}
