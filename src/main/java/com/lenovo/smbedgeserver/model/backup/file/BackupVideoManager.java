/*
 * Backs up video files to the server by queuing UploadElement tasks in the shared transferList,
 * which HandlerQueueThread drains by starting UploadFileThreads up to getConcurrent() at a time.
 * Tasks come from three sources: a ScanningFileThread pass over the stored backup folders,
 * RecursiveFileObserver callbacks for new files, and direct enqueue calls. When an upload
 * completes, the progress listener raises the folder's stored backup time, removes the task and
 * wakes the queue again. transferList is the lock that every path shares, and wake-ups always go
 * through notifyNewUploadTask() or notifyStopUploadTask().
 */
package com.lenovo.smbedgeserver.model.backup.file;

import android.content.Context;
import android.os.Build;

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
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * One instance owns one HandlerQueueThread, and the constructor starts it. Call startBackup() or
 * addBackup() afterwards to feed folders, and call onDestroy() to stop the thread, the scanner and
 * all observers.
 */
public class BackupVideoManager extends BaseTransferManager<UploadElement> {
    
    private static final String TAG = BackupVideoManager.class.getSimpleName();
    
    private Context    context          = null;
    private LoginSession mLoginSession = null;
    
    /**
     * Holds the scanner created by the latest startBackup(). cancel() and onDestroy() stop it and
     * set it to null.
     */
    private ScanningFileThread mBackupThread = null;
    /**
     * A running count of tasks that were announced. It grows by each scan's total and by one for
     * each observed file, it shrinks in findBackupFiles, and cancel() resets it to zero. A
     * finished upload does not lower it.
     */
    private int mTaskTotal = 0;
    /**
     * The summed speed that updateElement rebuilds on each progress or finish event. It holds the
     * tracked transfers' speeds from the latest recount.
     */
    private long speedSum = 0L;
    
    /**
     * Receives each finished folder scan from ScanningFileThread and merges its results into the
     * queue.
     */
    private final ScanningFileThread.OnScanFileListener mScanListener =
            new ScanningFileThread.OnScanFileListener() {
        @Override
        public void onComplete(ArrayList<UploadElement> elementList, int total) {
            LogUtils.p(EliLogLevel.DEBUG, TAG, "onComplete: scan file count is " + elementList.size());
            LogUtils.p(EliLogLevel.DEBUG, TAG, "onComplete: scan file count is " + elementList.toString());
            synchronized (transferList) {
                transferList.addAll(elementList);
                mTaskTotal += total;
                
                if (!EmptyUtils.isEmpty(elementList)) {
                    final UploadElement firstElement = elementList.get(0);
                    // The first scanned element's state sets the queue's backing-up flag. A batch
                    // that starts in PAUSE marks the queue as not backing up, so files observed
                    // later also arrive paused.
                    handlerQueueThread.isBackingUp = firstElement.getState() != TransferState.PAUSE;
                }
            }
            
            // The wake-up comes after the lock is released and only rouses the queue thread. The
            // thread itself decides which WAIT elements to start.
            handlerQueueThread.notifyNewUploadTask();
            notifyTransferCount();
        }
    };
    
    private final List<RecursiveFileObserver> mFileObserverList = new ArrayList<>();
    
    /**
     * Turns a file event from any watched folder into one upload task.
     */
    private final RecursiveFileObserver.OnObserverCallback mObserverListener =
            new RecursiveFileObserver.OnObserverCallback() {
                @Override
                public void onAdd(BackupFile backupFile, File newFile) {
                    // 视频同步备份时，需要上传到指定目录下
                    String backupPathPrefix = Constants.getVideoBackupPath();
                    // Directories and non-video files are ignored. Such events add no task and
                    // leave mTaskTotal unchanged.
                    if (newFile.isFile()
                        && FileUtils.isVideoFile(newFile.getName())) {
                        final UploadElement element = new UploadElement(
                                newFile,
                                backupPathPrefix ,
                                true,
                                "backup");
                        // While backup is paused or stopped, a new file is queued as PAUSE so the
                        // queue thread, which starts only WAIT elements, leaves it alone until
                        // resume().
                        if (!handlerQueueThread.isBackingUp) {
                            element.setState(TransferState.PAUSE);
                        }
                        
                        // The add, the count increment and the wake-up all happen under the
                        // transferList lock, so the queue thread cannot scan the list between the
                        // add and the notify.
                        synchronized (transferList) {
                            transferList.add(element);
                            mTaskTotal++;
                            handlerQueueThread.notifyNewUploadTask();
                            notifyTransferCount();
                        }
                    }
                }
            };
    
