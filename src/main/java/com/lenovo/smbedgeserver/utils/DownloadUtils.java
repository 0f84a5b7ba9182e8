/*
 * Downloads a URL into saveDir/fileName through one shared instance. download builds a client from
 * OkHttpUtil's client with the 60-second timeout, wrapped by ProgressManager, and registers a
 * progress listener for that URL. The request then runs on OkHttp's threads, and every listener
 * callback is posted to the main looper. A call ends with either onDownloadFailed or
 * onDownloadSuccess, after any progress updates.
 */
package com.lenovo.smbedgeserver.utils;

import android.os.Handler;
import android.os.Looper;

import com.lenovo.smbedgeserver.http.OkHttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import me.jessyan.progressmanager.ProgressListener;
import me.jessyan.progressmanager.ProgressManager;
import me.jessyan.progressmanager.body.ProgressInfo;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file from a URL (the app's update package) into a folder, telling the listener on
 * the main thread how far it got and how it ended.
 */
public class DownloadUtils {
    private static final DownloadUtils INSTANCE = new DownloadUtils();
    /**
     * 60 * 1000 = 60000, passed to getOkHttpClient as the timeout.
     */
    private static final int TIMEOUT = 60 * 1000;
    /**
     * OkHttp calls back on its own threads; posting through this handler runs the listener on the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnDownloadListener {
        void onDownloadSuccess();

        void onDownloading(ProgressInfo progressInfo);

        void onDownloadFailed();
    }

    public static DownloadUtils getInstance() {
        return INSTANCE;
    }

    public void download(String url, String saveDir, String fileName, OnDownloadListener listener) {
        // ProgressManager.with wraps the builder so that responses for registered URLs report
        // their progress.
        OkHttpClient client = ProgressManager.getInstance()
                .with(OkHttpUtil.getInstance().getOkHttpClient(TIMEOUT).newBuilder()).build();
        // The progress listener is keyed by this url; each update is reposted to the main thread.
        ProgressManager.getInstance().addResponseListener(url, new ProgressListener() {
            @Override
            public void onProgress(ProgressInfo progressInfo) {
                mainHandler.post(() -> listener.onDownloading(progressInfo));
            }

            @Override
            public void onError(long id, Exception e) {
            }
        });
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(listener::onDownloadFailed);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(saveDir, fileName);
                // Try-with-resources closes the output file, the body stream and the response,
                // including when the status check below throws.
                try (Response r = response; InputStream in = r.body().byteStream();
                     OutputStream out = new FileOutputStream(file)) {
                    // A non-2xx status is thrown into the catch so it is reported as a failure; by
                    // this point FileOutputStream has already created or emptied the file.
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code());
                    }
                    byte[] buffer = new byte[64 * 1024];
                    int read;
                    // Copies through a 64 KB buffer until read returns -1 at end of stream.
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    mainHandler.post(listener::onDownloadFailed);
                    return;
                }
                // Reached only after the copy has finished and every resource has been closed.
                mainHandler.post(listener::onDownloadSuccess);
            }
        });
    }
}
