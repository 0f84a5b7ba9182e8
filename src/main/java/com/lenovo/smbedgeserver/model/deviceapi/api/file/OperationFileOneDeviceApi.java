/*
 * Requests one page of a recent record's files from the device and hands the result to a listener.
 * list sends the tag, page and num as the "files" method. When the reply's result is true it
 * decodes data.files into OneFile objects with Gson and passes them on with total, pages and page.
 * A false result or a malformed reply goes to onFailure instead. Every call shares the one
 * listener field, so set it before calling list: if none is set, the reply is dropped unparsed and
 * onStart is not raised.
 */
package com.lenovo.smbedgeserver.model.deviceapi.api.file;

import com.google.gson.reflect.TypeToken;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.http.OnHttpListener;
import com.lenovo.smbedgeserver.http.RequestBody;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.api.BaseOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.smbedgeserver.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages through the files of one recent activity record ("files" on the record endpoint). A
 * record whose files are all gone comes back empty.
 */
public class OperationFileOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = "OperationFileOneDeviceApi";
    /**
     * Files per page.
     */
    private final int num;
    /**
     * The single receiver for all three callbacks. While it is null, replies are ignored.
     */
    private OnRecentListListener listener;

    public OperationFileOneDeviceApi(LoginSession session, int num) {
        super(session);
        // num stays fixed for the instance and is sent as the page size on every list call.
        this.num = num;
    }

    /**
     * page starts at 0; tag is the record's tag.
     */
    public void list(int page, String tag) {
        // The callbacks read the url field when they run and report it back, so a listener can
        // tell which endpoint answered.
        url = genOneDeviceApiUrl("/oneapi/v1/file/record");
        Map<String, Object> params = new HashMap<>();
        params.put("tag", tag);
        params.put("page", page);
        params.put("num", num);
        // The reply comes back through httpUtils. onStart below is raised only after the post has
        // been handed over.
        httpUtils.postJson(url, new RequestBody("files", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String data) {
                if (null != listener) {
                    try {
                        JSONObject json = new JSONObject(data);
                        // A false result carries an error object whose code and msg reach
                        // onFailure unchanged.
                        if (json.getBoolean("result")) {
                            JSONObject jData = json.getJSONObject("data");
                            // The anonymous TypeToken subclass keeps the generic element type, so
                            // Gson builds OneFile objects rather than plain maps.
                            Type type = new TypeToken<ArrayList<OneFile>>() {
                            }.getType();
                            // The files array is read back as JSON text and decoded in one step;
                            // an empty array decodes to an empty list.
                            ArrayList<OneFile> files = GsonUtils.decodeJSON(jData.getString("files"), type);
                            // The page value is the one the server sends back, not the page
                            // argument.
                            listener.onSuccess(url, jData.getInt("total"), jData.getInt("pages"), jData.getInt("page"), files);
                        } else {
                            JSONObject error = json.getJSONObject("error");
                            listener.onFailure(url, error.getInt("code"), error.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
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

    public void setOnRecentListListener(OnRecentListListener listener) {
        // Replaces any earlier listener, and null turns delivery off.
        this.listener = listener;
    }

    public interface OnRecentListListener {
        void onStart(String url);

        void onSuccess(String url, int total, int pages, int page, ArrayList<OneFile> fileList);

        void onFailure(String url, int errorNo, String errorMsg);
    }
}
