/*
 * Groups the phone's files of one local type into folders on a background thread and reports the
 * folder list to a listener. It borrows LocalSortTask's type-to-number mapping, queries
 * MediaStoreHelper for the files, then groups them by directory with the same number. AsyncTask
 * runs onStart before the work and onComplete after it, both on the main thread.
 */
package com.lenovo.smbedgeserver.model.phone;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.lenovo.smbedgeserver.utils.MediaStoreHelper;

import java.util.List;

/**
 * Finds the phone's folders that hold files of one kind (documents for the backup settings) off
 * the main thread.
 */
public class LocalDocSortTask extends AsyncTask<Integer, Void, List<PhotoDirectory>> {
    private final Context context;
    private final LocalFileType type;
    private final onLocalSortListener listener;

    public interface onLocalSortListener {
        void onStart(LocalFileType localFileType);

        void onComplete(LocalFileType localFileType, List<PhotoDirectory> dataMap);
    }

    public LocalDocSortTask(Activity activity, LocalFileType type, onLocalSortListener listener) {
        // Keeping the application context means the running task does not hold on to the Activity.
        this.context = activity.getApplicationContext();
        this.type = type;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart(type);
    }

    @Override
    protected List<PhotoDirectory> doInBackground(Integer... params) {
        int kind = LocalSortTask.mediaType(type);
        // The same kind number drives both the query and the grouping, so both agree on the file
        // kind.
        return MediaStoreHelper.groupByDir(MediaStoreHelper.queryFiles(context, kind, true), kind);
    }

    @Override
    protected void onPostExecute(List<PhotoDirectory> dirs) {
        // The listener gets back the type it started with, so one listener can tell several tasks
        // apart.
        listener.onComplete(type, dirs);
    }
}
