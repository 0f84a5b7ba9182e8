/*
 * Wraps an OkHttp response body so that reading it reports percentage progress to a listener
 * registered in ProgressInterceptor.LISTENER_MAP. The listener is chosen once at construction and
 * notified from inside each read as bytes pass through.
 */
package com.lenovo.smbedgeserver.model.glide;

import androidx.annotation.Nullable;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * @Description: 处理进度
 */
public class ProgressResponseBody extends ResponseBody {

    private static final String TAG = "ProgressResponseBody";

    private ResponseBody responseBody;
    private ProgressListener listener;
    private BufferedSource bufferedSource;
    private String url;

    public ProgressResponseBody(String url, ResponseBody responseBody) {
        this.responseBody = responseBody;
        this.url = url;
        // The lookup key must match the one registered in LISTENER_MAP: the text after "path="
        // when present, otherwise the whole URL; with no match the listener stays null and nothing
        // is reported.
        if (url.contains("path=")) {
            listener = ProgressInterceptor.LISTENER_MAP.get(url.split("path=", -1)[1]);
        } else {
            listener = ProgressInterceptor.LISTENER_MAP.get(url);
        }
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Nullable
    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public BufferedSource source() {
        // Wrapping only once keeps a single byte counter; a new wrapper on each call would restart
        // totalBytesRead.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new ProgressSource(responseBody.source()));
        }
        return bufferedSource;
    }

    private class ProgressSource extends ForwardingSource {

        long totalBytesRead = 0;
        int currentProgress;

        ProgressSource(Source source) {
            super(source);
        }

        @Override
        public long read(Buffer sink, long byteCount) throws IOException {
            long bytesRead = super.read(sink, byteCount);
            long fullLength = responseBody.contentLength();
            if (bytesRead == -1) {
                // At end of stream the total is forced to the full length, so the final report is
                // 100 when the length is known.
                totalBytesRead = fullLength;
            } else {
                totalBytesRead += bytesRead;
            }
            // Example: fullLength 200 with 50 bytes read so far gives 25. With an unknown length
            // (-1) progress holds its last value until end of stream, which yields 100.
            int progress = fullLength > 0 ? (int) (100f * totalBytesRead / fullLength)
                    : (bytesRead == -1 ? 100 : currentProgress);
            // Reports only when the percentage changes, so many small reads within one percent
            // cause a single callback.
            if (listener != null && progress != currentProgress) {
                listener.onProgress(url, progress);
            }
            // Once the total equals the content length, including the -1 case at end of stream,
            // the listener is dropped and no further callbacks fire.
            if (listener != null && totalBytesRead == fullLength) {
                listener = null;
            }
            currentProgress = progress;
            return bytesRead;
        }
    }
}
