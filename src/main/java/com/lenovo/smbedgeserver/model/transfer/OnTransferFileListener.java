/*
 * Callback for one path's transfer, reporting start, ongoing transmission and completion.
 */
package com.lenovo.smbedgeserver.model.transfer;

public interface OnTransferFileListener<T> {

    void onStart(String path, T result);

    void onTransmission(String path, T result);

    void onComplete(String path, T result);
}
