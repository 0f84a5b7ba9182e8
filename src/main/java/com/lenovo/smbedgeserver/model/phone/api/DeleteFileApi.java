/*
 * Deletes local files and whole directory trees, and reports whether every deletion succeeded. The
 * list method hands each LocalFile's File to the recursive single-file delete. Directories are
 * emptied depth-first before the directory itself is removed. After the first failure no further
 * entries are touched, and the result stays false.
 */
package com.lenovo.smbedgeserver.model.phone.api;

import com.lenovo.smbedgeserver.model.phone.LocalFile;
import com.lenovo.smbedgeserver.utils.EliLogLevel;
import com.lenovo.smbedgeserver.utils.LogUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * Telephone删除文件
 *
 */
public class DeleteFileApi {

    private static final String TAG = DeleteFileApi.class.getSimpleName();

    /**
     * 删除可删除文件
     *
     * @return true - 全部删除成功 / false - 有文件删除失败
     */
    public boolean delete(List<LocalFile> delList) {
        boolean ok = true;
        for (LocalFile localFile : delList) {
            // Once ok is false, the remaining entries are skipped and never deleted. An empty list
            // returns true.
            if (ok) {
                ok = delete(localFile.getFile());
            } else {
                ok = false;
            }
        }
        return ok;
    }

    /**
     * 删除文件（包括文件夹），递归删除；文件为空或不存在时视为成功
     *
     */
    public boolean delete(File file) {
        boolean ok = true;
        if (null != file && file.exists()) {

            if (file.isDirectory()) { // 删除文件夹下所有
                LogUtils.p(EliLogLevel.DEBUG, TAG, "Is directory: " + file);
                File[] files = file.listFiles();
                // listFiles can return null, for example on an I/O error. The children are then
                // skipped, and the directory's own delete decides the result.
                if (null != files) {
                    for (File f : files) {
                        if (ok) {
                            ok = delete(f);
                        } else {
                            ok = false;
                        }
                    }
                }
            }

            // 无论是否为空文件夹都需要被删除
            if (ok) {
                // Skipped when any child failed, because a directory that still holds entries
                // cannot be removed.
                ok = file.delete();
            }

        }

        return ok;
    }
}
