/*
 * Runs one file download on the calling thread with OkHttp, keeping progress and outcome in the
 * shared DownloadElement. download() settles early when the element asks for a check and the
 * target already has the expected size. Otherwise it makes sure the folder exists, drops the temp
 * file unless resuming, and hands off to transfer(). transfer() takes the offset from the temp
 * file, streams the body in 64 KiB reads and ends in finish(), which renames the temp file into
 * place, or fail(), which records the exception and FAILED. stopDownload() may run on another
 * thread: it sets the volatile flag and cancels the volatile call, and both the read loop and the
 * IOException handler check that flag.
 */
package com.lenovo.smbedgeserver.model.deviceapi.api.file;

import com.lenovo.smbedgeserver.constant.OneDeviceApi;
import com.lenovo.smbedgeserver.http.OkHttpUtil;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.api.BaseOneDeviceApi;
import com.lenovo.smbedgeserver.model.transfer.DownloadElement;
import com.lenovo.smbedgeserver.model.transfer.OnTransferFileListener;
import com.lenovo.smbedgeserver.model.transfer.TransferException;
import com.lenovo.smbedgeserver.model.transfer.TransferState;
import com.lenovo.smbedgeserver.utils.EliLogLevel;
import com.lenovo.smbedgeserver.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one device file, blocking the calling thread: GET /oneapi/v1/file/download?session=S
 * &path=P (OneDeviceApi), with "Range: bytes=N-" to go on from the N bytes of an earlier,
 * unfinished download. The data goes to the element's hidden tmpName in its folder and is renamed
 * to the file's name when all of it is there. The listener hears onStart, onTransmission as data
 * comes and onComplete at the end, whatever the end; the element's state tells it (COMPLETE,
 * PAUSE after stopDownload, FAILED with its exception).
 */
