/*
 * Receives one request's result: either the success data or the failure details.
 */
package com.lenovo.smbedgeserver.http;

/**
 * 网络回调
 */
public abstract class OnHttpListener<T> {

    public abstract void onSuccess(T data);

    public abstract void onFailure(Throwable t, int rspCod, String rspMsg);


}
