/*
 * Network kinds that a connection or a Network annotation can name.
 */
package com.lenovo.smbedgeserver.model.networklistenner.core;

/**
 * @Description: 网络类型
 */
public enum NetType {
    AUTO, WIFI, CMNET, CMWAP, NONE
}
