/*
 * Sends one "list" request for the folder fixed at construction, with the optional order,
 * folder-first flag, client filter and area filter set beforehand. The result goes to an optional
 * OnFileListListener. The setters only store values, so they must be set before list(), and they
 * stay for later calls on the same instance. On success the "files" array is decoded with Gson and
 * passed on with the folder path the device returns. A false result, an unreadable reply (5000) or
 * a transport failure (its code passed through parseFailure) goes to onFailure.
 */
package com.lenovo.smbedgeserver.model.deviceapi.api.file;

import com.google.gson.reflect.TypeToken;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.http.OnHttpListener;
import com.lenovo.smbedgeserver.http.RequestBody;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.api.BaseOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists one folder with the "list" method on the file endpoint. An empty path asks for the tops:
 * the backup folders of the clients set, or the roots of the areas set.
 */
public class ListDirOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = "ListDirOneDeviceApi";
    /**
     * Fixed for the instance; listing another folder takes a new instance.
     */
    private final String path;
    private String order;
    /**
     * Always sent, as the int 1 or 0; 0 unless setDirType(true) is called.
     */
    private boolean dirFirst = false;
    private ArrayList<String> clientList;
    private ArrayList<Integer> areaList;
    private OnFileListListener listener;

    public ListDirOneDeviceApi(LoginSession session, String path) {
        super(session);
        this.path = path;
    }

    /**
     * type is the file type to list; the screens ask for "all".
     */
    public void list(String type) {
        url = genOneDeviceApiUrl("/oneapi/v1/file");
        Map<String, Object> params = new HashMap<>();
        params.put("path", path);
        params.put("ftype", type);
        // order is left out only when null; an empty string is still sent.
        if (order != null) {
            params.put("order", order);
        }
        params.put("dir_first", dirFirst ? 1 : 0);
        // Client and area filters are sent only when set.
        if (!EmptyUtils.isEmpty(clientList)) {
            params.put("client", clientList);
        }
        if (!EmptyUtils.isEmpty(areaList)) {
            params.put("area", areaList);
        }
        httpUtils.postJson(url, new RequestBody("list", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String data) {
                if (null != listener) {
                    try {
                        JSONObject json = new JSONObject(data);
                        if (json.getBoolean("result")) {
                            // data.path is the folder as the device names it, ending in a
                            // backslash; data.files are the entries in the order asked for.
                            JSONObject jData = json.getJSONObject("data");
                            Type type = new TypeToken<ArrayList<OneFile>>() {
                            }.getType();
                            // A missing "files" or "path" key throws JSONException and ends in the
                            // 5000 failure.
                            ArrayList<OneFile> files = GsonUtils.decodeJSON(jData.getString("files"), type);
                            // curPath comes from the reply rather than the path field, so it is
                            // filled in even when an empty path asked for the tops.
                            listener.onSuccess(url, jData.getString("path"), files);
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
                    // The transport's code goes through parseFailure before it is reported.
                    listener.onFailure(url, parseFailure(t, errorCode), errorMsg);
                }
            }
        });

        // onStart is reported after postJson has been called.
        if (null != listener) {
            listener.onStart(url);
        }
    }

    public void setOrder(String order) {
        this.order = order;
    }

    /**
     * true puts the folders before the files.
     */
    public void setDirType(boolean dirFirst) {
        this.dirFirst = dirFirst;
    }

    /**
     * Kept by reference, so changes made to the list before list() are what gets sent; null or
     * empty means no client filter.
     */
    public void setClientList(ArrayList<String> clientList) {
        this.clientList = clientList;
    }

    /**
     * Replaces any earlier list with a one-item list: setArea(2) sends area [2].
     */
    public void setArea(int area) {
        this.areaList = new ArrayList<>();
        this.areaList.add(area);
    }

    /**
     * Kept by reference like the client list; null or empty means no area filter.
     */
    public void setAreaList(ArrayList<Integer> areaList) {
        this.areaList = areaList;
    }

    public void setOnFileListListener(OnFileListListener listener) {
        this.listener = listener;
    }

    public interface OnFileListListener {
        void onStart(String url);

        void onSuccess(String url, String curPath, ArrayList<OneFile> fileList);

        void onFailure(String url, int errorNo, String errorMsg);
    }
}
