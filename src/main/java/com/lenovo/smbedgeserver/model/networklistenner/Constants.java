/*
 * Action name of Android's connectivity-change broadcast for network state updates.
 */
package com.lenovo.smbedgeserver.model.networklistenner;

public class Constants {
    /**
     * 当前网络变化之后的网络状态的Action
     */
    public final static String ANDROID_NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
}
