/*
 * Scans WeChat folders for files to back up and makes one listener call per directory visited.
 * doScanFiles sends the folder that equals the cache root (ignoring case) through scanCacheFile.
 * scanCacheFile descends from MicroMsg into long-named subfolders, and then into video folders, to
 * collect cached videos. Every other folder goes through scanningAndBackupFiles, which files each
 * entry under picture, video, document, audio or other destinations. setBackupInfo and
 * setBackupTime choose the categories and their time cutoffs. Without those calls every flag is
 * false and every cutoff is 0, so nothing is collected.
 */
package com.lenovo.smbedgeserver.model.backup.wechat;

import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.model.transfer.UploadElement;
import com.lenovo.smbedgeserver.utils.EliLogLevel;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.FileUtils;
import com.lenovo.smbedgeserver.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 扫描备份wechat文件夹
 */
public class ScanBackupThread extends Thread {
    private static final String TAG = ScanBackupThread.class.getSimpleName();
    private boolean isInterrupt = false;
    private final ArrayList<String> dirPathList;
    private final OnScanFileListener mListener;
    private final boolean isTraversed; //是否遍历所有子文件目录
    /**
     * Category switches set by setBackupInfo. Each one is false by default, which turns its
     * category off.
     */
    private boolean isScanPic;
    private boolean isScanVideo;
    private boolean isScanDoc;
    private boolean isScanOther;
    private boolean isScanCache;

    /**
     * Modification-time cutoffs per category, set by setBackupTime. Picture, video, doc and other
     * keep files at or after their cutoff; cache keeps only files strictly after it.
     */
    private long lastPicTime;
    private long lastVideoTime;
    private long lastDocTime;
    private long lastOtherTime;
    private long lastCacheTime;


    public ScanBackupThread(ArrayList<String> dirPathList, OnScanFileListener listener, boolean isTraversed) {
        this.dirPathList = dirPathList;
        this.mListener = listener;
        this.isTraversed = isTraversed;
        if (EmptyUtils.isEmpty(dirPathList)) {
            LogUtils.p(EliLogLevel.ERROR, TAG, "scan path List is Empty");
            isInterrupt = true;
        }
    }

