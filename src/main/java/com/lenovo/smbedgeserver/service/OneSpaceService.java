/*
 * Keeps one bound-service object that owns the app's transfer queues and the per-login backup
 * managers, and forwards each screen request to the matching one. Clients bind, call getService
 * through ServiceBinder, then call the pause, continue and cancel methods directly on this object.
 * The upload queue and both download queues live from onCreate to onDestroy and are reused across
 * logins, while the safe-box upload queue is reached through UploadBoxManager's getInstance
 * instead of a field. The five backup managers exist only between notifyUserLogin with a session
 * and the next stopBackups. Outside that window every backup call does nothing and every backup
 * getter reports 0 or false.
 */
package com.lenovo.smbedgeserver.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lenovo.smbedgeserver.db.bean.BackupFile;
import com.lenovo.smbedgeserver.db.bean.BackupSettings;
import com.lenovo.smbedgeserver.db.dao.SafeBoxTransferDao;
import com.lenovo.smbedgeserver.model.EventMsgManager;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.backup.file.BackupAlbumManager;
import com.lenovo.smbedgeserver.model.backup.file.BackupAudioManager;
import com.lenovo.smbedgeserver.model.backup.file.BackupDocManager;
import com.lenovo.smbedgeserver.model.backup.file.BackupVideoManager;
import com.lenovo.smbedgeserver.model.backup.wechat.BackupWechatManager;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.smbedgeserver.model.phone.LocalFileType;
import com.lenovo.smbedgeserver.model.transfer.BaseTransferElement;
import com.lenovo.smbedgeserver.model.transfer.DownloadElement;
import com.lenovo.smbedgeserver.model.transfer.DownloadManager;
import com.lenovo.smbedgeserver.model.transfer.UploadBoxManager;
import com.lenovo.smbedgeserver.model.transfer.UploadElement;
import com.lenovo.smbedgeserver.model.transfer.UploadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the transfer and backup queues while the app runs: uploads, downloads, the safe box's
 * uploads (UploadBoxManager) and downloads, and the album, video, audio, document and WeChat
 * backups. The backups belong to the logged-in user and device: notifyUserLogin makes them and
 * starts those the user turned on; notifyUserLogout ends them and the transfers. Unfinished
 * transfers of earlier runs come back when the user continues all of a queue.
 */
public class OneSpaceService extends Service {
    /**
     * Handed out by onBind to every client; it holds no state of its own, so all clients reach
     * this same service object.
     */
    private final IBinder binder = new ServiceBinder();
    /**
     * Created in onCreate and kept until onDestroy; logout only cancels their contents, so the
     * same objects serve the next user.
     */
    private UploadManager uploadManager;
    private DownloadManager downloadManager;
    /**
     * Built with the true flag; the plain download queue is built with false.
     */
    private DownloadManager boxDownloadManager;
    /**
     * The five backup managers are set together in notifyUserLogin and nulled together in
     * stopBackups; null means no signed-in session, and every backup method below then does
     * nothing or reports 0 or false.
     */
    private BackupAlbumManager albumManager;
    private BackupVideoManager videoManager;
    private BackupAudioManager audioManager;
    private BackupDocManager docManager;
    private BackupWechatManager wechatManager;

