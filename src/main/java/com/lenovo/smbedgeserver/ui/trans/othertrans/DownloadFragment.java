/*
 * Shows the download side of the transfer screen: unfinished downloads reported by the transfer
 * service, followed by completed download records read from the history store. Tapping a row opens
 * a finished file, a long press asks before deleting, and the status icon pauses, resumes or
 * retries a task. A background UiThread posts MSG_REFRESH_UI every 500 ms to the handler, which
 * rebuilds the list unless a touch is in progress; the lifecycle callbacks start, pause, resume
 * and stop that thread. The uid and sn from the login session choose which history records appear.
 * getCmdList builds menu entries from the flags and failed list left by the most recent refresh.
 */
package com.lenovo.smbedgeserver.ui.trans.othertrans;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.db.bean.TransferHistory;
import com.lenovo.smbedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.adapter.TransferAdapter;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.TransferSection;
import com.lenovo.smbedgeserver.model.transfer.BaseTransferElement;
import com.lenovo.smbedgeserver.model.transfer.DownloadElement;
import com.lenovo.smbedgeserver.model.transfer.TransferRecord;
import com.lenovo.smbedgeserver.model.transfer.TransferState;
import com.lenovo.smbedgeserver.service.OneSpaceService;
import com.lenovo.smbedgeserver.utils.EliLogLevel;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.FileUtils;
import com.lenovo.smbedgeserver.utils.LogUtils;
import com.lenovo.smbedgeserver.widget.EmptyLayout;
import com.lenovo.smbedgeserver.widget.RecyclerLinearLayoutManager;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;
import com.lenovo.smbedgeserver.widget.tools.dialog.baseDialog.ListItemGenerator;
import com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadFragment extends BaseNavFragment {
    private static final String TAG = "DownloadFragment";

    /**
     * Taken from MyApplication.getService(); when it is null, initTransferService logs an error
     * and the refresh thread is never started.
     */
    private OneSpaceService mTransferService = null;//文件传输服务
    private RecyclerView mRecyclerView;//文件列表
    private TransferAdapter mAdapter;
    private EmptyLayout mEmptyLayout;//空布局
    /**
     * Null until the first start; stopRefreshUiThread sets it back to null so a later start builds
     * a new thread.
     */
    private UiThread mThread = null;//UI刷新线程

    /**
     * Used as the filter for TransferHistoryDao.all; both keep their previous values when the
     * session or its device is null.
     */
    private long uid;
    private String sn;
    private LoginSession loginSession;

    private static final int MSG_REFRESH_UI = 10;

    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    private final List<TransferSection> mTransferList = new ArrayList<>();
    /**
     * Failed unfinished downloads from the last refresh; getCmdList enables its later entries only
     * when this list is non-empty.
     */
    private final List<TransferSection> mTransferFailedList = new ArrayList<>();

    /**
     * isActive becomes true when the last refresh found any download not yet COMPLETE; isAllPause
     * stays true unless one of those is in a state other than PAUSE.
     */
    private boolean isActive = false;
    private boolean isAllPause = true;

    private TransActivity.MyTouchListener myTouchListener;
    /**
     * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; the handler skips refreshes
     * meanwhile so rows do not rebuild under the finger.
     */
    private boolean isTouchEvent = false;
    /**
     * Posted by refreshTransferList while a token refresh is pending; it reloads the session and
     * tries again, and may post itself again if the refresh is still pending.
     */
    private final Runnable mRetryRefresh = () -> {
        loginSession = LoginManage.getInstance().getLoginSession();
        refreshTransferList();
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trans_upload, null);
        transActivity = (TransActivity)getActivity();

        // Read here so uid and sn are set before the history is first queried; a session without a
        // device leaves them untouched.
        loginSession = LoginManage.getInstance().getLoginSession();
        if(null != loginSession && null != loginSession.getDevice()) {
            uid = loginSession.getUserInfo().getUid();
            sn = loginSession.getDevice().getSn();
        }

        initViews(view);
        initTransferService();

        // Only the touch flag changes here; ACTION_MOVE and other actions leave it as it is.
        myTouchListener = ev -> {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isTouchEvent = true;
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isTouchEvent = false;
                    break;
            }
            return false;
        };
        ((TransActivity) requireActivity()).registerMyTouchListener(myTouchListener);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the ticker and clearing the handler drops queued refreshes, the retry runnable
        // and any delayed onStart work, so none of them runs after destroy.
        stopRefreshUiThread();
        handler.removeCallbacksAndMessages(null);
        ((TransActivity) requireActivity()).unRegisterMyTouchListener(myTouchListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // While the activity reports that a token refresh is needed, the session is read 2000 ms
        // later instead of at once.
        if(transActivity.isNeedRefreshToken()) {
            handler.postDelayed(() -> {
                loginSession = LoginManage.getInstance().getLoginSession();
                if(null != loginSession && null != loginSession.getDevice()) {
                    uid = loginSession.getUserInfo().getUid();
                    sn = loginSession.getDevice().getSn();
                }
                resumeRefreshUiThread();
            }, 2000);
        } else {
            loginSession = LoginManage.getInstance().getLoginSession();
            if(null != loginSession && null != loginSession.getDevice()) {
                uid = loginSession.getUserInfo().getUid();
                sn = loginSession.getDevice().getSn();
            }
            resumeRefreshUiThread();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseRefreshUiThread();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only an existing thread; resumeRefreshUiThread alone would also create one when
        // none exists.
        if(null != mThread) resumeRefreshUiThread();
    }

    private void initViews(View view) {
        mEmptyLayout = $(view, R.id.layout_empty);
        mEmptyLayout.setVisibility(View.GONE);
        mEmptyLayout.setEmptyImage(R.drawable.empty_custom);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_trans_list);

        initAdapter(view);
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if(msg.what == MSG_REFRESH_UI) {
                try {
                    // Ticks that arrive during a touch are dropped rather than queued, so the next
                    // tick after release does the refresh.
                    if(!isTouchEvent) {
                        refreshTransferList();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Ticker thread that alternates between sending one refresh message and sleeping, parking on
     * its own monitor while paused.
     */
    public class UiThread extends Thread {
        private boolean stop = false;
        private boolean pause = false;

        void pauseThread() {
            // Takes effect at the next loop pass; a message already sent is still handled.
            this.pause = true;
        }

        void resumeThread() {
            synchronized (this) {
                this.pause = false;
                // Clearing the flag and calling notify under the same lock wakes a run loop parked
                // in wait.
                this.notify();
            }
        }

        @Override
        public void run() {
            while (!stop) {
                if(pause) {
                    try {
                        synchronized (this) {
                            // The flag is checked again inside the lock, so a resume that lands
                            // between the outer check and wait is not missed and the thread does
                            // not sleep forever.
                            if(pause) this.wait();
                        }
                    } catch(InterruptedException e) {
                        // An interrupt during wait falls through to the loop, which then sees stop
                        // and ends.
                        e.printStackTrace();
                    }
                }
                try {
                    Message msg = new Message();
                    msg.what = MSG_REFRESH_UI;
                    handler.sendMessage(msg);
                    // A 500 ms pause gives about two refresh messages per second while the thread
                    // is running.
                    Thread.sleep(500);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void stopThread() {
            stop = true;
            // The interrupt breaks a sleep or a wait at once; the caught exception lets run reach
            // the stop check without a further tick.
            this.interrupt();
        }
    }

    /**
     * 开启UI刷新线程
     */
    private void startRefreshUiThread() {
        // The thread is started only when the activity's mTransIndex equals 1.
        if(transActivity.mTransIndex == 1) {
            // A new thread is made only when none exists or the last one has ended, so two tickers
            // never run from this method.
            if(null == mThread || !mThread.isAlive()) {
                mThread = new UiThread();
                mThread.start();
            }
        }
    }

    /**
     * 恢复UI刷新线程
     */
    private void resumeRefreshUiThread() {
        if(transActivity.mTransIndex == 1) {
            if(null != mThread) {
                mThread.resumeThread();
            } else {
                // With no thread yet, resuming falls back to starting one, under the same
                // mTransIndex check.
                startRefreshUiThread();
            }
        }
    }

    /**
     * 暂停UI刷新线程
     */
    private void pauseRefreshUiThread() {
        if(null != mThread) {
            mThread.pauseThread();
        }
    }

    /**
     * 停止UI刷新线程
     */
    private void stopRefreshUiThread() {
        if(null != mThread) {
            mThread.stopThread();
            // Dropping the reference matters because a finished Thread cannot be started again.
            mThread = null;
        }
    }

    private void initAdapter(View view) {
        mRecyclerView = $(view, R.id.recycler_view);
        RecyclerLinearLayoutManager layoutManager = new RecyclerLinearLayoutManager(transActivity);
        mRecyclerView.setLayoutManager(layoutManager);

        // The adapter shares mTransferList, so notifyDataSetChanged after each rebuild is enough
        // to redraw; setUpload(false) puts it in download mode.
        mAdapter = new TransferAdapter(getContext(), mTransferService, mTransferList);
        mAdapter.setUpload(false);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        mAdapter.setOnItemClickListener((adapter, view1, position) -> {
            TransferSection transferSection = (TransferSection) adapter.getItem(position);
            // Section headers carry no transfer element, so taps on them do nothing.
            if(null != transferSection && transferSection.isHeader()) {
                return;
            }

            BaseTransferElement transferElement = null;
            if(null != transferSection) {
                transferElement = transferSection.getTransferElement();
            }

            if(null == transferElement) {
                return;
            }

            String filePath;
            if(transferElement.isDownload()) {
                // A download's local file is its destination folder plus its source name, e.g.
                // toPath "/storage/Download" and srcName "a.jpg" give "/storage/Download/a.jpg".
                filePath = transferElement.getToPath() + File.separator + transferElement.getSrcName();
            } else {
                filePath = transferElement.getSrcPath();
            }

            File file = new File(filePath);
            // Only finished record rows open; a tap on a running task does nothing. Pictures open
            // in the image viewer at index 0 of a one-file list.
            if(transferElement.isRecord()) {
                if(FileUtils.isPictureFile(transferElement.getSrcName())) {
                    ArrayList<File> fileList = new ArrayList<>();
                    fileList.add(file);
                    FileUtils.openImage(transActivity, 0, fileList);
                } else {
                    FileUtils.openLocalFile(file);
                }
            }
        });

        // Returns the doDelete result, true only when the confirm dialog is shown.
        mAdapter.setOnItemLongClickListener((adapter, view12, position) -> doDelete(position));

        // Registers icon_status so its clicks reach the child click listener below.
        mAdapter.addChildClickViewIds(R.id.icon_status);
        mAdapter.setOnItemChildClickListener((adapter, view13, position) -> {
            if(view13.getId() == R.id.tv_status_action || view13.getId() == R.id.icon_status) {
                TransferSection transferSection = (TransferSection) adapter.getItem(position);
                BaseTransferElement transferElement = null;
                if(null != transferSection) {
                    transferElement = transferSection.getTransferElement();
                }
                if(null == transferElement) {
                    return;
                }
                if(transferElement.isDownload()) {
                    // PAUSE resumes the task; FAILED pauses and then continues, restarting it; any
                    // other state pauses it.
                    switch(transferElement.getState()) {
                        case PAUSE:
                            mTransferService.continueDownload(transferElement.getSrcPath());
                            break;
                        case FAILED:
                            mTransferService.pauseDownload(transferElement.getSrcPath());
                            mTransferService.continueDownload(transferElement.getSrcPath());
                            break;
                        default:
                            mTransferService.pauseDownload(transferElement.getSrcPath());
                            break;
                    }
                } else {
                    // Uploads with a pid are driven through the pid-based calls, otherwise through
                    // the source path; the state rules match the download branch.
                    String pid = transferElement.getPid();
                    switch(transferElement.getState()) {
                        case PAUSE:
                            if(EmptyUtils.isEmpty(pid)) {
                                mTransferService.continueUpload(transferElement.getSrcPath());
                            } else {
                                mTransferService.continueUploadByPid(pid);
                            }
                            break;
                        case FAILED:
                            if(EmptyUtils.isEmpty(pid)) {
                                mTransferService.pauseUpload(transferElement.getSrcPath());
                                mTransferService.continueUpload(transferElement.getSrcPath());
                            } else {
                                mTransferService.pauseUploadByPid(pid);
                                mTransferService.continueUploadByPid(pid);
                            }
                            break;
                        default:
                            if(EmptyUtils.isEmpty(pid)) {
                                mTransferService.pauseUpload(transferElement.getSrcPath());
                            } else {
                                mTransferService.pauseUploadByPid(pid);
                            }
                            break;
                    }
                }
            }
        });
    }

    private void initTransferService() {
        mTransferService = MyApplication.getService();
        if(null != mTransferService) {
            startRefreshUiThread();
        } else {
            LogUtils.p(EliLogLevel.ERROR, TAG, "Get transfer service is null");
        }
    }

    /**
     * Looks up the row at position, returns false for headers or rows without an element, and
     * otherwise opens a confirm dialog that does the removal.
     */
    private boolean doDelete(int position) {
        TransferSection transferSection = mAdapter.getItem(position);
        if(null != transferSection && transferSection.isHeader()) {
            return false;
        }

        BaseTransferElement transferElement = null;
        if(null != transferSection) {
            transferElement = transferSection.getTransferElement();
        }

        if(null == transferElement) {
            return false;
        }
        BaseTransferElement finalTransferElement = transferElement;
        new LenovoDialog.Builder(transActivity).title(R.string.confirm_delete).positive(R.string.confirm).onPositive((dialog, which) -> {
            dialog.dismiss();
            // Finished records exist only in the database, so removing the row by id is enough.
            if(finalTransferElement.isRecord()) {//直接从数据库移除
                TransferHistoryDao.remove(finalTransferElement.getId());
            } else {
                // The session is read again when the dialog is confirmed instead of using the uid
                // and sn fields.
                long currLoginUid = LoginManage.getInstance().getLoginSession().getUserInfo().getUid();
                String currLoginSn = LoginManage.getInstance()
                        .getLoginSession()
                        .getDevice()
                        .getSn();

                //正在传输中的任务：取消传输，并移除数据库记录
                if(finalTransferElement.isDownload()) {//下载
                    // The running download is cancelled first, then its history row is removed by
                    // uid, sn, source and destination path.
                    mTransferService.cancelDownload(finalTransferElement.getSrcPath());
                    TransferHistoryDao.remove(currLoginUid, currLoginSn, finalTransferElement.getSrcPath(), finalTransferElement.getToPath());
                } else {//上传
                    // Without a pid, the upload's row is matched by paths; with a pid, it is
                    // removed by id and cancelled through the pid.
                    if(EmptyUtils.isEmpty(finalTransferElement.getPid())) {
                        TransferHistoryDao.remove(currLoginUid, currLoginSn, finalTransferElement.getSrcPath(), finalTransferElement.getToPath());
                        mTransferService.cancelUpload(finalTransferElement.getSrcPath());
                    } else {
                        TransferHistoryDao.remove(finalTransferElement.getId());
                        mTransferService.cancelUploadByPid(finalTransferElement.getPid());
                    }
                }
            }
            ToastHelper.showToast(R.string.tip_delete_success);
            // Refreshes at once so the removed row disappears without waiting for the next tick.
            refreshTransferList();
        }).negative(R.string.cancel).show();
        return true;
    }

    /**
     * Rebuilds both lists from scratch on every call: unfinished downloads under one header, then
     * completed records under another.
     */
    private synchronized void refreshTransferList() {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "=======================refresh download trans list==========================");
        mTransferList.clear();
        mTransferFailedList.clear();
        List<TransferSection> transferSectionList = new ArrayList<>();
        boolean existOnlineTransfer = false;

        // While a token refresh is pending, the list is shown empty and the retry runnable
        // replaces any earlier pending one, running 2000 ms later.
        if(transActivity.isNeedRefreshToken()) {
            handler.removeCallbacks(mRetryRefresh);
            handler.postDelayed(mRetryRefresh, 2000);
            mAdapter.notifyDataSetChanged();
            return;
        }

        List<DownloadElement> downloadList = mTransferService.getDownloadList();
        isActive = false;
        isAllPause = true;
        if(!EmptyUtils.isEmpty(downloadList)) {
            for (DownloadElement element : downloadList) {
                if(null != element) {
                    if(element.getState() == TransferState.PAUSE) {
                        isAllPause = true;
                        break;
                    }
                }
            }
            // Each download not yet COMPLETE becomes a row. E.g. states DOWNLOADING, PAUSE,
            // COMPLETE give two rows, isActive true and isAllPause false; PAUSE and COMPLETE alone
            // leave isAllPause true.
            for (DownloadElement element : downloadList) {
                if(null == element) {
                    continue;
                }
                TransferState state = element.getState();
                if(state != TransferState.COMPLETE) {
                    isActive = true;
                    TransferSection section = new TransferSection(element, false);
                    transferSectionList.add(section);
                    if(state != TransferState.PAUSE) {
                        isAllPause = false;
                    }
                    if(state == TransferState.FAILED) {
                        mTransferFailedList.add(section);
                    }
                }
            }
            // Set whenever the service list is non-empty, even if every element is COMPLETE; the
            // header is still added only when rows exist.
            existOnlineTransfer = true;
        }

        // The header's action label reads continue when all unfinished downloads are paused, and
        // stop otherwise.
        TransferSection sectionHeader = new TransferSection(false, existOnlineTransfer, getString(R.string.downloading), (isAllPause ? getString(R.string.txt_continue) : getString(R.string.txt_stop)));
        if(!transferSectionList.isEmpty()) {
            mTransferList.add(sectionHeader);
            mTransferList.addAll(transferSectionList);
        }
        transferSectionList = new ArrayList<>();
        // Completed records are filtered by the uid and sn read from the session.
        List<TransferHistory> transferHistoryList = TransferHistoryDao.all(uid, sn, 1, true);
        existOnlineTransfer = false;
        if(!EmptyUtils.isEmpty(transferHistoryList)) {
            for (TransferHistory history : transferHistoryList) {
                TransferRecord record = new TransferRecord(history);
                TransferSection section = new TransferSection(record, false);
                transferSectionList.add(section);
            }
            existOnlineTransfer = true;
        }
        // The completed section header carries the clear-record action.
        sectionHeader = new TransferSection(true, existOnlineTransfer, getString(R.string.download_completed),
                getString(R.string.clear_record));
        if(!transferSectionList.isEmpty()) {
            mTransferList.add(sectionHeader);
            mTransferList.addAll(transferSectionList);
        }

        mAdapter.notifyDataSetChanged();

        // With no rows in either section, the empty layout replaces the list.
        if(mTransferList.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * With an active, non-empty list, the first entry is continue-all when every task is paused
     * and the first title otherwise; index 1 is always enabled, and later entries are greyed and
     * disabled while there are no failures. Otherwise every title is greyed and disabled.
     */
    ArrayList<ListItemGenerator> getCmdList() {
        ArrayList<ListItemGenerator> generatorList = new ArrayList<>();
        if(isActive && !mTransferList.isEmpty()) {
            ListItemGenerator listItemGenerator;
            if(isAllPause) {
                listItemGenerator = new ListItemGenerator(getString(R.string.continue_transfer_tasks), R.color.black80, true);
            } else {
                listItemGenerator = new ListItemGenerator(getString(TRANS_CONTROL_TITLE[0]), R.color.black80, true);
            }

            generatorList.add(listItemGenerator);

            for (int i = 1; i < TRANS_CONTROL_TITLE.length; i++) {
                ListItemGenerator generator;
                if(i > 1 && mTransferFailedList.isEmpty()) {
                    generator = new ListItemGenerator(getString(TRANS_CONTROL_TITLE[i]), R.color.black30, false);
                } else {
                    generator = new ListItemGenerator(getString(TRANS_CONTROL_TITLE[i]), R.color.black80, true);
                }
                generatorList.add(generator);
            }
        } else {
            for (int title : TRANS_CONTROL_TITLE) {
                ListItemGenerator generator = new ListItemGenerator(getString(title), R.color.black30, false);
                generatorList.add(generator);
            }
        }
        return generatorList;
    }
}
