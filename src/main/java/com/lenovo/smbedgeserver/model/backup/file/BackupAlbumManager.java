/*
 * Queues picture uploads for album backup and runs them through one dispatcher thread. Tasks come
 * from three places: a scanning thread over the backup folders stored in the database, file
 * observers that report files created in or moved into those folders, and enqueue(). All tasks
 * live in the inherited transferList, which the inner HandlerQueueThread holds as mUploadList, so
 * locking either name locks the same monitor. The dispatcher waits on that list for WAIT elements
 * and on itself for a free upload slot, then starts one UploadFileThread per element. When an
 * upload ends, the progress listener frees the slot, records the folder's last backup time and
 * removes the element. Pause, resume, retry and cancel change element states and then wake the
 * dispatcher.
 */
package com.lenovo.smbedgeserver.model.backup.file;

import android.content.Context;
import android.os.FileObserver;

import com.lenovo.smbedgeserver.MyApplication;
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
import com.lenovo.smbedgeserver.service.OneSpaceService;
import com.lenovo.smbedgeserver.utils.EliLogLevel;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.FileUtils;
import com.lenovo.smbedgeserver.utils.LogUtils;
import com.lenovo.smbedgeserver.utils.NetCheckUtil;
import com.lenovo.smbedgeserver.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BackupAlbumManager extends BaseTransferManager<UploadElement> {
    private static final String TAG = BackupAlbumManager.class.getSimpleName();

    /**
     * Its user id and device serial number key the backup database lookups; the dispatcher
     * replaces it with the current LoginManage session each time it polls the network.
     */
    private LoginSession mLoginSession = null;

    private ScanningFileThread mScanFileThread = null;

    /**
     * Raised by scans and by observed pictures and reset only by cancel(); it is never lowered
     * when an upload ends, and enqueue() does not add to it.
     */
    private int mTaskTotal = 0;

    /**
     * Used only by the dispatcher to check Wi-Fi and network availability.
     */
    private Context context;

    public BackupAlbumManager(LoginSession session,Context con) {
        super(true);
        // The dispatcher starts upload threads only while mThreadList.size() is below
        // getConcurrent().
        setConcurrent(1);
        // The dispatcher of a new manager has not been started, so this branch always runs. The
        // session and context must be set before start() because run() reads both.
        if (!handlerQueueThread.isRunning) {
            mLoginSession = session;
            context=con;
            handlerQueueThread.start();
        }
    }

    /**
     * A running upload is stopped first so its thread leaves mThreadList, then the element is
     * removed under the list lock. Returns the element's hashCode, the same id that enqueue()
     * returns, or -1 when no element has this path or removal fails.
     */
    @Override
    public int cancel(String srcPath) {
        UploadElement element = findElement(srcPath);
        if (element != null) {
            boolean isUploadThread = element.getState() == TransferState.START;
            if (isUploadThread && handlerQueueThread != null) {
                handlerQueueThread.stopUploadThread(element);
            }

            synchronized (transferList) {
                if (transferList.remove(element)) {
                    if (isUploadThread) {
                        // Only a stopped upload frees a slot, so only then is the dispatcher woken
                        // to start the next WAIT element.
                        handlerQueueThread.notifyNewUploadTask();
                    }
                    notifyTransferCount();
                    return element.hashCode();
                }
            }
        }
        return -1;
    }

    /**
     * 根据文件的路径，获取 有没 这个备份/下载任务
     */

    @Override
    public UploadElement findElement(String srcPath) {
        // The search runs under the list lock and returns the first element whose source path
        // equals srcPath exactly, or null when none matches.
        synchronized (transferList) {
            for (UploadElement element : transferList) {
                if (element.getSrcPath().equals(srcPath))
                    return element;
            }
        }

        LogUtils.p(EliLogLevel.DEBUG, TAG, "Can't find element: " + srcPath);
        return null;
    }

    /**
     * The task goes back to WAIT and the dispatcher is woken; it starts the task once a slot is
     * free and the network check passes. Returns false only when no element has this path.
     */
    @Override
    public boolean resume(String srcPath) {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "Continue Backup: " + srcPath);
        BaseTransferElement element = findElement(srcPath);
        if (element != null) {
            element.setState(TransferState.WAIT);

            handlerQueueThread.notifyNewUploadTask();
        } else
            return false;

        return true;
    }

    /**
     * Records status 1 in the database, turns isBackingUp on and puts every element that is not
     * uploading into WAIT, paused and failed ones alike.
     */
    @Override
    public boolean resume() {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "Continue all Backups");
        if (transferList != null) {
            setBackupStatus(1);
            synchronized (transferList) {
                handlerQueueThread.isBackingUp = true;
                int count = 0;
                Iterator<UploadElement> iterator = transferList.iterator();
                while (iterator.hasNext()) {
                    UploadElement tmpElement = iterator.next();

                    tmpElement.setOffset(tmpElement.getOffset());
                    if (tmpElement.getState() == TransferState.START) {
                        ++count;
                    } else
                        tmpElement.setState(TransferState.WAIT);
                }

                // The dispatcher is woken only when a slot is free. With getConcurrent() of 1 and
                // one element in START, count is 1 and no wakeup is sent; the WAIT elements start
                // after that upload ends.
                if (count < getConcurrent()) {
                    handlerQueueThread.notifyNewUploadTask();
                }
            }
        }
        return true;
    }

    /**
     * A running upload is stopped and its slot freed, and the dispatcher is then woken so another
     * WAIT element can take the slot. Dispatch skips a PAUSE element until it is resumed. Returns
     * false when no element has this path.
     */
    @Override
    public boolean pause(String srcPath) {
        UploadElement element = findElement(srcPath);
        if (element != null) {
            boolean isUploadThread = element.getState() == TransferState.START;
            LogUtils.p(EliLogLevel.DEBUG, TAG, "Pause Backup: " + srcPath + "; state: " + element.getState());
            if (isUploadThread) {
                handlerQueueThread.stopUploadThread(element);
            }
            element.setOffset(element.getOffset());
            element.setState(TransferState.PAUSE);

            if (isUploadThread) {
                handlerQueueThread.notifyNewUploadTask();
            }
        } else
            return false;
        return true;
    }

    /**
     * stopAllUploadThread() sets every listed element to PAUSE and turns isBackingUp off, and
     * status 0 is then written to the database.
     */
    @Override
    public boolean pause() {
        if (handlerQueueThread != null) {
            handlerQueueThread.stopAllUploadThread();
            setBackupStatus(0);
        }
        return true;
    }

    /**
     * Appends the task and wakes the dispatcher. Returns the element's hashCode as its id, or -1
     * for a null item or when the list rejects it.
     */
    @Override
    public int enqueue(UploadElement item) {
        if (item == null) {
            LogUtils.p(EliLogLevel.ERROR, TAG, "Upload element is null");
            return -1;
        }

        synchronized (transferList) {
            if (transferList.add(item)) {
                handlerQueueThread.notifyNewUploadTask();
                notifyTransferCount();
                return item.hashCode();
            }
            return -1;
        }
    }

    /**
     * Only FAILED elements are dropped; waiting, paused and running ones stay in the list.
     */
    @Override
    public boolean clear() {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "Continue all Backups");
        if (transferList != null) {
            synchronized (transferList) {
                Iterator<UploadElement> iterator = transferList.iterator();
                while (iterator.hasNext()) {
                    UploadElement tmpElement = iterator.next();

                    if (tmpElement.getState() == TransferState.FAILED)
                        iterator.remove();
                }
            }
        }
        return true;
    }

    /**
     * Running uploads and the scan are stopped, the list and mTaskTotal are emptied, and every
     * folder observer stops watching and is dropped. No new files are queued until startBackup()
     * or addBackup() runs.
     */
    @Override
    public boolean cancel() {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "Remove all Backup tasks");
        // stopAllUploadThread() puts the stopped threads' elements back in the list, but the clear
        // below removes them.
        handlerQueueThread.stopAllUploadThread();

        if (null != mScanFileThread && mScanFileThread.isAlive()) {
            mScanFileThread.stopScanThread();
            mScanFileThread = null;
        }

        synchronized (transferList) {
            transferList.clear();
            mTaskTotal = 0;
            for (RecursiveFileObserver observer : mFileObserverList) {
                observer.stopWatching();
            }
            mFileObserverList.clear();
        }
        notifyTransferCount();

        return true;
    }

    /**
     * Only FAILED elements go back to WAIT. Elements in START are counted so that the dispatcher
     * is woken only when a slot is free.
     */
    @Override
    public boolean retry() {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "Continue all Backups");
        if (transferList != null) {
            synchronized (transferList) {
                int count = 0;
                Iterator<UploadElement> iterator = transferList.iterator();
                while (iterator.hasNext()) {
                    UploadElement tmpElement = iterator.next();

                    if (tmpElement.getState() == TransferState.START)
                        ++count;
                    else if (tmpElement.getState() == TransferState.FAILED) {
                        tmpElement.setOffset(tmpElement.getOffset());
                        tmpElement.setState(TransferState.WAIT);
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
     * Adds the files found by the scanning thread to the transfer list
     */
    private final ScanningFileThread.OnScanFileListener mScanListener = new ScanningFileThread.OnScanFileListener() {
        // Called back with the elements a scan found; count is added to mTaskTotal.
        @Override
        public void onComplete(ArrayList<UploadElement> uploadList, int count) {
            synchronized (transferList) {
                transferList.addAll(uploadList);
                mTaskTotal += count;

                // 刚启动备份文件线程时， 并不希望马上开始备份, 除非状态本来就是 备份的状态
                if (!EmptyUtils.isEmpty(uploadList)) {
                    // The first element's state stands for the whole batch. If the scan made it
                    // PAUSE, isBackingUp goes off, and pictures found by the observers are also
                    // queued as PAUSE.
                    BaseTransferElement element = uploadList.get(0);
                    handlerQueueThread.isBackingUp = (element.getState() != TransferState.PAUSE);
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The wakeup is sent after the list lock is released. The dispatcher starts only WAIT
            // elements, so a paused batch stays idle.
            handlerQueueThread.notifyNewUploadTask();
            notifyTransferCount();
        }
    };

    /**
     * Holds one observer per backup folder. cancel() and onDestroy() stop them all and empty the
     * list under the transferList lock.
     */
    private final List<RecursiveFileObserver> mFileObserverList = new ArrayList<>();

    /**
     * Observer listener
     */
    private final RecursiveFileObserver.OnObserverCallback mObserverListener = new RecursiveFileObserver.OnObserverCallback() {
        // Called by a folder observer for a created or moved-in path. Directories are ignored. A
        // picture whose name does not start with temp_ becomes a new task for the picture backup
        // path, a video starts the service's video backup instead, and other files are ignored.
        @Override
        public void onAdd(BackupFile db, File file) {
            if (file.isFile()) {
                if (FileUtils.isPictureFile(file.getName()) && !file.getName().startsWith("temp_")) {
                    String devPath = Constants.getPicBackupPath();
                    UploadElement element = new UploadElement(file, devPath, true, "backup");
                    // While backup is paused the new task is queued as PAUSE, so the dispatcher
                    // does not start it until resume() sets it to WAIT.
                    if (!handlerQueueThread.isBackingUp) {
                        element.setState(TransferState.PAUSE);
                    }
                    synchronized (transferList) {
                        transferList.add(element);
                        mTaskTotal++;
                        handlerQueueThread.notifyNewUploadTask();
                        notifyTransferCount();
                    }
                } else if (FileUtils.isVideoFile(file.getName())) {
                    //视频备份
                    OneSpaceService service = MyApplication.getService();
                    // With no service available, the video is not handed off.
                    if (service != null)
                        service.startBackupVideo();
                }
            }
        }
    };

    /**
     * 上传文件的接口,暴露给 上传文件线程使用
     */
    private final OnTransferFileListener<UploadElement> mUploadProgressListener = new OnTransferFileListener<UploadElement>() {
        // onStart adds the element to mCurElementList and onTransmission updates its speed there;
        // getSpeed() sums those speeds.
        @Override
        public void onStart(String devPath, UploadElement element) {
            updateElement(0, element);
        }

        @Override
        public void onTransmission(String devPath, UploadElement element) {
            updateElement(1, element);
        }

        @Override
        public void onComplete(String devPath, UploadElement element) {
            // Removing the finished thread from mThreadList first frees the slot and wakes the
            // dispatcher if it is waiting for one.
            handlerQueueThread.notifyStopUploadTask(element);

            synchronized (transferList) {
                element.setTime(System.currentTimeMillis());
                TransferState state = element.getState();

                if (state == TransferState.COMPLETE) {
                    long lastMofifyTime = element.getFile().lastModified();

                    String absPath=element.getSrcPath();
                    // The folder is the source path up to the separator before the file name. For
                    // /sdcard/DCIM/a.jpg with name a.jpg, index is 13 and the folder is
                    // /sdcard/DCIM.
                    int index=absPath.lastIndexOf(element.getSrcName());
                    String filePre=absPath.substring(0,index-1);


                    //Last backup time and save to DB
                    BackupFile db = BackupFileDao.getBackupInfo(mLoginSession.getUserInfo().getUid().intValue(),
                            mLoginSession.getDevice().getSn(),filePre, 1);

                    // The folder's stored time only moves forward. It is raised to this file's
                    // last-modified time, not the upload time set above, when that time is newer;
                    // a missing record or an older file leaves the database as it is.
                    if (null != db && lastMofifyTime > db.getTime()) {
                        db.setTime(lastMofifyTime);
                        if (BackupFileDao.update(db)) {
                            LogUtils.p(EliLogLevel.DEBUG, TAG, "Update Database Last Backup Time Success: "
                                    + FileUtils.formatTime(lastMofifyTime));
                        } else {
                            LogUtils.p(EliLogLevel.ERROR, TAG, "Update Database Last Backup Time Failed");
                            // On this path the element is still removed below, and
                            // updateElement(-1) and the wakeup below still run.
                        }
                    }


                    // The finished element leaves the queue so it is not dispatched again, and
                    // listeners learn of the completion and the new count.
                    transferList.remove(element);
                    notifyTransferComplete(element);
                    notifyTransferCount();
                } else {
                    // Any other end state, such as a failure, is logged and removed the same way,
                    // without touching the database.
                    transferList.remove(element);
                    notifyTransferComplete(element);
                    notifyTransferCount();

                    LogUtils.p(EliLogLevel.ERROR, TAG, "Upload Exception: " + state);
                }
            }

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // updateElement(-1) takes the element out of mCurElementList so its speed no longer
            // counts, and the wakeup lets the dispatcher look for the next WAIT element.
            updateElement(-1, element);
            handlerQueueThread.notifyNewUploadTask();
        }
    };

    /**
     * Upload file thread queue
     */
    private final HandlerQueueThread handlerQueueThread = new HandlerQueueThread(transferList, mUploadProgressListener);

    /**
     * Store newest upload file elements or current state
     * mCurElementList 里面只保留 最近正在备份的几个任务
     */
    private ArrayList<BaseTransferElement> mCurElementList = null;

    /**
     * The element in transfer list states
     * (0: start, 1: transmission, -1: complete)
     */
    private synchronized void updateElement(int operation, BaseTransferElement element) {
        // When the list is null or empty, a new list holding only this element is made, whatever
        // the operation. Otherwise operation 0 appends, and the other operations match entries by
        // source name, ignoring case.
        if (EmptyUtils.isEmpty(mCurElementList)) {
            mCurElementList = new ArrayList<>();
            mCurElementList.add(element);
        } else {
            // The lock order is the manager, then this list, the same order getSpeed() uses.
            synchronized (mCurElementList) {
                if (operation == 0) {
                    mCurElementList.add(element);

                } else {
                    // speedSum is rebuilt on every call except 0. For example, entries at 100 and
                    // 200 with operation 1 setting the second to 250 give 350. Operation -1 leaves
                    // out the removed entry's speed.
                    speedSum = 0;
                    Iterator<BaseTransferElement> iterator = mCurElementList.iterator();
                    while (iterator.hasNext()) {
                        BaseTransferElement tmpElement = iterator.next();

                        if (tmpElement.getSrcName().equalsIgnoreCase(element.getSrcName())) {
                            switch (operation) {
                                case -1:
                                    iterator.remove();
                                    break;
                                case 1:
                                    speedSum += element.getSpeed();
                                    tmpElement.setSpeed(element.getSpeed());
                                    break;

                                default:
                                    break;
                            }

                        } else {
                            speedSum += tmpElement.getSpeed();
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds a backup folder to the scan and starts watching it
     */
    public void addBackup(String srcPath) {
        // The folder is passed to the running scan, if there is one. It gets its own observer for
        // created and moved-in files only when the database already holds a record for it;
        // otherwise it is not watched.
        if (handlerQueueThread != null) {
            if (mScanFileThread != null) {
                mScanFileThread.setBackupFile(srcPath);
            }//加入新的一个 目录也要 加入扫描目录表里面
            BackupFile db = BackupFileDao.getBackupInfo(mLoginSession.getUserInfo().getUid().intValue(),
                    mLoginSession.getDevice().getSn(),srcPath ,1);
            if (db != null) {
                RecursiveFileObserver observer = new RecursiveFileObserver(db, db.getPath(),
                        FileObserver.MOVED_TO | FileObserver.CREATE,
                        mObserverListener);
                mFileObserverList.add(observer);
                observer.startWatching();
            }
        }
    }

    /**
     * Rebuilt by updateElement(); getSpeed() does not read it and sums mCurElementList itself.
     */
    private long speedSum = 0;

    /**
     * Returns the summed speed of the uploads in mCurElementList, or 0 when the list is null or
     * empty. For entries at 100 and 250 it returns 350.
     */
    public synchronized long getSpeed() {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "getSpeedBackup: mCurElementList size is "
                + (mCurElementList == null ? 0 : mCurElementList.size()));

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

    public long getSpeedBackup(){
        return 0L ;
    }

    public int getTaskTotal() {
        return mTaskTotal;
    }

    /**
     * The snapshot is taken under the list lock. The list of nulls gives the copy its size,
     * because Collections.copy needs a destination at least as long as the source. The elements
     * are the same objects as in the queue, so their states keep changing.
     */
    @Override
    public List<UploadElement> getTransferList() {
        ArrayList<UploadElement> list;
        synchronized (transferList) {
            list = new ArrayList<>(Arrays.asList(new UploadElement[transferList.size()]));
            Collections.copy(list, transferList);
        }
        return list;
    }

    /**
     * The dispatcher, the scan and all observers are stopped. Unlike cancel(), this leaves the
     * queued elements in transferList, now set to PAUSE.
     */
    @Override
    public void onDestroy() {
        notifyTransferCount();
        handlerQueueThread.stopThread();
        if (null != mScanFileThread && mScanFileThread.isAlive()) {
            mScanFileThread.stopScanThread();
            mScanFileThread = null;
        }
        synchronized (transferList) {
            for (RecursiveFileObserver observer : mFileObserverList) {
                observer.stopWatching();
            }
            mFileObserverList.clear();
        }
    }

    /**
     * Writes type for this user and device, keyed with the same 1 that the album lookups use.
     * resume() passes 1 and pause() passes 0; a failed write is only logged.
     */
    public void setBackupStatus(int type) {
        if (BackupFileDao.update(mLoginSession.getUserInfo().getUid().intValue(), mLoginSession.getDevice().getSn(), 1, type)) {
            LogUtils.p(EliLogLevel.DEBUG, TAG, type + ", action backup success...");
        } else {
            LogUtils.p(EliLogLevel.DEBUG, TAG, type + ", action backup failed...");
        }
    }


    //这个其实也就是马上开始 上传/备份 图片
    public void startBackup() {
        // Backup is turned on, every folder stored for the current user and device gets an
        // observer, and a new scan of those folders starts. The session comes from LoginManage,
        // not mLoginSession. When the database returns null, only isBackingUp changes.
        LogUtils.p(EliLogLevel.DEBUG, TAG, "start backup");
        handlerQueueThread.isBackingUp = true;


        //1.选中备份的 文件夹 ，需要存储在本地的一个数据库
        LoginSession _session = LoginManage.getInstance().getLoginSession();

        List<BackupFile> list = BackupFileDao.all(_session.getUserInfo().getUid().intValue(),
                _session.getDevice().getSn(), 1);

        if (list != null) {
            for (BackupFile item : list) {
                RecursiveFileObserver observer = new RecursiveFileObserver(item, item.getPath(),
                        FileObserver.MOVED_TO | FileObserver.CREATE,
                        mObserverListener);
                boolean isExists = false;
                for (RecursiveFileObserver item2 : mFileObserverList) {
                    if (item2 == observer) {
                        isExists = true;
                        break;
                    }
                }

                if (!isExists)
                    mFileObserverList.add(observer);
            }

            mScanFileThread = new ScanningFileThread(list, mScanListener, 1);

            if (!EmptyUtils.isEmpty(mFileObserverList)) {
                // Every observer in the list is started, including any added earlier by
                // addBackup().
                for (RecursiveFileObserver observer : mFileObserverList) {
                    observer.startWatching();
                }
            }

            if (mScanFileThread != null) {
                mScanFileThread.start();
            }
        }
    }

    /**
     * Cancels all backup tasks and starts the backup again
     */
    public void stopBackup(BackupFile item) {
        // cancel() empties the queue and the observers first, so startBackup() rebuilds both from
        // the database.
        cancel();
        startBackup();
    }

    /**
     * True after start(), startBackup() or resume(). False after pause(), cancel(), onDestroy() or
     * a scan whose first element is PAUSE.
     */
    public boolean isBackingUp() {
        if (handlerQueueThread != null) {
            return handlerQueueThread.isBackingUp();
        } else {
            return false;
        }
    }

    /**
     * Waits on itself for a free upload slot and on mUploadList for WAIT elements, then starts an
     * UploadFileThread for each WAIT element until the slots are full.
     */
    private class HandlerQueueThread extends Thread {
        private static final String TAG = "HandlerQueueThread";
        /**
         * Upload threads now running; its size compared with getConcurrent() decides whether a
         * slot is free.
         */
        private final List<UploadFileThread> mThreadList;

        private boolean isRunning = false;
        private OnTransferFileListener<UploadElement> progressListener = null;
        /**
         * Decides whether observed pictures are queued as PAUSE and is read by isBackingUp(). The
         * run loop never reads it, so it does not stop dispatch of WAIT elements.
         */
        private boolean isBackingUp = true;
        /**
         * The manager's transferList itself, so the manager and this thread lock the same monitor.
         */
        private final List<UploadElement> mUploadList;

        public HandlerQueueThread(List<UploadElement> uploadList, OnTransferResultListener<UploadElement> listener) {
            mUploadList = uploadList;
            mThreadList = new ArrayList<>();
        }

        /**
         * This listener is handed to every upload thread the dispatcher starts.
         */
        public HandlerQueueThread(List<UploadElement> uploadList, OnTransferFileListener<UploadElement> listener) {
            mUploadList = uploadList;
            mThreadList = new ArrayList<>();
            this.progressListener = listener;
        }

        /**
         * Guarded by isRunning because Thread.start() throws IllegalThreadStateException when
         * called a second time.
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
         * Clearing isRunning ends the run loop at its next check, and interrupt() breaks it out of
         * wait() or sleep(). An interrupt caught in the network wait leads back to that check.
         */
        public void stopThread() {
            isRunning = false;
            isBackingUp = false;
            stopAllUploadThread();
            interrupt();
        }

        /**
         * Locks the dispatcher, then mThreadList, then mUploadList. Clearing isBackingUp makes
         * newly observed pictures arrive as PAUSE.
         */
        private synchronized void stopAllUploadThread() {
            LogUtils.p(EliLogLevel.ERROR, TAG, "Stop current backup thread");

            isBackingUp = false;
            List<UploadElement> tmpUploadList = new ArrayList<>();

            synchronized (mThreadList) {
                for (Iterator<UploadFileThread> iterator = mThreadList.iterator(); iterator.hasNext(); ) {
                    UploadFileThread thread = iterator.next();
                    tmpUploadList.add(thread.getElement());
                    thread.stopUpload();
                    iterator.remove();
                }
            }//内存中的备份任务 一般都在 mThreadList 里面

            synchronized (mUploadList) {
                // The elements of stopped threads not already in the list are inserted at the front,
                // then every element in the list is set to PAUSE.
                tmpUploadList.removeAll(mUploadList);
                mUploadList.addAll(0, tmpUploadList);

                Iterator<UploadElement> iterator = mUploadList.iterator();
                while (iterator.hasNext()) {
                    UploadElement tmpElement = iterator.next();

                    tmpElement.setOffset(tmpElement.getOffset());
                    tmpElement.setState(TransferState.PAUSE);
                }
            }//把未备份的 任务 重新放到 mUploadList 队列里面


        }

        /**
         * Stops only the first thread whose element is the same object; nothing happens when no
         * thread runs it. Callers set the element's state themselves.
         */
        private synchronized void stopUploadThread(UploadElement targetElement) {
            LogUtils.p(EliLogLevel.ERROR, TAG, "Stop current backup thread");

            synchronized (mThreadList) {
                for (Iterator<UploadFileThread> iterator = mThreadList.iterator(); iterator.hasNext(); ) {
                    UploadFileThread thread = iterator.next();
                    if (thread.getElement() == targetElement) {
                        thread.stopUpload();
                        iterator.remove();
                        break;
                    }
                }
            }
        }


        /**
         * Sums the speeds of the elements held by the running threads.
         */
        public long getSpeedBackup() {
            long speed = 0;
            for (UploadFileThread thread : mThreadList) {
                speed += thread.getElement().getSpeed();

            }

            return speed;
        }

        public boolean isBackingUp() {
            LogUtils.p(EliLogLevel.DEBUG, TAG, "isAlbumBackingUp: -----------" + isBackingUp);
            return isBackingUp;
        }

        /**
         * notify() needs the monitor of mUploadList. It wakes one thread waiting on the list,
         * which here is the run loop after it found no WAIT element.
         */
        public void notifyNewUploadTask() {
            synchronized (mUploadList) {
                mUploadList.notify();
                LogUtils.p(EliLogLevel.ERROR, TAG, "Notify backup list");
            }
        }

        /**
         * Called from onComplete, so the thread is only removed, not stopped. notify() on this
         * object wakes the run loop if it is waiting for a free slot.
         */
        public void notifyStopUploadTask(UploadElement targetElement) {
            synchronized (this) {
                synchronized (mThreadList) {
                    for (Iterator<UploadFileThread> iterator = mThreadList.iterator(); iterator.hasNext(); ) {
                        UploadFileThread thread = iterator.next();
                        if (thread.getElement() == targetElement) {
                            iterator.remove();
                            break;
                        }
                    }
                }

                synchronized (this) {
                    LogUtils.p(EliLogLevel.ERROR, TAG, "上传任务数： " + mThreadList.size());
                    notify();
                }
            }
        }

        /**
         * Callers must hold the mUploadList lock; run() calls it inside that lock before deciding
         * whether to wait.
         */
        private boolean hasWaitElement() {
            for (UploadElement element : mUploadList) {
                if (element.getState() == TransferState.WAIT)
                    return true;
            }
            return false;
        }

        @Override
        public void run() {
            while (isRunning) {
                //如果当前上传队列大于并发数, 则暂停
                if (mThreadList.size() >= getConcurrent()) {
                    try {
                        synchronized (this) {
                            LogUtils.p(EliLogLevel.ERROR, TAG, "##### waiting for backup task stop #####");
                            // The size is checked again inside the lock. A removal by
                            // notifyStopUploadTask() that happens before this point is then seen
                            // here, so the loop does not wait for a notify that was already sent.
                            if (mThreadList.size() >= getConcurrent()) {
                                this.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // After an interrupt the loop starts over, so isRunning is checked again.
                        continue;
                    }
                }


                // The list wait is skipped while WAIT elements are queued, so they are dispatched
                // without a further notifyNewUploadTask().
                try {
                    LogUtils.p(EliLogLevel.ERROR, TAG, "##### waiting for backup list changed #####");
                    synchronized (mUploadList) {
                        if (!hasWaitElement()) {
                            mUploadList.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    continue;
                }

                LogUtils.p(EliLogLevel.ERROR, TAG, "###########################");

                // Slots may have filled while the loop waited on the list, so the check repeats
                // before dispatch.
                if (mThreadList.size() >= getConcurrent()) {
                    continue;
                }


                //  这里不同的是，这里需要去 取配置是否 仅在WIFI下执行
                boolean isWifi = mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi();

                // Wait while Wi-Fi is required but unavailable, or there is no network at all
                while (isRunning && (isWifi && !Utils.isWifiAvailable(context) || !NetCheckUtil.isNetworkAvailable(context))) {
                    try {
                        // Polls once a minute. The session is fetched again so that a changed
                        // Wi-Fi-only setting takes effect.
                        Thread.sleep(60000);
                        mLoginSession = LoginManage.getInstance().getLoginSession();
                        isWifi = mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi();
                        LogUtils.p(EliLogLevel.DEBUG, TAG, "----Is Backup Only Wifi: " + isWifi);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                synchronized (mUploadList) {
                    synchronized (mThreadList) {
                        // The list is walked in order and each WAIT element is started. With
                        // getConcurrent() of 1 and a list of PAUSE a, WAIT b, WAIT c, only b moves
                        // to START and gets a thread; c starts on a later pass after b's slot is
                        // freed.
                        for (Iterator<UploadElement> iterator = mUploadList.iterator(); iterator.hasNext(); ) {
                            UploadElement tmpElement = iterator.next();
                            if (tmpElement.getState() != TransferState.WAIT)
                                continue;

                            LogUtils.p(EliLogLevel.ERROR, TAG, "开始上传： " + tmpElement.getSrcName());
                            UploadFileThread uploadThread = new UploadFileThread(tmpElement, LoginManage.getInstance().getLoginSession(), progressListener);
                            // START is set as soon as the thread is created, so a later pass does
                            // not start the element again and the manager's methods treat it as
                            // running.
                            tmpElement.setState(TransferState.START);
                            uploadThread.start();
                            mThreadList.add(uploadThread);
                            LogUtils.p(EliLogLevel.ERROR, TAG, "上传任务数： " + mThreadList.size());
                            if (mThreadList.size() >= getConcurrent()) {
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

}
