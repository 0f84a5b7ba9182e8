/*
 * Integer codes for event message kinds, numbered 0 to 4, with no other members.
 */
package com.lenovo.smbedgeserver.model;

public class EventMsgType {
    public static final int UNBIND = 0;
    public static final int USER_DELETE = 1;
    public static final int CLIENT_DELETE = 2;
    public static final int LOW_POWER = 3;
    public static final int REMOVE_BACKUP_ROOT = 4;
}