    /**
     * Passed to every UploadFileThread. Start, progress and finish events feed updateElement with
     * types 0, 1 and -1, and the finish event also frees the slot and updates the database.
     */
    private final OnTransferFileListener<UploadElement> mUploadProgressListener =
            new OnTransferFileListener<UploadElement>() {
                @Override
                public void onStart(String taskId, UploadElement object) {
                    updateElement(0, object);
                }
                
                @Override
                public void onTransmission(String taskId, UploadElement object) {
                    updateElement(1, object);
                }
                
                @Override
                public void onComplete(String taskId, UploadElement element) {
                    // Removing the finished thread from the running list first frees its slot and
                    // wakes the queue thread if it was waiting at the concurrency limit.
                    handlerQueueThread.notifyStopUploadTask(element);
                    
                    synchronized (transferList) {
                        element.setTime(System.currentTimeMillis());
                        
                        final TransferState state = element.getState();
                        if (state == TransferState.COMPLETE) {
                            // 文件上传后，获取最后文件的修改时间，更新到数据库中
                            final long lastTime = element.getFile().lastModified();
                            String path = element.getSrcPath();
                            // This strips "/" plus the file name to get the parent folder the
                            // backup record is keyed by. For a source path "/sdcard/DCIM/a.mp4"
                            // and the name "a.mp4", lastIndexOf returns 13, and substring(0, 12)
                            // gives "/sdcard/DCIM".
                            path = path.substring(0, path.lastIndexOf(element.getSrcName()) - 1);
                            LogUtils.p(EliLogLevel.DEBUG, TAG, "onComplete src path is " + path);
                            
                            BackupFile backupFile = BackupFileDao.getBackupInfo(
                                    mLoginSession.getUserInfo().getUid(),
                                    mLoginSession.getDevice().getSn(), path, 2);
                            // The stored time only moves forward. A file older than the recorded
                            // time leaves the record as it is, and the next scan filters by the
                            // newest value.
                            if (backupFile != null && lastTime > backupFile.getTime()) {
                                backupFile.setTime(lastTime);
                                // If the write fails it is only logged: the element is still
                                // removed from transferList, and the sleep, speed update and queue
                                // notify below still run.
                                if (!BackupFileDao.update(backupFile)) {
                                    LogUtils.p(EliLogLevel.ERROR, TAG, "Update Database Last Backup Time Failed");
                                } else {
                                LogUtils.p(EliLogLevel.DEBUG, TAG, "Update Database Last Backup Time Success: "
                                           + FileUtils.formatTime(lastTime));
                                }
                            }
                
                            // Only COMPLETE elements leave the queue. Any other end state stays in
                            // transferList with its state, where retry() or clear() can act on it
                            // later.
                            transferList.remove(element);
                            notifyTransferComplete(element);
                            notifyTransferCount();
                        } else {
                            LogUtils.p(EliLogLevel.ERROR, TAG, "Upload Exception: " + state);
                        }
                    }
    
                    try {
                        // This waits 100 ms before the speed bookkeeping and the next dispatch. An
                        // interrupt here is printed and the rest of the callback still runs.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    
                    // Type -1 drops this transfer from mCurElementList and rebuilds speedSum from
                    // the transfers still tracked.
                    updateElement(-1, element);
                    handlerQueueThread.notifyNewUploadTask();
                }
            };

    /**
     * Field initializers run in textual order, so mUploadProgressListener is already set here.
     * Moving this field above it would pass null, and uploads would get no callbacks. transferList
     * comes from the superclass and is set before any subclass field.
     */
    private final HandlerQueueThread handlerQueueThread =
            new HandlerQueueThread(transferList, mUploadProgressListener);
    
    /**
     * The transfers currently reporting progress, keyed by source name. updateElement reads and
     * changes it.
     */
    private ArrayList<BaseTransferElement> mCurElementList = null;
    
    public BackupVideoManager(LoginSession loginSession,
                              Context context) {
        super(true);
        if (!handlerQueueThread.isRunning) {
            // Session and context are stored before the thread starts because run() reads both for
            // the Wi-Fi-only check.
            mLoginSession = loginSession;
            this.context = context;
            handlerQueueThread.start();
        }
    }
    
    /**
     * For each listed video file that matches a queued element by source path, this removes every
     * queued element with that path. The returned list is never filled, so the method's effects
     * are the counter change and that pruning.
     */
    private ArrayList<UploadElement> findBackupFiles(String path, long time) {
        final ArrayList<UploadElement> uploadList = new ArrayList<>();
        
        final File dirFile = new File(path);
        if (dirFile.isDirectory()) {
            File[] allFiles = dirFile.listFiles(new BackupFileFilter(2, 0));
            
            File[] startFiles = dirFile.listFiles(new BackupFileFilter(2, time));
            // This lowers the task total by the number of directory entries the filter accepts for
            // the given time.
            mTaskTotal -= startFiles.length;
            
            if (allFiles != null) {
                for (File file : allFiles) {
                    if (file.isFile()
                        && FileUtils.isVideoFile(file.getName())) {
                        final UploadElement element =
                                findElement(file.getPath());
                        // The removal runs through the iterator, not through
                        // transferList.remove(), so every duplicate entry with the same path is
                        // dropped without a ConcurrentModificationException.
                        if (element != null && transferList != null) {
                            synchronized (transferList) {
                                final Iterator<UploadElement> iterator = transferList.iterator();
                                while (iterator.hasNext()) {
                                    if (iterator.next().getSrcPath().equals(element.getSrcPath())) {
                                        iterator.remove();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        
        return uploadList;
    }
    
    /**
     * Builds upload tasks for the video files in one folder that pass the filter for that folder's
     * stored backup time. It queues them oldest first and then wakes the queue thread.
     */
    private void scanningAndBackupFiles(String path) {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "scanningAndBackupFiles: path = " + path);
        
        final File dirFile = new File(path);
        if (dirFile.isDirectory()) {
            // 根据该路径，向数据库中读取文件的最后修改时间
            BackupFile backupFile = BackupFileDao.getBackupInfo(
                    mLoginSession.getUserInfo().getUid(),
                    mLoginSession.getDevice().getSn(), path, 2);
            // The stored time from the database is the filter's cutoff, so files the filter
            // rejects against it are not queued again.
            File[] allFiles = dirFile.listFiles(new BackupFileFilter(2, backupFile.getTime()));
            if (allFiles != null) {
                final List<UploadElement> uploadList = new ArrayList<>();
                
                // 扫描文件并生成上传任务
                for (File file : allFiles) {
                    if (file.isFile()
                        && FileUtils.isVideoFile(file.getName())) {
                        String date = FileUtils.getVideoDate(file);

                        final String albumPath = "/来自" + Build.MODEL + "的视频备份/";
                        // The target is the album folder named from Build.MODEL, followed by the
                        // file's video date and a separator, so each file lands in a per-date
                        // subfolder. Observer-added files go to Constants.getVideoBackupPath()
                        // instead.
                        String rootPath = albumPath + date + File.separator;
                        final UploadElement element = new UploadElement(
                                file,
                                rootPath ,
                                true,
                                "backup");

                        uploadList.add(element);
                    }
                }
                
                // 对备份文件按照修改时间排序
                if (!EmptyUtils.isEmpty(uploadList)) {
                    // This sorts ascending by lastModified, so the oldest files come first in the
                    // queue and start first. Equal times compare as 0, and the stable sort keeps
                    // their listing order.
                    Collections.sort(uploadList, new Comparator<UploadElement>() {
                        @Override
                        public int compare(UploadElement o1, UploadElement o2) {
                            long i1 = o1.getFile().lastModified();
                            long i2 = o2.getFile().lastModified();
    
                            if (i1 > i2) {
                                return 1;
                            } else if (i1 < i2) {
                                return -1;
                            } else {
                                return 0;
                            }
                        }
                    });
                    
                    synchronized (transferList) {
                        transferList.addAll(uploadList);
                    }
                }
                
                // The notify and count update run even when no file qualified, so listeners always
                // get a fresh count after a scan.
                handlerQueueThread.notifyNewUploadTask();
                notifyTransferCount();
            }
        }
    }
    
    /**
     * Keeps per-transfer speeds and their sum. Type 0 (start) adds the element, type 1 (progress)
     * copies the element's speed onto the entries with the same source name (ignoring case), and
     * type -1 (finish) removes those entries. For types 1 and -1, speedSum is rebuilt from
     * scratch: with tracked A=100 and B=200, a type 1 event for A at 150 gives 150+200=350, and a
     * type -1 for A gives 200.
     */
    private synchronized void updateElement(int type, BaseTransferElement element) {
        // When nothing is tracked, the element is added whatever the type, and speedSum is not
        // touched.
        if (EmptyUtils.isEmpty(mCurElementList)) {
            mCurElementList = new ArrayList<>();
            mCurElementList.add(element);
        } else {
            synchronized (mCurElementList) {
                if (type == 0) {
                    mCurElementList.add(element);
                } else {
                    speedSum = 0L;
                    final Iterator<BaseTransferElement> iterator = mCurElementList.iterator();
                    while (iterator.hasNext()) {
                        final BaseTransferElement value = iterator.next();
                        if (value.getSrcName().equalsIgnoreCase(element.getSrcName())) {
                            if (type == -1) {
                                iterator.remove();
                            } else if (type == 1) {
                                // 任务进行中，获取速度
                                speedSum += element.getSpeed();
                                value.setSpeed(element.getSpeed());
                            }
                        } else {
                            speedSum += value.getSpeed();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Registers one more folder: the scanner is told about the path, and an observer is attached
     * only if the database already has a backup record for it. Without a record, no observer is
     * created and new files in that folder are not picked up.
     */
    public void addBackup(String path) {
        if (handlerQueueThread != null) {
            if (mBackupThread != null) {
                mBackupThread.setBackupFile(path);
            }
            
            final BackupFile backupFile = BackupFileDao.getBackupInfo(
                    mLoginSession.getUserInfo().getUid(),
                    mLoginSession.getDevice().getSn(), path, 2);
            if (backupFile != null) {
                final RecursiveFileObserver fileObserver = new RecursiveFileObserver(backupFile,
                                                                                     backupFile.getPath(),
                                                                                     384,
                                                                                     mObserverListener);
                mFileObserverList.add(fileObserver);
                fileObserver.startWatching();
            }
        }
    }
    
    @Override
    public boolean clear() {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "Continue all Backups");
        if (transferList != null) {
            synchronized (transferList) {
                final Iterator<UploadElement> iterator = transferList.iterator();

                while (iterator.hasNext()) {
                    UploadElement element = iterator.next();
                    if (element.getState() == TransferState.FAILED) {
                        iterator.remove();
                    }
                }
            }
        }
        
        return true;
    }

    @Override
    public boolean cancel() {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "Remove all Backup tasks");
    
        if (handlerQueueThread != null) {
            handlerQueueThread.stopAllUploadThread();
        }
    
        if (mBackupThread != null && mBackupThread.isAlive()) {
            mBackupThread.stopScanThread();
            mBackupThread = null;
        }
    
        synchronized (transferList) {
            transferList.clear();
            mTaskTotal = 0;
            if (mFileObserverList != null) {
                for (final RecursiveFileObserver fileObserver : mFileObserverList) {
                    fileObserver.stopWatching();
                }
                mFileObserverList.clear();
            }
        }
        
        notifyTransferCount();
        
        return true;
    }

    @Override
    public boolean resume() {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "Continue all Backups");
        if (!EmptyUtils.isEmpty(transferList)) {
    
            setBackupStatus(1);
            
            synchronized (transferList) {
                int count = 0;
                handlerQueueThread.isBackingUp = true;
                
                final Iterator<UploadElement> iterator = transferList.iterator();
                while (iterator.hasNext()) {
                    final UploadElement element = iterator.next();
                    element.setOffset(element.getOffset());
                    if (element.getState() == TransferState.START) {
                        count++;
                    } else {
                        element.setState(TransferState.WAIT);
                    }
                }
                
                // The wake-up is sent only when a slot is free. At the limit, notifyStopUploadTask
                // wakes the thread when an upload finishes.
                if (count < getConcurrent()) {
                    handlerQueueThread.notifyNewUploadTask();
                }
            }
        }
        
        return true;
    }

    @Override
    public boolean pause() {
        LogUtils.p(EliLogLevel.DEBUG,TAG, "pause: ");
        
        if (handlerQueueThread != null) {
    
            setBackupStatus(0);
            
            handlerQueueThread.stopAllUploadThread();
        }

        return true;
    }
    
    @Override
    public boolean retry() {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "Continue all Backups");
        if (transferList != null) {
            synchronized (transferList) {
                int count = 0;
                
                final Iterator<UploadElement> iterator = transferList.iterator();
                while (iterator.hasNext()) {
                    final UploadElement element = iterator.next();
                    if (element.getState() == TransferState.START) {
                        count++;
                    } else if (element.getState() == TransferState.FAILED) {
                        element.setOffset(element.getOffset());
                        element.setState(TransferState.WAIT);
                    }
                }
                
                if (count < getConcurrent()) {
                    handlerQueueThread.notifyNewUploadTask();
                }
            }
        }
        
        return true;
    }
    
    /**
     * The value is written to the database for this user, device and backup kind. A failed write
     * is only logged, and no caller sees the result.
     */
    public void setBackupStatus(int on) {
        if (BackupFileDao.update(mLoginSession.getUserInfo().getUid(),
                                 mLoginSession.getDevice().getSn(), 2, on)) {
            LogUtils.p(EliLogLevel.DEBUG, TAG, on + ", action backup success...");
        } else {
            LogUtils.p(EliLogLevel.DEBUG, TAG, on + ", action backup failed...");
        }
    }
    
    /**
     * The session comes from LoginManage rather than from mLoginSession. Every stored folder gets
     * an observer, and a new ScanningFileThread is created and started, which sends its results to
     * mScanListener.
     */
    public void startBackup() {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "start backup");
        
        // The flag is set before scanning so that files observed during the scan are queued as
        // WAIT, not PAUSE.
        handlerQueueThread.isBackingUp = true;
        final LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        final List<BackupFile> backupFileList = BackupFileDao.all(
                loginSession.getUserInfo().getUid(),
                loginSession.getDevice().getSn(), 2);
        if (backupFileList != null) {
            for (BackupFile backupFile : backupFileList) {
                final RecursiveFileObserver fileObserver = new RecursiveFileObserver(backupFile,
                                                                                     backupFile.getPath(),
                                                                                     384,
                                                                                     mObserverListener);
                boolean isExist = false;
                for (final RecursiveFileObserver fo : mFileObserverList) {
                    if (fo == fileObserver) {
                        isExist = true;
                        break;
                    }
                }
                if (isExist) {
                    continue;
                }
                
                mFileObserverList.add(fileObserver);
                fileObserver.startWatching();
            }
    
            // A new scanner is made on each call, and the previous reference is replaced without
            // being stopped here.
            mBackupThread = new ScanningFileThread(backupFileList, mScanListener, 2);
        }
        
        if (mBackupThread != null) {
            mBackupThread.start();
        }
    }
    
    public void stopBackup(BackupFile backupFile) {
        // This resets everything through cancel() and then rebuilds the observers and scan for
        // every stored folder.
        cancel();
        startBackup();
    }

    public long getSpeedBackup() {
        return 0;
    }
    
    public boolean isBackingUp() {
        boolean insAlbumBackingUp = false;
        
        if (handlerQueueThread != null) {
            insAlbumBackingUp = handlerQueueThread.isBackingUp();
        }
        
        return insAlbumBackingUp;
    }
    
    @Override
    public List<UploadElement> getTransferList() {
        synchronized (transferList) {
            // Collections.copy needs a target at least as large as the source, so the copy is
            // pre-sized with nulls. Holding the lock keeps the size from changing between sizing
            // and copying. The elements themselves are shared, not cloned.
            List<UploadElement> copyList = new ArrayList<>(Arrays.asList(new UploadElement[transferList.size()]));
            Collections.copy(copyList, transferList);
            
            return copyList;
        }
    }
    
    public int getTaskTotal() {
        return mTaskTotal;
    }
    
    @Override
    public UploadElement findElement(String id) {
        synchronized (transferList) {
            for (UploadElement element : transferList) {
                if (element.getSrcPath().equals(id)) {
                    return element;
                }
            }
        }
        
        LogUtils.p(EliLogLevel.DEBUG, TAG, "Can't find element: " + id);
        return null;
    }

    @Override
    public int enqueue(UploadElement element) {
        if (element == null) {
            LogUtils.p(EliLogLevel.ERROR, TAG, "Upload element is null");
            return -1;
        }
    
        int elementHashCode;
        synchronized (transferList) {
            if (!transferList.add(element)) {
                return -1;
            }
            handlerQueueThread.notifyNewUploadTask();
            notifyTransferCount();
            elementHashCode = element.hashCode();
        }
        return elementHashCode;
    }
    
    @Override
    public boolean pause(String id) {
        final UploadElement element = findElement(id);
        if (element == null) {
            return false;
        }
    
        final boolean isStart = element.getState() == TransferState.START;
        if (isStart && handlerQueueThread != null) {
            handlerQueueThread.stopUploadThread(element);
        }
    
        element.setOffset(element.getOffset());
        element.setState(TransferState.PAUSE);
    
        if (isStart) {
            handlerQueueThread.notifyNewUploadTask();
        }
    
        return true;
    }

    @Override
    public boolean resume(String id) {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "Continue Backup: " + id);
    
        final BaseTransferElement element = findElement(id);
        if (element == null) {
            return false;
        }

        // Any found element becomes WAIT whatever its state, so the queue thread picks it up on
        // its next pass.
        element.setState(TransferState.WAIT);
        handlerQueueThread.notifyNewUploadTask();
    
        return true;
    }

    @Override
    public int cancel(String id) {
        final UploadElement element = findElement(id);
        if (element == null) {
            return -1;
        }
    
        final boolean isStart = element.getState() == TransferState.START;
        if (isStart) {
            handlerQueueThread.stopUploadThread(element);
        }
    
        synchronized (transferList) {
            if (transferList.remove(element)) {
                if (isStart) {
                    handlerQueueThread.notifyNewUploadTask();
                }
            
                notifyTransferCount();
            } else {
                return -1;
            }
        }
    
        return element.hashCode();
    }
    
    @Override
    public void onDestroy() {
        notifyTransferCount();
        handlerQueueThread.stopThread();
        if (mBackupThread != null && mBackupThread.isAlive()) {
            mBackupThread.stopScanThread();
            mBackupThread = null;
        }
        synchronized (transferList) {
            for (final RecursiveFileObserver fileObserver : mFileObserverList) {
                fileObserver.stopWatching();
            }
            mFileObserverList.clear();
        }
    }

    /**
     * Dispatches queued elements. It waits for a free slot and for WAIT elements, checks the
     * Wi-Fi-only setting, then starts UploadFileThreads in list order up to getConcurrent().
     * mThreadList holds the running uploads.
     */
    private class HandlerQueueThread extends Thread {
    
        private static final String TAG = "Backup HandlerQueue";
    
        private OnTransferResultListener<UploadElement> listener = null;
        private OnTransferFileListener<UploadElement> progressListener = null;
        
        private List<UploadFileThread> mThreadList = null;
        private List<UploadElement>    mUploadList = null;
    
        /**
         * Set by start() and cleared by stopThread(). When an interrupted wait or sleep sees it
         * false, run() returns.
         */
        private boolean isRunning = false;
        private boolean isBackingUp = true;
        
        /**
         * The manager uses this constructor, since it passes an OnTransferFileListener. The result
         * listener field stays null.
         */
        public HandlerQueueThread(final List<UploadElement> uploadList,
                                  final OnTransferFileListener<UploadElement> listener) {
            mUploadList = uploadList;
            mThreadList = new ArrayList<>();
            progressListener = listener;
        }

        public HandlerQueueThread(final List<UploadElement> uploadList,
                                  final OnTransferResultListener<UploadElement> listener) {
            mUploadList = uploadList;
            mThreadList = new ArrayList<>();
            this.listener = listener;
        }
        
        /**
         * Stopped elements are moved to the front of the queue in running order, and then every
         * queued element is set to PAUSE. For [A,B,C,D] with B and D running, the result is
         * [B,D,A,C], all PAUSE, so resume() restarts B and D first.
         */
        private synchronized void stopAllUploadThread() {
            LogUtils.p(EliLogLevel.ERROR, TAG, "Stop current backup thread");
            
            isBackingUp = false;

            final ArrayList<BaseTransferElement> elementList = new ArrayList<>();
            synchronized (mThreadList) {
                final Iterator<UploadFileThread> iterator = mThreadList.iterator();
                while (iterator.hasNext()) {
                    final UploadFileThread fileThread = iterator.next();
                    elementList.add(fileThread.getElement());
                    fileThread.stopUpload();
    
                    iterator.remove();
                }
            }
            
            synchronized (mUploadList) {
                mUploadList.removeAll(elementList);
                mUploadList.addAll(0, (List<UploadElement>) (List<?>) elementList);

                Iterator<UploadElement> iterator = mUploadList.iterator();
                while (iterator.hasNext()) {
                    final BaseTransferElement element = iterator.next();

                    element.setOffset(element.getOffset());
                    element.setState(TransferState.PAUSE);
                }
            }
        }
        
        /**
         * Matches by identity and stops only the first thread found for the element. Its slot is
         * freed at once.
         */
        private synchronized void stopUploadThread(UploadElement element) {
            LogUtils.p(EliLogLevel.ERROR, TAG, "Stop current backup thread");

            synchronized (mThreadList) {
                final Iterator<UploadFileThread> iterator = mThreadList.iterator();
                while (iterator.hasNext()) {
                    final UploadFileThread fileThread = iterator.next();
                    if (fileThread.getElement() == element) {
                        fileThread.stopUpload();
                        iterator.remove();
                        break;
                    }
                }
            }
        }
    
        public long getSpeedBackup() {
            long total = 0;
            for (UploadFileThread thread : mThreadList) {
                total += thread.getElement().getSpeed();
            }
            
            return total;
        }
        
        public boolean isBackingUp() {
            if (isBackingUp) {
                LogUtils.p(EliLogLevel.DEBUG, TAG, "isAlbumBackingUp: -----------");
                return true;
            }
            
            return false;
        }
        
        /**
         * The caller must hold mUploadList's monitor to call notify(). Only run() waits on it, so
         * one notify is enough to wake the dispatcher.
         */
        public void notifyNewUploadTask() {
            synchronized (mUploadList) {
                mUploadList.notify();
                LogUtils.p(EliLogLevel.ERROR, TAG, "Notify backup list");
            }
        }
        
        /**
         * Called from the upload's finish callback. It removes that element's thread to free a
         * slot and wakes run() if it is waiting at the concurrency limit.
         */
        public void notifyStopUploadTask(UploadElement element) {
            synchronized (this) {
                synchronized (mThreadList) {
                    final Iterator<UploadFileThread> iterator = mThreadList.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().getElement() == element) {
                            iterator.remove();
                            break;
                        }
                    }
                }
                
                synchronized (this) {
                    notify();
                }
            }
        }
        
        @Override
        public void run() {
            // Each pass blocks twice: first on this while the running-thread count is at
            // getConcurrent(), then, unless WAIT elements are queued, on mUploadList until some
            // caller invokes notifyNewUploadTask().
            while (isRunning) {
                if (mThreadList.size() >= getConcurrent()) {
                    try {
                        synchronized (this) {
                            LogUtils.p(EliLogLevel.ERROR, TAG, "##### waiting for backup task stop #####");
                            // The second check under the lock avoids waiting after a slot was
                            // freed between the first check and taking the lock.
                            if (mThreadList.size() >= getConcurrent()) {
                                wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        if (!isRunning) {
                            return;
                        }
                    }
                }
                
                try {
                    LogUtils.p(EliLogLevel.ERROR, TAG, "##### waiting for backup list changed #####");
                    synchronized (mUploadList) {
                        // The check and the wait share the lock that notifyNewUploadTask needs, so
                        // a notify sent after the check cannot be lost.
                        if (!hasWaitElement()) {
                            mUploadList.wait();
                        }
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    if (!isRunning) {
                        return;
                    }
                }
                
                LogUtils.p(EliLogLevel.ERROR, TAG, "###########################");
                // A wake-up on the list does not guarantee a free slot, so the loop starts over at
                // the top instead of launching.
                if (mThreadList.size() >= getConcurrent()) {
                    continue;
                }
    
                // 仅在 Wi-Fi 下备份时，等待 Wi-Fi 可用
                boolean isOnlyWifi = mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi();
                // Polls once a minute and re-reads the setting each time, so switching Wi-Fi-only
                // off lets the loop continue within about 60 s. An interrupt here ends the thread
                // once it has been stopped.
                while (isOnlyWifi && !Utils.isWifiAvailable(context)) {
                    try {
                        Thread.sleep(60000);
                        isOnlyWifi = mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi();
                        LogUtils.p(EliLogLevel.DEBUG, TAG, "----Is Backup Only Wifi: " + isOnlyWifi);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        if (!isRunning) {
                            return;
                        }
                    }
                }
                
                synchronized (mUploadList) {
                    final Iterator<UploadElement> iterator = mUploadList.iterator();
                    
                    // The running-list lock is held while threads start, so an upload that
                    // finishes at once has its notifyStopUploadTask block until its own entry is
                    // added, and the removal then finds it.
                    synchronized (mThreadList) {
                        while (iterator.hasNext()) {
                            final UploadElement element = iterator.next();
                            if (element.getState() != TransferState.WAIT) {
                                continue;
                            }
                            LogUtils.p(EliLogLevel.ERROR, TAG, "开始上传： " + element.getSrcName());
                            final Thread thread = new UploadFileThread(element, LoginManage.getInstance().getLoginSession(), progressListener);
                            // The state becomes START before the thread starts, so later passes
                            // and hasWaitElement skip this element. For example, with a limit of 2
                            // and [A WAIT, B PAUSE, C WAIT, D WAIT], A and C start and D waits.
                            element.setState(TransferState.START);
                            thread.start();
                            mThreadList.add((UploadFileThread) thread);
                            LogUtils.p(EliLogLevel.ERROR, TAG, "上传任务数： " + mThreadList.size());
                            
                            // Stops launching once the running count reaches getConcurrent().
                            // Remaining WAIT elements wait for a free slot.
                            if (mThreadList.size() >= getConcurrent()) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        
        /**
         * Called with mUploadList held by run(). It is true as soon as one element is in WAIT.
         */
        private boolean hasWaitElement() {
            for (UploadElement element : mUploadList) {
                if (element.getState() == TransferState.WAIT) {
                    return true;
                }
            }
            return false;
        }
        
        @Override
        public synchronized void start() {
            if (!isRunning) {
                isRunning = true;
                isBackingUp = true;
                
                super.start();
            }
        }
    
        /**
         * The flags are cleared before the interrupt, so an interrupted wait or sleep in run()
         * sees isRunning false and returns. If run() is between waits, the pending interrupt makes
         * its next wait throw at once.
         */
        public void stopThread() {
            isRunning = false;
            isBackingUp = false;
            
            stopAllUploadThread();
            interrupt();
        }
    }
}
