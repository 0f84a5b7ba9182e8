/*
 * Each dispatched download runs on its own thread, which blocks in DownloadFileOneDeviceApi and
 * then reports to workEnded. The queue base then removes a completed element and calls onComplete,
 * which writes the history row. Cancelling also deletes the partial temp file, and initRecord
 * rebuilds elements from unfinished history rows so resume() can refill an empty queue.
 */
package com.lenovo.smbedgeserver.model.transfer;

import com.lenovo.smbedgeserver.db.bean.SafeBoxTrans;
import com.lenovo.smbedgeserver.db.bean.TransferHistory;
import com.lenovo.smbedgeserver.db.dao.SafeBoxTransferDao;
import com.lenovo.smbedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.api.file.DownloadFileOneDeviceApi;
import com.lenovo.smbedgeserver.utils.EmptyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The queue of downloads from the device, one for the public and backup files and one (isBox)
 * for the safe box's. Up to three run at once, each through DownloadFileOneDeviceApi; a continued
 * download goes on from what its temp file holds. A finished download leaves the queue and is
 * marked complete in the history (TransferHistory, or SafeBoxTrans for the safe box), where the
 * transfer screens list it.
 */
public class DownloadManager extends QueuedTransferManager<DownloadElement> {
    /**
     * Chooses SafeBoxTransferDao over TransferHistoryDao in both onComplete and initRecord.
     */
    private final boolean isBox;

    public DownloadManager(boolean isBox) {
        // The dispatcher thread is named "DownloadManager", and up to three works may be active at
        // once.
        super(DownloadManager.class.getSimpleName(), 3);
        this.isBox = isBox;
    }

    @Override
    protected Work startWork(DownloadElement element, LoginSession session) {
        DownloadFileOneDeviceApi api = new DownloadFileOneDeviceApi(session, element);
        // workEnded runs after download returns, whether it succeeded, failed or was stopped, as
        // the startWork contract requires.
        new Thread(() -> {
            api.download(true);
            workEnded(element);
        }).start();
        // pause and cancel reach the running download through this Work.
        return api::stopDownload;
    }

    /**
     * Marks the download's history row complete, adding the row when there is none.
     */
    @Override
    protected void onComplete(DownloadElement element) {
        // Without a logged-in user and device, nothing is written; the element has already left
        // the queue.
        LoginSession session = LoginManage.getInstance().getLoginSession();
        if (session == null || session.getUserInfo() == null || session.getDevice() == null) {
            return;
        }
        long uid = session.getUserInfo().getUid();
        String sn = session.getDevice().getSn();
        long now = System.currentTimeMillis();
        if (isBox) {
            // The row is matched by uid, device sn, source and target path, and the first match is
            // reused. A new row is built with a null id, which sends it to insert below.
            List<SafeBoxTrans> list = SafeBoxTransferDao.query(uid, sn, element.getSrcPath(), element.getToPath(), false);
            SafeBoxTrans trans = EmptyUtils.isEmpty(list) ? new SafeBoxTrans(null, uid, sn,
                    SafeBoxTransferDao.getTransferType(true), element.getSrcName(), element.getSrcPath(),
                    element.getToPath(), element.getSize(), 0L, 0L, now, false) : list.get(0);
            // The length is set to the full size so the row reads as fully transferred; for
            // example, a 5000-byte file gets length 5000.
            trans.setLength(element.getSize());
            trans.setTime(now);
            trans.setIsComplete(true);
            if (trans.getId() == null) {
                SafeBoxTransferDao.insert(trans);
            } else {
                SafeBoxTransferDao.update(trans);
            }
        } else {
            List<TransferHistory> list = TransferHistoryDao.query(uid, sn, element.getSrcPath(), element.getToPath(), false);
            TransferHistory history = EmptyUtils.isEmpty(list) ? new TransferHistory(null, uid, sn,
                    TransferHistoryDao.getTransferType(true), element.getSrcName(), element.getSrcPath(),
                    element.getToPath(), element.getSize(), 0L, 0L, now, false, false) : list.get(0);
            history.setLength(element.getSize());
            history.setTime(now);
            history.setIsComplete(true);
            history.setStatus(2);
            if (history.getId() == null) {
                TransferHistoryDao.insert(history);
            } else {
                TransferHistoryDao.update(history);
            }
        }
    }

    /**
     * Drops the download and its temp file.
     */
    @Override
    public int cancel(String srcPath) {
        DownloadElement element = findElement(srcPath);
        // Stops and dequeues first. For a null element this returns -1 and no file is touched.
        int ret = cancel(element);
        if (element != null) {
            // For example, "a.pdf" going to "/sdcard/Download" deletes
            // "/sdcard/Download/.a.pdf.tmp". The result of delete is ignored, so a missing temp
            // file is no error.
            new File(element.getToPath(), element.getTmpName()).delete();
        }
        return ret;
    }

    @Override
    public boolean cancel() {
        // Goes through the per-path cancel so each temp file is deleted too. getTransferList
        // returns a copy, so removals inside the loop do not disturb it.
        for (DownloadElement element : getTransferList()) {
            cancel(element.getSrcPath());
        }
        return true;
    }

    /**
     * Queues the unfinished downloads of the history.
     */
    @Override
    public void initRecord() {
        LoginSession session = LoginManage.getInstance().getLoginSession();
        if (session == null || session.getUserInfo() == null || session.getDevice() == null) {
            // Without a session the queue is left as it is.
            return;
        }
        long uid = session.getUserInfo().getUid();
        String sn = session.getDevice().getSn();
        List<DownloadElement> elements = new ArrayList<>();
        if (isBox) {
            for (SafeBoxTrans trans : SafeBoxTransferDao.all(uid, sn, SafeBoxTransferDao.getTransferType(true), false)) {
                // tmpName is derived from the row's name, so the rebuilt element writes to the
                // same temp file as before.
                DownloadElement element = new DownloadElement(trans.getSrcPath(), trans.getName(), trans.getSize(), trans.getToPath());
                element.setId(trans.getId());
                elements.add(element);
            }
        } else {
            for (TransferHistory history : TransferHistoryDao.all(uid, sn, TransferHistoryDao.getTransferType(true), false)) {
                DownloadElement element = new DownloadElement(history.getSrcPath(), history.getName(), history.getSize(), history.getToPath());
                element.setId(history.getId());
                elements.add(element);
            }
        }
        // Paths already queued are skipped, so repeated calls do not add duplicates.
        enqueueNew(elements);
    }
}
