/*
 * Watches a directory tree by attaching one child FileObserver to each directory, because a single
 * Android FileObserver only sees entries in its own directory. startWatching walks the tree from
 * mPath and starts a child observer for the root and for every subdirectory. Each child forwards
 * events with a full path to onEvent, and a CREATE or MOVED_TO event walks the new path the same
 * way. A new regular file is reported to the callback on the main looper once its size stops
 * changing. The child list is shared by the synchronized start, stop and onCreateDir; a null list
 * means not watching.
 */
package com.lenovo.smbedgeserver.model.backup.file;

import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;

import com.lenovo.smbedgeserver.db.bean.BackupFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class RecursiveFileObserver extends FileObserver {
    private static final String TAG = RecursiveFileObserver.class.getSimpleName();
    /**
     * Mask for callers that want to react when an entry is created in, or moved into, a watched
     * directory.
     */
    public static final int EVENTS_BACKUP_PHOTOS = FileObserver.MOVED_TO | FileObserver.CREATE;

    /**
     * Started child observers. Null means stopped, and startWatching and stopWatching use that to
     * ignore repeated calls.
     */
    private List<SingleFileObserver> mObservers = null;
    private final int mMask;

    private String mPath;
    private final OnObserverCallback mCallback;

    /**
     * Handed back unchanged in every onAdd call. It stays null when the three-argument constructor
     * is used.
     */
    private BackupFile backupInfo;

    public RecursiveFileObserver(BackupFile backupInfo, String path, int mask, OnObserverCallback callback) {
        // The base class is registered with path, but the overridden startWatching never calls
        // super, so events reach this class only through the child observers.
        super(path, mask);
        this.backupInfo = backupInfo;
        mPath = path;
        mMask = mask;
        mCallback = callback;
    }

    public RecursiveFileObserver(String path, int mask, OnObserverCallback callback) {
        super(path, mask);
        mPath = path;
        mMask = mask;
        mCallback = callback;
    }

    /**
     * Depth-first walk with an explicit stack: one observer is created for the start path and for
     * each subdirectory under it. All of them are started only after the walk ends, and then
     * appended to observerList.
     */
    private void addSingleFileObserver(List<SingleFileObserver> observerList, String path, boolean isAdd) {
        List<SingleFileObserver> list = new ArrayList<>();
        Stack<String> stack = new Stack<>();
        stack.push(path);
        while (!stack.isEmpty()) {
            String lastPath = stack.pop();
            list.add(new SingleFileObserver(lastPath, mMask));
            File file = new File(lastPath);
            // listFiles returns null for a plain file or an unreadable directory, which ends the
            // walk below that entry.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        stack.push(child.getPath());
                    }
                }
            }
            // Only popped paths are tested here, so only the start path itself can be reported;
            // files already inside a newly created directory are not passed on. Names beginning
            // with a dot are skipped.
            if (isAdd && file.isFile() && !file.getName().startsWith(".") && !"..".equals(file.getName())) {
                callback(file);
            }
        }

        for (SingleFileObserver sfo : list) {
            sfo.startWatching();
        }

        observerList.addAll(list);
    }


    /**
     * Nothing is reported when no callback was given, or when the path is no longer a regular
     * file.
     */
    private void callback(File file) {
        if (mCallback != null && file != null && file.isFile()) {
            checkFileLen(file, 0);
        }
    }

    /**
     * Reports the file once its length stays unchanged for one second, retrying up to 15 times.
     */
    private void checkFileLen(File file, int reCalLen) {
        // reCalLen counts checks. At 15 the file is dropped without a report, so a file still
        // growing after about 15 seconds never reaches onAdd.
        if (reCalLen < 15) {
            int nums = reCalLen + 1;
            // The size is sampled now and compared one second later on the main looper, so onAdd
            // runs on the main thread. For example, 4096 bytes now and 4096 bytes a second later
            // reports the file; 8192 bytes later schedules another check.
            long len = file.length();
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    if (len == file.length()) {
                        mCallback.onAdd(backupInfo, file);
                    } else {
                        checkFileLen(file, nums);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 1000);
        }
    }


    /**
     * Runs on the observer event thread. It is synchronized with start and stop, so events
     * arriving after stopWatching (mObservers null) are ignored.
     */
    private synchronized void onCreateDir(String newScanPath) {
        if (mObservers == null) {
            return;
        }
        addSingleFileObserver(mObservers, newScanPath, true);
    }

    public String getmPath() {
        return mPath;
    }

    public void setmPath(String mPath) {
        this.mPath = mPath;
    }

    @SuppressWarnings("all")
    @Override
    public void onEvent(int event, final String path) {
        // Strips flag bits above ALL_EVENTS, such as the directory flag, so the switch compares
        // the bare event code.
        int mLowEvent = event & FileObserver.ALL_EVENTS;

        switch (mLowEvent) {
            case FileObserver.CREATE:   //创建文件时
                // Creation and move-in are handled alike: the new path is walked and watched, and
                // files are reported.
                onCreateDir(path);
                break;
            case FileObserver.MOVED_TO:
                onCreateDir(path);

                break;
            default:
                break;
        }
    }

    @Override
    public synchronized void startWatching() {
        if (mObservers != null) {
            return;
        }

        this.mObservers = new ArrayList<>();
        // isAdd is false, so files already present when watching starts are not reported.
        addSingleFileObserver(mObservers, mPath, false);
    }

    @Override
    public synchronized void stopWatching() {
        if (mObservers == null) {
            return;
        }

        for (SingleFileObserver sfo : mObservers) {
            sfo.stopWatching();
        }

        mObservers.clear();
        mObservers = null;
    }

    /**
     * Watches one path and turns each event's relative name into a full path before passing it to
     * the outer onEvent. For example, root /sdcard/DCIM with name a.jpg becomes
     * /sdcard/DCIM/a.jpg.
     */
    class SingleFileObserver extends FileObserver {

        private String mRootPath;

        public SingleFileObserver(String path) {
            // The one-argument form watches all event types.
            this(path, ALL_EVENTS);
            mRootPath = path;
        }

        public SingleFileObserver(String path, int flag) {
            super(path, flag);
            mRootPath = path;
        }

        @Override
        public void onEvent(int event, String path) {
            String newPath = mRootPath + "/" + path;
            RecursiveFileObserver.this.onEvent(event, newPath);
        }
    }

    public interface OnObserverCallback {
        void onAdd(BackupFile backupInfo, File file);
    }

}
