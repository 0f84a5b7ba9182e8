/*
 * Renames or deletes phone files on a background thread and reports a single true or false result.
 * The action passed in picks the work. A rename uses only the first file in the list, while a
 * delete passes the whole list to DeleteFileApi. The listener hears onStart before the work and
 * onComplete after it, with the action and the new name echoed back.
 */
package com.lenovo.smbedgeserver.model.phone;

import android.os.AsyncTask;

import com.lenovo.smbedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.smbedgeserver.model.phone.api.DeleteFileApi;
import com.lenovo.smbedgeserver.model.phone.api.RenameFileApi;

import java.util.List;

/**
 * Renames (the first file, to newName) or deletes phone files off the main thread.
 */
public class LocalFileManageTask extends AsyncTask<Integer, Void, Boolean> {
    private final List<LocalFile> files;
    private final FileManageAction action;
    private final String newName;
    private final OnLocalFileManageListener listener;

    public interface OnLocalFileManageListener {
        void onStart(FileManageAction action);

        /**
         * token is the new name of a rename.
         */
        void onComplete(boolean ret, FileManageAction action, String token);
    }

    public LocalFileManageTask(List<LocalFile> files, FileManageAction action, String newName,
                               OnLocalFileManageListener listener) {
        this.files = files;
        this.action = action;
        this.newName = newName;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart(action);
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        switch (action) {
            case RENAME:
                // Only the first file is renamed, so the list must not be empty. Success means
                // RenameFileApi returned a file, and it returns null when the target name is
                // already taken.
                return new RenameFileApi().renameFile(files.get(0).getFile(), newName) != null;
            case DELETE:
                // The whole list is handed over and DeleteFileApi's boolean is passed on as it is.
                return new DeleteFileApi().delete(files);
            default:
                // Every other action reports false without touching any file.
                return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean ret) {
        // newName is echoed for every action, so for a delete the token is whatever was passed in,
        // possibly null.
        listener.onComplete(ret, action, newName);
    }
}
