/*
 * Removes a user in two stages: first on the device through UserManageOneDeviceApi with the
 * current login session, then, once that succeeds, on the server through a POST of token, sn and
 * del_uid. Both stages report to the one OnDeleteUserListener stored by setDeleteUserListener. The
 * callbacks read that field when they run, so a listener set after a response arrives misses it.
 * The boolean overload of deleteUser can stop after the device stage. A failure at either stage
 * ends the chain and passes on its url, code and message.
 */
package com.lenovo.smbedgeserver.model.serverapi.api;

import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.http.OnHttpListener;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.deviceapi.api.UserManageOneDeviceApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerDeleteUserApi extends OneServerBaseApi {

    private static final String TAG = "OneServerDeleteUserApi";

    private final String token;
    private final String sn;
    private final String delUid;
    /**
     * UUIDs passed to the device-side delete. The list stays empty unless the four-argument
     * constructor stores a caller's list by reference, so a null argument reaches delete as null.
     */
    private ArrayList<String> delUuidList = new ArrayList<>();

    private OnDeleteUserListener deleteUserListener;

    public OneServerDeleteUserApi(String token, String sn, String delUid) {
        this.token = token;
        this.sn = sn;
        this.delUid = delUid;
    }

    /**
     * Runs the device delete and, when it succeeds, moves on to the server delete without checking
     * the device result string. The listener's onSuccess therefore comes only from
     * deleteServerUser.
     */
    public void deleteUser() {
        new UserManageOneDeviceApi(LoginManage.getInstance().getLoginSession(), new UserManageOneDeviceApi.OnUserManageListener() {
            @Override
            public void onStart(String url) {
            }

            @Override
            public void onSuccess(String url, String result) {
                deleteServerUser();
            }

            @Override
            public void onFailure(String url, int errorCode, String msg) {
                if (deleteUserListener != null) {
                    deleteUserListener.onFailure(url, errorCode, msg);
                }
            }
        }).delete(delUid, delUuidList);
    }


    /**
     * With isDeleteClient true, device success goes straight to the listener and no server request
     * is sent. With false, the flow matches deleteUser(). The flag is also forwarded to the device
     * delete call.
     */
    public void deleteUser(boolean isDeleteClient) {
        new UserManageOneDeviceApi(LoginManage.getInstance().getLoginSession(), new UserManageOneDeviceApi.OnUserManageListener() {
            @Override
            public void onStart(String url) {
            }

            @Override
            public void onSuccess(String url, String result) {
                if (!isDeleteClient) {
                    deleteServerUser();
                } else {
                    if (deleteUserListener != null) {
                        deleteUserListener.onSuccess(url);
                    }
                }
            }

            @Override
            public void onFailure(String url, int errorCode, String msg) {
                if (deleteUserListener != null) {
                    deleteUserListener.onFailure(url, errorCode, msg);
                }
            }
        }).delete(delUid, delUuidList, isDeleteClient);
    }

    /**
     * Same as the three-argument constructor, but it also supplies the UUID list for the
     * device-side delete.
     */
    public OneServerDeleteUserApi(String token, String sn, String delUid, ArrayList<String> delUuidList) {
        this.token = token;
        this.sn = sn;
        this.delUid = delUid;
        this.delUuidList = delUuidList;
    }

    /**
     * Sends the server-side removal and maps the JSON reply. A true result gives onSuccess(url). A
     * false one reads the error object, so {"result":false,"error":{"code":7,"msg":"x"}} gives
     * onFailure(url, 7, "x").
     */
    private void deleteServerUser() {
        Map<String, String> parmas = new HashMap<>();
        parmas.put("token", token);
        parmas.put("sn", sn);
        parmas.put("del_uid", delUid);


        final String url = "https://edgeserver.example/oneserver/api/v1/user/remove";

        httpUtils.post(url, parmas, new OnHttpListener<String>() {
            @Override
            public void onSuccess(String response) {
                // With no listener set, the reply is not parsed at all.
                if (deleteUserListener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean result = jsonObject.getBoolean("result");
                        if (result) {
                            //成功
                            deleteUserListener.onSuccess(url);
                        } else {
                            String msg = jsonObject.getJSONObject("error").getString("msg");
                            int errorCode = jsonObject.getJSONObject("error").getInt("code");
                            deleteUserListener.onFailure(url, errorCode, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (deleteUserListener != null) {
                            // Parse errors, including a missing result, error, msg or code, are
                            // reported as code 5000 with a message taken from the app's string
                            // resources.
                            deleteUserListener.onFailure(url, 5000, MyApplication.getAppContext().getResources().getString(R.string.request_error_json_exception));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, int errorCode, String msg) {
                // Transport failures pass through with the transport's code and message; the
                // throwable itself is not forwarded.
                if (deleteUserListener != null) {
                    deleteUserListener.onFailure(url, errorCode, msg);
                }
            }
        });
    }

    public void setDeleteUserListener(OnDeleteUserListener deleteUserListener) {
        this.deleteUserListener = deleteUserListener;
    }

    /**
     * The url argument names the endpoint that produced the outcome. It is the device API's url
     * for device failures and for the isDeleteClient shortcut, and the server removal url
     * otherwise.
     */
    public interface OnDeleteUserListener {
        void onStart(String url);

        void onSuccess(String url);

        void onFailure(String url, int errorCode, String msg);
    }

}
