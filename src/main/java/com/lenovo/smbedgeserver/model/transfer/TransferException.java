/*
 * Closed set of transfer outcome codes, running from NONE through WIFI_UNAVAILABLE.
 */
package com.lenovo.smbedgeserver.model.transfer;

public enum TransferException {
    NONE, UNKNOWN_EXCEPTION, LOCAL_SPACE_INSUFFICIENT, SERVER_SPACE_INSUFFICIENT,
    FAILED_REQUEST_SERVER, ENCODING_EXCEPTION, IO_EXCEPTION, FILE_NOT_FOUND,
    SERVER_FILE_NOT_FOUND, SOCKET_TIMEOUT, WIFI_UNAVAILABLE
}
