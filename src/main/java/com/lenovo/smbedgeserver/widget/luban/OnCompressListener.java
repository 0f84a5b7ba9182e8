package com.lenovo.smbedgeserver.widget.luban;

import java.io.File;

/**
 * Told when a compression starts, and then of its result file or its error.
 */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
