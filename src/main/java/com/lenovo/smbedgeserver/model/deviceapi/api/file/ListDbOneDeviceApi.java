/*
 * Sends one "listdb" request per list(page) call. Its params come from the file type fixed at
 * construction plus whichever optional filters have been set, and the result goes to an optional
 * OnFileDBListListener. The setters only store values, so they must be called before list(), and
 * they stay in force for later pages on the same instance. On success the "files" array is decoded
 * with Gson into OneFile objects and passed on with the reply's total, pages and page. A false
 * result, an unreadable reply (5000) or a transport failure goes to onFailure.
 */
package com.lenovo.smbedgeserver.model.deviceapi.api.file;

import com.google.gson.reflect.TypeToken;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.http.OnHttpListener;
import com.lenovo.smbedgeserver.http.RequestBody;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.api.BaseOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages through the device's files of one type ("listdb" on the file endpoint), for the picture,
 * video, audio and document views. Times are in seconds; a time range is [start, end).
 */
public class ListDbOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = "ListDbOneDeviceApi";
    private final OneFileType fileType;
    /**
     * Items per page, sent as "num"; 100 unless setPageNum changes it.
     */
    private int pageNum = 100;
    /**
     * The backup client to list; empty means all.
     */
    private String uuid;
    /**
     * Sent only when not null, so an empty string is still sent; artist and albumName follow the
     * same rule.
     */
    private String order;
    private String artist;
    private String albumName;
    /**
     * Sent as "doctype" only when the list has entries; null and empty both leave it out.
     */
    private ArrayList<String> documentType;
    /**
     * A two-element range {start, end} sent as "cttime"; null until setCtTime is called.
     */
    private long[] ctTime;
    /**
     * Same form as ctTime, sent as "sttime".
     */
    private long[] stTime;
    private OnFileDBListListener listener;

    public ListDbOneDeviceApi(LoginSession session, OneFileType fileType) {
        super(session);
        this.fileType = fileType;
    }

    /**
     * page starts at 0.
     */
    public void list(int page) {
        url = genOneDeviceApiUrl("/oneapi/v1/file");
        Map<String, Object> params = new HashMap<>();
        // The type is sent under the name getServerTypeName gives it.
        params.put("ftype", OneFileType.getServerTypeName(fileType));
        params.put("page", page);
        params.put("num", pageNum);
        // The filters below are sent only when set.
        if (order != null) {
            params.put("order", order);
        }
        // uuid and documentType are tested with isEmpty, so null and empty both drop them, while
        // order, artist and albumName are dropped only when null.
        if (!EmptyUtils.isEmpty(uuid)) {
            params.put("uuid", uuid);
        }
        if (!EmptyUtils.isEmpty(documentType)) {
            params.put("doctype", documentType);
        }
        if (artist != null) {
            params.put("artist", artist);
        }
        if (albumName != null) {
            params.put("album_name", albumName);
        }
        if (ctTime != null) {
            params.put("cttime", ctTime);
        }
        if (stTime != null) {
            params.put("sttime", stTime);
        }
        httpUtils.postJson(url, new RequestBody("listdb", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String data) {
                if (null != listener) {
                    try {
                        JSONObject json = new JSONObject(data);
                        if (json.getBoolean("result")) {
                            JSONObject jData = json.getJSONObject("data");
                            Type type = new TypeToken<ArrayList<OneFile>>() {
                            }.getType();
                            // "files" is read as a string and decoded by Gson; if the key is
                            // missing, getString throws JSONException and the call ends in the
                            // 5000 failure.
                            ArrayList<OneFile> files = GsonUtils.decodeJSON(jData.getString("files"), type);
                            // total, pages and page are taken from the reply as the device gives
                            // them; a missing one throws JSONException.
                            listener.onSuccess(url, fileType, jData.getInt("total"), jData.getInt("pages"), jData.getInt("page"), files);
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

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setDocumentType(ArrayList<String> documentType) {
        this.documentType = documentType;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    /**
     * setCtTime(1000, 2000) sends cttime [1000, 2000], which covers 1000 through 1999 under the
     * half-open rule.
     */
    public void setCtTime(long start, long end) {
        this.ctTime = new long[]{start, end};
    }

    public void setStTime(long start, long end) {
        this.stTime = new long[]{start, end};
    }

    public void setOnFileListListener(OnFileDBListListener listener) {
        this.listener = listener;
    }

    public interface OnFileDBListListener {
        void onStart(String url);

        void onSuccess(String url, OneFileType type, int total, int pages, int page, ArrayList<OneFile> fileList);

        void onFailure(String url, int errorNo, String errorMsg);
    }
}
