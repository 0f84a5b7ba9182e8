/*
 * Shows the download side of the transfer list: unfinished downloads from the transfer service on
 * top, completed download records from the history database below, each group under its own header
 * row. A background UiThread posts MSG_REFRESH_UI to the main-thread handler every 500 ms, and
 * each message rebuilds the list through refreshTransferList unless a touch is in progress. The
 * thread runs only while the activity shows page 3 with transfer tab 1; onPause pauses it, onStart
 * and onResume wake it, and onDestroy stops it. Item clicks open finished files, status-icon
 * clicks pause or resume, and long clicks delete after confirmation. getCmdList reads the flags
 * left by the last refresh.
 */
package com.lenovo.smbedgeserver.ui.trans.maintrans;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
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
import com.lenovo.smbedgeserver.ui.MainActivity;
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
    private static final String TAG = DownloadFragment.class.getSimpleName();

    private OneSpaceService mTransferService = null;
    private TransferAdapter mAdapter;

    private RecyclerView mRecyclerView;
    private EmptyLayout mEmptyLayout;
    private UiThread mThread = null;
    private static final int MSG_REFRESH_UI = 10;

    /**
     * Backing list shared with the adapter; it is cleared and refilled in place on every refresh,
     * so the adapter keeps the same reference.
     */
    private final List<TransferSection> mTransferList = new ArrayList<>();
    /**
     * Holds the FAILED sections found by the last refresh; getCmdList uses its emptiness to enable
     * or grey out the later commands.
     */
    private final List<TransferSection> mTransferFailedList = new ArrayList<>();

    private LoginSession loginSession;
    private long uid;
    private String sn;
    /**
     * Retry used while a token refresh is pending; it reloads only loginSession, so uid and sn
     * keep their last values.
     */
    private final Runnable mRetryRefresh = () -> {
        loginSession = LoginManage.getInstance().getLoginSession();
        refreshTransferList();
    };
    // 是否有正在传输的任务
    private boolean isActive = false;
    // 是否全部都是暂停状态，控制头部可点击按钮（暂停或继续）
    private boolean isAllPause = true;
    //标识是否是触摸事件
    private boolean isTouchEvent = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the upload layout; the adapter's setUpload(false) is what switches it to download
        // behaviour.
        @SuppressLint("InflateParams") View rootView = inflater.inflate(R.layout.fragment_trans_upload, null);

        transActivity = (MainActivity) getActivity();
        loginSession = LoginManage.getInstance().getLoginSession();
        if (loginSession != null && loginSession.getDevice() != null) {
            // The user id is narrowed to int and then widened back to long; uid and sn stay at
            // their defaults when there is no session or device, and the history query then runs
            // with those defaults.
            uid = loginSession.getUserInfo().getUid().intValue();
            sn = loginSession.getDevice().getSn();
        }
        initViews(rootView);
        // Must run after initViews, because starting the refresh thread leads to
        // refreshTransferList, which touches mAdapter, mRecyclerView and mEmptyLayout.
        initTransferService();
        // If the view is created again, the previous listener is unregistered first so the
        // activity never holds two listeners for this fragment.
        if (myTouchListener != null) {
            ((MainActivity) requireActivity()).unRegisterMyTouchListener(myTouchListener);
        }
        // Marks a touch gesture in progress from DOWN until UP or CANCEL; the handler skips
        // refreshes while the flag is set, so the list is not rebuilt under the finger.
        myTouchListener = ev -> {
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    isTouchEvent = true;
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isTouchEvent = false;
            }
            return false;
        };
        ((MainActivity) requireActivity()).registerMyTouchListener(myTouchListener);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRefreshUiThread();
        // Drops queued refresh messages and any pending delayed retry or resume runnable, so none
        // of them runs against a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
        ((MainActivity) requireActivity()).unRegisterMyTouchListener(myTouchListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only wakes an existing thread; creating one is left to onStart and initTransferService.
        if (mThread != null) resumeRefreshUiThread();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseRefreshUiThread();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (transActivity == null) {
            return;
        }
        // While the activity is re-logging in, the session is reloaded only after a 2-second
        // delay, then uid, sn and the refresh thread are updated the same way as on the direct
        // path.
        if (transActivity.isNeedRefreshToken()) {
            //当前可能正在重新登陆，2秒后再尝试刷新
            handler.postDelayed(() -> {
                loginSession = LoginManage.getInstance().getLoginSession();
                if (loginSession != null && loginSession.getDevice() != null) {
                    uid = loginSession.getUserInfo().getUid().intValue();
                    sn = loginSession.getDevice().getSn();
                }
                resumeRefreshUiThread();
            }, 2000);
        } else {
            loginSession = LoginManage.getInstance().getLoginSession();
            if (loginSession != null && loginSession.getDevice() != null) {
                uid = loginSession.getUserInfo().getUid().intValue();
                sn = loginSession.getDevice().getSn();
            }
            resumeRefreshUiThread();
        }

    }

    private void initViews(View rootView) {
        mEmptyLayout = (EmptyLayout) $(rootView, R.id.layout_empty);
        mEmptyLayout.setVisibility(View.GONE);
        mEmptyLayout.setEmptyImage(R.drawable.empty_custom);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_trans_list);
        initAdapter(rootView);
    }

    private void initAdapter(View rootView) {
        mRecyclerView = (RecyclerView) $(rootView, R.id.recycler_view);
        RecyclerLinearLayoutManager layoutManager = new RecyclerLinearLayoutManager(transActivity);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new TransferAdapter(getContext(), mTransferService, mTransferList);
        mAdapter.setUpload(false);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Opening a file needs storage permission first; without it the activity's permission
        // request runs and the click ends there.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (!XXPermissions.isGranted(transActivity, Permission.MANAGE_EXTERNAL_STORAGE)) {
                transActivity.checkStoragePermission(transActivity);
                return;
            }
            TransferSection transferSection = (TransferSection) adapter.getItem(position);
            if (transferSection != null && transferSection.isHeader()) {
                return;
            }

            BaseTransferElement transferElement = null;
            if (transferSection != null) {
                transferElement = transferSection.getTransferElement();
            }
            if (null == transferElement) {
                return;
            }
            String downloadPath;
            // Downloads live at the target folder plus source name, for example toPath
            // "/sdcard/Download" and name "a.jpg" give "/sdcard/Download/a.jpg"; other elements
            // use their local source path.
            if (transferElement.isDownload()) {
                downloadPath = transferElement.getToPath() + File.separator + transferElement.getSrcName();
            } else {
                downloadPath = transferElement.getSrcPath();
            }
            File transformFile = new File(downloadPath);
            //判断是否下载记录，对下载成功的文件可以打开
            if (transferElement.isRecord()) {
                if (FileUtils.isPictureFile(transferElement.getSrcName())) {
                    ArrayList<File> mFiles = new ArrayList<>();
                    mFiles.add(transformFile);
                    // Pictures go to the image viewer as a one-element list starting at index 0;
                    // every other type goes to the generic opener.
                    FileUtils.openImage(transActivity, 0, mFiles);
                } else {
                    FileUtils.openLocalFile(transformFile);
                }
            }
        });
        mAdapter.setOnItemLongClickListener((adapter, view, position) -> doDelete(position));
        // Only the status icon is registered as a child click target, so the tv_status_action
        // branch below is reached only if that id is registered elsewhere.
        mAdapter.addChildClickViewIds(R.id.icon_status);
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.tv_status_action || view.getId() == R.id.icon_status) {
                TransferSection transferSection = (TransferSection) adapter.getItem(position);
                BaseTransferElement transferElement = null;
                if (transferSection != null) {
                    transferElement = transferSection.getTransferElement();
                }
                if (null == transferElement) {
                    return;
                }
                // State decides the action: PAUSE resumes, FAILED pauses then resumes to restart
                // the task, and any other state pauses. Uploads are addressed by pid when one
                // exists, otherwise by source path.
                if (transferElement.isDownload()) {
                    if (transferElement.getState() == TransferState.PAUSE) {
                        mTransferService.continueDownload(transferElement.getSrcPath());
                    } else if (transferElement.getState() == TransferState.FAILED) {
                        mTransferService.pauseDownload(transferElement.getSrcPath());
                        mTransferService.continueDownload(transferElement.getSrcPath());
                    } else {
                        mTransferService.pauseDownload(transferElement.getSrcPath());
                    }
                } else {
                    String pid = transferElement.getPid();
                    if (transferElement.getState() == TransferState.PAUSE) {
                        if (EmptyUtils.isEmpty(pid)) {
                            mTransferService.continueUpload(transferElement.getSrcPath());
                        } else {
                            mTransferService.continueUploadByPid(pid);
                        }
                    } else if (transferElement.getState() == TransferState.FAILED) {
                        if (EmptyUtils.isEmpty(pid)) {
                            mTransferService.pauseUpload(transferElement.getSrcPath());
                            mTransferService.continueUpload(transferElement.getSrcPath());
                        } else {
                            mTransferService.pauseUploadByPid(pid);
                            mTransferService.continueUploadByPid(pid);
                        }
                    } else {
                        if (EmptyUtils.isEmpty(pid)) {
                            mTransferService.pauseUpload(transferElement.getSrcPath());
                        } else {
                            mTransferService.pauseUploadByPid(pid);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns false for header rows or missing elements so the long click is not consumed;
     * otherwise it shows the confirmation dialog and returns true right away, before the user
     * answers.
     */
    private boolean doDelete(int position) {
        TransferSection transferSection = mAdapter.getItem(position);
        if (transferSection != null && transferSection.isHeader()) {
            return false;
        }
        BaseTransferElement transferElement = null;
        if (transferSection != null) {
            transferElement = transferSection.getTransferElement();
        }
        if (null == transferElement) {
            return false;
        }
        BaseTransferElement element = transferElement;
        new LenovoDialog.Builder(transActivity)
                .title(R.string.confirm_delete)
                .positive(R.string.confirm)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    // Records are removed from history by id. Live downloads and pid-less uploads
                    // are cancelled by source path and removed by user, device, source and target.
                    // Uploads with a pid are cancelled by pid and removed by id.
                    if (element.isRecord()) {
                        TransferHistoryDao.remove(element.getId());
                    } else {
                        // uid and sn are read fresh from the current session here instead of from
                        // the fragment fields.
                        long uid = LoginManage.getInstance().getLoginSession().getUserInfo().getUid().intValue();
                        String sn = LoginManage.getInstance().getLoginSession().getDevice().getSn();
                        if (element.isDownload()) {
                            mTransferService.cancelDownload(element.getSrcPath());
                            TransferHistoryDao.remove(uid, sn, element.getSrcPath(), element.getToPath());
                        } else {
                            if (EmptyUtils.isEmpty(element.getPid())) {
                                mTransferService.cancelUpload(element.getSrcPath());
                                TransferHistoryDao.remove(uid, sn, element.getSrcPath(), element.getToPath());
                            } else {
                                mTransferService.cancelUploadByPid(element.getPid());
                                TransferHistoryDao.remove(element.getId());
                            }
                        }
                    }
                    ToastHelper.showToast(R.string.tip_delete_success);
                    // Rebuilds at once so the deleted row disappears without waiting for the next
                    // 500 ms tick.
                    refreshTransferList();
                }).negative(R.string.cancel).show();

        return true;
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_UI:
                    try {
                        // Ticks that arrive during a touch are dropped, not queued; the next tick
                        // after the finger lifts refreshes as usual.
                        if (!isTouchEvent)
                            refreshTransferList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void initTransferService() {
        mTransferService = MyApplication.getService();
        if (mTransferService != null) {
            startRefreshUiThread();
        } else {
            LogUtils.p(EliLogLevel.ERROR, TAG, "Get transfer service is null");
        }
    }

    /**
     * Rebuilds mTransferList from scratch and recomputes isActive, isAllPause and
     * mTransferFailedList, then notifies the adapter and swaps between the list and the empty
     * view.
     */
    private synchronized void refreshTransferList() {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "=======================refresh download trans list==========================");
        mTransferList.clear();
        mTransferFailedList.clear();
        List<TransferSection> uploadItems = new ArrayList<>();

        // During a token refresh the list is left empty and one retry is scheduled in 2 seconds;
        // removing the earlier callback first keeps only one retry pending even though ticks
        // arrive every 500 ms.
        if (transActivity.isNeedRefreshToken()) {
            //当前可能正在重新登陆，2秒后再尝试刷新
            handler.removeCallbacks(mRetryRefresh);
            handler.postDelayed(mRetryRefresh, 2000);
            mAdapter.notifyDataSetChanged();
            return;
        }

        List<DownloadElement> downloadList = mTransferService.getDownloadList();
        isActive = false;
        isAllPause = true;
        boolean itemActiveExit = false;
        if (!EmptyUtils.isEmpty(downloadList)) {
            for (DownloadElement downloadElement : downloadList) {
                if (downloadElement != null && downloadElement.getState() == TransferState.PAUSE) {
                    break;
                }
            }
            // Completed downloads are skipped here because finished ones appear through the
            // history records. isAllPause stays true only if every unfinished item is PAUSE; for
            // example, states PAUSE and FAILED give isActive true, isAllPause false, one failed
            // section, and a header labelled stop.
            for (DownloadElement downloadElement : downloadList) {
                if (downloadElement == null) {
                    continue;
                }
                TransferState state = downloadElement.getState();
                if (state != TransferState.COMPLETE) {
                    isActive = true;
                    TransferSection transferSection = new TransferSection(downloadElement, false);

                    uploadItems.add(transferSection);

                    if (state != TransferState.PAUSE) {
                        isAllPause = false;
                    }
                    if (state == TransferState.FAILED) {
                        mTransferFailedList.add(transferSection);
                    }
                }
            }
            // Set whenever the service list is non-empty, even if every entry is COMPLETE; the
            // header is still added only when uploadItems is non-empty.
            itemActiveExit = true;
        }
        TransferSection transferTitle = new TransferSection(false, itemActiveExit,
                getString(R.string.downloading),
                (isAllPause ? getString(R.string.txt_continue) : getString(R.string.txt_stop)));
        if (!uploadItems.isEmpty()) {
            mTransferList.add(transferTitle);
            mTransferList.addAll(uploadItems);
        }

        //下载成功记录
        List<TransferSection> successItems = new ArrayList<>();
        // Completed-download history for the current uid and sn; each row is wrapped as a
        // TransferRecord so that isRecord holds for it in the click and delete handlers.
        List<TransferHistory> recordList = TransferHistoryDao.all(uid, sn, 1, true);
        boolean recordExit = false;
        if (!EmptyUtils.isEmpty(recordList)) {
            recordExit = true;
            for (TransferHistory history : recordList) {
                TransferRecord transferRecord = new TransferRecord(history);
                TransferSection transferSection = new TransferSection(transferRecord, false);
                successItems.add(transferSection);
            }
        }
        TransferSection successTransferTitle = new TransferSection(true, recordExit,
                getString(R.string.download_completed),
                getString(R.string.clear_record));
        if (!successItems.isEmpty()) {
            mTransferList.add(successTransferTitle);
            mTransferList.addAll(successItems);
        }

        mAdapter.notifyDataSetChanged();

        // Whichever of the list and the empty view is visible is set on every refresh, so the
        // empty view also appears while a token-refresh retry is pending.
        if (mTransferList.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the header's command menu. With nothing active, every TRANS_CONTROL_TITLE entry is
     * greyed out and disabled. Otherwise the first entry is a continue command when all tasks are
     * paused, and TRANS_CONTROL_TITLE[0] when they are not. Entry 1 is always enabled, and entries
     * from index 2 onward are enabled only if some task failed. For example, with three titles,
     * running tasks and no failures, the menu is title 0 enabled, title 1 enabled, title 2
     * disabled.
     */
    ArrayList<ListItemGenerator> getCmdList() {
        ArrayList<ListItemGenerator> commands = new ArrayList<>();
        if (!isActive || mTransferList.isEmpty()) {
            for (int item : TRANS_CONTROL_TITLE) {
                commands.add(new ListItemGenerator(getString(item), R.color.black30, false));
            }
            return commands;
        }
        if (isAllPause) {
            commands.add(new ListItemGenerator(getString(R.string.continue_transfer_tasks), R.color.black80, true));
        } else {
            commands.add(new ListItemGenerator(getString(TRANS_CONTROL_TITLE[0]), R.color.black80, true));
        }
        for (int i = 1; i < TRANS_CONTROL_TITLE.length; i++) {
            if (i > 1 && mTransferFailedList.isEmpty()) {
                commands.add(new ListItemGenerator(getString(TRANS_CONTROL_TITLE[i]), R.color.black30, false));
            } else {
                commands.add(new ListItemGenerator(getString(TRANS_CONTROL_TITLE[i]), R.color.black80, true));
            }
        }
        return commands;
    }

    private void startRefreshUiThread() {
        // Polling only runs while the activity shows page 3 with transfer tab 1. A finished thread
        // cannot be restarted, so a new one is created when the old one is dead.
        if (transActivity.mCurPageIndex == 3 && transActivity.mTransIndex == 1) {//传输列表
            if (mThread == null || !mThread.isAlive()) {
                mThread = new UiThread();
                mThread.start();
            }
        }

    }

    private void stopRefreshUiThread() {
        if (mThread != null) {
            // The field is cleared so that a later resume or start creates a new thread instead of
            // waking the stopped one.
            mThread.stopThread();
            mThread = null;
        }
    }

    private void pauseRefreshUiThread() {
        if (mThread != null) {
            mThread.pauseThread();
        }
    }

    private void resumeRefreshUiThread() {
        // On the transfer tab, this wakes the paused thread if there is one and otherwise creates
        // one.
        if (transActivity.mCurPageIndex == 3 && transActivity.mTransIndex == 1) {//传输列表
            if (mThread != null) {
                mThread.resumeThread();
            } else {
                startRefreshUiThread();
            }
        }
    }

    private MainActivity.MyTouchListener myTouchListener;

    /**
     * Polling loop that sends a refresh message every 500 ms. pause makes it block on its own
     * monitor until resumeThread notifies it, and stop ends the loop.
     */
    public class UiThread extends Thread {
        private boolean stop = false;
        private boolean pause = false;

        public UiThread() {
        }

        /**
         * This only sets the flag; the loop sees it before its next message, so at most one more
         * refresh may be sent.
         */
        void pauseThread() {
            pause = true;
        }

        void resumeThread() {
            // The flag is changed under the same lock the loop waits on, so the notify cannot slip
            // in between the loop's check and its wait.
            synchronized (this) {
                pause = false;
                this.notify();
            }
        }

        @Override
        public void run() {
            while (!stop) {
                if (pause) {
                    try {
                        synchronized (this) {
                            // Checked again inside the lock in case resumeThread ran after the
                            // unsynchronized check, which would otherwise leave the thread waiting
                            // with nothing left to wake it.
                            if (pause) {
                                this.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // A new Message each time; it is delivered on the main thread, where the
                    // handler calls refreshTransferList.
                    Message msg = new Message();
                    msg.what = MSG_REFRESH_UI;
                    handler.sendMessage(msg);
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void stopThread() {
            stop = true;
            // The interrupt breaks out of sleep or wait; the exception is only printed, and the
            // loop then sees stop and exits.
            interrupt();
        }
    }
}
