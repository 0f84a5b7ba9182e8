/*
 * Builds the params map for one of five file commands and sends it through the shared manage().
 * manage() posts the map under the "manage" method and reports to an optional
 * OnFileManageListener. Each callback carries the FileManageAction the request was made for, so
 * one listener can tell the commands apart on one instance. Success hands on the whole reply
 * string. A false "result" gives the device's error code and msg, an unreadable reply gives 5000,
 * and a transport failure gives the code returned by parseFailure.
 */
package com.lenovo.smbedgeserver.model.deviceapi.api.file;

import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.http.OnHttpListener;
import com.lenovo.smbedgeserver.http.RequestBody;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.api.BaseOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * File commands on the device: POST /oneapi/v1/file, method "manage", params.cmd one of
 * "attributes" {path}, "delete" {path:[..]}, "rename" {path, newname}, "mkdir" {path (the
 * parent), name} and "move" {path:[..], todir}. A move runs on the device as a task. The listener
 * gets the raw reply on success, so the caller reads what it needs from "data".
 */
public class FileManageOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = "FileManageOneDeviceApi";
    private OnFileManageListener listener;

    /**
     * For a device given by ip, port and session strings instead of a LoginSession.
     */
    public FileManageOneDeviceApi(String ip, String port, String session) {
        super(ip, port, session);
    }

    public FileManageOneDeviceApi(LoginSession loginSession) {
        super(loginSession);
    }

    public void setOnFileManageListener(OnFileManageListener listener) {
        this.listener = listener;
    }

    /**
     * Size, modification time and path of a file; showHidden does not change the answer for one
     * file and is not sent.
     */
    public void attr(OneFile file, boolean showHidden) {
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "attributes");
        params.put("path", file.getPath());
        manage(FileManageAction.ATTR, params);
    }

    /**
     * Only the paths are sent, in the list's order; an empty list still sends a delete with an
     * empty path array.
     */
    public void delete(List<OneFile> files) {
        List<String> paths = new ArrayList<>();
        for (OneFile file : files) {
            paths.add(file.getPath());
        }
        deleteByPath(paths);
    }

    public void deleteByPath(List<String> paths) {
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "delete");
        params.put("path", paths);
        manage(FileManageAction.DELETE, params);
    }

    public void rename(OneFile file, String newName) {
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "rename");
        params.put("path", file.getPath());
        params.put("newname", newName);
        manage(FileManageAction.RENAME, params);
    }

    public void mkdir(String parentPath, String name) {
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "mkdir");
        params.put("path", parentPath);
        params.put("name", name);
        manage(FileManageAction.MKDIR, params);
    }

    /**
     * One request moves every file given into toDir, with the paths in list order.
     */
    public void move(List<OneFile> files, String toDir) {
        List<String> paths = new ArrayList<>();
        for (OneFile file : files) {
            paths.add(file.getPath());
        }
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "move");
        params.put("path", paths);
        params.put("todir", toDir);
        manage(FileManageAction.MOVE, params);
    }

    /**
     * action is captured by the callbacks, so each reply is tagged with the command that made it,
     * even when several requests from this instance are pending.
     */
    private void manage(FileManageAction action, Map<String, Object> params) {
        url = genOneDeviceApiUrl("/oneapi/v1/file");
        httpUtils.postJson(url, new RequestBody("manage", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String data) {
                if (listener == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(data);
                    if (json.getBoolean("result")) {
                        // The raw string is passed on rather than the parsed object, so a caller
                        // of attr() or move() parses "data" again itself.
                        listener.onSuccess(url, action, data);
                    } else {
                        JSONObject error = json.getJSONObject("error");
                        listener.onFailure(url, action, error.getInt("code"), error.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // 5000 marks a reply that cannot be parsed or lacks "result", "error", "code"
                    // or "msg".
                    listener.onFailure(url, action, 5000, context.getResources().getString(R.string.request_error_json_exception));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (listener != null) {
                    // Unlike the device's own errors, the transport's code goes through
                    // parseFailure before the listener sees it.
                    listener.onFailure(url, action, parseFailure(t, errorNo), strMsg);
                }
            }
        });
        // onStart is reported after postJson has been called.
        if (listener != null) {
            listener.onStart(url, action);
        }
    }

    /**
     * The first argument of each callback is the request url.
     */
    public interface OnFileManageListener {
        void onStart(String tag, FileManageAction action);

        void onSuccess(String tag, FileManageAction action, String response);

        void onFailure(String tag, FileManageAction action, int errorNo, String errMsg);
    }
}
