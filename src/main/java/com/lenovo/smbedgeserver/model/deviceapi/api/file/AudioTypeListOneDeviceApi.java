/*
 * Before list is called, setStype picks the grouping and setUuid optionally narrows it. list then
 * posts an "audiotype" request, turns each reply item into an AudioDbType of artist, album name
 * and count, and hands the list to the listener. Unlike the backup calls, transport failures pass
 * through parseFailure, so a refused connection reaches the listener as 5001 and an unknown host
 * as 5004.
 */
package com.lenovo.smbedgeserver.model.deviceapi.api.file;

import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.http.OnHttpListener;
import com.lenovo.smbedgeserver.http.RequestBody;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.api.BaseOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.AudioDbType;
import com.lenovo.smbedgeserver.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Groups the audio files by artist or by album ("audiotype" on the file endpoint) with a count
 * each. An empty artist or album stands for an unknown one.
 */
public class AudioTypeListOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = "AudioTypeListOneDeviceApi";
    /**
     * "artist" or "album_name".
     */
    private String stype;
    /**
     * Optional; it is sent only when EmptyUtils.isEmpty reports it as non-empty.
     */
    private String uuid;
    private OnAudioTypeListListener listener;

    public AudioTypeListOneDeviceApi(LoginSession session) {
        super(session);
    }

    public void list() {
        url = genOneDeviceApiUrl("/oneapi/v1/file");
        Map<String, Object> params = new HashMap<>();
        // stype is read at call time, so setStype must run before list.
        params.put("stype", stype);
        if (!EmptyUtils.isEmpty(uuid)) {
            params.put("uuid", uuid);
        }
        httpUtils.postJson(url, new RequestBody("audiotype", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String data) {
                if (null != listener) {
                    try {
                        JSONObject json = new JSONObject(data);
                        if (json.getBoolean("result")) {
                            // Built by hand rather than with Gson, so every item needs all three
                            // keys.
                            ArrayList<AudioDbType> list = new ArrayList<>();
                            JSONArray jData = json.getJSONArray("data");
                            for (int i = 0; i < jData.length(); i++) {
                                JSONObject item = jData.getJSONObject(i);
                                // A missing artist, album_name or count throws JSONException, and
                                // the whole reply becomes code 5000. For example,
                                // {"artist":"","album_name":"x","count":7} gives an entry with an
                                // empty artist and count 7.
                                list.add(new AudioDbType(item.getString("artist"), item.getString("album_name"), item.getInt("count")));
                            }
                            listener.onSuccess(url, list);
                        } else {
                            JSONObject error = json.getJSONObject("error");
                            // The device's error code and message pass through unchanged.
                            listener.onFailure(url, error.getInt("code"), error.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed reply becomes code 5000 with the localized JSON error text.
                        listener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorCode, String errorMsg) {
                if (null != listener) {
                    // A ConnectException becomes 5001 whatever errorCode it arrived with, and an
                    // UnknownHostException becomes 5004; other failures keep errorCode.
                    listener.onFailure(url, parseFailure(t, errorCode), errorMsg);
                }
            }
        });

        if (null != listener) {
            // onStart is reported after the request is handed to postJson.
            listener.onStart(url);
        }
    }

    public void setStype(String stype) {
        this.stype = stype;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setOnAudioTypeListListener(OnAudioTypeListListener listener) {
        this.listener = listener;
    }

    public interface OnAudioTypeListListener {
        void onStart(String url);

        void onSuccess(String url, ArrayList<AudioDbType> dataList);

        void onFailure(String url, int errorNo, String errorMsg);
    }
}
