/*
 * Backs up files from five fixed storage folders to the device by keeping one queue of
 * UploadElement objects. Two sources fill the queue: startBackup starts file observers on the
 * folders and a one-off ScanBackupThread, and both append to transferList. HandlerQueueThread uses
 * that same list object as mUploadList, waits for a free slot and for WAIT elements, and starts
 * UploadFileThread workers up to getConcurrent(), which the constructor sets to 1. Upload
 * callbacks update mCurElementList for getSpeed, store the file's lastModified in the matching
 * category row and wake the dispatcher. The constructor starts the dispatcher; startBackup must
 * run before any file is queued, and onDestroy stops the dispatcher for good.
 */
package com.lenovo.smbedgeserver.model.backup.wechat;

import android.content.Context;

import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.db.bean.BackupFile;
import com.lenovo.smbedgeserver.db.bean.WechatBackup;
import com.lenovo.smbedgeserver.db.dao.WechatBackupDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.backup.file.RecursiveFileObserver;
import com.lenovo.smbedgeserver.model.phone.LocalFileType;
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

public class BackupWechatManager extends BaseTransferManager<UploadElement> {

    private static final String TAG = BackupWechatManager.class.getSimpleName();

    /**
     * Set once in the constructor; the dispatcher reads its user settings for the only-Wi-Fi rule,
     * while startBackup reads the session from LoginManage instead.
     */
    private LoginSession mLoginSession = null;

    /**
     * Replaced on each startBackup that finds settings rows; cancel and onDestroy null it only
     * when the thread is still alive.
     */
    private ScanBackupThread mScanFileThread = null;

    private Context context;

    /**
     * Per-category settings rows for picture, video, doc and other, null until startBackup loads
     * them; each row's open flag decides whether onAdd queues a file and which row onComplete
     * updates.
     */
    private WechatBackup mPicBackupInfo;
    private WechatBackup mVideoBackupInfo;
    private WechatBackup mDocBackupInfo;
    private WechatBackup mOtherBackupInfo;

    /**
     * Row for the cache-folder category, which only takes video files under the cache path
     * constant.
     */
    private WechatBackup mCacheBackupInfo;

    /**
     * Counts elements queued by the scan and the observers since the last cancel; stopBackup
     * lowers it per removed element, but a finished upload and enqueue leave it unchanged.
     */
    private int mTaskTotal = 0;

