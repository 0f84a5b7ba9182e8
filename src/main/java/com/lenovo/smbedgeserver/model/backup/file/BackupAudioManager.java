/*
 * Runs automatic upload of audio files from folders stored as backup records in BackupFileDao.
 * startBackup loads the records for the current user and device, attaches a RecursiveFileObserver
 * to each folder and starts a ScanningFileThread. Scan results and observer events both feed
 * UploadElements into the shared transferList, whose monitor guards the queue. The inner
 * HandlerQueueThread waits for notifications and starts an UploadFileThread for each WAIT element,
 * up to the concurrency limit. mUploadProgressListener frees the slot on completion, updates the
 * folder's last backup time and wakes the queue again.
 */
package com.lenovo.smbedgeserver.model.backup.file;

import android.content.Context;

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
import java.util.Iterator;
import java.util.List;

/**
 * 音频文件自动备份任务管理
 */
public class BackupAudioManager extends BaseTransferManager<UploadElement> {
	private final static String TAG = BackupAudioManager.class.getSimpleName();
    /**
     * Grows by each scan's reported total, shrinks in findBackupFiles, is reset to zero by cancel
     * and is read through getTaskTotal.
     */
    private int mTaskTotal = 0;
	/**
	 * Assigned only in the constructor and then used for uid and serial lookups and for the
	 * Wi-Fi-only setting, so methods that read it need a constructed manager.
	 */
	private LoginSession mLoginSession = null;
	private ScanningFileThread mScanFileThread = null;
    private Context context;
	/**
	 * 扫描本地文件夹并将结果加入上传任务队列
	 */
	private final ScanningFileThread.OnScanFileListener mScanListener = new ScanningFileThread.OnScanFileListener() {
        @Override
        public void onComplete(ArrayList<UploadElement> list, int total) {
            synchronized (transferList) {
                transferList.addAll(list);
                mTaskTotal += total;
                if (!EmptyUtils.isEmpty(list)) {
                    UploadElement element = list.get(0);
                    handlerQueueThread.isBackingUp = element.getState() != TransferState.PAUSE;
                }
            }
            try {
                // The 10 ms sleep runs outside the lock, so other threads can take transferList
                // before the queue thread is woken and the count listeners are told.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handlerQueueThread.notifyNewUploadTask();
            notifyTransferCount();
        }
	};
	/**
	 * Holds one observer per backup folder record; cancel and onDestroy stop each one and empty
	 * the list.
	 */
	private final List<RecursiveFileObserver> mFileObserverList = new ArrayList<>();
	private final RecursiveFileObserver.OnObserverCallback mObserverListener = new RecursiveFileObserver.OnObserverCallback() {
		@Override
		public void onAdd(BackupFile backupInfo, File file) {
			if (file.isFile() && !FileUtils.isAudioFile(file.getName())) {
				return;
			}

			String endPath = Constants.getAudioBackupPath();
			final UploadElement element = new UploadElement(file,
					endPath, true, "backup");
			synchronized (transferList) {
				// When backing up is off, the element enters in PAUSE state, and the queue thread,
				// which only starts WAIT elements, skips it until resume resets the states.
				if (!handlerQueueThread.isBackingUp)
					element.setState(TransferState.PAUSE);
				transferList.add(element);
				handlerQueueThread.notifyNewUploadTask();
				notifyTransferCount();
			}
		}
	};
	private final OnTransferFileListener<UploadElement> mUploadProgressListener = new OnTransferFileListener<UploadElement>() {
		@Override
		public void onComplete(String path, UploadElement element) {
			handlerQueueThread.notifyStopUploadTask(element);
			synchronized (transferList) {
				element.setTime(System.currentTimeMillis());
				TransferState state = element.getState();
				if (state == TransferState.COMPLETE) {
                    // The parent folder comes from cutting "/name" off the source path: for
                    // "/sdcard/Music/a.mp3" with name "a.mp3", lastIndexOf is 14 and substring(0,
                    // 13) gives "/sdcard/Music", whose record (type 3) is then looked up.
                    long time = element.getFile().lastModified();
                    String srcLocalPath = element.getSrcPath();
                    int endIndex = srcLocalPath.lastIndexOf(element.getSrcName());
                    String finalPath = srcLocalPath.substring(0, endIndex - 1);
                    BackupFile backupInfo = BackupFileDao.getBackupInfo(mLoginSession.getUserInfo().getUid(),
                            mLoginSession.getDevice().getSn(), finalPath, 3);
                    // The stored time only moves forward: it is raised to the file's lastModified
                    // when that is newer, so an older file finishing late leaves it unchanged.
                    if (backupInfo != null && time > backupInfo.getTime()) {
                        backupInfo.setTime(time);
                        if (BackupFileDao.update(backupInfo)) {
                            LogUtils.p(EliLogLevel.DEBUG, TAG, "Update Database Last Backup Time Success: " + FileUtils.formatTime(time));
                        } else {
                            LogUtils.p(EliLogLevel.ERROR, TAG, "Update Database Last Backup Time Failed");
                            // If the database update fails, the element is still removed from
                            // transferList and the queue moves on below.
                        }
                    }
                    transferList.remove(element);
					notifyTransferComplete(element);
					notifyTransferCount();
				} else {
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
			// Code -1 drops the element from the speed list; the notify after it lets the queue
			// thread start the next WAIT element.
			updateElement(-1, element);
			handlerQueueThread.notifyNewUploadTask();
		}

		@Override
		public void onStart(String path, UploadElement element) {
			// Code 0 appends the element to mCurElementList so its speed counts in getSpeed.
			updateElement(0, element);
		}

		@Override
		public void onTransmission(String path, UploadElement element) {
			// Code 1 copies the element's current speed into the matching entry and recomputes
			// speedSum.
			updateElement(1, element);
		}
	};

	/**
	 * Initialized as a field before the constructor body runs; it uses transferList as its
	 * mUploadList, so locking either one takes the same monitor.
	 */
	private final HandlerQueueThread handlerQueueThread = new HandlerQueueThread(
			transferList, mUploadProgressListener);

	public boolean isBackingUp(){
        return handlerQueueThread != null && handlerQueueThread.isBackingUp();
    }

	/**
	 * Tears down all tasks, observers and the scan through cancel, then rebuilds everything from
	 * the stored folder records with startBackup.
	 */
	public void stopBackup(BackupFile backupFile){
        cancel();
		startBackup();
	}


	/**
	 * Sets the running flag before the database read, so it stays true even when no records come
	 * back and the method returns early.
	 */
	public void startBackup(){
        LogUtils.p(EliLogLevel.DEBUG, TAG, "start backup");
        handlerQueueThread.isBackingUp = true;
		LoginSession loginSession = LoginManage.getInstance().getLoginSession();
		List<BackupFile> backupList = BackupFileDao.all(loginSession.getUserInfo().getUid(), loginSession.getDevice().getSn(), 3);
		if (backupList == null) {
			return;
		}

		// Each record gets a fresh observer with event mask 384, which is appended to
		// mFileObserverList.
		for (BackupFile backup : backupList) {
			RecursiveFileObserver recursiveFileObserver = new RecursiveFileObserver(backup, backup.getPath(),
							384, mObserverListener);
			boolean isChanged = false;
			for (RecursiveFileObserver fileObserver : mFileObserverList){
				if (fileObserver == recursiveFileObserver) {
					isChanged = true;
					break;
				}
			}

			if (isChanged) {
				continue;
			} else {
					mFileObserverList.add(recursiveFileObserver);
			}
		}

		// Observers start watching before the scan thread starts, so files that appear while the
		// scan runs can also reach onAdd.
		mScanFileThread = new ScanningFileThread(backupList, mScanListener, 3);
		if (!EmptyUtils.isEmpty(mFileObserverList)) {
			for (RecursiveFileObserver observer : mFileObserverList) {
			    LogUtils.p(EliLogLevel.DEBUG, TAG, "startBackup observer path " + observer.getmPath());
				observer.startWatching();
			}
		}
		if (mScanFileThread != null) {
			mScanFileThread.start();
		}
	}

	/**
	 * Hands the new folder path to a live scan thread and, when a stored record exists for that
	 * path, attaches and starts an extra observer for it.
	 */
	public void addBackup(String path) {
		LogUtils.p(EliLogLevel.DEBUG, TAG, "add audio backup path is " + path);
		if (handlerQueueThread == null) {
			return;
		}
		if (mScanFileThread != null){
			mScanFileThread.setBackupFile(path);
		}
		BackupFile backupInfo = BackupFileDao.getBackupInfo(mLoginSession.getUserInfo().getUid(), mLoginSession.getDevice().getSn(), path, 3);
		if (backupInfo != null){
            RecursiveFileObserver recursiveFileObserver = new RecursiveFileObserver(backupInfo, backupInfo.getPath(),
                    384, mObserverListener);
            mFileObserverList.add(recursiveFileObserver);
                recursiveFileObserver.startWatching();
		}
	}


	/**
	 * Concurrency 1 means run() starts at most one UploadFileThread at a time. The session,
	 * context and thread start are set only while the queue thread is not yet running.
	 */
	public BackupAudioManager(LoginSession session, Context context) {
		super(true);
		setConcurrent(1);
		if (!handlerQueueThread.isRunning) {
			mLoginSession = session;
            this.context = context;
			handlerQueueThread.start();
		}
	}

	/**
	 * Lists the folder twice with BackupFileFilter, once with 0L and once with the given time, and
	 * lowers mTaskTotal by the second count. Queued elements matching picture files from the first
	 * listing are removed; the returned list is the new one created at the top.
	 */
	private ArrayList<UploadElement> findBackupFiles(String path, long time) {
		ArrayList<UploadElement> list = new ArrayList<>();
		File dir = new File(path);
		if (dir.isDirectory()) {
			File[] files = dir.listFiles(new BackupFileFilter(3, 0L));
			File[] backedUpFiles = dir.listFiles(new BackupFileFilter(3, time));
			mTaskTotal -= backedUpFiles.length;
			if (files != null) {
				for (File file : files) {
					if (file.isFile() && FileUtils.isPictureFile(file.getName())) {
						UploadElement element = findElement(file.getPath());
						if (element != null && transferList != null) {
							synchronized (transferList) {
								Iterator<UploadElement> it = transferList.iterator();
								while (it.hasNext()) {
									if (it.next().getSrcPath().equals(element.getSrcPath())) {
										it.remove();
									}
								}
							}
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * Drops only FAILED elements and leaves all other states queued; it returns true in every
	 * case.
	 */
	public boolean clear() {
		LogUtils.p(EliLogLevel.DEBUG, TAG, "Continue all Backups");
		if (transferList != null) {
			synchronized (transferList) {
				Iterator<UploadElement> it = transferList.iterator();
				while (it.hasNext()) {
					UploadElement transferElement = it.next();
					if (transferElement.getState() == TransferState.FAILED) {
						it.remove();
					}
				}
			}
		}
		return true;
	}

	/**
	 * Moves FAILED elements back to WAIT and counts running ones. With concurrency 1, one START
	 * element gives a count of 1, which is not below 1, so no notify is sent and the next
	 * onComplete wakes the queue.
	 */
	public boolean retry() {
		LogUtils.p(EliLogLevel.DEBUG, TAG, "Continue all Backups");
		if (transferList != null) {
			synchronized (transferList) {
				int downloadCount = 0;
				Iterator<UploadElement> it = transferList.iterator();
				while (it.hasNext()) {
					UploadElement transferElement = it.next();
					if (transferElement.getState() == TransferState.START) {
						downloadCount++;
					} else {
						if (transferElement.getState() == TransferState.FAILED) {
							transferElement.setOffset(transferElement.getOffset());
							transferElement.setState(TransferState.WAIT);
						}
					}
				}

				if (downloadCount < getConcurrent()) {
					handlerQueueThread.notifyNewUploadTask();
				}
			}
		}
		return true;
	}

	/**
	 * Stores status 1 through setBackupStatus and turns every element that is not START into WAIT,
	 * so paused elements become eligible again.
	 */
	public boolean resume() {
		LogUtils.p(EliLogLevel.DEBUG, TAG, "Continue all Backups");
		if (transferList != null) {
			setBackupStatus(1);
			synchronized (transferList) {
				handlerQueueThread.isBackingUp = true;
				int downloadCount = 0;
				Iterator<UploadElement> it = transferList.iterator();
				while (it.hasNext()) {
					UploadElement transferElement = it.next();
					transferElement.setOffset(transferElement.getOffset());
					if (transferElement.getState() == TransferState.START) {
						downloadCount++;
					} else {
						transferElement.setState(TransferState.WAIT);
					}
				}

				if (downloadCount < getConcurrent())
					handlerQueueThread.notifyNewUploadTask();
			}
		}
		return true;
	}

	/**
	 * Notifies without checking capacity, because run() checks mThreadList against the limit again
	 * after it wakes.
	 */
	public boolean resume(String srcPath) {
		LogUtils.p(EliLogLevel.DEBUG, TAG, "Continue Backup: " + srcPath);
		UploadElement element = findElement(srcPath);
		if (element == null) {
			return false;
		}
		element.setState(TransferState.WAIT);
		handlerQueueThread.notifyNewUploadTask();
		return true;
	}

	/**
	 * stopAllUploadThread marks every queued element PAUSE and clears isBackingUp; status 0 is
	 * then stored.
	 */
	public boolean pause() {
		if (handlerQueueThread != null) {
			handlerQueueThread.stopAllUploadThread();
			setBackupStatus(0);
		}
		return true;
	}

	/**
	 * A running element's thread is stopped before its state changes. The queue is woken only when
	 * a slot was freed.
	 */
	public boolean pause(String srcPath) {
		UploadElement element = findElement(srcPath);
		if (element == null) {
			return false;
		}

		boolean isUploading = element.getState() == TransferState.START;
		if (isUploading && (handlerQueueThread != null)) {
			handlerQueueThread.stopUploadThread(element);
		}
		element.setOffset(element.getOffset());
		element.setState(TransferState.PAUSE);
		if (isUploading)
			handlerQueueThread.notifyNewUploadTask();
		return true;
	}

	/**
	 * Clears the queue, the task total and the observers, but the queue thread keeps running and
	 * waits for the next notification.
	 */
	public boolean cancel() {
		LogUtils.p(EliLogLevel.DEBUG, TAG, "Remove all Backup tasks");
		if (handlerQueueThread != null) {
			handlerQueueThread.stopAllUploadThread();
		}

		if (mScanFileThread != null && mScanFileThread.isAlive()) {
			mScanFileThread.stopScanThread();
			mScanFileThread = null;
		}

		synchronized (transferList) {
			transferList.clear();
            mTaskTotal = 0;
			if (mFileObserverList != null) {
				for (RecursiveFileObserver recursiveFileObserver : mFileObserverList) {
					recursiveFileObserver.stopWatching();
				}
				mFileObserverList.clear();
			}
		}
		notifyTransferCount();
		return true;
	}

	/**
	 * Returns -1 when the path is not queued or removal fails, otherwise the element's hashCode,
	 * which matches the value enqueue returned.
	 */
	public int cancel(String srcPath) {
		final UploadElement element = findElement(srcPath);
		if (element == null) {
			return -1;
		}

		boolean isUploading = element.getState() == TransferState.START;
		if (isUploading && (handlerQueueThread != null)) {
			handlerQueueThread.stopUploadThread(element);
		}
		synchronized (transferList) {
			if (!transferList.remove(element)) {
				return -1;
			}

			if (isUploading) {
				handlerQueueThread.notifyNewUploadTask();
			}

			notifyTransferCount();
			return element.hashCode();
		}
	}

	/**
	 * Adds the element in whatever state it carries; only a WAIT element is picked up by run().
	 */
	public int enqueue(UploadElement element) {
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

	public List<UploadElement> getTransferList() {
		synchronized (transferList) {
			// The null-filled list gives Collections.copy a destination as large as the source,
			// which it needs, so the snapshot is copied under the lock.
			ArrayList<UploadElement> ret = new ArrayList<>(Arrays.asList(new UploadElement[transferList.size()]));
			Collections.copy(ret, transferList);
			return ret;
		}
	}

	/**
	 * A linear scan returns the first element whose source path matches exactly, or null with a
	 * debug log.
	 */
	public UploadElement findElement(String srcPath) {
		synchronized (transferList) {
			for (UploadElement element : transferList) {
				if (element.getSrcPath().equals(srcPath)) {
					return element;
				}
			}
		}
        LogUtils.p(EliLogLevel.DEBUG, TAG, "Can't find element: " + srcPath);
		return null;
	}

	/**
	 * Stops the queue thread, the scan and the observers; transferList keeps its elements.
	 */
	public void onDestroy() {
		notifyTransferCount();
		handlerQueueThread.stopThread();
		if (mScanFileThread != null && mScanFileThread.isAlive()) {
			mScanFileThread.stopScanThread();
			mScanFileThread = null;
		}
		synchronized (transferList) {
			for (RecursiveFileObserver recursiveFileObserver : mFileObserverList) {
				recursiveFileObserver.stopWatching();
			}
			mFileObserverList.clear();
		}
	}

	/**
	 * Dispatcher thread: it blocks on its own monitor while at capacity and on mUploadList until
	 * told of new work, then starts uploads for WAIT elements.
	 */
	private class HandlerQueueThread extends Thread {
		private final String TAG = HandlerQueueThread.class.getSimpleName();
		private final List<UploadElement> mUploadList;
		private final List<UploadFileThread> mThreadList;
		private boolean isRunning = false;
		private OnTransferFileListener<UploadElement> progressListener = null;
        /**
         * Set by start, startBackup, resume and scan results, and cleared by stopAllUploadThread
         * and stopThread; onAdd reads it to choose PAUSE.
         */
        private boolean isBackingUp = true;
        /**
         * Guarded by the mUploadList monitor; set by each notifyNewUploadTask and consumed once
         * per wake in run().
         */
        private boolean mHasNewTask = false;

        public HandlerQueueThread(List<UploadElement> uploadList,
				OnTransferResultListener<UploadElement> errorListener) {

			mUploadList = uploadList;
			mThreadList = new ArrayList<>();
		}

		public HandlerQueueThread(List<UploadElement> uploadList,
								  OnTransferFileListener<UploadElement> progressListener) {
			mUploadList = uploadList;
			mThreadList = new ArrayList<>();
			this.progressListener = progressListener;
		}

		/**
		 * Collects the elements of running threads and stops those threads, then puts any that are
		 * missing from mUploadList back at the front; removeAll keeps duplicates out. Every
		 * element then gets offset equal to length and PAUSE state.
		 */
		private synchronized void stopAllUploadThread() {
            LogUtils.p(EliLogLevel.ERROR, TAG, "Stop current backup thread");
            isBackingUp = false;
			ArrayList<UploadElement> elements = new ArrayList<>();
			synchronized (mThreadList) {
				Iterator<UploadFileThread> it = mThreadList.iterator();
				while (it.hasNext()) {
					UploadFileThread thread = it.next();
					elements.add(thread.getElement());
					thread.stopUpload();
					it.remove();
				}
			}
			synchronized (mUploadList) {
				elements.removeAll(mUploadList);
				mUploadList.addAll(0, elements);
				for (UploadElement element : mUploadList) {
					element.setOffset(element.getLength());
					element.setState(TransferState.PAUSE);
				}
			}
		}

		/**
		 * Matches by instance identity and stops only the first thread whose element is the same
		 * object.
		 */
		private synchronized void stopUploadThread(UploadElement element) {
            LogUtils.p(EliLogLevel.ERROR, TAG, "Stop current backup thread");
        	synchronized (mThreadList) {
				Iterator<UploadFileThread> it = mThreadList.iterator();
				while (it.hasNext()) {
					UploadFileThread thread = it.next();
					if (thread.getElement() == element) {
						thread.stopUpload();
						it.remove();
						break;
					}
				}
			}
		}

        /**
         * Sums the current speed of each running upload thread.
         */
        public long getSpeedBackup() {
            long speedSum = 0;
            for (UploadFileThread uploadFileThread : mThreadList) {
                speedSum = speedSum + uploadFileThread.getElement().getSpeed();
            }
            return speedSum;
        }

		public boolean isBackingUp(){
            if (isBackingUp){
                LogUtils.p(EliLogLevel.DEBUG, TAG, "isAlbumBackingUp: -----------" );
                return true;
            } else {
                return false;
            }
        }

		/**
		 * notify() wakes only a thread already blocked in mUploadList.wait(). A notify sent while
		 * the queue thread is elsewhere in its loop is remembered in mHasNewTask.
		 */
		public void notifyNewUploadTask() {
			synchronized (mUploadList) {
				mHasNewTask = true;
				mUploadList.notify();
                LogUtils.p(EliLogLevel.ERROR, TAG, "Notify backup list");
			}
		}

		/**
		 * Must run before the manager's notifyNewUploadTask: it frees the slot and notifies this
		 * monitor, releasing run() if it is blocked in the capacity wait.
		 */
		public void notifyStopUploadTask(UploadElement element) {
			synchronized (this) {
				synchronized (mThreadList) {
					Iterator<UploadFileThread> iterator = mThreadList.iterator();
                    while (iterator.hasNext()){
                        UploadFileThread uploadFileThread = iterator.next();
                        if (uploadFileThread.getElement() == element){
                            iterator.remove();
                            break;
                        }
                    }
				}
                synchronized (this){
                    LogUtils.p(EliLogLevel.ERROR, TAG, "Notify new backup task: " + this.getClass().getSimpleName());
                    LogUtils.p(EliLogLevel.ERROR, TAG, "上传任务数： " + mThreadList.size());
                    notify();
                }
			}
		}

		/**
		 * Each pass waits for capacity, waits for a new-task flag, checks capacity again, waits
		 * for Wi-Fi if required, then starts WAIT elements. An interrupt restarts the pass, where
		 * the isRunning check ends the loop.
		 */
		public void run() {
			while (isRunning) {
				if (mThreadList.size() >= getConcurrent()) {
					try {
						synchronized (this) {
                            LogUtils.p(EliLogLevel.ERROR, TAG, "##### waiting for backup task stop #####");
							// Checked again inside the monitor, because notifyStopUploadTask
							// removes threads and notifies under the same lock, so a slot freed
							// after the outer check is not missed.
							if (mThreadList.size() >= getConcurrent()) {
								this.wait();
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						continue;
					}
				}

				try {
                    LogUtils.p(EliLogLevel.ERROR, TAG, "##### waiting for backup list changed #####");
					synchronized (mUploadList) {
						// The loop returns at once if a notify arrived while this thread was busy
						// elsewhere, since mHasNewTask recorded it.
						while (!mHasNewTask) {
							mUploadList.wait();
						}
						mHasNewTask = false;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					continue;
				}
                LogUtils.p(EliLogLevel.ERROR, TAG, "###########################");
				if (mThreadList.size() >= getConcurrent()) {
					continue;
				}

				// While Wi-Fi is unavailable it sleeps 60000 ms and rereads the setting, so
				// turning the option off releases this wait within a minute.
				boolean onlyWIFI = mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi();
				while (onlyWIFI) {
					if (Utils.isWifiAvailable(context)) {
						break;
					} else {
						try {
                            Thread.sleep(60000);
                            onlyWIFI = mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi();
						} catch (InterruptedException e) {
							e.printStackTrace();
							// An interrupt from stopThread clears isRunning first, so the thread
							// exits here instead of polling again.
							if (!isRunning) {
								return;
							}
						}
					}
				}

				synchronized (mUploadList) {
					Iterator<UploadElement> iterator = mUploadList.iterator();
					synchronized (mThreadList) {
						while (iterator.hasNext()) {
							UploadElement element = iterator.next();
							// PAUSE, FAILED, START and COMPLETE elements are skipped; only WAIT
							// elements start.
							if (element.getState() != TransferState.WAIT) {
								continue;
							}
                            LogUtils.p(EliLogLevel.ERROR, TAG, "开始上传： " + element.getSrcName());
							UploadFileThread thread = new UploadFileThread(element, LoginManage.getInstance().getLoginSession(), progressListener);
							// Marked START before the thread starts, so counts in retry and resume
							// treat it as running.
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
		 * Guards against a second Thread.start, which would throw IllegalThreadStateException.
		 */
		public synchronized void start() {
			if (isRunning) {
				return;
			}
			isRunning = true;
            isBackingUp = true;
			super.start();
		}

		/**
		 * Clearing isRunning before interrupt means a run() woken from any wait or sleep sees the
		 * stop and exits.
		 */
		public void stopThread() {
			isRunning = false;
            isBackingUp = false;
			stopAllUploadThread();
			this.interrupt();
		}
	}

	/**
	 * Sums the speeds held in mCurElementList and returns 0 when it is null or empty.
	 */
	public synchronized long getSpeed(){
		LogUtils.p(EliLogLevel.DEBUG, TAG, "getSpeedBackup: mCurElementList size is "
				+ (mCurElementList == null ? 0 : mCurElementList.size()));
		if (!EmptyUtils.isEmpty(mCurElementList)) {
            long speedSum = 0;
            synchronized (mCurElementList) {
                for (BaseTransferElement baseElement : mCurElementList) {
                    speedSum = speedSum + baseElement.getSpeed();
                }
            }
            return speedSum;
        }
        return 0;
	}

    /**
     * Created lazily and filled by onStart, refreshed by onTransmission and pruned by onComplete,
     * through updateElement.
     */
    private ArrayList<BaseTransferElement> mCurElementList = null;
    /**
     * Entries match by source name, ignoring case. With A at 100 and B at 50, code 1 for A at 120
     * gives speedSum 170, and code -1 for A removes it, leaving 50. A null or empty list gets a
     * new list holding the element, whatever the code.
     */
    private synchronized void updateElement(int update, BaseTransferElement element) {
        if (!EmptyUtils.isEmpty(mCurElementList)) {
            synchronized (mCurElementList) {
                if (update != 0) {
                    speedSum = 0;
                    Iterator<BaseTransferElement> iterator = mCurElementList.iterator();
                    while (iterator.hasNext()) {
                        BaseTransferElement baseElement = iterator.next();
                        if (baseElement.getSrcName().equalsIgnoreCase(element.getSrcName())) {
                            if (update == -1) {
                                iterator.remove();
                            } else if (update == 1) {
                                speedSum += element.getSpeed();
                                baseElement.setSpeed(element.getSpeed());
                            }
                        } else {
                            speedSum += baseElement.getSpeed();
                        }
                    }
                } else {
                    mCurElementList.add(element);
                }
            }
        } else {
            mCurElementList = new ArrayList<>();
            mCurElementList.add(element);
        }
    }


	/**
	 * Holds the total that updateElement last computed; getSpeedBackup returns it while the queue
	 * thread exists.
	 */
	private long speedSum = 0;
	public long getSpeedBackup(){
        if (handlerQueueThread != null){
            return speedSum;
        }
        return 0;
	}


    public int getTaskTotal() {
        return mTaskTotal;
    
	}

    /**
     * Writes the status for all records of this user, device and type 3 at once; the outcome is
     * only logged.
     */
    public void setBackupStatus(int status) {

        int uid = mLoginSession.getUserInfo().getUid();
        String sn = mLoginSession.getDevice().getSn();
        if (BackupFileDao.update(uid, sn, 3, status)) {
            LogUtils.p(EliLogLevel.DEBUG, TAG, status + ", action backup success...");
        } else {
            LogUtils.p(EliLogLevel.DEBUG, TAG, status + ", action backup failed...");
        }
    }
}