    /**
     * 扫描wechat/cache/MicroMsg/
     */
    private void scanCacheFile(String dirPath) {
        // Each call, recursive ones included, reports its own list to the listener. Files found in
        // subfolders are never merged into the parent's list.
        ArrayList<UploadElement> uploadElements = new ArrayList<>();
        File backupDir = new File(dirPath);
        if (backupDir.isDirectory()) {
            File[] files = backupDir.listFiles();
            if (files != null) {
                for (File dir : files) {
                    if (dir.isDirectory()) {
                        // From a path ending in MicroMsg, only subfolders whose names are longer
                        // than 25 characters are entered. Under the cache root, only subfolders
                        // named video (in any case) are entered.
                        if (dirPath.endsWith("MicroMsg") && dir.getName().length() > 25) {
                            scanCacheFile(dir.getAbsolutePath());
                        } else if (dirPath.startsWith(Constants.WECHATPATH_WEIXIN_CACHE)) {
                            if ("video".equalsIgnoreCase(dir.getName())) {
                                scanCacheFile(dir.getAbsolutePath());
                            }
                        }
                    } else if (!dir.isHidden() && dir.getName().contains(".")) {
                        // Cache files are taken only from a path ending in "video", in any case, and
                        // only when isScanCache is set.
                        if (isScanCache && dirPath.startsWith(Constants.WECHATPATH_WEIXIN_CACHE)
                                && dirPath.regionMatches(true, dirPath.length() - 5, "video", 0, 5)
                                && FileUtils.isVideoFile(dir.getName())) {
                            // Strictly newer only. With a cutoff of 5000, a file modified at 5000
                            // is skipped.
                            if (dir.lastModified() > lastCacheTime) {
                                uploadElements.add(new UploadElement(dir, Constants.getWechatVideoPath(), true, "wechat"));
                            }

                        }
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
        // Also called for a missing or unreadable folder, with an empty list.
        if (mListener != null) {
            mListener.onComplete(uploadElements);
        }

    }


    /**
     * 扫描指定路径下的文件
     */
    private void scanningAndBackupFiles(String dirPath) {
        // When isTraversed is set, recursion happens inside the loop, so a subfolder's list is
        // reported before its parent's.
        ArrayList<UploadElement> uploadElements = new ArrayList<>();
        File backupDir = new File(dirPath);
        if (backupDir.isDirectory()) {
            File[] files = backupDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        if (isTraversed) {
                            scanningAndBackupFiles(file.getAbsolutePath());
                        }
                    } else if (!file.isHidden() && file.getName().contains(".")) {
                        // Categories are tried in the order picture, video, doc, other. The first
                        // enabled category that matches the name and passes its cutoff wins. A
                        // picture that fails its own check is not taken as other, because other
                        // excludes picture, video and doc names.
                        if (isScanPic && FileUtils.isPictureFile(file.getName()) && file.lastModified() >= lastPicTime) {
                            //图片
                            uploadElements.add(new UploadElement(file, Constants.getWechatPicPath(), true, "wechat"));

                        } else if (isScanVideo && FileUtils.isVideoFile(file.getName()) && file.lastModified() >= lastVideoTime) {
                            //视频
                            uploadElements.add(new UploadElement(file, Constants.getWechatVideoPath(), true, "wechat"));
                        } else if (isScanDoc && FileUtils.isDoc(file.getName()) && file.lastModified() >= lastDocTime) {
                            //doc
                            uploadElements.add(new UploadElement(file, Constants.getWechatDocPath(), true, "wechat"));
                        } else if (isScanOther && !FileUtils.isPictureFile(file.getName()) && !FileUtils.isVideoFile(file.getName()) && !FileUtils.isDoc(file.getName()) && file.lastModified() >= lastOtherTime) {
                            //其他文件
                            UploadElement uploadElement = new UploadElement(file, Constants.getWechatOtherPath(), true, "wechat");

                            // Audio files collected under other get the audio destination instead,
                            // so audio is gathered only when isScanOther is set.
                            if (FileUtils.isAudioFile(file.getName())) {
                                uploadElement = new UploadElement(file, Constants.getWechatAudioPath(), true, "wechat");
                            }
                            uploadElements.add(uploadElement);
                        }
                    }
                }


                if (!EmptyUtils.isEmpty(uploadElements)) {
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
        if (mListener != null) {
            mListener.onComplete(uploadElements);
        }
    }

    /**
     * 扫描添加目录
     */
    public void addScanPath(String scanPath) {
        // Runs on the caller's thread, using the current flags, cutoffs and isTraversed.
        this.scanningAndBackupFiles(scanPath);
    }

    /**
     * 开始扫描开启备份
     */
    public void doScanFiles() {
        LogUtils.p(EliLogLevel.DEBUG, TAG, ">>>>>>Start Scanning Directory=====");
        for (String path : dirPathList) {
            // Only a case-insensitive exact match of the cache root takes the cache scan; a
            // subfolder of it goes through the general scan.
            if (path.equalsIgnoreCase(Constants.WECHATPATH_WEIXIN_CACHE)) {
                scanCacheFile(path);
            } else {
                scanningAndBackupFiles(path);
            }
        }
    }

    @Override
    public void run() {
        if (!isInterrupt) {
            LogUtils.p(EliLogLevel.DEBUG, TAG, "======Start Sort Backup Task=====");
            // doScanFiles is public and can also run on a caller's thread without this thread
            // being started.
            doScanFiles();
        }
    }


    public void setBackupInfo(boolean isScanPic, boolean isScanVideo, boolean isScanDoc, boolean isScanOther, boolean isScanCache) {
        // Flags are read per file during a scan, so they must be set before start.
        this.isScanPic = isScanPic;
        this.isScanVideo = isScanVideo;
        this.isScanDoc = isScanDoc;
        this.isScanOther = isScanOther;
        this.isScanCache = isScanCache;
    }

    public void setBackupTime(long lastPicTime, long lastVideoTime, long lastDocTime, long lastOtherTime, long lastCacheTime) {
        this.lastPicTime = lastPicTime;
        this.lastVideoTime = lastVideoTime;
        this.lastDocTime = lastDocTime;
        this.lastOtherTime = lastOtherTime;
        this.lastCacheTime = lastCacheTime;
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
        void onComplete(ArrayList<UploadElement> uploadElements);
    }
}
