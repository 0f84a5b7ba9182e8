/*
 * Sends a task management command to /oneapi/v1/file/task as the "manage" method, with a list of
 * task pids and a command string. The caller sets OnDeleteTaskLisListener and then calls delete.
 * The reply only signals success: onSuccess receives just the url. A false result, a transport
 * failure or unparsable JSON all reach onFailure with a code and message.
 */
package com.lenovo.smbedgeserver.model.deviceapi.api.transfer;

import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.http.OnHttpListener;
import com.lenovo.smbedgeserver.http.RequestBody;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.api.BaseOneDeviceApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务队列
 */
public class TaskManageOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = "TaskManageOneDeviceApi";
    /**
     * Checked at each callback; with no listener set, the command is still sent and its outcome is
     * ignored.
     */
    private OnDeleteTaskLisListener listener;

    public TaskManageOneDeviceApi(LoginSession session) {
        super(session);
    }

    /**
     * 删除任务
     * @param pidList pidList
     * @param manageCmd 任务命令
     */
    public void delete(List<String> pidList, String manageCmd){
        // pidList and manageCmd are put into the request as given, so the action taken depends on
        // manageCmd despite the method being named delete.
        Map<String, Object> params = new HashMap<>();

        url = genOneDeviceApiUrl("/oneapi/v1/file/task");
        params.put("pid", pidList);
        params.put("cmd", manageCmd);
        httpUtils.postJson(url, new RequestBody("manage", this.session, params), new OnHttpListener<String>() {

            @Override
            public void onSuccess(String data) {
                if (null != listener) {
                    try {
                        JSONObject json = new JSONObject(data);
                        boolean result = json.getBoolean("result");
                        if (result) {
                            // A true result carries no data to read, so success is reported
                            // without touching the data key.
                            listener.onSuccess(url);
                        } else {
                            JSONObject error = json.getJSONObject("error");
                            int errorCode = error.getInt("code");
                            String errorMsg = error.getString("msg");

                            listener.onFailure(url, errorCode, errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A missing result, error, code or msg key, or an unparsable body, yields
                        // the fixed code 5000 and a localized message.
                        listener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorCode, String errorMsg) {
                if (null != listener) {
                    listener.onFailure(url, errorCode, errorMsg);
                }
            }
        });

        // Fired after postJson has been called, not before the request is dispatched.
        if (null != listener) {
            listener.onStart(url);
        }
    }

    public void setOnDeleteTaskLisListener(OnDeleteTaskLisListener listener){
        this.listener=listener;
    }


    public interface OnDeleteTaskLisListener {
        void onStart(String url);

        void onSuccess(String url);

        void onFailure(String url, int errorCode, String errorMsg);

    }


}
