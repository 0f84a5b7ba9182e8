/*
 * Keeps one shared queue of upload elements and runs them on background threads. A dispatcher
 * thread starts at most getConcurrent() uploads at a time. Public calls change element states
 * (WAIT, START, PAUSE, FAILED) or the list, then wake the dispatcher through notifyNewUploadTask.
 * The dispatcher starts an UploadFileThread for each WAIT element it finds. The listener handed to
 * each of those threads frees its slot when onResult is called, drops completed elements and wakes
 * the dispatcher again. The dispatcher's list is the same object as transferList, so locking
 * either takes one monitor, and pending work can be reloaded from SafeBoxTransferDao records.
 */
package com.lenovo.smbedgeserver.model.transfer;

import com.lenovo.smbedgeserver.db.bean.SafeBoxTrans;
import com.lenovo.smbedgeserver.db.dao.SafeBoxTransferDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.utils.EliLogLevel;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 上传管理
 */
public class UploadBoxManager extends BaseTransferManager<UploadElement> {
    private static final String TAG = UploadBoxManager.class.getSimpleName();
    /**
     * Created eagerly, so the constructor starts the dispatcher as soon as the class is
     * initialised.
     */
    private static final UploadBoxManager INSTANCE = new UploadBoxManager();
    private final HandlerQueueThread handlerQueueThread;
    /**
     * Result callback given to every UploadFileThread the dispatcher creates. The thread's slot is
     * released first, which wakes a dispatcher waiting on full slots. Then, under the list lock, a
     * COMPLETE element is removed and passed to notifyTransferComplete. Any other state is only
     * logged and the element stays queued, where retry() can set a FAILED one back to WAIT or
     * clear() can drop it.
     */
    private final OnTransferResultListener<UploadElement> mUploadResultListener = new OnTransferResultListener<UploadElement>() {
        @Override
        public void onResult(UploadElement element) {
            handlerQueueThread.notifyStopUploadTask(element);
            synchronized (transferList) {
                element.setTime(System.currentTimeMillis());
                TransferState state = element.getState();
                if (state == TransferState.COMPLETE) {
                    transferList.remove(element);
                    notifyTransferComplete(element);
                    notifyTransferCount();
                } else {
                    LogUtils.p(EliLogLevel.ERROR, TAG, "Upload Exception: " + state);
                }
            }
            // Pauses 100 ms before waking the dispatcher for the list; an interrupt here is
            // printed and the wake-up still happens.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handlerQueueThread.notifyNewUploadTask();
        }
    };

    private UploadBoxManager() {
        super(false, 3);
        // transferList itself is passed, so the dispatcher's mUploadList and this manager's
        // transferList share one monitor.
        handlerQueueThread = new HandlerQueueThread(transferList, mUploadResultListener);
        // start() checks the same flag under its own lock, so the dispatcher thread is started
        // once.
        if (!handlerQueueThread.isRunning) {
            handlerQueueThread.start();
        }
    }

    public static UploadBoxManager getInstance() {
        return INSTANCE;
    }

    /**
     * 根据资源标识取消上传
     *
     * @param pid 资源标识
     */
    public void cancelByPid(String pid) {
        UploadElement uploadElement = findElementByPid(pid);
        if (uploadElement != null) {
            // The state is read before stopping because only a running element frees a slot, and
            // only then does the dispatcher need waking.
            boolean isRunning = uploadElement.getState() == TransferState.START;
            if (isRunning) {
                // The running thread is stopped and dropped from the thread list before the
                // element leaves the queue.
                handlerQueueThread.stopUploadThread(uploadElement);
            }
            synchronized (transferList) {
                // If another caller already removed the element, nothing is notified.
                if (transferList.remove(uploadElement)) {
                    if (isRunning) {
                        handlerQueueThread.notifyNewUploadTask();
                    }
                    notifyTransferCount();
                }
            }
        }
    }