public class DownloadFileOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = "DownloadFileOneDeviceApi";
    /**
     * Timeout in milliseconds passed to OkHttpUtil's client factory.
     */
    private static final int TIMEOUT = 30 * 1000;
    /**
     * Least gap in ms between two onTransmission calls, and the window the speed is measured over.
     */
    private static final long NOTIFY_INTERVAL = 500;

    private final LoginSession loginSession;
    private final DownloadElement element;
    private OnTransferFileListener<DownloadElement> listener;
    /**
     * Written by stopDownload on another thread; volatile so the read loop sees it on its next
     * pass.
     */
    private volatile boolean isInterrupt = false;
    /**
     * The call in flight, kept so stopDownload can cancel it; null until transfer() builds one.
     */
    private volatile Call call;

    public DownloadFileOneDeviceApi(LoginSession loginSession, DownloadElement element) {
        super(loginSession);
        this.loginSession = loginSession;
        this.element = element;
    }

    public void setOnDownloadFileListener(OnTransferFileListener<DownloadElement> listener) {
        this.listener = listener;
    }

    public void stopDownload() {
        // The flag is set before the cancel. A call built after this point is then cancelled by
        // transfer() itself, and the IOException the cancel causes is taken as PAUSE rather than
        // FAILED.
        isInterrupt = true;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
        LogUtils.p(EliLogLevel.DEBUG, TAG, "Download Stopped");
    }

    /**
     * @param resume go on from the bytes an earlier download left in the temp file; otherwise
     *               start from the first byte
     */
    public void download(boolean resume) {
        url = OneDeviceApi.getFileUrl(loginSession, element.getSrcPath());
        // State and exception are reset, so an element reused after a failed or paused run starts
        // with no old cause.
        element.setState(TransferState.START);
        element.setException(TransferException.NONE);
        if (listener != null) {
            listener.onStart(url, element);
        }
        File dir = new File(element.getToPath());
        File target = new File(dir, element.getSrcName());
        File tmp = new File(dir, element.getTmpName());
        // With check on, a target already holding exactly getSize() bytes counts as done with no
        // request. With size 1000, a 1000-byte file gives COMPLETE at once, and a 999-byte file is
        // downloaded again.
        if (element.isCheck() && target.isFile() && target.length() == element.getSize()) {
            element.setLength(element.getSize());
            element.setState(TransferState.COMPLETE);
        } else if (!dir.isDirectory() && !dir.mkdirs()) {
            fail(TransferException.LOCAL_SPACE_INSUFFICIENT);
        } else {
            if (!resume) {
                // Without resume the temp file is removed, so transfer() sees offset 0 and sends
                // no Range header.
                tmp.delete();
            }
            transfer(target, tmp);
        }
        // onComplete fires on every path, including the check shortcut and all failures, after the
        // state is settled.
        if (listener != null) {
            listener.onComplete(url, element);
        }
    }

    private void transfer(File target, File tmp) {
        // The offset is the temp file's current size: 4096 bytes left from an earlier run give
        // "Range: bytes=4096-".
        long offset = tmp.isFile() ? tmp.length() : 0;
        Request.Builder builder = new Request.Builder().url(url);
        if (offset > 0) {
            builder.header("Range", "bytes=" + offset + "-");
        }
        call = OkHttpUtil.getInstance().getOkHttpClient(TIMEOUT).newCall(builder.build());
        // Covers a stop that came before call was assigned; execute() on a cancelled OkHttp call
        // throws IOException, which the catch turns into PAUSE.
        if (isInterrupt) {
            call.cancel();
        }
        try (Response response = call.execute()) {
            int code = response.code();
            // When the temp file already holds the whole size, a 416 reply only needs the rename:
            // size 1000 with offset 1000 goes straight to finish().
            if (code == 416 && offset == element.getSize()) {
                finish(target, tmp);
                return;
            }
            if (code != 200 && code != 206) {
                LogUtils.p(EliLogLevel.ERROR, TAG, "Download failed, HTTP " + code + ": " + element.getSrcPath());
                // 404 maps to SERVER_FILE_NOT_FOUND. Any other code besides 200 and 206 maps to
                // FAILED_REQUEST_SERVER, including a 416 whose offset is not the full size.
                fail(code == 404 ? TransferException.SERVER_FILE_NOT_FOUND : TransferException.FAILED_REQUEST_SERVER);
                return;
            }
            // A whole body (200) replaces what the temp file held.
            boolean append = code == 206;
            // The count starts at the offset only for 206, the one case where the temp file is
            // appended to.
            long length = append ? offset : 0;
            element.setLength(length);
            try (InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(tmp, append)) {
                byte[] buffer = new byte[64 * 1024];
                long lastNotify = System.currentTimeMillis();
                long lastLength = length;
                int read;
                // The flag is checked before each read, so a stop ends the loop after at most one
                // more write of up to 64 KiB.
                while (!isInterrupt && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    length += read;
                    element.setLength(length);
                    long now = System.currentTimeMillis();
                    if (now - lastNotify >= NOTIFY_INTERVAL) {
                        // Bytes per second over the window: 65536 bytes gained in 512 ms give
                        // 65536*1000/512 = 128000. The gap is at least 500 ms here, so there is no
                        // division by zero.
                        element.setSpeed((length - lastLength) * 1000 / (now - lastNotify));
                        lastNotify = now;
                        lastLength = length;
                        if (listener != null) {
                            listener.onTransmission(url, element);
                        }
                    }
                }
            }
            if (isInterrupt) {
                element.setState(TransferState.PAUSE);
            } else if (length == element.getSize()) {
                finish(target, tmp);
            } else {
                fail(TransferException.IO_EXCEPTION);
            }
        } catch (IOException e) {
            // A cancel from stopDownload surfaces here as an IOException and counts as a pause,
            // not a failure.
            if (isInterrupt) {
                element.setState(TransferState.PAUSE);
            } else {
                e.printStackTrace();
                // Timeouts get their own cause; every other IOException becomes IO_EXCEPTION.
                fail(e instanceof SocketTimeoutException ? TransferException.SOCKET_TIMEOUT : TransferException.IO_EXCEPTION);
            }
        }
    }

    private void finish(File target, File tmp) {
        // An older target is deleted first, since File.renameTo need not replace an existing file.
        // If either the delete or the rename fails, the temp file stays where it is and
        // IO_EXCEPTION is reported.
        if ((target.exists() && !target.delete()) || !tmp.renameTo(target)) {
            fail(TransferException.IO_EXCEPTION);
            return;
        }
        element.setLength(element.getSize());
        element.setState(TransferState.COMPLETE);
    }

    private void fail(TransferException exception) {
        // Records the cause, then FAILED; the listener reads both from the element in onComplete.
        element.setException(exception);
        element.setState(TransferState.FAILED);
    }
}
