/*
 * Error code strings, plus factories that build the error maps passed to onConnectFail, keyed by
 * the names in Params.
 */
package com.alvoza.helper.constant;

import java.util.HashMap;
import java.util.Map;

public class Error {
    public static final String ERROR_UNKNOW = "-1000";
    public static final String ERROR_INVALID_SID = "-1001";
    public static final String ERROR_STATUS_DEVICE = "-1002";
    public static final String ERROR_STATUS_NETWORK = "-1003";
    public static final String ERROR_TIME_OUT = "-1004";
    public static final String ERROR_NOT_INIT = "-1005";
    public static final String ERROR_INVALID_PORT = "-1006";

    /**
     * Adds the numeric code under ERROR_CODE as its decimal string, so a code of 7 is stored as
     * "7".
     */
    public static Map<String, String> getError(String deviceId, String error, int code) {
        Map<String, String> err = new HashMap<>();
        err.put(Params.SID, deviceId);
        err.put(Params.ERROR, error);
        err.put(Params.ERROR_CODE, String.valueOf(code));
        return err;
    }

    /**
     * Same map without an ERROR_CODE entry; deviceId may be null or empty, as when the sid is
     * invalid.
     */
    public static Map<String, String> getError(
            String deviceId, String error) {
        Map<String, String> err = new HashMap<>();
        err.put(Params.SID, deviceId);
        err.put(Params.ERROR, error);
        return err;
    }
}
