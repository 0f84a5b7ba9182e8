package com.lenovo.smbedgeserver.model.transfer;

import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.api.file.UploadFileApi;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Uploads one queued element through UploadFileApi. The queue hears the end either as a result
 * (OnTransferResultListener) or, with OnTransferFileListener, also the start and the progress.
 * The end may come after run() returns, once a picture's or video's thumbnail is sent; an upload
 * that fails without UploadFileApi telling it, or is stopped before it began, ends when run()
 * returns.
 */
public class UploadFileThread extends Thread {
    private final UploadElement element;
    private final LoginSession loginSession;
    private final OnTransferResultListener<UploadElement> resultListener;
    private final OnTransferFileListener<UploadElement> fileListener;
    private UploadFileApi uploadFileApi;
    private boolean isInterrupt = false;
    private final AtomicBoolean ended = new AtomicBoolean(false);

    public UploadFileThread(UploadElement element, LoginSession loginSession,
                            OnTransferResultListener<UploadElement> listener) {
        this(element, loginSession, listener, null);
    }

    public UploadFileThread(UploadElement element, LoginSession loginSession,
                            OnTransferFileListener<UploadElement> listener) {
        this(element, loginSession, null, listener);
    }

    private UploadFileThread(UploadElement element, LoginSession loginSession,
                             OnTransferResultListener<UploadElement> resultListener,
                             OnTransferFileListener<UploadElement> fileListener) {
        this.element = element;
        this.loginSession = loginSession;
        this.resultListener = resultListener;
        this.fileListener = fileListener;
    }

    public UploadElement getElement() {
        return element;
    }

    @Override
    public void run() {
        synchronized (this) {
            if (!isInterrupt) {
                uploadFileApi = new UploadFileApi(loginSession, element);
            }
        }
        if (uploadFileApi == null) {
            end(null);
            return;
        }
        uploadFileApi.setOnUploadFileListener(new OnTransferFileListener<UploadElement>() {
            @Override
            public void onStart(String url, UploadElement result) {
                if (fileListener != null) {
                    fileListener.onStart(url, result);
                }
            }

            @Override
            public void onTransmission(String url, UploadElement result) {
                if (fileListener != null) {
                    fileListener.onTransmission(url, result);
                }
            }

            @Override
            public void onComplete(String url, UploadElement result) {
                end(url);
            }
        });
        uploadFileApi.upload();
        if (element.getState() == TransferState.FAILED) {
            end(null);
        }
    }

    private void end(String url) {
        if (ended.getAndSet(true)) {
            return;
        }
        if (fileListener != null) {
            fileListener.onComplete(url, element);
        }
        if (resultListener != null) {
            resultListener.onResult(element);
        }
    }

    /**
     * Stops the upload after the block in flight; the element ends in PAUSE.
     */
    public synchronized void stopUpload() {
        isInterrupt = true;
        if (uploadFileApi != null) {
            uploadFileApi.stopUpload();
        }
    }
}
