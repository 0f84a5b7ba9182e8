/*
 * Lists local files under the given folders, filtered by a LocalFileType, and delivers them all in
 * a single listener call. doScanFiles sends a path exactly equal to the WeChat cache root through
 * scanCacheFiles. scanCacheFiles collects cached videos from MicroMsg's long-named subfolders and
 * their video folders. Every other path goes through scanningAndBackupFiles, which enters
 * subfolders only when isTraversed is set. Results from subfolders are merged into their parent's
 * list, and there are no time cutoffs or sorting.
 */
package com.lenovo.smbedgeserver.model.backup.wechat;

import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.model.phone.LocalFile;
import com.lenovo.smbedgeserver.model.phone.LocalFileType;
import com.lenovo.smbedgeserver.utils.EliLogLevel;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.FileUtils;
import com.lenovo.smbedgeserver.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 扫描指定文件夹
 */
public class ScanningDirThread extends Thread {
    private static final String TAG = ScanningDirThread.class.getSimpleName();
    /**
     * Set when the path list is empty so that run does nothing; read only at the start of run.
     */
    private boolean isInterrupt = false;
    private final ArrayList<String> dirPathList;
    private final OnScanFileListener mListener;
    private final boolean isTraversed; //是否遍历所有子文件目录
    /**
     * Not final: setFileType changes the filter for later scans.
     */
    private LocalFileType fileType;


    public ScanningDirThread(ArrayList<String> dirPathList, OnScanFileListener listener, LocalFileType fileType, boolean isTraversed) {
        this.dirPathList = dirPathList;
        this.mListener = listener;
        this.fileType = fileType;
        this.isTraversed = isTraversed;
        if (EmptyUtils.isEmpty(dirPathList)) {
            LogUtils.p(EliLogLevel.ERROR, TAG, "scan path List is Empty");
            isInterrupt = true;
        }
    }

    /**
     * 扫描wechat/cache/MicroMsg/
     */
    private ArrayList<LocalFile> scanCacheFiles(String dirPath) {
        // Returns its own files plus everything found in the subfolders it enters.
        ArrayList<LocalFile> files = new ArrayList<>();

        LogUtils.p(EliLogLevel.INFO, TAG, "scanningAndBackupFiles: path = " + dirPath);
        File backupDir = new File(dirPath);
        if (backupDir.isDirectory()) {
            File[] backupFiles = backupDir.listFiles();
            if (backupFiles != null) {
                for (File file : backupFiles) {
                    if (file.isDirectory()) {
                        // From a path ending in MicroMsg, only subfolders with names longer than
                        // 25 characters are entered. Under the cache root, only subfolders named
                        // video (in any case) are entered.
                        if (dirPath.endsWith("MicroMsg") && file.getName().length() > 25) {
                            files.addAll(scanCacheFiles(file.getAbsolutePath()));
                        } else if (dirPath.startsWith(Constants.WECHATPATH_WEIXIN_CACHE)) {
                            if ("video".equalsIgnoreCase(file.getName())) {
                                files.addAll(scanCacheFiles(file.getAbsolutePath()));
                            }
                        }

                    } else {
                        LocalFile uploadFile = null;
                        if (!file.isHidden() && file.getName().contains(".")) {
                            // Cache files count only in a path ending in "video", in any case.
                            if (dirPath.startsWith(Constants.WECHATPATH_WEIXIN_CACHE)
                                    && dirPath.regionMatches(true, dirPath.length() - 5, "video", 0, 5)
                                    && FileUtils.isVideoFile(file.getName())) {
                                // Only the WECHAT, VIDEO and WECHAT_CACHE types take cached
                                // videos; any other type gets an empty list from the cache root.
                                if (fileType == LocalFileType.WECHAT || fileType == LocalFileType.VIDEO || fileType == LocalFileType.WECHAT_CACHE) {
                                    LogUtils.p(EliLogLevel.DEBUG, TAG, "scanCacheFiles: add file " + file.getName());
                                    uploadFile = new LocalFile(file);
                                }
                            }
                        }
                        if (uploadFile != null) {
                            files.add(uploadFile);
                        }
                    }
                }
            }
        }
        return files;
    }

