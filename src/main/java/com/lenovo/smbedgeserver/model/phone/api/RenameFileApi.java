package com.lenovo.smbedgeserver.model.phone.api;

import java.io.File;

/**
 * Renames a file or folder on the phone within its folder.
 */
public class RenameFileApi {

    /**
     * @return the renamed file, or null when a file of that name exists or the rename failed
     */
    public File renameFile(File file, String newName) {
        File newFile = new File(file.getParentFile(), newName);
        if (newFile.exists() || !file.renameTo(newFile)) {
            return null;
        }
        return newFile;
    }
}