    /**
     * Local binding: getService hands the client the service object itself, so its methods run
     * directly in the caller's thread.
     */
    public class ServiceBinder extends Binder {
        public OneSpaceService getService() {
            return OneSpaceService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Only the transfer queues are made here; backups wait for notifyUserLogin because they
        // need the session.
        uploadManager = new UploadManager();
        downloadManager = new DownloadManager(false);
        boxDownloadManager = new DownloadManager(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Backups are torn down through stopBackups, which does nothing if no user ever signed in;
        // the three queues held in fields are then released.
        stopBackups();
        uploadManager.onDestroy();
        downloadManager.onDestroy();
        boxDownloadManager.onDestroy();
        super.onDestroy();
    }

    // ---- the logged-in user

    public void notifyUserLogin() {
        // Clearing any previous user's managers first means a repeated login never leaves two sets
        // running against different sessions.
        stopBackups();
        LoginSession session = LoginManage.getInstance().getLoginSession();
        // Without a session the managers stay null, so no backup runs and the backup getters
        // report 0 or false.
        if (session == null) {
            return;
        }
        // All five are built before the settings are read, so a manual start later works even when
        // automatic backup is off for that type.
        albumManager = new BackupAlbumManager(session, this);
        videoManager = new BackupVideoManager(session, this);
        audioManager = new BackupAudioManager(session, this);
        docManager = new BackupDocManager(session, this);
        wechatManager = new BackupWechatManager(session, this);
        BackupSettings settings = session.getBackupSettings();
        if (settings != null) {
            // Boolean.TRUE.equals treats a null setting as off without unboxing it, so only an
            // explicit true starts a backup.
            if (Boolean.TRUE.equals(settings.getAutoBackupAlbum())) {
                albumManager.startBackup();
            }
            if (Boolean.TRUE.equals(settings.getAutoBackupVideo())) {
                videoManager.startBackup();
            }
            if (Boolean.TRUE.equals(settings.getAutoBackupAudio())) {
                audioManager.startBackup();
            }
            if (Boolean.TRUE.equals(settings.getAutoBackupDoc())) {
                docManager.startBackup();
            }
            if (Boolean.TRUE.equals(settings.getAutoBackupWechat())) {
                wechatManager.startBackup();
            }
        }
    }

    /**
     * Ends every transfer and backup of the user who left; their records stay in the history.
     */
    public void notifyUserLogout() {
        // Unlike onDestroy, the queues are cancelled but kept for the next login; event receiving
        // is stopped last.
        stopBackups();
        uploadManager.cancel();
        UploadBoxManager.getInstance().cancel();
        downloadManager.cancel();
        boxDownloadManager.cancel();
        EventMsgManager.getInstance().stopReceive();
    }

    private void stopBackups() {
        // Only albumManager is tested because all five are set and cleared together; if one is
        // ever made separately, each needs its own check.
        if (albumManager != null) {
            // On each manager cancel comes before onDestroy, and all five fields are cleared at
            // the end so later calls see the no-session state.
            albumManager.cancel();
            albumManager.onDestroy();
            videoManager.cancel();
            videoManager.onDestroy();
            audioManager.cancel();
            audioManager.onDestroy();
            docManager.cancel();
            docManager.onDestroy();
            wechatManager.cancel();
            wechatManager.onDestroy();
            albumManager = null;
            videoManager = null;
            audioManager = null;
            docManager = null;
            wechatManager = null;
        }
    }

    public void addOnEventMsgListener(EventMsgManager.OnEventMsgListener listener) {
        EventMsgManager.getInstance().addOnEventMsgListener(listener);
    }

    public void removeOnEventMsgListener(EventMsgManager.OnEventMsgListener listener) {
        EventMsgManager.getInstance().removeOnEventMsgListener(listener);
    }

    // ---- uploads

    public void addUploadTask(ArrayList<BaseTransferElement> list) {
        // The list goes to the queue unfiltered, unlike the safe-box path, which keeps only
        // UploadElement items.
        uploadManager.enqueue(list);
    }

    public List<UploadElement> getUploadList() {
        return uploadManager.getTransferList();
    }

    public void pauseUpload() {
        uploadManager.pause();
    }

    /**
     * Single uploads are addressed either by source path or by pid; downloads offer only the
     * source-path form.
     */
    public void pauseUpload(String srcPath) {
        uploadManager.pause(srcPath);
    }

    public void pauseUploadByPid(String pid) {
        uploadManager.pauseByPid(pid);
    }

    public void continueUpload() {
        uploadManager.resume();
    }

    public void continueUpload(String srcPath) {
        uploadManager.resume(srcPath);
    }

    public void continueUploadByPid(String pid) {
        uploadManager.resumeByPid(pid);
    }

    public void cancelUpload(String srcPath) {
        uploadManager.cancel(srcPath);
    }

    public void cancelUploadByPid(String pid) {
        uploadManager.cancelByPid(pid);
    }

    // ---- downloads

    public void addDownloadTask(OneFile file, String toPath) {
        // Each call queues one file; the element pairs the remote file with its local destination
        // path.
        downloadManager.enqueue(new DownloadElement(file, toPath));
    }

    public List<DownloadElement> getDownloadList() {
        return downloadManager.getTransferList();
    }

    public void pauseDownload() {
        downloadManager.pause();
    }

    public void pauseDownload(String srcPath) {
        downloadManager.pause(srcPath);
    }

    public void continueDownload() {
        downloadManager.resume();
    }

    public void continueDownload(String srcPath) {
        downloadManager.resume(srcPath);
    }

    public void cancelDownload(String srcPath) {
        downloadManager.cancel(srcPath);
    }

    // ---- safe box uploads

    public void addBoxUploadTask(ArrayList<BaseTransferElement> list) {
        // Items that are not UploadElement are dropped silently: a list of three UploadElements
        // and one other element queues three, and an empty list still calls enqueue with an empty
        // list.
        ArrayList<UploadElement> elements = new ArrayList<>();
        for (BaseTransferElement element : list) {
            if (element instanceof UploadElement) {
                elements.add((UploadElement) element);
            }
        }
        UploadBoxManager.getInstance().enqueue(elements);
    }

    public List<UploadElement> getBoxUploadList() {
        // The safe-box upload queue is a singleton reached through getInstance, so its lifetime is
        // not tied to this service's onCreate and onDestroy.
        return UploadBoxManager.getInstance().getTransferList();
    }

    public void pauseBoxUpload() {
        UploadBoxManager.getInstance().pause();
    }

    public void pauseBoxUpload(String srcPath) {
        UploadBoxManager.getInstance().pause(srcPath);
    }

    public void pauseBoxUploadByPid(String pid) {
        UploadBoxManager.getInstance().pauseByPid(pid);
    }

    public void continueBoxUpload() {
        UploadBoxManager.getInstance().resume();
    }

    public void continueBoxUpload(String srcPath) {
        UploadBoxManager.getInstance().resume(srcPath);
    }

    public void continueBoxUploadByPid(String pid) {
        UploadBoxManager.getInstance().resumeByPid(pid);
    }

    public void cancelBoxUpload(String srcPath) {
        UploadBoxManager.getInstance().cancel(srcPath);
    }

    public void cancelBoxUploadByPid(String pid) {
        UploadBoxManager.getInstance().cancelByPid(pid);
    }

    /**
     * Drops every safe-box upload and its unfinished record.
     */
    public void clearBoxUpload() {
        UploadBoxManager.getInstance().clearUpload();
    }

    public void clearBoxErrorUpload() {
        // Calls the queue's clear, a different method from the clearUpload used by clearBoxUpload.
        UploadBoxManager.getInstance().clear();
    }

    public void retryBoxUpload() {
        // Retry acts on the whole safe-box upload queue; there is no per-item form.
        UploadBoxManager.getInstance().retry();
    }

    // ---- safe box downloads

    public void addBoxDownloadTask(OneFile file, String toPath) {
        boxDownloadManager.enqueue(new DownloadElement(file, toPath));
    }

    public List<DownloadElement> getBoxDownloadList() {
        return boxDownloadManager.getTransferList();
    }

    public void pauseBoxDownload() {
        boxDownloadManager.pause();
    }

    public void pauseBoxDownload(String srcPath) {
        boxDownloadManager.pause(srcPath);
    }

    public void continueBoxDownload() {
        boxDownloadManager.resume();
    }

    public void continueBoxDownload(String srcPath) {
        boxDownloadManager.resume(srcPath);
    }

    public void cancelBoxDownload(String srcPath) {
        boxDownloadManager.cancel(srcPath);
    }

    /**
     * Drops every safe-box download and its unfinished record.
     */
    public void clearBoxDownload() {
        // The queue is cancelled first; stored records are removed only when the session has both
        // user info and a device, since the clear is keyed by the user's uid and the device's
        // getSn value, and otherwise only the in-memory queue is emptied.
        boxDownloadManager.cancel();
        LoginSession session = LoginManage.getInstance().getLoginSession();
        if (session != null && session.getUserInfo() != null && session.getDevice() != null) {
            // getTransferType(true) selects which kind of transfer record this clear removes.
            SafeBoxTransferDao.clear(session.getUserInfo().getUid(), session.getDevice().getSn(),
                    SafeBoxTransferDao.getTransferType(true), false);
        }
    }

    public void clearBoxErrorDownload() {
        boxDownloadManager.clear();
    }

    public void retryBoxDownload() {
        boxDownloadManager.retry();
    }

    // ---- album backup

    public void startBackupAlbum() {
        // Does nothing without a signed-in session; the same null guard wraps every backup method
        // below.
        if (albumManager != null) {
            albumManager.startBackup();
        }
    }

    /**
     * Turns the backup off: its queue, scans and folder watching end.
     */
    public void stopBackupAlbum() {
        if (albumManager != null) {
            // The same cancel-then-pause pair stops each backup type; startBackup turns it on
            // again on the same manager, which lasts until logout.
            albumManager.cancel();
            albumManager.pause();
        }
    }

    /**
     * A backup folder was removed: the backup starts over on the remaining folders.
     */
    public void stopBackupAlbum(BackupFile backupFile) {
        if (albumManager != null) {
            albumManager.stopBackup(backupFile);
        }
    }

    public void addBackupAlbum(String path) {
        if (albumManager != null) {
            albumManager.addBackup(path);
        }
    }

    /**
     * Named generically but acts only on the album backup; each other type has its own pause and
     * continue methods.
     */
    public void pauseBackup() {
        if (albumManager != null) {
            albumManager.pause();
        }
    }

    public void continueBackup() {
        if (albumManager != null) {
            albumManager.resume();
        }
    }

    public int getAlbumBackupListSize() {
        // Size of the album manager's current transfer list, while getAblumBackupTotal reports its
        // task total; both are 0 when nobody is signed in.
        return albumManager == null ? 0 : albumManager.getTransferList().size();
    }

    public int getAblumBackupTotal() {
        return albumManager == null ? 0 : albumManager.getTaskTotal();
    }

    public long getAlbumBackupSpeed() {
        return albumManager == null ? 0 : albumManager.getSpeed();
    }

    public boolean isAlbumBackingUp() {
        return albumManager != null && albumManager.isBackingUp();
    }

    // ---- video backup

    public void startBackupVideo() {
        if (videoManager != null) {
            videoManager.startBackup();
        }
    }

    public void stopBackupVideo() {
        if (videoManager != null) {
            videoManager.cancel();
            videoManager.pause();
        }
    }

    public void stopBackupVideo(BackupFile backupFile) {
        if (videoManager != null) {
            videoManager.stopBackup(backupFile);
        }
    }

    public void addBackupVideo(String path) {
        if (videoManager != null) {
            videoManager.addBackup(path);
        }
    }

    public void pauseBackupVideo() {
        if (videoManager != null) {
            videoManager.pause();
        }
    }

    public void continueBackupVideo() {
        if (videoManager != null) {
            videoManager.resume();
        }
    }

    public int getBackupVideoList() {
        // Returns a count, the size of the video transfer list, not the list itself; the audio and
        // WeChat counterparts do the same.
        return videoManager == null ? 0 : videoManager.getTransferList().size();
    }

    public int getBackupVideoTotal() {
        return videoManager == null ? 0 : videoManager.getTaskTotal();
    }

    public long getBackupVideoSpeed() {
        // Video reads getSpeedBackup where the other backup types read getSpeed.
        return videoManager == null ? 0 : videoManager.getSpeedBackup();
    }

    public boolean isBackingUpVideo() {
        return videoManager != null && videoManager.isBackingUp();
    }

    // ---- audio backup

    public void startBackupAudio() {
        if (audioManager != null) {
            audioManager.startBackup();
        }
    }

    public void stopBackupAudio() {
        if (audioManager != null) {
            audioManager.cancel();
            audioManager.pause();
        }
    }

    public void stopBackupAudio(BackupFile backupFile) {
        if (audioManager != null) {
            audioManager.stopBackup(backupFile);
        }
    }

    public void addBackupAudio(String path) {
        if (audioManager != null) {
            audioManager.addBackup(path);
        }
    }

    public void pauseBackupAudio() {
        if (audioManager != null) {
            audioManager.pause();
        }
    }

    public void continueBackupAudio() {
        if (audioManager != null) {
            audioManager.resume();
        }
    }

    public int getBackupAudioList() {
        return audioManager == null ? 0 : audioManager.getTransferList().size();
    }

    public int getBackupAudioTotal() {
        return audioManager == null ? 0 : audioManager.getTaskTotal();
    }

    public long getBackupAudioSpeed() {
        return audioManager == null ? 0 : audioManager.getSpeed();
    }

    public boolean isBackingUpAudio() {
        return audioManager != null && audioManager.isBackingUp();
    }

    // ---- document backup

    public void startBackupDoc() {
        if (docManager != null) {
            docManager.startBackup();
        }
    }

    public void stopBackupDoc() {
        if (docManager != null) {
            docManager.cancel();
            docManager.pause();
        }
    }

    public void stopBackupDoc(BackupFile backupFile) {
        if (docManager != null) {
            docManager.stopBackup(backupFile);
        }
    }

    public void addBackupDoc(String path) {
        if (docManager != null) {
            docManager.addBackup(path);
        }
    }

    public void pauseBackupDoc() {
        if (docManager != null) {
            docManager.pause();
        }
    }

    public void continueBackupDoc() {
        if (docManager != null) {
            docManager.resume();
        }
    }

    public int getDocBackupListSize() {
        return docManager == null ? 0 : docManager.getTransferList().size();
    }

    public int getDocBackupTotal() {
        return docManager == null ? 0 : docManager.getTaskTotal();
    }

    public long getBackupDocSpeed() {
        return docManager == null ? 0 : docManager.getSpeed();
    }

    public boolean isDocBackingUp() {
        return docManager != null && docManager.isBackingUp();
    }

    // ---- WeChat backup

    public void startBackupWechat() {
        if (wechatManager != null) {
            wechatManager.startBackup();
        }
    }

    public void stopBackupWechat() {
        if (wechatManager != null) {
            wechatManager.cancel();
            wechatManager.pause();
        }
    }

    /**
     * Stops backing up one WeChat file category.
     */
    public void stopBackupWechat(LocalFileType fileType) {
        if (wechatManager != null) {
            // WeChat backups are steered by LocalFileType rather than by folder, unlike the other
            // four types, which take a BackupFile or a path.
            wechatManager.stopBackup(fileType);
        }
    }

    public void addBackupWechatType(LocalFileType fileType) {
        if (wechatManager != null) {
            wechatManager.addBackup(fileType);
        }
    }

    public void pauseBackupWechat() {
        if (wechatManager != null) {
            wechatManager.pause();
        }
    }

    public void continueBackupWechat() {
        if (wechatManager != null) {
            wechatManager.resume();
        }
    }

    public int getBackupWechatList() {
        return wechatManager == null ? 0 : wechatManager.getTransferList().size();
    }

    public int getBackupWechatTotal() {
        return wechatManager == null ? 0 : wechatManager.getTaskTotal();
    }

    public long getBackupWechatSpeed() {
        return wechatManager == null ? 0 : wechatManager.getSpeed();
    }

    public boolean isBackingUpWechat() {
        // False both when no session exists and when the manager reports no active backup.
        return wechatManager != null && wechatManager.isBackingUp();
    }
}