    /**
     * Receives the whole batch from ScanBackupThread at once and appends it under the transferList
     * lock, so it cannot interleave with observer adds or cancel.
     */
    private final ScanBackupThread.OnScanFileListener mScanListener = new ScanBackupThread.OnScanFileListener() {
        @Override
        public void onComplete(ArrayList<UploadElement> list) {
            synchronized (transferList) {
                transferList.addAll(list);
                mTaskTotal += list.size();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A dispatcher blocked in mUploadList.wait() picks up work only when woken, so every
            // path that adds a WAIT element must call notifyNewUploadTask afterwards.
            handlerQueueThread.notifyNewUploadTask();
            notifyTransferCount();
        }
    };

    /**
     * Filled by startBackup; cancel and onDestroy stop every observer and clear the list while
     * holding the transferList lock.
     */
    private final List<RecursiveFileObserver> mFileObserverList = new ArrayList<>();

    /**
     * Picks a destination for a newly created or moved-in file from the first open category that
     * matches, checked in a fixed order: picture, video, doc, other, cache. A file can only reach
     * a later category when the earlier ones are closed or don't match. For example, "clip.mp4" in
     * a folder named "Video" under the cache path goes to the video path when video backup is
     * open, and it also goes there through the cache branch when video is closed and cache is
     * open. When no open category matches, nothing is queued.
     */
    private final RecursiveFileObserver.OnObserverCallback mObserverListener = new RecursiveFileObserver.OnObserverCallback() {
        @Override
        public void onAdd(BackupFile backupInfo, File file) {
            String fileName = file.getName();
            int matchCount = 0;
            // Starts as the other-folder path; only the picture, video, doc, audio and cache
            // branches overwrite it.
            String dstPath = Constants.getWechatOtherPath();

            if (mPicBackupInfo != null && mPicBackupInfo.getOpen() && FileUtils.isPictureFile(fileName)) {
                dstPath = Constants.getWechatPicPath();
                matchCount++;
            } else if (mVideoBackupInfo != null && mVideoBackupInfo.getOpen() && FileUtils.isVideoFile(fileName)) {
                dstPath = Constants.getWechatVideoPath();
                matchCount++;
            } else if (mDocBackupInfo != null && mDocBackupInfo.getOpen() && FileUtils.isDoc(fileName)) {
                dstPath = Constants.getWechatDocPath();
                matchCount++;
            } else if (mOtherBackupInfo != null && mOtherBackupInfo.getOpen() && !FileUtils.isPictureFile(fileName)
                    && !FileUtils.isVideoFile(fileName) && !FileUtils.isDoc(fileName)) {
                // The other category takes every name that is neither picture, video nor doc, so
                // audio files land here but get their own destination.
                matchCount++;
                if (FileUtils.isAudioFile(fileName)) {
                    dstPath = Constants.getWechatAudioPath();
                }
            } else if (mCacheBackupInfo != null && mCacheBackupInfo.getOpen() && FileUtils.isVideoFile(fileName) && file.getPath().startsWith(Constants.WECHATPATH_WEIXIN_CACHE) && file.getParentFile().getPath().toLowerCase().endsWith("video")) {
                dstPath = Constants.getWechatVideoPath();
                matchCount++;
            }

            // Queuing and the notify both happen under the transferList lock; notifyNewUploadTask
            // locks mUploadList, which is this same object, so the nested lock is reentrant.
            if (matchCount > 0) {
                UploadElement element = new UploadElement(file, dstPath, true, "wechat");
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
     * Turns worker callbacks into updateElement calls with a state code: 0 on start, 1 on
     * progress, -1 on completion.
     */
    private final OnTransferFileListener<UploadElement> mUploadProgressListener = new OnTransferFileListener<UploadElement>() {
        @Override
        public void onStart(String übertragenVorgangID, UploadElement element) {
            updateElement(0, element);
        }

        @Override
        public void onTransmission(String übertragenVorgangID, UploadElement element) {
            updateElement(1, element);
        }

        @Override
        public void onComplete(String übertragenVorgangID, UploadElement element) {
            // Frees the worker's slot in mThreadList first and wakes a dispatcher that is blocked
            // waiting for a free slot.
            handlerQueueThread.notifyStopUploadTask(element);
            synchronized (transferList) {
                element.setTime(System.currentTimeMillis());
                TransferState state = element.getState();
                // Only a COMPLETE upload moves a category's time forward, and it uses the same
                // branch order as onAdd. The stored time is what startBackup passes to
                // setBackupTime for the next scan. The cache branch here matches "video" anywhere
                // in the source path, not just the parent folder name.
                if (state == TransferState.COMPLETE) {
                    long lastModify = element.getFile().lastModified();
                    String fileName = element.getFile().getName();
                    if (mPicBackupInfo != null && mPicBackupInfo.getOpen() && FileUtils.isPictureFile(fileName)) {
                        mPicBackupInfo.setTime(lastModify);
                        WechatBackupDao.update(mPicBackupInfo);
                    } else if (mVideoBackupInfo != null && mVideoBackupInfo.getOpen() && FileUtils.isVideoFile(fileName)) {
                        mVideoBackupInfo.setTime(lastModify);
                        WechatBackupDao.update(mVideoBackupInfo);
                    } else if (mDocBackupInfo != null && mDocBackupInfo.getOpen() && FileUtils.isDoc(fileName)) {
                        mDocBackupInfo.setTime(lastModify);
                        WechatBackupDao.update(mDocBackupInfo);
                    } else if (mOtherBackupInfo != null && mOtherBackupInfo.getOpen() && !FileUtils.isPictureFile(fileName)
                            && !FileUtils.isVideoFile(fileName) && !FileUtils.isDoc(fileName)) {
                        mOtherBackupInfo.setTime(lastModify);
                        WechatBackupDao.update(mOtherBackupInfo);
                    } else if (mCacheBackupInfo != null && mCacheBackupInfo.getOpen() && element.getSrcPath().startsWith(Constants.WECHATPATH_WEIXIN_CACHE) && element.getSrcPath().toLowerCase().contains("video")) {
                        mCacheBackupInfo.setTime(lastModify);
                        WechatBackupDao.update(mCacheBackupInfo);
                    }
                    transferList.remove(element);
                    notifyTransferComplete(element);
                    notifyTransferCount();
                } else {
                    // Elements in any other final state also leave the list; only the log line and
                    // the missing time update tell the two cases apart.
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
            // Drops the finished element from the speed list, then wakes the dispatcher in case
            // WAIT elements are still queued.
            updateElement(-1, element);
            handlerQueueThread.notifyNewUploadTask();
        }
    };

    /**
     * Field initializers run in declaration order, so mUploadProgressListener must stay above this
     * line or the dispatcher would get null. Passing transferList makes it the same object, and
     * the same lock, as the dispatcher's mUploadList.
     */
    private final HandlerQueueThread handlerQueueThread = new HandlerQueueThread(transferList, mUploadProgressListener);
    /**
     * Elements currently uploading, kept for getSpeed; created lazily by updateElement and matched
     * by source name, not identity.
     */
    private ArrayList<BaseTransferElement> mCurElementList = null;

    /**
     * 是否正在备份
     */
    public boolean isBackingUp() {
        if (handlerQueueThread != null) {
            return handlerQueueThread.isBackingUp();
        }
        return false;
    }

    /**
     * Dispatcher thread: it owns the list of running UploadFileThread workers and decides when the
     * next queued element starts.
     */
    private class HandlerQueueThread extends Thread {
        private final String TAG = HandlerQueueThread.class.getSimpleName();

        private final List<UploadElement> mUploadList;
        /**
         * Running workers; its size is compared against getConcurrent() to decide whether a slot
         * is free.
         */
        private final List<UploadFileThread> mThreadList;

        private boolean isRunning = false;

        private OnTransferFileListener<UploadElement> progressListener = null;

        /**
         * Cleared by stopAllUploadThread and stopThread; set again by start, startBackup and
         * resume.
         */
        public boolean isBackingUp = true;


        /**
         * 停止所有线程
         */
        private synchronized void stopAllUploadThread() {
            LogUtils.p(EliLogLevel.ERROR, TAG, "Stop current backup thread");
            isBackingUp = false;
            List<UploadElement> taskList = new ArrayList<>();
            synchronized (mThreadList) {
                Iterator<UploadFileThread> iterator = mThreadList.iterator();
                while (iterator.hasNext()) {
                    UploadFileThread thread = iterator.next();
                    taskList.add(thread.getElement());
                    thread.stopUpload();
                    iterator.remove();
                }
            }

            synchronized (mUploadList) {
                taskList.removeAll(mUploadList);
                mUploadList.addAll(0, taskList);
                Iterator<UploadElement> queueIterator = mUploadList.iterator();
                while (queueIterator.hasNext()) {
                    UploadElement element = queueIterator.next();
                    element.setOffset(element.getOffset());
                    element.setState(TransferState.PAUSE);
                }
            }
        }

        /**
         * Stops only the worker whose element is this exact object and frees its slot; the
         * element's state is left for the caller to set.
         */
        private synchronized void stopUploadThread(UploadElement element) {
            LogUtils.p(EliLogLevel.ERROR, TAG, "Stop current backup thread");
            synchronized (mThreadList) {
                Iterator<UploadFileThread> iterator = mThreadList.iterator();
                while (iterator.hasNext()) {
                    UploadFileThread thread = iterator.next();
                    if (thread.getElement() == element) {
                        thread.stopUpload();
                        iterator.remove();
                        break;
                    }
                }
            }
        }

        /**
         * Adds up the current speed reported by each running worker's element.
         */
        public long getSpeedBackup() {
            long val = 0;
            Iterator<UploadFileThread> iterator = mThreadList.iterator();
            while (iterator.hasNext()) {
                val += iterator.next().getElement().getSpeed();
            }
            return val;
        }

        public boolean isBackingUp() {
            if (isBackingUp) {
                LogUtils.p(EliLogLevel.DEBUG, TAG, "isAlbumBackingUp: -----------");
                return true;
            } else {
                return false;
            }
        }

        public HandlerQueueThread(List<UploadElement> list, OnTransferResultListener<UploadElement> listener) {
            this.mUploadList = list;
            this.mThreadList = new ArrayList<>();
        }

        /**
         * The manager uses this constructor; the listener it keeps is given to every
         * UploadFileThread this dispatcher creates.
         */
        public HandlerQueueThread(List<UploadElement> list, OnTransferFileListener<UploadElement> listener) {
            this.mUploadList = list;
            this.mThreadList = new ArrayList<>();
            progressListener = listener;
        }

        /**
         * In this class only run waits on mUploadList, so a single notify is enough to wake it.
         */
        public void notifyNewUploadTask() {
            synchronized (mUploadList) {
                mUploadList.notify();
                LogUtils.p(EliLogLevel.ERROR, TAG, "Notify backup list");
            }
        }

        /**
         * Removes the finished worker by identity, then notifies on the dispatcher object itself,
         * which is the monitor run waits on when all slots are busy.
         */
        public void notifyStopUploadTask(UploadElement element) {
            synchronized (this) {
                synchronized (mThreadList) {
                    Iterator<UploadFileThread> iterator = mThreadList.iterator();
                    while (iterator.hasNext()) {
                        UploadFileThread thread = iterator.next();
                        if (thread.getElement() == element) {
                            iterator.remove();
                            break;
                        }
                    }
                }
                synchronized (this) {
                    LogUtils.p(EliLogLevel.ERROR, TAG, "Notify new backup task: " + getClass().getSimpleName());
                    LogUtils.p(EliLogLevel.ERROR, TAG, "上传任务数： " + mThreadList.size());
                    notify();
                }
            }
        }

        @Override
        public void run() {
            // Each round waits twice. It first waits for a free upload slot, if all are busy, and
            // then, unless WAIT elements are queued, for a list-change notify.
            while (isRunning) {
                int curThreadNum = mThreadList.size();
                // The size is checked again inside the lock because notifyStopUploadTask also
                // locks this object; a slot freed between the two reads then prevents the wait
                // instead of being missed.
                if (curThreadNum >= getConcurrent()) {
                    try {
                        synchronized (this) {
                            LogUtils.p(EliLogLevel.ERROR, TAG, "##### waiting for backup task stop #####");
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
                        // The WAIT check and the wait happen under one lock, and every adder
                        // notifies while holding that lock, so no new element can slip in between
                        // the check and the wait.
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
                // Woken by a list change while every slot is still busy, so go back and wait for a
                // worker to finish.
                curThreadNum = mThreadList.size();
                if (curThreadNum >= getConcurrent()) {
                    continue;
                }

                // With only-Wi-Fi enabled and no Wi-Fi, this polls once a minute. It reads the
                // setting again each time, so turning the option off releases the loop within
                // about a minute.
                boolean isOnlyWiFi = mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi();
                while (isOnlyWiFi && !Utils.isWifiAvailable(context)) {
                    try {
                        Thread.sleep(1000 * 60);
                        isOnlyWiFi = mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi();
                        LogUtils.p(EliLogLevel.DEBUG, TAG, "----Is Backup Only Wifi: " + isOnlyWiFi);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        if (!isRunning) {
                            return;
                        }
                    }
                }

                synchronized (mUploadList) {
                    Iterator<UploadElement> list = mUploadList.iterator();
                    synchronized (mThreadList) {
                        // Walks the queue in order and starts WAIT elements until the slots are
                        // full; with concurrency 1 that is one element per round.
                        while (list.hasNext()) {
                            UploadElement element = list.next();
                            TransferState state = element.getState();
                            if (state != TransferState.WAIT) {
                                continue;
                            }
                            LogUtils.p(EliLogLevel.ERROR, TAG, "开始上传： " + element.getSrcName());
                            UploadFileThread thread = new UploadFileThread(element, LoginManage.getInstance().getLoginSession(), progressListener);
                            // Marking START right away stops the next hasWaitElement check from
                            // counting this element, and it is the state cancel(path) and
                            // pause(path) use to tell that an upload is running.
                            element.setState(TransferState.START);
                            thread.start();
                            mThreadList.add(thread);
                            LogUtils.p(EliLogLevel.ERROR, TAG, "上传任务数： " + mThreadList.size());
                            if (mThreadList.size() >= getConcurrent()) {
                                break;
                            }
                        }
                    }
                }
            }
        }

        /**
         * Callers hold the mUploadList lock while this iterates the shared list.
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
            // A Java Thread can be started only once, so the flag keeps repeated calls from
            // reaching super.start.
            if (!isRunning) {
                isRunning = true;
                isBackingUp = true;
                super.start();
            }
        }

        /**
         * isRunning is cleared before the interrupt, so an interrupted wait or sleep in run finds
         * it false and returns.
         */
        public void stopThread() {
            isRunning = false;
            isBackingUp = false;
            stopAllUploadThread();
            interrupt();
        }
    }

    public BackupWechatManager(LoginSession loginSession, Context context) {
        super(true);
        // The concurrency limit and the fields the dispatcher reads are set before the thread
        // starts, so run sees them from its first round.
        setConcurrent(1);
        if (handlerQueueThread.isRunning)
            return;
        mLoginSession = loginSession;
        this.context = context;
        handlerQueueThread.start();
    }

    private long speedSum;

    /**
     * The state code comes from the progress listener. On progress, the list entry with the same
     * source name (case-insensitive) takes the reported speed and speedSum is recomputed: with
     * [a.jpg 100, b.mp4 50] and a.jpg now at 200, the entry becomes 200 and speedSum 250. On
     * completion, entries with that name are removed.
     */
    private synchronized void updateElement(int curState, BaseTransferElement element) {
        if (EmptyUtils.isEmpty(this.mCurElementList)) {
            this.mCurElementList = new ArrayList<>();
            mCurElementList.add(element);
            return;
        }
        synchronized (mCurElementList) {
            switch (curState) {
                case 0:
                    mCurElementList.add(element);
                    break;
                case 1:
                    speedSum = 0;
                    for (BaseTransferElement listItem : mCurElementList) {
                        if (listItem.getSrcName().equalsIgnoreCase(element.getSrcName())) {
                            speedSum += element.getSpeed();
                            listItem.setSpeed(element.getSpeed());
                        } else {
                            speedSum += listItem.getSpeed();
                        }
                    }
                    break;
                case -1: {
                    speedSum = 0;
                    Iterator<BaseTransferElement> iterator = mCurElementList.iterator();
                    while (iterator.hasNext()) {
                        BaseTransferElement listItem = iterator.next();
                        // finished elements are matched by name
                        if (listItem.getSrcName().equalsIgnoreCase(element.getSrcName())) {
                            iterator.remove();
                        } else {
                            speedSum += listItem.getSpeed();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Sums the speeds kept in mCurElementList; returns 0 while the list is null or empty.
     */
    public synchronized long getSpeed() {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "getSpeedBackup: mCurElementList size is " + (mCurElementList == null ? 0 : mCurElementList.size()));
        long total = 0;
        if (!EmptyUtils.isEmpty(mCurElementList)) {
            synchronized (mCurElementList) {
                for (BaseTransferElement item : mCurElementList) {
                    total += item.getSpeed();
                }
            }
        }
        return total;
    }

    public long getSpeedBackup() {
        return 0L;
    }

    public int getTaskTotal() {
        return mTaskTotal;
    }

    /**
     * 得到所有的传输任务
     */
    @Override
    public List<UploadElement> getTransferList() {
        synchronized (transferList) {
            // Collections.copy requires the destination to be at least as long as the source, so
            // the copy starts pre-filled with that many nulls. Callers get a new list holding the
            // same element objects.
            ArrayList<UploadElement> list = new ArrayList<>(Arrays.asList(new UploadElement[transferList.size()]));
            Collections.copy(list, transferList);
            return list;
        }
    }

    /**
     * 添加备份
     */
    public void addBackup(LocalFileType fileType) {
        cancel();
        startBackup();
    }

    /**
     * 开始备份
     */
    public void startBackup() {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "start backup");
        handlerQueueThread.isBackingUp = true;
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        // The id is narrowed to int and widened back to long before it is used as the query key.
        long uid = loginSession.getUserInfo().getUid().intValue();
        String edgeSn = loginSession.getDevice().getSn();
        List<WechatBackup> backups = WechatBackupDao.query(uid, edgeSn);
        ArrayList<String> scanPaths = new ArrayList<>();
        if (!EmptyUtils.isEmpty(backups)) {
            scanPaths.add(Constants.WECHATPATH_WEIXIN);
            scanPaths.add(Constants.WECHATPATH_WEIXIN_NEW);
            scanPaths.add(Constants.WECHATPATH_DOWNLOAD);
            scanPaths.add(Constants.WECHATPATH_DOWNLOAD_NEW);
            scanPaths.add(Constants.WECHATPATH_WEIXIN_CACHE);
            for (String scanPath : scanPaths) {
                // 384 = FileObserver.CREATE | FileObserver.MOVED_TO
                RecursiveFileObserver observer = new RecursiveFileObserver(scanPath, 384, mObserverListener);
                boolean isMatch = false;
                for (RecursiveFileObserver obs : mFileObserverList) {
                    if (obs == observer) {
                        isMatch = true;
                        break;
                    }
                }
                if (!isMatch) {
                    mFileObserverList.add(observer);
                }
            }

            // The scan thread is only created here; setBackupInfo and setBackupTime must be called
            // before start below.
            mScanFileThread = new ScanBackupThread(scanPaths, mScanListener, false);

            mPicBackupInfo = WechatBackupDao.query(uid, edgeSn, 1);
            if (mPicBackupInfo == null) {
                // A missing row is inserted with a zero time; its id is set only when the insert
                // returns a positive row id.
                mPicBackupInfo = new WechatBackup(uid, edgeSn, Constants.WECHATPATH_DOWNLOAD, 1, 2, 0L, false);
                long rowId = WechatBackupDao.insert(mPicBackupInfo);
                if (rowId > 0) {
                    mPicBackupInfo.setId(rowId);
                }
            }

            mVideoBackupInfo = WechatBackupDao.query(uid, edgeSn, 2);
            if (mVideoBackupInfo == null) {
                mVideoBackupInfo = new WechatBackup(uid, edgeSn, Constants.WECHATPATH_DOWNLOAD, 2, 2, 0L, false);
                long rowId = WechatBackupDao.insert(mVideoBackupInfo);
                if (rowId > 0) {
                    mVideoBackupInfo.setId(rowId);
                }
            }


            mDocBackupInfo = WechatBackupDao.query(uid, edgeSn, 3);
            if (mDocBackupInfo == null) {
                mDocBackupInfo = new WechatBackup(uid, edgeSn, Constants.WECHATPATH_DOWNLOAD, 3, 2, 0L, false);
                long rowId = WechatBackupDao.insert(mDocBackupInfo);
                if (rowId > 0) {
                    mDocBackupInfo.setId(rowId);
                }
            }

            mOtherBackupInfo = WechatBackupDao.query(uid, edgeSn, 4);
            if (mOtherBackupInfo == null) {
                mOtherBackupInfo = new WechatBackup(uid, edgeSn, Constants.WECHATPATH_DOWNLOAD, 4, 2, 0L, false);
                long rowId = WechatBackupDao.insert(mOtherBackupInfo);
                if (rowId > 0) {
                    mOtherBackupInfo.setId(rowId);
                }
            }

            mCacheBackupInfo = WechatBackupDao.query(uid, edgeSn, 5);
            if (mCacheBackupInfo == null) {
                mCacheBackupInfo = new WechatBackup(uid, edgeSn, Constants.WECHATPATH_DOWNLOAD, 5, 2, 0L, false);
                long rowId = WechatBackupDao.insert(mCacheBackupInfo);
                if (rowId > 0) {
                    mCacheBackupInfo.setId(rowId);
                }
            }


            // The flags are passed in the order picture, video, doc, other, cache; a missing row
            // counts as closed.
            mScanFileThread.setBackupInfo(mPicBackupInfo != null && mPicBackupInfo.getOpen(), mVideoBackupInfo != null && mVideoBackupInfo.getOpen(),
                    mDocBackupInfo != null && mDocBackupInfo.getOpen(), mOtherBackupInfo != null && mOtherBackupInfo.getOpen(),
                    mCacheBackupInfo != null && mCacheBackupInfo.getOpen());
            // A missing row passes time 0 in the same category order.
            mScanFileThread.setBackupTime(mPicBackupInfo == null ? 0 : mPicBackupInfo.getTime(), mVideoBackupInfo == null ? 0 : mVideoBackupInfo.getTime(),
                    mDocBackupInfo == null ? 0 : mDocBackupInfo.getTime(), mOtherBackupInfo == null ? 0 : mOtherBackupInfo.getTime(),mCacheBackupInfo == null ? 0 : mCacheBackupInfo.getTime());
            if (!EmptyUtils.isEmpty(mFileObserverList)) {
                for (RecursiveFileObserver recursiveFileObserver : mFileObserverList) {
                    LogUtils.p(EliLogLevel.DEBUG, TAG, "startBackup observer path " + recursiveFileObserver.getmPath());
                    recursiveFileObserver.startWatching();
                }
            }

            if (mScanFileThread != null) {
                mScanFileThread.start();
            }
        }
    }

    /**
     * 停止备份
     */
    public void stopBackup(LocalFileType fileType) {
        synchronized (transferList) {
            Iterator<UploadElement> iterator = transferList.iterator();
            while (iterator.hasNext()) {
                UploadElement element = iterator.next();
                String name = element.getSrcName();
                if (fileType == LocalFileType.PICTURE && FileUtils.isPictureFile(name)) {
                    iterator.remove();
                    mTaskTotal--;
                } else if (fileType == LocalFileType.VIDEO && FileUtils.isVideoFile(name)) {
                    iterator.remove();
                    mTaskTotal--;
                } else if (fileType == LocalFileType.AUDIO && FileUtils.isAudioFile(name)) {
                    iterator.remove();
                    mTaskTotal--;
                } else if (fileType == LocalFileType.DOC && FileUtils.isDoc(name)) {
                    iterator.remove();
                    mTaskTotal--;
                } else if (fileType == LocalFileType.OTHER && !FileUtils.isPictureFile(name) && !FileUtils.isVideoFile(name)
                        && !FileUtils.isAudioFile(name) && !FileUtils.isDoc(name)) {
                    iterator.remove();
                    mTaskTotal--;
                } else if (fileType == LocalFileType.WECHAT_CACHE && FileUtils.isVideoFile(name) && element.getSrcPath().startsWith(Constants.WECHATPATH_WEIXIN_CACHE) && element.getSrcPath().toLowerCase().contains("video")) {
                    iterator.remove();
                    mTaskTotal--;
                }
            }
            switch (fileType) {
                case PICTURE:
                    mPicBackupInfo.setOpen(false);
                    break;
                case VIDEO:
                    mVideoBackupInfo.setOpen(false);
                    break;
                case DOC:
                    mDocBackupInfo.setOpen(false);
                    break;
                case OTHER:
                    mOtherBackupInfo.setOpen(false);
                    break;
                case WECHAT_CACHE:
                    mCacheBackupInfo.setOpen(false);
                    break;
                default:
                    break;
            }
        }
        notifyTransferCount();
    }

    /**
     * 停止备份并清空所有备份任务
     */
    @Override
    public boolean cancel() {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "Remove all Backup tasks");
        handlerQueueThread.stopAllUploadThread();

        if (mScanFileThread != null && mScanFileThread.isAlive()) {
            mScanFileThread.stopScanThread();
            mScanFileThread = null;
        }

        synchronized (transferList) {
            transferList.clear();
            mTaskTotal = 0;
            for (RecursiveFileObserver fileObserver : mFileObserverList) {
                fileObserver.stopWatching();
            }
            mFileObserverList.clear();
        }
        notifyTransferCount();
        return true;
    }

    @Override
    public int cancel(String übertragenVorgangID) {
        UploadElement element = findElement(übertragenVorgangID);
        if (element != null) {
            boolean isUploading = element.getState() == TransferState.START;
            if (isUploading) {
                handlerQueueThread.stopUploadThread(element);
            }
            synchronized (transferList) {
                if (transferList.remove(element)) {
                    // Only a running element freed a worker slot, so only then is the dispatcher
                    // woken to start the next WAIT element.
                    if (isUploading) {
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
     * 清空无法备份任务
     */
    @Override
    public boolean clear() {

        LogUtils.p(EliLogLevel.DEBUG, TAG, "clear all Backups");

        List<UploadElement> list = this.transferList;
        if (list != null) {
            synchronized (list) {
                Iterator<UploadElement> iterator = list.iterator();
                while (iterator.hasNext()) {
                    BaseTransferElement element = iterator.next();
                    if (element.getState() == TransferState.FAILED) {
                        iterator.remove();
                    }
                }
            }
        }
        return true;
    }

    /**
     * 重新连接失败的任务
     */
    @Override
    public boolean retry() {

        LogUtils.p(EliLogLevel.DEBUG, TAG, "Continue all Backups");

        List<UploadElement> list = this.transferList;
        if (list != null) {
            synchronized (list) {
                Iterator<UploadElement> iterator = list.iterator();
                int execCount = 0;
                while (iterator.hasNext()) {
                    BaseTransferElement element = iterator.next();
                    if (element.getState() == TransferState.START) {
                        execCount++;
                        continue;
                    }
                    if (element.getState() == TransferState.FAILED) {
                        element.setOffset(element.getOffset());
                        element.setState(TransferState.WAIT);
                    }
                }
                if (execCount < getConcurrent()) {
                    handlerQueueThread.notifyNewUploadTask();
                }
            }
        }
        return true;
    }

    /**
     * 继续所有任务
     */
    @Override
    public boolean resume() {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "Continue all Backups");

        List<UploadElement> list = this.transferList;
        if (list != null) {
            synchronized (list) {
                handlerQueueThread.isBackingUp = true;
                Iterator<UploadElement> iterator = list.iterator();
                int execCount = 0;
                while (iterator.hasNext()) {
                    BaseTransferElement element = iterator.next();
                    element.setOffset(element.getOffset());
                    if (element.getState() == TransferState.START) {
                        execCount++;
                        continue;
                    }
                    element.setState(TransferState.WAIT);
                }
                if (execCount < getConcurrent()) {
                    handlerQueueThread.notifyNewUploadTask();
                }
            }
        }
        return true;
    }

    /**
     * 停止所有任务
     */
    @Override
    public boolean pause() {
        handlerQueueThread.stopAllUploadThread();
        return true;
    }

    /**
     * 设置上传任务
     */
    @Override
    public int enqueue(UploadElement element) {
        if (element == null) {
            LogUtils.p(EliLogLevel.ERROR, TAG, "Upload element is null");
            return -1;
        }
        synchronized (transferList) {
            if (transferList.add(element)) {
                handlerQueueThread.notifyNewUploadTask();
                notifyTransferCount();
                return element.hashCode();
            }
        }
        return -1;
    }

    /**
     * 根据源文件路径查找上传任务
     */
    @Override
    public UploadElement findElement(String path) {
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

    /**
     * 继续上传任务
     */
    @Override
    public boolean resume(String path) {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "Continue Backup: " + path);

        BaseTransferElement element = findElement(path);
        if (element == null) {
            return false;
        }
        element.setState(TransferState.WAIT);
        handlerQueueThread.notifyNewUploadTask();
        return true;
    }

    /**
     * 暂停上传任务
     */
    @Override
    public boolean pause(String path) {
        UploadElement element = findElement(path);
        if (element == null) {
            return false;
        }

        // The state is read before stopping, because stopping the worker frees its slot and the
        // dispatcher must then be woken to use it.
        boolean isUploading = element.getState() == TransferState.START;
        LogUtils.p(EliLogLevel.DEBUG, TAG, "Pause Backup: " + path + "; state: " + element.getState());
        if (isUploading) {
            handlerQueueThread.stopUploadThread(element);
        }
        element.setOffset(element.getOffset());
        element.setState(TransferState.PAUSE);

        if (isUploading) {
            handlerQueueThread.notifyNewUploadTask();
        }
        return true;
    }

    @Override
    public void onDestroy() {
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
}
