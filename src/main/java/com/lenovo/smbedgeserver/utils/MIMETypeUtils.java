package com.lenovo.smbedgeserver.utils;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * MIME types of file names, for handing files to other apps.
 */
public class MIMETypeUtils {

    /**
     * The type the system knows for the name's extension, or "*&#47;*" when there is none.
     */
    public static String getMIMEType(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        if (dot >= 0) {
            String ext = fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (type != null) {
                return type;
            }
        }
        return "*/*";
    }
}
