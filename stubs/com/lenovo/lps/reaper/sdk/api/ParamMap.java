package com.lenovo.lps.reaper.sdk.api;

import java.util.Map;
import java.util.TreeMap;

/**
 * Plain stand-in for the analytics SDK's ParamMap: the numbered name and value pairs of an event.
 */
public class ParamMap {

    private final Map<Integer, String[]> params = new TreeMap<>();

    public void put(int index, String name, String value) {
        params.put(index, new String[]{name, value});
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (String[] param : params.values()) {
            text.append(text.length() == 0 ? "" : ",").append(param[0]).append('=').append(param[1]);
        }
        return text.toString();
    }
}
