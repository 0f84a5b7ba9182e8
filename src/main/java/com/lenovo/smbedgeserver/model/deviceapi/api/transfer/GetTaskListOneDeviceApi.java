/*
 * Reads the copy/move task queue from /oneapi/v1/file/task in one of two modes: a "list" of
 * OtherTransferElement entries or a "count" of tasks. list(int) and getCount(int) store the mode
 * and area in fields and then share the no-argument list() to build and send the request. Because
 * those fields persist, a later bare list() call repeats whatever mode and area were set last.
 * Results and failures go to OnTaskLisListener.
 */
package com.lenovo.smbedgeserver.model.deviceapi.api.transfer;

import com.google.gson.reflect.TypeToken;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.http.OnHttpListener;
import com.lenovo.smbedgeserver.http.RequestBody;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.api.BaseOneDeviceApi;
import com.lenovo.smbedgeserver.model.transfer.OtherTransferElement;
import com.lenovo.smbedgeserver.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务队列
 */
public class GetTaskListOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = "GetTaskListOneDeviceApi";
    /**
     * Read at callback time; a null listener means responses are parsed by no one and dropped.
     */
    private OnTaskLisListener listener;
    /**
     * Holds "list" or "count" as set by list(int) or getCount; it stays null until one of them has
     * been called.
     */
    private String method;
    /**
     * A value of -1 means no area filter is sent; once set through list(int) or getCount, it
     * remains for later calls.
     */
    private int area = -1;
    /**
     * 任务状态，仅在 count 请求时发送
     */
    private final int[] statusList = {0, 1, 2};
    public GetTaskListOneDeviceApi(LoginSession session) {
        super(session);
    }

    /**
     * 获取任务
     */
    public void list(int area){
        // Storing area here also makes it the filter for any later no-argument list() call.
        this.area = area;
        method = "list";
        list();
    }

    /**
     * 获取任务
     */
    public void list() {
        Map<String, Object> params = new HashMap<>();

        url = genOneDeviceApiUrl("/oneapi/v1/file/task");
        // Every request is restricted to the cp and mv task types, whatever the mode.
        List<String> types = new ArrayList<>();
        types.add("cp");
        types.add("mv");
        params.put("types", types);
        // A negative area omits the key entirely, so the server receives no area constraint.
        if(area >= 0){
            params.put("area", area);
        }
        // A null method fails equalsIgnoreCase, so status is added only in count mode.
        if("count".equalsIgnoreCase(method)){
            params.put("status", statusList);
        }
        // Captured so the reply is parsed in the mode it was requested in, even if getCount or
        // list(int) changes the method field before the response arrives.
        final String reqMethod = method;
        httpUtils.postJson(url, new RequestBody(reqMethod, this.session, params), new OnHttpListener<String>() {

            @Override
            public void onSuccess(String data) {
                if (null != listener) {
                    try {
                        JSONObject json = new JSONObject(data);
                        boolean result = json.getBoolean("result");
                        if (result) {
                            if("count".equalsIgnoreCase(reqMethod)){
                                JSONObject jData = json.getJSONObject("data");
                                int count = jData.getInt("total");
                                // In count mode, the count comes from data.total and the list
                                // argument is null.
                                listener.onSuccess(url, count, null);
                            }else {
                                List<OtherTransferElement> list = new ArrayList<>();
                                list.clear();
                                Type type = new TypeToken<ArrayList<OtherTransferElement>>(){}.getType();
                                // In list mode, data is decoded as an array and count is its size;
                                // a reply with three elements gives count 3.
                                list = GsonUtils.decodeJSON(json.getString("data"),type);
                                listener.onSuccess(url, list.size(), list);
                            }
                        } else {
                            JSONObject error = json.getJSONObject("error");
                            int errorCode = error.getInt("code");
                            String errorMsg = error.getString("msg");

                            listener.onFailure(url, errorCode, errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A JSON error in either mode becomes code 5000 with a localized message.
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

        if (null != listener) {
            listener.onStart(url);
        }
    }


    /**
     * 获取任务数量
     */
    public void getCount(int area) {
        // The mode and area set here stay in effect for later bare list() calls until list(int)
        // changes them.
        this.area = area;
        this.method = "count";
        list();
    }

    public void setOnTaskLisListener(OnTaskLisListener listener){
        this.listener=listener;
    }


    public interface OnTaskLisListener {
        void onStart(String url);

        void onSuccess(String url, int count, List<OtherTransferElement> list);

        void onFailure(String url, int errorCode, String errorMsg);

    }


}
