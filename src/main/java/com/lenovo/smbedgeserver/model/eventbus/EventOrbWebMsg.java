/*
 * Immutable carrier of a p2p type, port and error code, all set once in the constructor and
 * exposed only through getters.
 */
package com.lenovo.smbedgeserver.model.eventbus;

public class EventOrbWebMsg {//传到orbweb

    public EventOrbWebMsg(int p2pType, int port, int errorCode) {
        this.p2pType = p2pType;
        this.port = port;
        this.errorCode = errorCode;
    }

    /**
     * Prints all three fields, e.g. EventOrbWebMsg{p2pType=1, port=80, errorCode=0}.
     */
    @Override
    public String toString() {
        return "EventOrbWebMsg{" +
                "p2pType=" + p2pType +
                ", port=" + port +
                ", errorCode=" + errorCode +
                '}';
    }

    private int p2pType;
    private int port;
    private int errorCode;


    public int getErrorCode() {
        return errorCode;
    }

    public int getP2pType() {
        return p2pType;
    }

    public int getPort() {
        return port;
    }


}
