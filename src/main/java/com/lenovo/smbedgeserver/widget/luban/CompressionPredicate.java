package com.lenovo.smbedgeserver.widget.luban;

/**
 * Says whether the image at a path is to be compressed; one that is not is returned as it is.
 */
public interface CompressionPredicate {
    boolean apply(String path);
}
