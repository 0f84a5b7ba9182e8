/*
 * Selects list or grid display and tests stored ordinals or values for list mode.
 */
package com.lenovo.smbedgeserver.model.deviceapi.bean.file;

public enum  FileViewerType {
    LIST, GRID;

    public static boolean isList(int viewerType) {
        return viewerType == LIST.ordinal();
    }
    public static boolean isList(FileViewerType viewerType) {
        return viewerType == LIST;
    }
}
