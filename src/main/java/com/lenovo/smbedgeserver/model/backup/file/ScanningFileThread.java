/*
 * Runs in the background to turn each configured backup folder into upload tasks. run sorts the
 * folder records so that larger priority values come first, then scans only the top level of each
 * folder for files of the thread's one category. A file is skipped when it was not modified since
 * the stored backup time. Each folder's tasks are sorted oldest first and passed to the listener,
 * one call per folder, together with a count of all matching files whatever their time. The cutoff
 * time and status come from the database record for the logged-in user and device, not from the
 * list entry.
 */
package com.lenovo.smbedgeserver.model.backup.file;

import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.db.bean.BackupFile;
import com.lenovo.smbedgeserver.db.dao.BackupFileDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.transfer.TransferState;
import com.lenovo.smbedgeserver.model.transfer.UploadElement;
import com.lenovo.smbedgeserver.utils.EliLogLevel;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.FileUtils;
import com.lenovo.smbedgeserver.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScanningFileThread extends Thread {
    private static final String TAG = ScanningFileThread.class.getSimpleName();
    /**
     * Set when the list is empty so that run does nothing, and also set by stopScanThread. It is
     * read only once, at the start of run.
     */
    private boolean isInterrupt = false;
    private final List<BackupFile> mBackupList;
    private final OnScanFileListener mListener;
    private final int fileType;
    /**
     * Matching-file count for the folder being scanned. It is reset per folder, so it is
     * meaningful only within one onComplete call.
     */
    private int mFileCount = 0;

    public ScanningFileThread(List<BackupFile> list, OnScanFileListener listener, int fileType) {
        this.mBackupList = list;
        this.mListener = listener;
        this.fileType = fileType;
        if (EmptyUtils.isEmpty(mBackupList)) {
            LogUtils.p(EliLogLevel.ERROR, TAG, "BackupFile List is Empty");
            isInterrupt = true;
        }
    }

    /**
     * 开始扫描备份
     */
    private void doScanFiles() {
        ArrayList<UploadElement> uploadElements = new ArrayList<>();
        for (BackupFile backupFile : mBackupList) {
            // The returned list is not used here; results reach the caller only through the
            // listener.
            scanningAndBackupFiles(backupFile.getPath());
            // The count is raised once per pass over this entry, even when the folder is missing
            // or yields nothing.
            backupFile.setCount(backupFile.getCount() + 1);
        }

    }

    /**
     * 扫描指定路径下的文件
     */
    private ArrayList<UploadElement> scanningAndBackupFiles(String dirPath) {
        ArrayList<UploadElement> uploadElements = new ArrayList<>();
        LogUtils.p(EliLogLevel.DEBUG, TAG, "scanningAndBackupFiles: path = " + dirPath);
        mFileCount = 0;

        File backupDir = new File(dirPath);
        if (backupDir.isDirectory()) {
            LoginSession loginSession = LoginManage.getInstance().getLoginSession();
            // Looks up the stored record by user uid, device serial, path and type, which needs an
            // active login session.
            BackupFile backupInfo = BackupFileDao.getBackupInfo(loginSession.getUserInfo().getUid(), loginSession.getDevice().getSn(), dirPath, fileType);
            // With no stored record the method returns at once, and the listener is not called for
            // this folder.
            if (backupInfo == null) return uploadElements;
            long backupId = backupInfo.getId();
            // Only files changed since the stored time are queued. For example, with time 1000 a
            // file modified at 999 is skipped and one modified at 1000 is kept.
            File[] files = backupDir.listFiles(new BackupFileFilter(fileType, backupInfo.getTime()));

            // A second listing with cutoff 0 counts every matching file, so fileCount can exceed
            // the number of tasks.
            File[] totalFiles = backupDir.listFiles(new BackupFileFilter(fileType, 0));
            if (totalFiles != null) {
                mFileCount = totalFiles.length;
            }

            if (files != null) {
                for (File file : files) {
                    UploadElement uploadElement = null;
                    // The filter has already narrowed files to one category. The first matching
                    // category picks the destination root.
                    if (file.isFile() && FileUtils.isPictureFile(file.getName())) {
                        //图片
                        String destRoot = Constants.getPicBackupPath();
                        uploadElement = new UploadElement(file, destRoot, true, "backup");
                    } else if (file.isFile() && FileUtils.isVideoFile(file.getName())) {
                        //视频
                        String destRoot = Constants.getVideoBackupPath();
                        uploadElement = new UploadElement(file, destRoot, true, "backup");
                    } else if (file.isFile() && FileUtils.isAudioFile(file.getName())) {
                        //音频
                        String destRoot = Constants.getAudioBackupPath();
                        uploadElement = new UploadElement(file, destRoot, true, "backup");
                    } else if (file.isFile() && FileUtils.isDoc(file.getName())) {
                        //doc
                        String destRoot = Constants.getDocBackupPath();
                        uploadElement = new UploadElement(file, destRoot, true, "backup");
                    }
                    if (uploadElement != null) {
                        // Status 1 creates the task as waiting; any other status creates it
                        // paused.
                        uploadElement.setState(backupInfo.getStatus() == 1 ? TransferState.WAIT : TransferState.PAUSE);
                        uploadElement.setBackupId(backupId);
                        uploadElements.add(uploadElement);
                    }
                }

                if (!EmptyUtils.isEmpty(uploadElements)) {
                    // Oldest modification time first.
                    Collections.sort(uploadElements, new Comparator<UploadElement>() {
                        @Override
                        public int compare(UploadElement L, UploadElement R) {
                            if (L.getFile().lastModified() > R.getFile().lastModified()) {
                                return 1;
                            } else if (L.getFile().lastModified() < R.getFile().lastModified()) {
                                return -1;
                            }
                            return 0;
                        }
                    });
                }
            }
        }
        // Also called when the path is not a directory, with an empty list and a count of 0.
        if (mListener != null) {
            mListener.onComplete(uploadElements, mFileCount);
        }
        return uploadElements;
    }

    @Override
    public void run() {
        if (!isInterrupt) {
            LogUtils.p(EliLogLevel.DEBUG, TAG, "======Start Sort Backup Task=====");
            // compare returns 1 when FT1's value is smaller, so larger priority numbers come
            // first. The caller's list is reordered in place.
            Collections.sort(mBackupList, new Comparator<BackupFile>() {
                @Override
                public int compare(BackupFile FT1, BackupFile FT2) {
                    if (FT1.getPriority() < FT2.getPriority()) {
                        return 1;
                    } else if (FT1.getPriority() > FT2.getPriority()) {
                        return -1;
                    }
                    return 0;
                }
            });
            LogUtils.p(EliLogLevel.DEBUG, TAG, "======Complete Sort Backup Task=====");
            doScanFiles();
        }
    }


    public void setBackupFile(String path) {
        // Scans one extra folder on the calling thread and reports through the same listener.
        this.scanningAndBackupFiles(path);
    }

    public void stopScanThread() {
        // The scan loops never check this flag or the interrupt status, so a scan already under
        // way runs to the end.
        isInterrupt = true;
        this.interrupt();
    }

    public interface OnScanFileListener {
        void onComplete(ArrayList<UploadElement> uploadElements, int fileCount);
    }
}
