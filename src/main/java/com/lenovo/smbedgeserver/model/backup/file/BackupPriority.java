/*
 * Priority level constants for backup entries, numbered from MAX at 1 down to MIN at 3.
 */
package com.lenovo.smbedgeserver.model.backup.file;

public class BackupPriority {
    public static final int MAX = 1;
    public static final int MID = 2;
    public static final int MIN = 3;
}
