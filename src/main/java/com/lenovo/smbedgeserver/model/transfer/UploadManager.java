/*
 * Each dispatched upload gets its own UploadFileThread, which reports its end to workEnded through
 * the result listener. Besides lookups by source path, uploads can be found, paused, resumed and
 * cancelled by the device's pid. initRecord requeues unfinished history uploads with their resume
 * data.
 */
package com.lenovo.smbedgeserver.model.transfer;

import com.lenovo.smbedgeserver.db.bean.TransferHistory;
import com.lenovo.smbedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.utils.EmptyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The queue of the user's uploads outside the safe box (UploadBoxManager is the safe box's): up to
 * three at once, each on an UploadFileThread. UploadFileApi keeps their TransferHistory rows.
 */
public class UploadManager extends QueuedTransferManager<UploadElement> {

    public UploadManager() {
        // The dispatcher thread is named "UploadManager", and up to three works may be active at
        // once.
        super(UploadManager.class.getSimpleName(), 3);
    }

    @Override
    protected Work startWork(UploadElement element, LoginSession session) {
        // The cast selects the constructor that takes OnTransferResultListener, so workEnded runs
        // once, when the thread ends the upload.
        UploadFileThread thread = new UploadFileThread(element, session,
                (OnTransferResultListener<UploadElement>) this::workEnded);
        thread.start();
        // pause and cancel reach the upload through this Work.
        return thread::stopUpload;
    }

    /**
     * UploadFileApi has marked the upload's history row complete already.
     */
    @Override
    protected void onComplete(UploadElement element) {
    }

    /**
     * Queues uploads made by LocalFileManage (UploadElements).
     */
    public void enqueue(List<BaseTransferElement> elements) {
        List<UploadElement> list = new ArrayList<>();
        // Elements of other kinds are dropped silently.
        for (BaseTransferElement element : elements) {
            if (element instanceof UploadElement) {
                list.add((UploadElement) element);
            }
        }
        // Source paths already queued are skipped.
        enqueueNew(list);
    }

    public UploadElement findElementByPid(String pid) {
        synchronized (transferList) {
            for (UploadElement element : transferList) {
                // Elements with no pid never match, so a null or empty pid finds nothing.
                // Otherwise the first element with an equal pid is returned.
                if (!EmptyUtils.isEmpty(element.getPid()) && element.getPid().equals(pid)) {
                    return element;
                }
            }
        }
        return null;
    }

    public boolean pauseByPid(String pid) {
        // An unknown pid makes pause and resume return false and cancel return -1.
        return pause(findElementByPid(pid));
    }

    public boolean resumeByPid(String pid) {
        return resume(findElementByPid(pid));
    }

    public int cancelByPid(String pid) {
        return cancel(findElementByPid(pid));
    }

    /**
     * Queues the unfinished uploads of the history whose files still exist.
     */
    @Override
    public void initRecord() {
        LoginSession session = LoginManage.getInstance().getLoginSession();
        if (session == null || session.getUserInfo() == null || session.getDevice() == null) {
            // Without a session nothing is queued.
            return;
        }
        List<UploadElement> list = new ArrayList<>();
        for (TransferHistory record : TransferHistoryDao.all(session.getUserInfo().getUid(),
                session.getDevice().getSn(), TransferHistoryDao.getTransferType(false), false)) {
            File file = new File(record.getSrcPath());
            // Rows whose local file is gone are not queued and stay unfinished in the history.
            if (file.exists()) {
                UploadElement element = new UploadElement(file, record.getToPath());
                element.setId(record.getId());
                element.setPid(record.getPid());
                // The id, pid and length carry over from the row, so the upload continues from the
                // device's resume data.
                element.setLength(record.getLength());
                list.add(element);
            }
        }
        enqueueNew(list);
    }
}
