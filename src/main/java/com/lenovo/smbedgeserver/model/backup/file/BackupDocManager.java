/*
 * Queues document uploads for backup and runs them on a background dispatcher thread, one at a
 * time because the concurrency is set to 1. Tasks enter the shared transferList from three
 * sources: a ScanningFileThread that reports the contents of the directories recorded in
 * BackupFileDao, RecursiveFileObserver watchers that report files created in or moved into those
 * directories, and enqueue(). HandlerQueueThread takes WAIT tasks from that list and starts an
 * UploadFileThread for each, waiting on one monitor for a free slot and on another for list
 * changes. Upload callbacks keep a list of in-flight elements for speed reporting and remove
 * finished tasks. On success they also move the parent directory's database record time forward.
 * The pause, resume, cancel and retry methods change task states in the list and wake the
 * dispatcher.
 */
package com.lenovo.smbedgeserver.model.backup.file;

import android.content.Context;
import android.os.FileObserver;

import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.db.bean.BackupFile;
import com.lenovo.smbedgeserver.db.dao.BackupFileDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.transfer.BaseTransferElement;
import com.lenovo.smbedgeserver.model.transfer.BaseTransferManager;
import com.lenovo.smbedgeserver.model.transfer.OnTransferFileListener;
import com.lenovo.smbedgeserver.model.transfer.OnTransferResultListener;
import com.lenovo.smbedgeserver.model.transfer.TransferState;
import com.lenovo.smbedgeserver.model.transfer.UploadElement;
import com.lenovo.smbedgeserver.model.transfer.UploadFileThread;
import com.lenovo.smbedgeserver.utils.EliLogLevel;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.FileUtils;
import com.lenovo.smbedgeserver.utils.LogUtils;
import com.lenovo.smbedgeserver.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 备份文档
 */
public class BackupDocManager extends BaseTransferManager<UploadElement> {
    private static final String TAG = "BackupDocManager";

