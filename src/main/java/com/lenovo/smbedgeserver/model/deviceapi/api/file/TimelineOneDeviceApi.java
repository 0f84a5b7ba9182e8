/*
 * Asks the device how many files of one type fall into each year or month and passes the buckets
 * to a listener. list sends group, ftype, field and an optional uuid as the "timeline" method. The
 * reply's data array is walked in the order it arrives, and each item becomes a TimeLineInfo built
 * from its time, path and count. A false result carries an error code and message to onFailure,
 * and a reply that cannot be parsed is reported as code 5000.
 */
package com.lenovo.smbedgeserver.model.deviceapi.api.file;

import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.http.OnHttpListener;
import com.lenovo.smbedgeserver.http.RequestBody;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.api.BaseOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.TimeLineInfo;
import com.lenovo.smbedgeserver.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts the files of one type per year ("yyyy") or month ("yyyy-MM") with the "timeline" method
 * on the file endpoint, newest first, each with the path of a cover file.
 */
public class TimelineOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = "TimelineOneDeviceApi";
    /**
     * The one receiver for all calls; while null, replies are dropped without parsing.
     */
    private OnListListener listener;

    public TimelineOneDeviceApi(LoginSession session) {
        super(session);
    }

    /**
     * group is "year" or "month", ftype a server type name, field the time it groups by
     * ("cttime" or "sttime"). An empty uuid means all backups.
     */
    public void list(String group, String ftype, String uuid, String field) {
        // This is the same endpoint as search; the "timeline" method name below selects the
        // grouping.
        url = genOneDeviceApiUrl("/oneapi/v1/file");
        Map<String, Object> params = new HashMap<>();
        params.put("group", group);
        params.put("ftype", ftype);
        // The uuid key is sent only when it has content.
        if (!EmptyUtils.isEmpty(uuid)) {
            params.put("uuid", uuid);
        }
        // field is passed straight through, so the server decides which timestamp buckets the
        // files.
        params.put("field", field);
        httpUtils.postJson(url, new RequestBody("timeline", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String data) {
                if (null != listener) {
                    try {
                        JSONObject json = new JSONObject(data);
                        if (json.getBoolean("result")) {
                            // The list is built fresh per reply, so an empty data array gives an
                            // empty, non-null list.
                            ArrayList<TimeLineInfo> list = new ArrayList<>();
                            // Unlike the paged calls, data here is an array, not an object with a
                            // files member.
                            JSONArray jData = json.getJSONArray("data");
                            for (int i = 0; i < jData.length(); i++) {
                                JSONObject item = jData.getJSONObject(i);
                                // Any item missing time, path or count aborts the whole list
                                // through the JSONException branch, so no partial list is
                                // delivered.
                                list.add(new TimeLineInfo(item.getString("time"), item.getString("path"), item.getInt("count")));
                            }
                            listener.onSuccess(url, list);
                        } else {
                            JSONObject error = json.getJSONObject("error");
                            listener.onFailure(url, error.getInt("code"), error.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse failures become code 5000 with the localized JSON-error text.
                        listener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorCode, String errorMsg) {
                // Transport errors pass through with their own code and message.
                if (null != listener) {
                    listener.onFailure(url, errorCode, errorMsg);
                }
            }
        });

        if (null != listener) {
            listener.onStart(url);
        }
    }

    public void setOnListener(OnListListener listener) {
        // Replaces any earlier listener and applies to replies arriving afterwards.
        this.listener = listener;
    }

    public interface OnListListener {
        void onStart(String url);

        void onSuccess(String url, ArrayList<TimeLineInfo> timeLineInfos);

        void onFailure(String url, int errorNo, String errorMsg);
    }
}
