package me.jessyan.progressmanager.body;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.util.List;

import me.jessyan.progressmanager.ProgressListener;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Stand-in for ProgressManager's ProgressResponseBody: passes a response body through and tells the
 * listeners, on the main thread, how many of its bytes have been read.
 */
public class ProgressResponseBody extends ResponseBody {

    private static final long REFRESH_MS = 150;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final ResponseBody delegate;
    private final List<ProgressListener> listeners;
    private final ProgressInfo info = new ProgressInfo(System.currentTimeMillis());
    private BufferedSource source;

    public ProgressResponseBody(ResponseBody delegate, List<ProgressListener> listeners) {
        this.delegate = delegate;
        this.listeners = listeners;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        return delegate.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (source == null) {
            source = Okio.buffer(new ForwardingSource(delegate.source()) {
                private long read;
                private long lastRead;
                private long lastTime = SystemClock.elapsedRealtime();

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long count;
                    try {
                        count = super.read(sink, byteCount);
                    } catch (IOException e) {
                        for (ProgressListener listener : listeners) {
                            MAIN.post(() -> listener.onError(info.getId(), e));
                        }
                        throw e;
                    }
                    boolean finish = count == -1;
                    if (!finish) {
                        read += count;
                    }
                    long now = SystemClock.elapsedRealtime();
                    if (finish || now - lastTime >= REFRESH_MS) {
                        long speed = now > lastTime ? (read - lastRead) * 1000 / (now - lastTime) : 0;
                        long current = read;
                        long length = contentLength();
                        lastRead = read;
                        lastTime = now;
                        MAIN.post(() -> {
                            info.update(current, length, speed, finish);
                            for (ProgressListener listener : listeners) {
                                listener.onProgress(info);
                            }
                        });
                    }
                    return count;
                }
            });
        }
        return source;
    }
}
