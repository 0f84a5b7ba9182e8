/*
 * Decodes JSON text into the requested type with one shared Gson instance; taking a Type instead
 * of a Class lets callers ask for generic types such as lists of beans.
 */
package com.lenovo.smbedgeserver.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON decoding through Gson.
 */
public class GsonUtils {
    private static final Gson gson = new Gson();

    public static <T> T decodeJSON(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
