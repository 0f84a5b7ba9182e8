/*
 * Single-method callback that hands one result of type T to the caller.
 */
package com.lenovo.smbedgeserver.model.transfer;

public interface OnTransferResultListener<T> {

    void onResult(T result);
}