    @Override
    public boolean cancel() {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "Remove all Upload tasks");
        // Stopping all threads first also marks every queued element PAUSE; the queue is then
        // emptied and true is always returned.
        handlerQueueThread.stopAllUploadThread();
        synchronized (transferList) {
            transferList.clear();
        }
        notifyTransferCount();
        return true;
    }

    @Override
    public boolean clear() {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "Continue all Uploads");
        if (transferList != null) {
            synchronized (transferList) {
                // Only FAILED elements are dropped; waiting, paused and running ones stay queued,
                // and the iterator allows removal during the walk.
                for (Iterator<UploadElement> iterator = transferList.iterator(); iterator.hasNext(); ) {
                    if (iterator.next().getState() == TransferState.FAILED) {
                        iterator.remove();
                    }
                }
            }
        }
        return true;
    }

    @Override
    public int enqueue(UploadElement element) {
        // Returns the element's hashCode as its handle on success, or -1 for a null element or
        // when the list refuses the add.
        if (element == null) {
            LogUtils.p(EliLogLevel.ERROR, TAG, "Upload element is null");
            return -1;
        }
        synchronized (transferList) {
            if (!transferList.add(element)) {
                return -1;
            }
            handlerQueueThread.notifyNewUploadTask();
            notifyTransferCount();
            return element.hashCode();
        }
    }

    public int enqueue(ArrayList<UploadElement> dataList) {
        // A batch returns 1 rather than a handle, and -1 when EmptyUtils reports the list empty or
        // addAll leaves the list unchanged.
        if (EmptyUtils.isEmpty(dataList)) {
            LogUtils.p(EliLogLevel.ERROR, TAG, "Upload element is null");
            return -1;
        }
        synchronized (transferList) {
            if (!transferList.addAll(dataList)) {
                return -1;
            }
            handlerQueueThread.notifyNewUploadTask();
            notifyTransferCount();
            return 1;
        }
    }

    @Override
    public int cancel(String srcPath) {
        // Looks up by source path, so when two queued elements share a path only the first in list
        // order is cancelled.
        UploadElement uploadElement = findElement(srcPath);
        if (uploadElement != null) {
            boolean isRunning = uploadElement.getState() == TransferState.START;
            if (isRunning) {
                handlerQueueThread.stopUploadThread(uploadElement);
            }
            synchronized (transferList) {
                if (transferList.remove(uploadElement)) {
                    if (isRunning) {
                        handlerQueueThread.notifyNewUploadTask();
                    }
                    notifyTransferCount();
                    // The hashCode matches the handle enqueue returned for this element; -1 below
                    // means nothing was found or removed.
                    return uploadElement.hashCode();
                }
            }
        }
        return -1;
    }

    public void clearUpload() {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "Remove all Upload tasks");
        handlerQueueThread.stopAllUploadThread();
        synchronized (transferList) {
            synchronized (transferList) {
                transferList.clear();
            }
            // Unlike cancel(), this also deletes stored records, with the same uid, device serial
            // and arguments 2 and false that initUploadRecord reads with, so a later resume on an
            // empty queue has nothing to reload.
            SafeBoxTransferDao.clear(LoginManage.getInstance().getLoginSession().getUserInfo().getUid().intValue(), LoginManage.getInstance().getLoginSession().getDevice().getSn(),
                    2, false);
        }
        notifyTransferCount();
    }

    public UploadElement findElementByPid(String pid) {
        synchronized (transferList) {
            for (UploadElement element : transferList) {
                // Elements with an empty pid are skipped, so a pid lookup never matches them; a
                // null pid finds nothing because equals(null) is false.
                if (!EmptyUtils.isEmpty(element.getPid()) && element.getPid().equals(pid))
                    return element;
            }
        }
        LogUtils.p(EliLogLevel.DEBUG, TAG, "Can't find element: " + pid);
        return null;
    }

    @Override
    public UploadElement findElement(String srcPath) {
        synchronized (transferList) {
            for (UploadElement element : transferList) {
                // getSrcPath() comes from the element's File path, so the argument must have the
                // same form, relative or absolute, that the File was created with.
                if (element.getSrcPath().equals(srcPath))
                    return element;
            }
        }
        LogUtils.p(EliLogLevel.DEBUG, TAG, "Can't find element: " + srcPath);
        return null;
    }

    public void pauseByPid(String pid) {
        UploadElement element = findElementByPid(pid);
        if (element == null)
            return;
        boolean isRunning = element.getState() == TransferState.START;
        LogUtils.p(EliLogLevel.DEBUG, TAG, "Pause Upload: " + pid + "; state: " + element.getState());
        // Only a running element has a thread to stop. Stopping it frees a slot, so the dispatcher
        // is woken to start another WAIT element. An element in any other state, FAILED included,
        // is just marked PAUSE, which the dispatcher skips.
        if (isRunning) {
            handlerQueueThread.stopUploadThread(element);
        }
        element.setState(TransferState.PAUSE);
        if (isRunning) {
            handlerQueueThread.notifyNewUploadTask();
        }
    }

    @Override
    public boolean pause(String srcPath) {
        // Same steps as pauseByPid, but the element is found by path and false is returned when
        // none matches.
        UploadElement element = findElement(srcPath);
        if (element == null) {
            return false;
        }
        boolean isRunning = element.getState() == TransferState.START;
        if (isRunning) {
            if (handlerQueueThread != null) {
                handlerQueueThread.stopUploadThread(element);
            }
        }
        element.setState(TransferState.PAUSE);
        if (isRunning) {
            handlerQueueThread.notifyNewUploadTask();
        }
        return true;
    }

    @Override
    public boolean pause() {
        // Stops every running thread and marks all queued elements PAUSE without removing any;
        // resume() sets them back to WAIT.
        handlerQueueThread.stopAllUploadThread();
        return true;
    }

    public void resumeByPid(String pid) {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "Continue Upload: " + pid);
        UploadElement element = findElementByPid(pid);
        if (element == null)
            return;
        // Sets WAIT whatever the previous state was, and the dispatcher starts the element once a
        // slot is free; an unknown pid does nothing.
        element.setState(TransferState.WAIT);
        handlerQueueThread.notifyNewUploadTask();
    }

    @Override
    public boolean resume(String srcPath) {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "Continue Upload: " + srcPath);
        // Returns false only when no queued element has this path.
        UploadElement element = findElement(srcPath);
        if (element == null) {
            return false;
        }
        element.setState(TransferState.WAIT);
        handlerQueueThread.notifyNewUploadTask();
        return true;
    }

    @Override
    public boolean resume() {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "Continue all Uploads");
        if (transferList != null) {
            synchronized (transferList) {
                int countDownloading = 0;
                // Running uploads are counted, and every other element, FAILED and PAUSE alike,
                // goes back to WAIT.
                for (UploadElement element : transferList) {
                    element.setOffset(element.getOffset());
                    if (element.getState() == TransferState.START) {
                        countDownloading++;
                    } else {
                        element.setState(TransferState.WAIT);
                    }
                }
                // Example: with getConcurrent() returning 3 and one START element, 1 < 3 so the
                // dispatcher is woken. With three running it is not woken, and the WAIT elements
                // start as running ones report results.
                if (countDownloading < getConcurrent()) {
                    handlerQueueThread.notifyNewUploadTask();
                }
            }
            // A queue that is empty at this point is refilled from stored records.
            if (transferList.size() == 0) {
                initUploadRecord();
            }
        } else {
            initUploadRecord();
        }
        return true;
    }

    @Override
    public boolean retry() {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "Continue all Uploads");
        if (transferList != null) {
            synchronized (transferList) {
                int countDownloading = 0;
                for (UploadElement element : transferList) {
                    if (element.getState() == TransferState.START) {
                        countDownloading++;
                    } else if (element.getState() == TransferState.FAILED) {
                        element.setState(TransferState.WAIT);
                    }
                }
                if (countDownloading < getConcurrent()) {
                    handlerQueueThread.notifyNewUploadTask();
                }
            }
        }
        return true;
    }

    public void initUploadRecord() {
        // Reads the stored upload records for the logged-in user and device; a record whose local
        // source file no longer exists is skipped.
        List<SafeBoxTrans> upList = SafeBoxTransferDao.all(LoginManage.getInstance().getLoginSession().getUserInfo().getUid().intValue(), LoginManage.getInstance().getLoginSession().getDevice().getSn(),
                2, false);
        ArrayList<UploadElement> dataList = new ArrayList<>();
        for (SafeBoxTrans safeBoxTrans : upList) {
            File localFile = new File(safeBoxTrans.getSrcPath());
            if (localFile.exists()) {
                // Rebuilt elements never overwrite, and keep the stored id, pid and length.
                UploadElement element = new UploadElement(localFile, safeBoxTrans.getToPath());
                element.setId(safeBoxTrans.getId());
                element.setPid(safeBoxTrans.getPid());
                element.setOverwrite(false);
                element.setLength(safeBoxTrans.getLength());
                dataList.add(element);
            }
        }
        synchronized (transferList) {
            // The dispatcher is only woken when addAll changed the list, so an empty result
            // notifies nothing.
            if (transferList.addAll(dataList)) {
                handlerQueueThread.notifyNewUploadTask();
                notifyTransferCount();
            }
        }
    }

    @Override
    public void onDestroy() {
        notifyTransferCount();
        // stopThread clears the loop flag, stops every upload and interrupts the dispatcher out of
        // whichever wait it is in.
        handlerQueueThread.stopThread();
    }

    /**
     * Dispatcher with two monitors. While the thread count is at getConcurrent() it waits on
     * itself, woken by notifyStopUploadTask. While no element is WAIT it waits on mUploadList,
     * woken by notifyNewUploadTask.
     */
    private class HandlerQueueThread extends Thread {
        private final String TAG = HandlerQueueThread.class.getSimpleName();
        private final List<UploadElement> mUploadList;
        /**
         * Upload threads counted against the concurrency limit; an entry is removed when stopped
         * or when its result is reported.
         */
        private final List<UploadFileThread> mThreadList;
        private final OnTransferResultListener<UploadElement> listener;
        /**
         * Loop flag, set in start() and cleared by stopThread().
         */
        private boolean isRunning = false;

        public HandlerQueueThread(List<UploadElement> uploadList,
                                  OnTransferResultListener<UploadElement> listener) {
            this.mUploadList = uploadList;
            this.mThreadList = new ArrayList<>();
            this.listener = listener;
        }

        private synchronized void stopAllUploadThread() {
            LogUtils.p(EliLogLevel.ERROR, TAG, "Stop current Upload thread");
            synchronized (mThreadList) {
                for (Iterator<UploadFileThread> iterator = mThreadList.iterator(); iterator.hasNext(); ) {
                    UploadFileThread uploadFileThread = iterator.next();
                    uploadFileThread.stopUpload();
                    iterator.remove();
                }
            }
            // Every element, including ones still WAIT, is marked PAUSE, so the dispatcher
            // restarts nothing until a resume call sets WAIT again.
            synchronized (mUploadList) {
                for (UploadElement element : mUploadList) {
                    element.setState(TransferState.PAUSE);
                }
            }
        }

        private synchronized void stopUploadThread(UploadElement element) {
            LogUtils.p(EliLogLevel.ERROR, TAG, "Stop current Upload thread");
            synchronized (mThreadList) {
                Iterator<UploadFileThread> iterator = mThreadList.iterator();
                LogUtils.p(EliLogLevel.DEBUG, TAG, "stopUploadThread: mThreadList size is  == " + mThreadList.size());
                while (iterator.hasNext()) {
                    UploadFileThread uploadFileThread = iterator.next();
                    LogUtils.p(EliLogLevel.DEBUG, TAG, "stopUploadThread: thread.getElement().getSrcName() == " + uploadFileThread.getElement().getSrcName());
                    LogUtils.p(EliLogLevel.DEBUG, TAG, "stopUploadThread: element.getSrcName() ============== " + element.getSrcName());
                    // Threads are matched by pid when both sides have one, otherwise by source
                    // file name only. Example: two pid-less uploads of a.jpg from different
                    // folders both match, and only the first thread in the list is stopped and
                    // removed.
                    if (EmptyUtils.isEmpty(uploadFileThread.getElement().getPid()) || EmptyUtils.isEmpty(element.getPid())) {
                        if (uploadFileThread.getElement().getSrcName().equals(element.getSrcName())) {
                            uploadFileThread.stopUpload();
                            iterator.remove();
                            break;
                        }
                    } else if (uploadFileThread.getElement().getPid().equals(element.getPid())) {
                        uploadFileThread.stopUpload();
                        iterator.remove();
                        break;
                    }
                }
            }
        }

        /**
         * notify needs the list lock held. A dispatcher not yet waiting sees the change instead on
         * its next WAIT check, which runs under the same lock.
         */
        public void notifyNewUploadTask() {
            synchronized (mUploadList) {
                mUploadList.notify();
                LogUtils.p(EliLogLevel.ERROR, TAG, "Notify Upload list");
            }
        }

        public void notifyStopUploadTask(UploadElement element) {
            synchronized (this) {
                synchronized (mThreadList) {
                    for (Iterator<UploadFileThread> iterator = mThreadList.iterator(); iterator.hasNext(); ) {
                        UploadFileThread thread = iterator.next();
                        // Matches by identity, not by pid or name. If stopUploadThread already
                        // removed this thread, nothing is removed but the dispatcher is still
                        // woken.
                        if (thread.getElement() == element) {
                            iterator.remove();
                            break;
                        }
                    }
                }
                synchronized (this) {
                    LogUtils.p(EliLogLevel.ERROR, TAG, "Notify new Upload task: " + getClass().getSimpleName());
                    LogUtils.p(EliLogLevel.ERROR, TAG, "上传任务数： " + mThreadList.size());
                    this.notify();
                }
            }
        }

        /**
         * Walks the list without locking; its caller in run holds the mUploadList lock.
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
                // First phase: with every slot taken, wait until a reported result frees one. The
                // count is checked again under this monitor, and notifyStopUploadTask removes and
                // notifies while holding it, so a slot freed between the two checks is not missed.
                if (mThreadList.size() >= getConcurrent()) {
                    try {
                        synchronized (this) {
                            LogUtils.p(EliLogLevel.ERROR, TAG, "##### waiting for Upload task stop #####");
                            if (mThreadList.size() >= getConcurrent()) {
                                this.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt restarts the loop, so after stopThread the cleared flag
                        // ends it.
                        continue;
                    }
                }
                try {
                    LogUtils.p(EliLogLevel.ERROR, TAG, "##### waiting for Upload list changed #####");
                    // The list wait is skipped while WAIT elements are queued, so they are
                    // dispatched without a further notifyNewUploadTask().
                    synchronized (mUploadList) {
                        if (!hasWaitElement()) {
                            mUploadList.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt here falls through to dispatching. After stopThread every
                    // element is PAUSE, so nothing starts and the loop then exits.
                    e.printStackTrace();
                }
                LogUtils.p(EliLogLevel.ERROR, TAG, "###########################");
                // A list change can arrive while all slots are still taken, so the count is
                // checked again before anything starts.
                if (mThreadList.size() >= getConcurrent()) {
                    continue;
                }
                // Both locks are held so callers cannot change the list or the thread set while
                // new threads are started.
                synchronized (mUploadList) {
                    synchronized (mThreadList) {
                        for (Iterator<UploadElement> iterator = this.mUploadList.iterator(); iterator.hasNext(); ) {
                            UploadElement element = iterator.next();
                            if (element.getState() != TransferState.WAIT) {
                                continue;
                            }
                            LogUtils.p(EliLogLevel.ERROR, TAG, "开始上传： " + element.getSrcName());
                            UploadFileThread uploadFileThread = new UploadFileThread(element,
                                    LoginManage.getInstance().getLoginSession(),
                                    listener);
                            // Marked START before the thread runs, so later scans skip this
                            // element.
                            element.setState(TransferState.START);
                            uploadFileThread.start();
                            mThreadList.add(uploadFileThread);
                            LogUtils.p(EliLogLevel.ERROR, TAG, "上传任务数： " + mThreadList.size());
                            // Example: with getConcurrent() returning 3, one upload running and
                            // four WAIT elements, two are started and the loop breaks. The other
                            // two stay WAIT until slots free.
                            if (mThreadList.size() >= getConcurrent()) {
                                break;
                            }
                        }
                    }
                }
            }
        }

        @Override
        public synchronized void start() {
            if (!isRunning) {
                isRunning = true;
                super.start();
            }
        }

        public void stopThread() {
            // The flag is cleared before the interrupt so the woken loop sees it and exits.
            isRunning = false;
            stopAllUploadThread();
            this.interrupt();
        }
    }


    @Override
    public List<UploadElement> getTransferList() {
        synchronized (transferList) {
            // Arrays.asList over a new array yields a list of nulls of the current size, which
            // Collections.copy needs as its destination. The result is a snapshot holding the same
            // element objects, so callers iterate it without the lock while state changes still
            // show.
            ArrayList<UploadElement> uploadElementList = new ArrayList<>(Arrays.asList(new UploadElement[transferList.size()]));
            Collections.copy(uploadElementList, transferList);
            return uploadElementList;
        }
    }
}
