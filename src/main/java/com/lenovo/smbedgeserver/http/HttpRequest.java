/*
 * Wraps a shared OkHttp client for GET, form POST, JSON POST and multipart upload requests. The
 * asynchronous methods store the listener in callBack and enqueue the call with MyCallback, which
 * passes results to the two callback methods that post them to the main thread. The synchronous
 * methods block the calling thread and return the response body as a string, or null on failure.
 * Because callBack is a single field, an instance delivers to whichever listener was set last, so
 * one instance should serve one asynchronous request at a time.
 */
package com.lenovo.smbedgeserver.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.NetCheckUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求
 */
public class HttpRequest<T> {

    private static final int TIMEOUT = 30 * 1000;
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    private final OkHttpClient okHttpClient;
    /**
     * Bound to the main looper, so listener methods run on the UI thread whatever thread started
     * the request or ran the OkHttp callback.
     */
    private final Handler mHandler;
    private OnHttpListener<String> callBack;

    public HttpRequest() {
        this(TIMEOUT);
    }

    public HttpRequest(int timeout) {
        okHttpClient = OkHttpUtil.getInstance().getOkHttpClient(timeout);
        mHandler = new Handler(Looper.getMainLooper());
    }


    /**
     * Runs on the main thread. If the network is unavailable at delivery time, 5003 replaces the
     * given code. The Throwable passed on is the transport failure, or null for an HTTP status.
     */
    private void callback(String url, Throwable t, int code, String message) {

        mHandler.post(() -> {
            if (callBack != null) {
                boolean isConnected = NetCheckUtil.isNetworkAvailable(MyApplication.getAppContext());
                if (!isConnected) {
                    callBack.onFailure(t, HttpErrorNo.ERR_NETWORK, message);
                } else {
                    callBack.onFailure(t, code, message);
                }
            }
        });
    }

    /**
     * The success path delivers the raw body text on the main thread and does nothing if no
     * listener is set.
     */
    private void callback(String url, String message) {
        mHandler.post(() -> {
            if (callBack != null) {
                callBack.onSuccess(message);
            }
        });
    }

