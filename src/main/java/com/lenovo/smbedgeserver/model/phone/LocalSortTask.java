/*
 * Lists the phone's files of one local type on a background thread, optionally only those directly
 * inside one folder. doInBackground maps the type to a media kind and queries MediaStoreHelper. It
 * keeps the files that pass the folder filter and collects their parent folders into pathList.
 * onComplete then delivers both lists on the main thread.
 */
package com.lenovo.smbedgeserver.model.phone;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.lenovo.smbedgeserver.utils.MediaStoreHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone's files of one kind (pictures, videos, audio or documents) off the main thread,
 * newest first; with a folder path given, only those inside it.
 */
public class LocalSortTask extends AsyncTask<Integer, Void, List<LocalFile>> {
    private final Context context;
    private final LocalFileType type;
    private final String dirPath;
    private final onLocalSortListener listener;
    /**
     * Filled in the background and read in onPostExecute. It holds distinct parent folders in the
     * order first met.
     */
    private final List<String> pathList = new ArrayList<>();

    public interface onLocalSortListener {
        void onStart(LocalFileType type);

        /**
         * pathList holds the folders the files are in.
         */
        void onComplete(LocalFileType type, List<LocalFile> list, List<String> pathList);
    }

    public LocalSortTask(Activity activity, LocalFileType type, String dirPath, onLocalSortListener listener) {
        this.context = activity.getApplicationContext();
        this.type = type;
        this.dirPath = dirPath;
        this.listener = listener;
    }

    /**
     * LocalDocSortTask uses the same mapping, so both tasks stay in step if a number changes.
     */
    static int mediaType(LocalFileType type) {
        switch (type) {
            case PICTURE:
                return 1;
            case VIDEO:
                return 2;
            case AUDIO:
                return 3;
            case DOC:
                return 4;
            default:
                // Any type outside these four maps to 0, which doInBackground treats as nothing to
                // list.
                return 0;
        }
    }

    @Override
    protected void onPreExecute() {
        listener.onStart(type);
    }

    @Override
    protected List<LocalFile> doInBackground(Integer... params) {
        List<LocalFile> list = new ArrayList<>();
        int kind = mediaType(type);
        if (kind == 0) {
            // Returns early without touching the media store.
            return list;
        }
        for (File file : MediaStoreHelper.queryFiles(context, kind, true)) {
            String parent = file.getParent();
            // The match is an exact string comparison on the parent path, so files in subfolders
            // of dirPath are left out.
            if (dirPath != null && !dirPath.equals(parent)) {
                continue;
            }
            list.add(new LocalFile(file));
            // Only parents of files that were kept are collected, so with dirPath set the list
            // holds at most that one folder.
            if (parent != null && !pathList.contains(parent)) {
                pathList.add(parent);
            }
        }
        return list;
    }

    @Override
    protected void onPostExecute(List<LocalFile> list) {
        listener.onComplete(type, list, pathList);
    }
}