    /**
     * Session whose uid and device serial number key the BackupFileDao calls in addBackup(),
     * setBackupStatus() and upload completion, and whose user settings the dispatcher reads;
     * startBackup() uses the LoginManage session instead.
     */
    private LoginSession mLoginSession = null;
    /**
     * Set by startBackup(); cancel() and onDestroy() stop it and set it back to null.
     */
    private ScanningFileThread mScanFileThread = null;
    /**
     * Running count of tasks added by scans and observers; cancel() resets it to zero.
     */
    private int mTaskTotal = 0;
    /**
     * Receives a finished scan. Under the transferList lock it appends the found tasks and adds
     * curTaskTotal to mTaskTotal. The dispatcher wake-up and the count notification run only after
     * that lock is released.
     */
    private final ScanningFileThread.OnScanFileListener mScanListener = new ScanningFileThread.OnScanFileListener() {

        @Override
        public void onComplete(ArrayList<UploadElement> uploadTasks, int curTaskTotal) {
            synchronized (transferList) {
                LogUtils.p(EliLogLevel.DEBUG, TAG, "onComplete: scan file count is " + uploadTasks.size());
                transferList.addAll(uploadTasks);
                mTaskTotal += curTaskTotal;
                if (!EmptyUtils.isEmpty(uploadTasks)) {
                    UploadElement element = uploadTasks.get(0);
                    // For example, a batch whose first task is PAUSE turns isBackingUp off, and a
                    // first task in any other state turns it on; an empty batch leaves the flag
                    // unchanged.
                    handlerQueueThread.isBackingUp = element.getState() != TransferState.PAUSE;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Wakes the dispatcher if it is waiting on the list monitor for new WAIT tasks.
            handlerQueueThread.notifyNewUploadTask();
            notifyTransferCount();
        }
    };

    /**
     * Watchers started by addBackup() and startBackup(); cancel() and onDestroy() stop and clear
     * them.
     */
    private final List<RecursiveFileObserver> mFileObserverList = new ArrayList<>();
    /**
     * Handles a path reported by a directory watcher. A regular file is dropped only when
     * FileUtils.isDoc rejects its name. Each task targets the fixed document backup path from
     * Constants.
     */
    private final RecursiveFileObserver.OnObserverCallback mObserverListener = new RecursiveFileObserver.OnObserverCallback() {

        @Override
        public void onAdd(BackupFile dir, File file) {
            if (file.isFile() && !FileUtils.isDoc(file.getName())) {
                return;
            }
            String cloudPath = Constants.getDocBackupPath();
            UploadElement uploadTask = new UploadElement(file, cloudPath, true, "backup");
            synchronized (transferList) {
                // While backing up is off, the new task is set to PAUSE, so it joins the list but
                // is not uploaded until resume() moves it to WAIT.
                if (!handlerQueueThread.isBackingUp) {
                    uploadTask.setState(TransferState.PAUSE);
                }
                transferList.add(uploadTask);
                mTaskTotal++;
                handlerQueueThread.notifyNewUploadTask();
                notifyTransferCount();
            }

        }
    };
    /**
     * Callbacks from UploadFileThread. Start adds the element to mCurElementList, transmission
     * refreshes its speed there, and completion frees the dispatcher slot, removes the task and
     * drops the element again.
     */
    private final OnTransferFileListener<UploadElement> mUploadProgressListener = new OnTransferFileListener<UploadElement>() {

        @Override
        public void onStart(String type, UploadElement uploadElement) {
            updateElement(0, uploadElement);
        }

        @Override
        public void onComplete(String type, UploadElement uploadElement) {
            // Removes this element's thread from the active list and notifies the dispatcher if it
            // is waiting for a free slot.
            handlerQueueThread.notifyStopUploadTask(uploadElement);
            synchronized (transferList) {
                uploadElement.setTime(System.currentTimeMillis());
                TransferState state = uploadElement.getState();
                if (state == TransferState.COMPLETE) {
                    long lastModified = uploadElement.getFile().lastModified();
                    String srcPath = uploadElement.getSrcPath();
                    // Cuts off the name and the separator before it to get the parent directory.
                    // For srcPath "/sdcard/Docs/a.pdf" and srcName "a.pdf", lastIndexOf gives 13
                    // and substring(0, 12) yields "/sdcard/Docs". srcPath must contain srcName,
                    // because a -1 from lastIndexOf would make the end index -2 and throw.
                    String file = srcPath.substring(0, srcPath.lastIndexOf(uploadElement.getSrcName()) - 1);
                    LogUtils.p(EliLogLevel.DEBUG, TAG, "onComplete src path is " + file);
                    // The record is looked up by that exact parent path and category 4, so it is
                    // found only when that directory itself has a record. Its time moves forward
                    // only when the file is newer than the stored time.
                    BackupFile backupInfo = BackupFileDao.getBackupInfo(mLoginSession.getUserInfo().getUid(),
                            mLoginSession.getDevice().getSn(),
                            file, 4);
                    if (backupInfo != null && lastModified > backupInfo.getTime()) {
                        backupInfo.setTime(lastModified);
                        boolean update = BackupFileDao.update(backupInfo);
                        if (!update) {
                            LogUtils.p(EliLogLevel.ERROR, TAG, "Update Database Last Backup Time Failed");
                            // On a failed database update the element is still removed below, and
                            // updateElement(-1) and the queue wake-up still run.
                        } else {
                            LogUtils.p(EliLogLevel.DEBUG, TAG, "Update Database Last Backup Time Success: " + FileUtils.formatTime(lastModified));
                        }
                    }

                    transferList.remove(uploadElement);
                    notifyTransferComplete(uploadElement);
                    notifyTransferCount();
                } else {
                    // Any other final state also removes the task and notifies the listeners; only
                    // the database update is skipped.
                    transferList.remove(uploadElement);
                    notifyTransferComplete(uploadElement);
                    notifyTransferCount();
                    LogUtils.p(EliLogLevel.ERROR, TAG, "Upload Exception: " + state);
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Runs outside the transferList lock. It drops the element from mCurElementList,
            // recomputes speedSum, and then wakes the dispatcher so the next WAIT task can start.
            updateElement(-1, uploadElement);
            handlerQueueThread.notifyNewUploadTask();
        }

        @Override
        public void onTransmission(String type, UploadElement uploadElement) {
            updateElement(1, uploadElement);
        }
    };
    /**
     * The dispatcher receives transferList itself as its upload list, so locking transferList here
     * and locking mUploadList there use the same monitor.
     */
    private final HandlerQueueThread handlerQueueThread;
    /**
     * Elements currently uploading, kept for getSpeed(); updateElement() and getSpeed() both hold
     * the manager's monitor while using it.
     */
    private ArrayList<BaseTransferElement> mCurElementList = null;
    /**
     * Sum of the current elements' speeds, as last recomputed by updateElement() for flags -1 and
     * 1.
     */
    private long speedSum = 0;
    /**
     * Used for the Wi-Fi availability check in the dispatcher loop.
     */
    private Context context;


    /**
     * The dispatcher is built with the progress-listener constructor, since the argument's
     * declared type is OnTransferFileListener, and concurrency is fixed at one upload.
     */
    public BackupDocManager(LoginSession loginSession, Context context) {
        super(true);
        handlerQueueThread = new HandlerQueueThread(transferList, mUploadProgressListener);
        setConcurrent(1);
        // A newly built thread is not yet running, so this branch always runs. The session and
        // context are stored before start() because run() reads both.
        if (!handlerQueueThread.isRunning) {
            this.mLoginSession = loginSession;
            this.context = context;
            handlerQueueThread.start();
        }
    }

    private ArrayList<UploadElement> findBackupFiles(String filePath, long lastModified) {
        ArrayList<UploadElement> lstUpdated = new ArrayList<>();
        File file = new File(filePath);
        if (file.isDirectory()) {
            File[] files = file.listFiles(new BackupFileFilter(4, 0));
            File[] updatedFiles = file.listFiles(new BackupFileFilter(4, lastModified));
            mTaskTotal -= updatedFiles.length;
            if (files != null) {
                for (File file1 : files) {
                    if (file1.isFile() && FileUtils.isPictureFile(file1.getName())) {
                        UploadElement taskElement = findElement(file1.getPath());
                        if (taskElement != null) {
                            if (transferList != null) {
                                synchronized (transferList) {
                                    Iterator<UploadElement> node = transferList.iterator();
                                    while (node.hasNext()) {
                                        UploadElement next = node.next();
                                        if (next.getSrcPath().equals(taskElement.getSrcPath())) {
                                            // 删除图片备份list数据
                                            node.remove();
                                            lstUpdated.add(next);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return lstUpdated;
    }

    /**
     * 更新备份信息列表
     *
     * @param element
     */
    private synchronized void updateElement(int flag, BaseTransferElement element) {
        // A null or empty list is recreated holding just this element, whatever the flag.
        // Otherwise flag -1 removes every entry with the same source name (ignoring case) and sums
        // the rest, 0 appends, and 1 copies the new speed onto matching entries while summing all
        // of them.
        if (EmptyUtils.isEmpty(mCurElementList)) {
            mCurElementList = new ArrayList<>();
            mCurElementList.add(element);
        } else {
            synchronized (mCurElementList) {
                switch (flag) {
                    case -1:
                        speedSum = 0;
                        for (Iterator<BaseTransferElement> iterator = mCurElementList.iterator(); iterator.hasNext(); ) {
                            BaseTransferElement next = iterator.next();
                            if (next.getSrcName().equalsIgnoreCase(element.getSrcName())) {
                                iterator.remove();
                            } else {
                                speedSum += next.getSpeed();
                            }
                        }
                        break;
                    case 0:
                        mCurElementList.add(element);
                        break;
                    case 1:
                        // Example: with entries a at 100 and b at 50, an update for a at 300 sets
                        // a to 300 and speedSum to 350.
                        speedSum = 0;
                        for (BaseTransferElement current : mCurElementList) {
                            if (current.getSrcName().equalsIgnoreCase(element.getSrcName())) {
                                speedSum += element.getSpeed();
                                current.setSpeed(element.getSpeed());
                            } else {
                                speedSum += current.getSpeed();
                            }
                        }
                        break;
                }
            }
        }

    }

    /***************************** 备份文件  ****************************/
    public void addBackup(String cloudPath) {
        // If a scan thread exists, it is given the path. Then the directory record is looked up by
        // the path and category 4. A watcher for creates and moves-in is started on the record's
        // stored path only when that record exists.
        if (handlerQueueThread != null) {
            if (mScanFileThread != null) {
                mScanFileThread.setBackupFile(cloudPath);
            }
            BackupFile backupFile = BackupFileDao.getBackupInfo(mLoginSession.getUserInfo().getUid(), mLoginSession.getDevice().getSn(), cloudPath, 4);
            if (backupFile != null) {
                RecursiveFileObserver fileObserver = new RecursiveFileObserver(backupFile, backupFile.getPath(), FileObserver.CREATE | FileObserver.MOVED_TO, mObserverListener);
                mFileObserverList.add(fileObserver);
                fileObserver.startWatching();
            }
        }
    }

    @Override
    public boolean clear() {
        // Drops only FAILED tasks and leaves every other state queued. It always returns true and
        // sends no count notification.
        LogUtils.p(EliLogLevel.DEBUG, TAG, "Continue all Backups");
        if (transferList != null) {
            synchronized (transferList) {
                Iterator<UploadElement> node = transferList.iterator();
                while (node.hasNext()) {
                    UploadElement next = node.next();
                    if (next.getState() == TransferState.FAILED) {
                        node.remove();
                    }
                }
            }
        }
        return true;
    }

    @Override
    public int cancel(String srcPath) {
        // Returns the element's hashCode, which is the same handle enqueue() returns, or -1 when
        // no task has this path or the removal fails.
        UploadElement element = findElement(srcPath);
        if (element != null) {
            // For a running task, its upload thread is stopped and removed from the active list
            // first. After removal the dispatcher is woken so it can start the next WAIT task in
            // the freed slot.
            boolean isStart = element.getState() == TransferState.START;
            if (isStart) {
                if (handlerQueueThread != null) {
                    handlerQueueThread.stopUploadThread(element);
                }
            }
            synchronized (transferList) {
                boolean isSuccess = transferList.remove(element);
                if (isSuccess) {
                    if (isStart) {
                        handlerQueueThread.notifyNewUploadTask();
                    }
                    notifyTransferCount();
                    return element.hashCode();
                }
            }
        }
        return -1;
    }

    @Override
    public boolean pause(String srcPath) {
        UploadElement element = findElement(srcPath);
        if (element == null) {
            return false;
        }
        // Only a START task has a thread to stop, and the wake-up afterwards lets the dispatcher
        // fill the freed slot. A task in any other state is just marked PAUSE, which the
        // dispatcher skips because it starts only WAIT tasks.
        boolean isStart = element.getState() == TransferState.START;
        LogUtils.p(EliLogLevel.DEBUG, TAG, "Pause Backup: " + srcPath + "; state: " + element.getState());
        if (isStart) {
            if (handlerQueueThread != null) {
                handlerQueueThread.stopUploadThread(element);
            }
        }
        element.setOffset(element.getOffset());
        element.setState(TransferState.PAUSE);
        if (isStart) {
            handlerQueueThread.notifyNewUploadTask();
        }
        return true;
    }

    @Override
    public boolean pause() {
        // Stops and pauses every task through the dispatcher, which also turns backing up off. It
        // then stores status 0 through setBackupStatus().
        if (handlerQueueThread != null) {
            handlerQueueThread.stopAllUploadThread();
            setBackupStatus(0);
        }
        return true;
    }

    @Override
    public boolean cancel() {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "Remove all Backup tasks");
        // Stops the uploads, then the scan thread, and clears the list, the counter and the
        // watchers under the list lock. Unlike pause(), it leaves the stored backup status
        // unchanged.
        if (handlerQueueThread != null) {
            handlerQueueThread.stopAllUploadThread();
        }
        if (mScanFileThread != null && mScanFileThread.isAlive()) {
            mScanFileThread.stopScanThread();
            mScanFileThread = null;
        }
        synchronized (transferList) {
            transferList.clear();
            mTaskTotal = 0;
            if (mFileObserverList != null) {
                for (RecursiveFileObserver fileObserver : mFileObserverList) {
                    fileObserver.stopWatching();
                }
                mFileObserverList.clear();
            }
        }
        notifyTransferCount();
        return true;
    }

    @Override
    public boolean resume(String srcPath) {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "Continue Backup: " + srcPath);
        // Marks the task WAIT whatever its previous state and wakes the dispatcher, which starts
        // it once a slot is free.
        BaseTransferElement element = findElement(srcPath);
        if (element == null) {
            return false;
        }
        element.setState(TransferState.WAIT);
        handlerQueueThread.notifyNewUploadTask();
        return true;
    }

    @Override
    public boolean resume() {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "Continue all Backups");
        if (transferList != null) {
            // Stores status 1, turns backing up on and moves every task that is not START to WAIT.
            // The dispatcher is woken only if a slot is free. With concurrency 1 and one task
            // running, count is 1, so no wake-up is sent; the next WAIT task starts when that
            // upload's completion wakes the dispatcher.
            setBackupStatus(1);
            synchronized (transferList) {
                handlerQueueThread.isBackingUp = true;
                int count = 0;
                Iterator<UploadElement> node = transferList.iterator();
                while (node.hasNext()) {
                    BaseTransferElement next = node.next();
                    next.setOffset(next.getOffset());
                    if (next.getState() == TransferState.START) {
                        count++;
                    } else {
                        next.setState(TransferState.WAIT);
                    }
                }
                int concurrent = getConcurrent();
                if (count < concurrent) {
                    handlerQueueThread.notifyNewUploadTask();
                }
            }
        }
        return true;
    }

    @Override
    public boolean retry() {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "Continue all Backups");
        if (transferList != null) {
            synchronized (transferList) {
                // Unlike resume(), only FAILED tasks go back to WAIT. PAUSE tasks and the
                // backing-up flag are left as they are, and the same free-slot check decides the
                // wake-up.
                int count = 0;
                Iterator<UploadElement> node = transferList.iterator();
                while (node.hasNext()) {
                    UploadElement next = node.next();
                    if (next.getState() == TransferState.START) {
                        count++;
                    } else if (next.getState() == TransferState.FAILED) {
                        next.setOffset(next.getOffset());
                        next.setState(TransferState.WAIT);
                    }
                }
                int concurrent = getConcurrent();
                if (count < concurrent) {
                    handlerQueueThread.notifyNewUploadTask();
                }
            }
        }
        return true;
    }

    @Override
    public int enqueue(UploadElement transferElement) {
        // Returns the element's hashCode as its handle, or -1 for null or a failed add. The task
        // keeps whatever state it was built with.
        if (transferElement == null) {
            LogUtils.p(EliLogLevel.ERROR, TAG, "Upload element is null");
            return -1;
        }
        synchronized (transferList) {
            boolean isSuccess = transferList.add(transferElement);
            if (!isSuccess) {
                return -1;
            }
            handlerQueueThread.notifyNewUploadTask();
            notifyTransferCount();
            return transferElement.hashCode();
        }
    }

    @Override
    public UploadElement findElement(String path) {
        // Linear scan by exact, case-sensitive srcPath. The first match wins, and null means no
        // task has that path.
        synchronized (transferList) {
            for (UploadElement element : transferList) {
                if (element.getSrcPath().equals(path)) {
                    return element;
                }
            }
        }
        LogUtils.p(EliLogLevel.DEBUG, TAG, "Can't find element: " + path);
        return null;
    }

    public synchronized long getSpeed() {
        // Sums the speeds of the elements in mCurElementList under the same monitor
        // updateElement() uses, so it returns 0 when no upload is in flight.
        LogUtils.p(EliLogLevel.DEBUG, TAG, "getSpeedBackup: mCurElementList size is " + (mCurElementList == null ? 0 : mCurElementList.size()));
        long speed = 0;
        if (!EmptyUtils.isEmpty(mCurElementList)) {
            synchronized (mCurElementList) {
                for (BaseTransferElement element : mCurElementList) {
                    speed += element.getSpeed();
                }
            }
        }
        return speed;
    }

    public long getSpeedBackup() {
        return 0;
    }

    public int getTaskTotal() {
        return mTaskTotal;
    }

    @Override
    public List<UploadElement> getTransferList() {
        synchronized (transferList) {
            // Collections.copy needs a destination at least as long as the source, so the copy is
            // first filled with size nulls; for three tasks, three nulls are overwritten in order.
            // The returned list is a snapshot, but its elements are shared.
            ArrayList<UploadElement> arrayList = new ArrayList<>(Arrays.<UploadElement>asList(new UploadElement[transferList.size()]));
            Collections.copy(arrayList, transferList);

            return arrayList;
        }
    }

    public boolean isBackingUp() {
        // Reports the dispatcher's flag. startBackup() and resume() set it, and
        // stopAllUploadThread() and stopThread() clear it.
        if (handlerQueueThread != null) {
            return handlerQueueThread.isBackingUp();
        }

        return false;
    }

    @Override
    public void onDestroy() {
        // Stops the dispatcher for good: its loop ends and any wait is interrupted. Then it stops
        // the scan thread and all watchers; the task list itself is not cleared here.
        notifyTransferCount();
        handlerQueueThread.stopThread();
        if (mScanFileThread != null && mScanFileThread.isAlive()) {
            mScanFileThread.stopScanThread();
            mScanFileThread = null;
        }
        synchronized (transferList) {
            for (RecursiveFileObserver fileObserver : mFileObserverList) {
                fileObserver.stopWatching();
            }
            mFileObserverList.clear();
        }
    }

    public void setBackupStatus(int syncStatus) {
        // Writes the status keyed by this user, device and category 4; pause() passes 0 and
        // resume() passes 1. A failure is only logged.
        boolean isSuccess = BackupFileDao.update(mLoginSession.getUserInfo().getUid(), mLoginSession.getDevice().getSn(),
                4, syncStatus);
        if (isSuccess) {
            LogUtils.p(EliLogLevel.DEBUG, TAG, syncStatus + ", action backup success...");
        } else {
            LogUtils.p(EliLogLevel.DEBUG, TAG, syncStatus + ", action backup failed...");
        }
    }

    public void startBackup() {
        // Loads the directory records for the current LoginManage session and builds one watcher
        // per record. It starts the watchers first and then a new scan thread over the same
        // records. Nothing is started when the DAO returns null.
        LogUtils.p(EliLogLevel.DEBUG, TAG, "start backup");
        handlerQueueThread.isBackingUp = true;
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        List<BackupFile> backupFiles = BackupFileDao.all(loginSession.getUserInfo().getUid(), loginSession.getDevice().getSn(), 4);
        if (backupFiles != null) {
            for (BackupFile dir : backupFiles) {
                RecursiveFileObserver fileObserver = new RecursiveFileObserver(dir, dir.getPath(), FileObserver.CREATE | FileObserver.MOVED_TO, mObserverListener);
                boolean isExist = false;
                for (RecursiveFileObserver observer : mFileObserverList) {
                    if (observer == fileObserver) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    mFileObserverList.add(fileObserver);
                }
            }
            mScanFileThread = new ScanningFileThread(backupFiles, mScanListener, 4);
            if (!EmptyUtils.isEmpty(mFileObserverList)) {
                for (RecursiveFileObserver fileObserver : mFileObserverList) {
                    LogUtils.p(EliLogLevel.DEBUG, TAG, "startBackup observer path " + fileObserver.getmPath());
                    fileObserver.startWatching();
                }
            }
            if (mScanFileThread != null) {
                mScanFileThread.start();
            }

        }
    }

    public void stopBackup(BackupFile backupFile) {
        // Restarts backup from the database: cancel() tears down tasks, scan and watchers, and
        // startBackup() rebuilds them.
        cancel();
        startBackup();
    }

    /**
     * Dispatcher loop that starts one UploadFileThread per WAIT task until getConcurrent() threads
     * are active. mThreadList holds the active threads, and mUploadList is the manager's
     * transferList.
     */
    private class HandlerQueueThread extends Thread {
        private static final String TAG = "Backup HandlerQueue";
        /**
         * Active upload threads; comparing their count with getConcurrent() decides whether a slot
         * is free.
         */
        private List<UploadFileThread> mThreadList = null;
        /**
         * Loop flag; start() sets it and stopThread() clears it.
         */
        private boolean isRunning = false;
        private OnTransferFileListener<UploadElement> progressListener = null;
        /**
         * Read by the manager to decide whether new watcher tasks start paused.
         */
        private boolean isBackingUp = true;
        private List<UploadElement> mUploadList;


        /**
         * Keeps only the list. The result listener is not stored, so progressListener stays null
         * for threads started by an instance built this way.
         */
        public HandlerQueueThread(List<UploadElement> uploadList, OnTransferResultListener<UploadElement> resultListener) {
            this.mUploadList = uploadList;
            mThreadList = new ArrayList<>();
        }

        public HandlerQueueThread(List<UploadElement> uploadList, OnTransferFileListener<UploadElement> progressListener) {
            this.mUploadList = uploadList;
            mThreadList = new ArrayList<>();
            this.progressListener = progressListener;
        }

        /**
         * Clears backing up, stops and removes every active upload thread, and then marks every
         * task in the list PAUSE, including tasks that were waiting.
         */
        private synchronized void stopAllUploadThread() {
            LogUtils.p(EliLogLevel.ERROR, TAG, "Stop current backup thread");
            isBackingUp = false;
            List<UploadElement> unfinishedElements = new ArrayList<>();
            synchronized (mThreadList) {
                for (Iterator<UploadFileThread> it = mThreadList.iterator(); it.hasNext(); ) {
                    UploadFileThread fileThread = it.next();
                    unfinishedElements.add(fileThread.getElement());
                    fileThread.stopUpload();
                    it.remove();
                }
            }

            synchronized (mUploadList) {
                Iterator<UploadElement> iterator = mUploadList.iterator();
                while (iterator.hasNext()) {
                    UploadElement next = iterator.next();
                    next.setOffset(next.getOffset());
                    next.setState(TransferState.PAUSE);
                }
            }
        }

        /**
         * Stops and removes only the thread bound to this exact element object, and does nothing
         * if none matches. No monitor is notified here.
         */
        private synchronized void stopUploadThread(UploadElement element) {
            LogUtils.p(EliLogLevel.ERROR, TAG, "Stop current backup thread");
            synchronized (mThreadList) {
                for (Iterator<UploadFileThread> it = mThreadList.iterator(); it.hasNext(); ) {
                    UploadFileThread fileThread = it.next();
                    if (fileThread.getElement() != element) continue;
                    fileThread.stopUpload();
                    it.remove();
                    break;
                }
            }
        }

        public long getSpeedBackup() {
            long speed = 0;
            for (UploadFileThread fileThread : mThreadList) {
                speed += fileThread.getElement().getSpeed();
            }
            return speed;
        }

        public boolean isBackingUp() {
            if (isBackingUp) {
                LogUtils.p(EliLogLevel.DEBUG, TAG, "isAlbumBackingUp: -----------");
                return true;
            }
            return false;
        }

        /**
         * Calling notify() requires holding mUploadList's monitor. It wakes one thread waiting on
         * that monitor, such as the dispatcher in run().
         */
        public void notifyNewUploadTask() {
            synchronized (mUploadList) {
                mUploadList.notify();
                LogUtils.p(EliLogLevel.ERROR, TAG, "Notify backup list");
            }
        }

        /**
         * Called on upload completion. It removes that element's thread to free its slot, then
         * notifies this thread's monitor, which run() waits on while all slots are busy. The inner
         * synchronized(this) re-enters the lock already held.
         */
        public void notifyStopUploadTask(UploadElement element) {
            synchronized (this) {
                synchronized (mThreadList) {
                    Iterator<UploadFileThread> it = mThreadList.iterator();
                    while (it.hasNext()) {
                        UploadFileThread fileThread = it.next();
                        if (fileThread.getElement() != element) continue;
                        it.remove();
                        break;
                    }
                }
                synchronized (this) {
                    LogUtils.p(EliLogLevel.ERROR, TAG, "Notify new backup task: " + HandlerQueueThread.this.getClass().getSimpleName());
                    LogUtils.p(EliLogLevel.ERROR, TAG, "上传任务数： " + mThreadList.size());
                    this.notify();
                }
            }
        }


        @Override
        public void run() {
            while (this.isRunning) {
                // Two monitors are used. "this" is notified when an upload slot frees, and
                // mUploadList is notified when the list changes. With all slots busy, the thread
                // first waits for a slot and then, unless WAIT tasks are queued, for a list change.
                if (mThreadList.size() >= getConcurrent()) {
                    try {
                        synchronized (this) {
                            LogUtils.p(EliLogLevel.ERROR, TAG, "##### waiting for backup task stop #####");
                            // The size is re-checked under the lock because notifyStopUploadTask()
                            // removes threads while holding this same monitor. So a slot freed
                            // before this point is seen, and its notify is not missed.
                            if (mThreadList.size() >= getConcurrent()) this.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt, such as the one from stopThread(), restarts the loop so
                        // that isRunning is checked again.
                        continue;
                    }
                }
                try {
                    LogUtils.p(EliLogLevel.ERROR, TAG, "##### waiting for backup list changed #####");
                    synchronized (mUploadList) {
                        // Checked under the lock because notifyNewUploadTask() must take the same
                        // monitor, so a wake-up sent after this check reaches the wait instead of
                        // being lost.
                        if (!hasWaitTask()) mUploadList.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LogUtils.p(EliLogLevel.ERROR, TAG, "###########################");
                // A list change can arrive while every slot is still busy, so the slot test is
                // repeated before dispatching.
                if (mThreadList.size() >= getConcurrent()) continue;

                // Blocks while the getIsBackupAlbumOnlyWifi setting is on and
                // Utils.isWifiAvailable(context) is false, re-reading the setting every 60
                // seconds. Clearing isRunning ends the wait at the next check.
                boolean isBackupAlbumOnlyWifi = mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi();
                while (isRunning && isBackupAlbumOnlyWifi && !Utils.isWifiAvailable(context)) {
                    try {
                        Thread.sleep(60 * 1000);
                        isBackupAlbumOnlyWifi = mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi();
                        LogUtils.p(EliLogLevel.DEBUG, TAG, "----Is Backup Only Wifi: " + isBackupAlbumOnlyWifi);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Walks the list in order and starts a thread for each WAIT task, setting START
                // before start() so later passes and hasWaitTask() skip it. It stops once the
                // active count reaches getConcurrent(), so with concurrency 1 exactly one task
                // starts per pass.
                synchronized (mUploadList) {
                    Iterator<UploadElement> iterator = mUploadList.iterator();
                    synchronized (mThreadList) {
                        while (iterator.hasNext()) {
                            UploadElement element = iterator.next();
                            if (element.getState() != TransferState.WAIT) continue;
                            LogUtils.p(EliLogLevel.ERROR, TAG, "开始上传： " + element.getSrcName());
                            UploadFileThread fileThread = new UploadFileThread(element, LoginManage.getInstance().getLoginSession(), progressListener);
                            element.setState(TransferState.START);
                            fileThread.start();
                            mThreadList.add(fileThread);
                            LogUtils.p(EliLogLevel.ERROR, TAG, "上传任务数： " + mThreadList.size());
                            if (mThreadList.size() >= getConcurrent()) break;
                        }

                    }
                }
            }
        }

        /**
         * Where run() calls this, it already holds the mUploadList lock.
         */
        private boolean hasWaitTask() {
            for (UploadElement element : mUploadList) {
                if (element.getState() == TransferState.WAIT) return true;
            }
            return false;
        }

        /**
         * Guarded by isRunning, so a second call while running does nothing instead of letting
         * Thread.start() throw IllegalThreadStateException. It also turns backing up on.
         */
        @Override
        public synchronized void start() {
            if (!isRunning) {
                isRunning = true;
                isBackingUp = true;
                super.start();
            }
        }

        /**
         * Clears isRunning first so every loop in run() ends, pauses all tasks through
         * stopAllUploadThread(), and interrupts the thread to break any wait or the Wi-Fi sleep.
         */
        public void stopThread() {
            isRunning = false;
            isBackingUp = false;
            stopAllUploadThread();
            interrupt();
        }
    }
}