    /**
     * A URL that OkHttp cannot parse makes the builder throw IllegalArgumentException, which
     * reaches the listener as ERR_DEFAULT instead of the caller.
     */
    public void get(String url, OnHttpListener<String> listener) {

        this.callBack = listener;

        try {
            Request request = new Request.Builder().url(url).build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new MyCallback(url));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            callback(url, e, HttpErrorNo.ERR_DEFAULT, e.toString());
        }
    }

    public void get(String url, Map<String, String> map, OnHttpListener<String> listener) {

        this.callBack = listener;

        try {
            Request.Builder builder = new Request.Builder();

            // HttpUrl.parse returns null for an unparseable URL, and throwing here routes that
            // case into the same ERR_DEFAULT failure as the other methods.
            HttpUrl parsedUrl = HttpUrl.parse(url);
            if (parsedUrl == null) {
                throw new IllegalArgumentException("Invalid URL: " + url);
            }
            okhttp3.HttpUrl.Builder urlBuilder = parsedUrl.newBuilder();
            if (map != null) {
                for (String key : map.keySet()) {
                    String value = map.get(key);
                    urlBuilder.addQueryParameter(key, value);
                }
            }
            builder.url(urlBuilder.build());
            Request request = builder.build();
            Call call = okHttpClient.newCall(request);
            // MyCallback gets the original url, not the one carrying the query parameters.
            call.enqueue(new MyCallback(url));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            callback(url, e, HttpErrorNo.ERR_DEFAULT, e.toString());
        }
    }

    public void post(String url, Map<String, String> map, OnHttpListener<String> listener) {

        this.callBack = listener;

        try {

            FormBody.Builder builder = new FormBody.Builder();
            if (map != null) {
                for (String key : map.keySet()) {
                    // Values for which EmptyUtils.isEmpty returns true are left out of the form,
                    // unlike postSync with a map, which adds every entry.
                    if (!EmptyUtils.isEmpty(map.get(key))) {
                        builder.add(key, map.get(key));
                    }
                }
            }
            builder.build();
            Request request = new Request.Builder().url(url).post(builder.build()).build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new MyCallback(url));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            callback(url, e, HttpErrorNo.ERR_DEFAULT, e.toString());
        }
    }

    public void postJson(String url, com.lenovo.smbedgeserver.http.RequestBody body, OnHttpListener<String> listener) {

        this.callBack = listener;

        try {

            okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(MEDIA_TYPE_JSON, body.jsonString());

            Request request = new Request.Builder().url(url).post(requestBody).build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new MyCallback(url));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            callback(url, e, HttpErrorNo.ERR_DEFAULT, e.toString());
        }
    }

    /**
     * Blocks the calling thread until the response arrives. It returns the body whatever the HTTP
     * status, or null if the request or the body read fails.
     */
    public Object postSync(String url, com.lenovo.smbedgeserver.http.RequestBody body) {
        String string = null;

        try {
            okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(MEDIA_TYPE_JSON, body.jsonString());

            Request request = new Request.Builder().url(url).post(requestBody).build();
            Call call = okHttpClient.newCall(request);

            // A non-2xx status is not treated as an error here; its body is returned like any
            // other.
            Response response = call.execute();
            string = response.body().string();
        } catch (IllegalArgumentException | IOException e) {
            e.printStackTrace();
            defaultCallback();
        }

        return string;
    }

    public Object postSync(String url, Map<String, String> map) {
        String string = null;

        try {

            FormBody.Builder builder = new FormBody.Builder();
            if (map != null) {
                for (String key : map.keySet()) {
                    builder.add(key, map.get(key));
                }
            }
            builder.build();
            Request request = new Request.Builder().url(url).post(builder.build()).build();
            Call call = okHttpClient.newCall(request);
            Response response = call.execute();
            string = response.body().string();

        } catch (IllegalArgumentException | IOException e) {
            e.printStackTrace();
            defaultCallback();
        }

        return string;
    }

    /**
     * An ArrayList value becomes one form field per element under the same key, and other values
     * go through String.valueOf. So {ids: [1, 2], n: null} posts ids=1, ids=2 and n=null as text.
     */
    public void postObject(String url, Map<String, Object> map, OnHttpListener<String> listener) {

        this.callBack = listener;

        try {

            FormBody.Builder builder = new FormBody.Builder();
            if (map != null) {
                for (String key : map.keySet()) {
                    Object object = map.get(key);
                    if (object instanceof ArrayList) {
                        for (Object value : (ArrayList) object) {
                            builder.add(key, String.valueOf(value));
                        }
                    } else {
                        builder.add(key, String.valueOf(map.get(key)));
                    }
                }
            }
            builder.build();
            Request request = new Request.Builder().url(url).post(builder.build()).build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new MyCallback(url));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            callback(url, e, HttpErrorNo.ERR_DEFAULT, e.toString());
        }
    }

    /**
     * The parts are built outside the try, so map must be non-null and an exception while building
     * reaches the caller rather than the listener. File values become file parts with URL-encoded
     * file names, and null values are skipped.
     */
    public void uploadFile(String url, Map<String, Object> map, OnHttpListener<String> listener) {

        this.callBack = listener;

        MultipartBody.Builder imagedBuilder = new MultipartBody.Builder();
        imagedBuilder.setType(MultipartBody.FORM);

        for (String key : map.keySet()) {
            Object value = map.get(key);
            if (value instanceof File) {
                File file = (File) value;
                imagedBuilder.addFormDataPart(key, Uri.encode(file.getName()), okhttp3.RequestBody.create(MediaType.parse("application/octet-stream"), file));
            } else {
                if (value != null) {
                    imagedBuilder.addFormDataPart(key, value.toString());
                }
            }

        }
        MultipartBody requestBody = imagedBuilder.build();
        try {
            Request request = new Request.Builder().url(url).post(requestBody).build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new MyCallback(url));
        } catch (Exception e) {
            e.printStackTrace();
            callback(url, e, HttpErrorNo.ERR_DEFAULT, e.toString());
        }
    }

    /**
     * A blocking variant: File values in map are ignored, and content is sent as the only file
     * part, named "file", under the encoded name. It returns the body text, or null if execution
     * or reading fails, and reports nothing to a listener.
     */
    public Object uploadFile(String url, Map<String, Object> map, String name, byte[] content) {

        MultipartBody.Builder imagedBuilder = new MultipartBody.Builder();
        imagedBuilder.setType(MultipartBody.FORM);

        for (String key : map.keySet()) {
            Object value = map.get(key);
            if (!(value instanceof File)) {
                if (value != null) {
                    imagedBuilder.addFormDataPart(key, value.toString());
                }
            }
        }
        imagedBuilder.addFormDataPart("file", Uri.encode(name, "UTF-8"), okhttp3.RequestBody.create(MediaType.parse("application/octet-stream"), content));
        MultipartBody requestBody = imagedBuilder.build();
        Request request = new Request.Builder().url(url).post(requestBody).build();
        Call call = okHttpClient.newCall(request);
        String string = null;
        try {
            Response response = call.execute();
            string = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return string;
    }

    private void defaultCallback() {
        if (callBack != null) {
            NetCheckUtil.isNetworkAvailable(MyApplication.getAppContext());
        }
    }

    /**
     * Bridges OkHttp's background callback to the main-thread callback methods and keeps url only
     * to pass it along.
     */
    private class MyCallback implements okhttp3.Callback {

        private final String url;

        MyCallback(String url) {
            this.url = url;
        }

        /**
         * Transport failures such as timeouts or refused connections arrive here as ERR_DEFAULT,
         * unless the network check at delivery turns them into ERR_NETWORK.
         */
        @Override
        public void onFailure(Call call, IOException e) {
            String message = e.toString();
            callback(url, e, HttpErrorNo.ERR_DEFAULT, message);
        }

        @Override
        public void onResponse(Call call, Response response) {
            int code = response.code();
            // Only exactly 200 counts as success, so a 201 or 204 goes to onFailure with that
            // code. The error body replaces the status reason phrase when it can be read, and the
            // Throwable is null.
            if (code != 200) {
                String message = response.message();
                try {
                    message = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                callback(url, null, code, message);
            } else {
                // The body goes to onSuccess whether or not it parses as JSON. If reading the body
                // fails, ERR_DEFAULT is reported with the exception message instead.
                try {
                    String msg = response.body().string();
                    try {
                        JSONObject obj = new JSONObject(msg);
                        obj.getBoolean("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback(url, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    String message = e.getMessage();
                    callback(url, e, HttpErrorNo.ERR_DEFAULT, message);
                }
            }
        }
    }
}
