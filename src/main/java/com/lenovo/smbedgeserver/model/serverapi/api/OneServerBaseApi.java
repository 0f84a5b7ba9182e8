/*
 * Base for the server API classes. Each instance gets its own HttpRequest and a url field that
 * subclasses may set.
 */
package com.lenovo.smbedgeserver.model.serverapi.api;

import com.lenovo.smbedgeserver.http.HttpRequest;

public class OneServerBaseApi {

    private static final String TAG = OneServerBaseApi.class.getSimpleName();

    protected String url = null;
    /**
     * A separate HttpRequest is created for every API object.
     */
    protected HttpRequest httpUtils = new HttpRequest();

    protected OneServerBaseApi() {
    }

}