    /**
     * 扫描指定路径下的文件
     */
    private ArrayList<LocalFile> scanningAndBackupFiles(String dirPath) {
        // Recursion merges each subfolder's list into this one before returning.
        ArrayList<LocalFile> uploadElements = new ArrayList<>();
        LogUtils.p(EliLogLevel.INFO, TAG, "scanningAndBackupFiles: path = " + dirPath);
        File backupDir = new File(dirPath);
        if (backupDir.isDirectory()) {
            File[] files = backupDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        if (isTraversed) {
                            uploadElements.addAll(scanningAndBackupFiles(file.getAbsolutePath()));
                        }
                    } else {
                        LocalFile localFile = null;
                        // Hidden files and names without a dot, such as README, are skipped for
                        // every type.
                        if (!file.isHidden() && file.getName().contains(".")) {
                            // WECHAT takes every remaining file without a category check. OTHER
                            // takes files that are not picture, video or doc, so audio falls under
                            // OTHER.
                            if (fileType == LocalFileType.WECHAT) {
                                localFile = new LocalFile(file);
                            } else if (fileType == LocalFileType.PICTURE && FileUtils.isPictureFile(file.getName())) {
                                //图片
                                localFile = new LocalFile(file);
                            } else if (fileType == LocalFileType.VIDEO && FileUtils.isVideoFile(file.getName())) {
                                //视频
                                localFile = new LocalFile(file);
                            } else if (fileType == LocalFileType.DOC && FileUtils.isDoc(file.getName())) {
                                //doc
                                localFile = new LocalFile(file);
                            } else if (fileType == LocalFileType.OTHER && !FileUtils.isPictureFile(file.getName()) && !FileUtils.isVideoFile(file.getName()) && !FileUtils.isDoc(file.getName())) {

                                localFile = new LocalFile(file);
                            }
                        }
                        if (localFile != null) {
                            uploadElements.add(localFile);
                        }
                    }
                }
            }
        }
        return uploadElements;
    }


    /**
     * 开始扫描开启备份
     */
    public void doScanFiles() {
        ArrayList<LocalFile> fileLists = new ArrayList<>();
        for (int i = 0; i < dirPathList.size(); i++) {
            String path = dirPathList.get(i);
            ArrayList<LocalFile> localFiles = new ArrayList<>();
            // Case-sensitive equals, so a path that differs from the cache root only in case is
            // scanned as an ordinary folder.
            if (path.equals(Constants.WECHATPATH_WEIXIN_CACHE)) {
                localFiles.addAll(scanCacheFiles(path));
            } else {

                localFiles.addAll(scanningAndBackupFiles(path));
            }
            if (!EmptyUtils.isEmpty(localFiles)) {
                fileLists.addAll(localFiles);
            }
        }

        // One call for all paths, even when nothing was found. It is never made when the list was
        // empty at construction, because run then skips the scan.
        if (mListener != null) {
            mListener.onComplete(fileLists);
        }
    }

    @Override
    public void run() {
        if (!isInterrupt) {
            LogUtils.p(EliLogLevel.DEBUG, TAG, "======Start Sort Backup Task=====");
            doScanFiles();
        }
    }

    /**
     * Affects only scans started after the call.
     */
    public void setFileType(LocalFileType fileType) {
        this.fileType = fileType;
    }

    /**
     * 关闭扫描线程
     */
    public void stopScanThread() {
        // The scan loops never check this flag or the interrupt status, so a scan already under
        // way runs to the end.
        isInterrupt = true;
        this.interrupt();
    }

    public interface OnScanFileListener {
        void onComplete(ArrayList<LocalFile> localFiles);
    }
}
