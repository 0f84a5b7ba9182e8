/*
 * Creates a directory path, including any missing parents, and treats a path that already exists
 * as success.
 */
package com.lenovo.smbedgeserver.model.phone.api;

import com.lenovo.smbedgeserver.utils.EmptyUtils;

import java.io.File;

/**
 * 创建文件夹
 *
 */
public class MakeDirApi {

    private static final String TAG = MakeDirApi.class.getSimpleName();

    public MakeDirApi() {
    }

    /**
     * 新建目录
     */
    public boolean mkdir(String newPath) {
        if (EmptyUtils.isEmpty(newPath)) {
            return false;
        }

        File file = new File(newPath);
        // A path that already exists as a regular file also returns true, without creating a
        // directory.
        if (!file.exists()) {
            return file.mkdirs();
        }

        return true;

    }
}
