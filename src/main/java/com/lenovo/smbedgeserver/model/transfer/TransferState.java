/*
 * Transfer lifecycle states with integer codes; failure and network conditions use negative codes.
 */
package com.lenovo.smbedgeserver.model.transfer;

public enum TransferState {
    WAIT(0), START(1), PAUSE(2), COMPLETE(3), CHECKING(4), FAILED(-1), NOT_WIFI(-2), NOT_NETWORK(-3);

    private int code;

    private TransferState(int code) {
        this.code = code;
    }
}
