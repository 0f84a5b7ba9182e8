/*
 * Holds a method name, session and parameter map, and jsonString serializes them on demand into
 * the JSON object that the device API classes post.
 */
package com.lenovo.smbedgeserver.http;

import org.json.JSONObject;

import java.util.Map;

/**
 * The JSON body of a device call: {"method": ..., "session": ..., "params": {...}}. Lists and
 * arrays in params become JSON arrays.
 */
public class RequestBody {
    private final String method;
    private final String session;
    private final Map<String, Object> params;

    public RequestBody(String method, String session, Map<String, Object> params) {
        this.method = method;
        this.session = session;
        this.params = params;
    }

    public String jsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("method", method);
            // A null session is sent as an empty string, so the session key is always present.
            json.put("session", session == null ? "" : session);
            JSONObject jParams = new JSONObject();
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    // JSONObject.wrap turns collections and arrays into JSONArray and maps into
                    // JSONObject, so a List of "android" and "ios" is sent as ["android","ios"].
                    jParams.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
                }
            }
            json.put("params", jParams);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
