/*
 * Distinct int request codes from 202101 to 202109. The first two carry purpose names and the
 * other seven are named after their own values, so each one compares unambiguously.
 */
package com.lenovo.smbedgeserver.constant;

public class IntentRequestCode {

    public static final int REQUEST_CODE_PICK_PICTURE = 202101;
    public static final int REQUEST_CODE_SCAN_QR = 202102;
    public static final int REQUEST_CODE_202103 = 202103;
    public static final int REQUEST_CODE_202104 = 202104;
    public static final int REQUEST_CODE_202105 = 202105;
    public static final int REQUEST_CODE_202106 = 202106;
    public static final int REQUEST_CODE_202107 = 202107;
    public static final int REQUEST_CODE_202108 = 202108;
    public static final int REQUEST_CODE_202109 = 202109;

}
