/*
 * Runs a file-name search on the device for a keyword and delivers one page of OneFile results to
 * a listener. The folder and uuid scope live in fields set beforehand with setPath and setUuid.
 * They stay in force for every later search on the same instance, and search reads them afresh
 * each time it builds the parameters. The request goes out as the "search" method. A true result
 * is decoded into files plus total, pages and page, and anything else reaches onFailure.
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
 * Searches file names below a folder ("search" on the file endpoint); "/" searches everything.
 */
public class SearchOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = "SearchOneDeviceApi";
    /**
     * Defaults to the root, so a search with no setPath call covers everything.
     */
    private String path = "/";
    /**
     * Null until setUuid is called; while empty it is left out of the request.
     */
    private String uuid;
    private OnSearchFileListener listener;

    public SearchOneDeviceApi(LoginSession session) {
        super(session);
    }

    /**
     * types are "all", "pic", "video", "audio", "doc" or document kinds; clients limit the search
     * to those clients' backups when not empty.
     */
    public void search(ArrayList<String> types, ArrayList<String> clients, String keyword) {
        url = genOneDeviceApiUrl("/oneapi/v1/file");
        Map<String, Object> params = new HashMap<>();
        params.put("path", path);
        // Only a non-empty uuid is sent, so clearing it with null or "" widens the search again.
        if (!EmptyUtils.isEmpty(uuid)) {
            params.put("uuid", uuid);
        }
        // The type list is sent as given, even when empty or null, while clients is left out when
        // empty.
        params.put("ftype", types);
        if (!EmptyUtils.isEmpty(clients)) {
            params.put("client", clients);
        }
        // The keyword goes out as the pattern without any trimming or escaping here.
        params.put("pattern", keyword);
        // The "search" method name is what separates this call from the other callers of the same
        // file endpoint.
        httpUtils.postJson(url, new RequestBody("search", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String data) {
                if (null != listener) {
                    try {
                        JSONObject json = new JSONObject(data);
                        // Success is parsed exactly as in the record-file list: files as JSON text
                        // through Gson, then the three paging counters.
                        if (json.getBoolean("result")) {
                            JSONObject jData = json.getJSONObject("data");
                            Type type = new TypeToken<ArrayList<OneFile>>() {
                            }.getType();
                            ArrayList<OneFile> files = GsonUtils.decodeJSON(jData.getString("files"), type);
                            listener.onSuccess(url, jData.getInt("total"), jData.getInt("pages"), jData.getInt("page"), files);
                        } else {
                            JSONObject error = json.getJSONObject("error");
                            listener.onFailure(url, error.getInt("code"), error.getString("msg"));
                        }
                    } catch (JSONException e) {
                        // Malformed replies are reported as code 5000 with the localized
                        // JSON-error message rather than thrown.
                        e.printStackTrace();
                        listener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorCode, String errorMsg) {
                // Network failures forward the transport's own code and message.
                if (null != listener) {
                    listener.onFailure(url, errorCode, errorMsg);
                }
            }
        });

        if (null != listener) {
            listener.onStart(url);
        }
    }

    public void setPath(String path) {
        // Takes effect from the next search call, and earlier requests already sent keep their
        // path.
        this.path = path;
    }

    public void setUuid(String uuid) {
        // Persists across searches until replaced.
        this.uuid = uuid;
    }

    public void setOnFileListListener(OnSearchFileListener listener) {
        this.listener = listener;
    }

    public interface OnSearchFileListener {
        void onStart(String url);

        void onSuccess(String url, int total, int pages, int page, ArrayList<OneFile> fileList);

        void onFailure(String url, int errorNo, String errorMsg);
    }
}
