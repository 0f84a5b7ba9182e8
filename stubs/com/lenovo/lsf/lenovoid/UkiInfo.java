package com.lenovo.lsf.lenovoid;

/**
 * Stand-in for the sign-in SDK's alias lookup result (see LenovoIDApi): an empty error code means
 * the alias is set.
 */
public class UkiInfo {
    private final String alias;
    private final String errorcode;

    public UkiInfo(String alias, String errorcode) {
        this.alias = alias;
        this.errorcode = errorcode;
    }

    public String getAlias() {
        return alias;
    }

    public String getErrorcode() {
        return errorcode;
    }
}
