/*
 * Holds two int version numbers, each constant named after its own value.
 */
package com.lenovo.smbedgeserver.constant;

public class DeviceVersions {
    /**
     * device upgrade versions
     */
    public static final int VERSION_2000003 = 2000003;
    public static final int VERSION_2000005 = 2000005;
}
