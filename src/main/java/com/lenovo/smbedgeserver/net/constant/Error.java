/*
 * Builds the error maps that connection failures hand to listeners, pairing a server id with one
 * of the fixed ERROR codes.
 */
package com.lenovo.smbedgeserver.net.constant;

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
     * Example: getError("abc", ERROR_TIME_OUT, -3001) gives sid=abc, ERROR=-1004,
     * ERROR_CODE=-3001; a null sid is stored as a null value.
     */
    public static Map<String,String> getError(String sid, String error_code, int errorCode){
        Map<String,String> kv = new HashMap<>();
        kv.put(Params.SID,sid);
        kv.put(Params.ERROR,error_code);
        kv.put(Params.ERROR_CODE,String.valueOf(errorCode));
        return kv;
    }

    /**
     * Same as above but without the raw numeric ERROR_CODE entry.
     */
    public static Map<String,String> getError(String sid, String error_code){
        Map<String,String> kv = new HashMap<>();
        kv.put(Params.SID,sid);
        kv.put(Params.ERROR,error_code);
        return kv;
    }


}
