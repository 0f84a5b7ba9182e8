/*
 * Shows the safe box download tab as one list: a running section built from the transfer service's
 * box download queue and a completed section read from the stored transfer records. A background
 * UiThread posts a refresh message about once a second to the handler, which rebuilds the list
 * unless a touch is in progress, as tracked by a listener registered with the activity.
 * onCreateView fetches the service, starts the thread and wires the adapter; onPause parks the
 * thread, onResume reloads the session and wakes it, and onDestroy stops it. Each refresh also
 * records whether anything is active, all paused or failed, and getCmdList turns that into the
 * enabled state of the control menu.
 */
package com.lenovo.smbedgeserver.ui.trans.boxtrans;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.db.bean.SafeBoxTrans;
import com.lenovo.smbedgeserver.db.dao.SafeBoxTransferDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.adapter.BoxTransferAdapter;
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

public class BoxDownloadFragment extends BaseBoxFragment {
    private static final String TAG = "BoxDownloadFragment";
    /**
     * Taken from the application; while it is null no refresh thread is started, and onResume
     * tries to fetch it again.
     */
    private OneSpaceService mTransferService = null;
    /**
     * Refresh ticker; null until the service is available and again after onDestroy.
     */
    private UiThread mThread = null;

    /**
     * The same list instance is handed to the adapter, so each refresh clears and refills it in
     * place rather than replacing it.
     */
    private final List<TransferSection> mTransferList = new ArrayList<>();
    /**
     * Failed running rows from the last refresh; only its emptiness is read, to enable the retry
     * and clear-failed menu entries.
     */
    private final List<TransferSection> mTransferFailedList = new ArrayList<>();
    private EmptyLayout mEmptyLayout;
    private RecyclerView mRecyclerView;
    private BoxTransferAdapter mAdapter;
    /**
     * True when the last refresh found at least one queued download that is not complete.
     */
    private boolean isActive = false;
    /**
     * True when every non-complete queued download was paused; also true when there were none,
     * because it is reset to true before the scan.
     */
    private boolean isAllPause = true;
    private BoxTransActivity.MyTouchListener myTouchListener;
    /**
     * Set while a touch is down on the activity, so the periodic refresh does not rebuild rows
     * under the user's finger.
     */
    private boolean isTouchEvent = false;

    private static final int MSG_REFRESH_UI = 10;
    private LoginSession loginSession;
    private long uid;
    private String sn;

    /**
     * Created with the fragment on the main thread, so the refresh it triggers may touch views;
     * ticks that arrive during a touch are dropped, not queued.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_REFRESH_UI:
                    try {
                        // skip refreshing while the user is touching the list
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

    // Retries a refresh after a pending token refresh, re-reading the session first.
    private final Runnable mRetryRefresh = () -> {
        loginSession = LoginManage.getInstance().getLoginSession();
        refreshTransferList();
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trans_upload, null);
        transActivity = (BoxTransActivity) getActivity();
        loginSession = LoginManage.getInstance().getLoginSession();
        // uid and sn key the completed-records query; they keep their previous values (0 and null
        // at first) when there is no session or device.
        if (loginSession != null && loginSession.getDevice() != null) {
            uid = loginSession.getUserInfo().getUid();
            sn = loginSession.getDevice().getSn();
        }
        // initViews must run before initTransferService starts the thread, because the first
        // refresh tick uses mAdapter and the views.
        initViews(view);
        initTransferService();
        // Only tracks whether a touch is in progress; ACTION_UP and ACTION_CANCEL both clear the
        // flag, so a cancelled gesture does not leave refreshing switched off.
        myTouchListener = ev -> {
            int action = ev.getAction();
            switch (action) {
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
        transActivity.registerMyTouchListener(myTouchListener);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the thread ends its loop so no more ticks are posted once the views are gone;
        // unregistering keeps the activity from holding this fragment's listener.
        stopRefreshUiThread();
        transActivity.unRegisterMyTouchListener(myTouchListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing null removes every pending refresh message and any delayed resume or retry, then
        // the thread is parked while the tab is hidden.
        handler.removeCallbacksAndMessages(null);
        pauseRefreshUiThread();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the activity is renewing the token, the session reload and thread wake-up wait
        // 2000 ms so they pick up the renewed session; onPause cancels this if the fragment leaves
        // first.
        if (transActivity.isNeedRefreshToken()) {
            handler.postDelayed(() -> {
                loginSession = LoginManage.getInstance().getLoginSession();
                if (loginSession != null && loginSession.getDevice() != null) {
                    uid = loginSession.getUserInfo().getUid();
                    sn = loginSession.getDevice().getSn();
                }
                resumeRefreshUiThread();
            }, 2000);
        } else {
            loginSession = LoginManage.getInstance().getLoginSession();
            if (loginSession != null && loginSession.getDevice() != null) {
                uid = loginSession.getUserInfo().getUid();
                sn = loginSession.getDevice().getSn();
            }
            resumeRefreshUiThread();
        }
    }

    private void initViews(View view) {
        mEmptyLayout = $(view, R.id.layout_empty);
        mEmptyLayout.setVisibility(View.GONE);
        mEmptyLayout.setEmptyImage(R.drawable.empty_custom);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_trans_list);
        initAdapter(view);
    }

    private void initAdapter(View view) {
        mRecyclerView = $(view, R.id.recycler_view);

        RecyclerView.LayoutManager layoutManager = new RecyclerLinearLayoutManager(transActivity);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new BoxTransferAdapter(getContext(), mTransferService, mTransferList);
        mAdapter.setUpload(false);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // Tapping a row only opens completed records: headers, rows without an element and running
        // transfers do nothing.
        mAdapter.setOnItemClickListener((adapter, view1, position) -> {
            TransferSection section = (TransferSection) adapter.getItem(position);
            if (section.isHeader()) {
                return;
            }
            BaseTransferElement element = section.getTransferElement();
            if (element == null) return;

            // A download's local file is its target folder plus the source name, e.g. toPath dir
            // and name a.jpg give dir/a.jpg; an upload's local file is its source path.
            String filePath = element.isDownload() ?
                    element.getToPath() + File.separator + element.getSrcName() :
                    element.getSrcPath();
            File file = new File(filePath);
            if (element.isRecord()) {
                // Pictures open in the image viewer with a single-file list starting at index 0;
                // other files go to the local file opener.
                if (FileUtils.isPictureFile(element.getSrcName())) {
                    ArrayList<File> localFiles = new ArrayList<>();
                    localFiles.add(file);
                    FileUtils.openImage(transActivity, 0, localFiles);
                } else {
                    FileUtils.openLocalFile(file);
                }
            }
        });

        // Long-press asks for delete confirmation; the result is true only when a dialog was
        // shown.
        mAdapter.setOnItemLongClickListener((adapter, view12, position) -> doDelete(position));

        // The status control toggles the task: paused resumes, failed is retried by pausing then
        // continuing, and any other state is paused.
        mAdapter.setOnItemChildClickListener((adapter, view13, position) -> {
            if (view13.getId() == R.id.tv_status_action || view13.getId() == R.id.icon_status) {
                BaseTransferElement element = ((TransferSection) adapter.getItem(position)).getTransferElement();
                if (element.isDownload()) {
                    if (element.getState() == TransferState.PAUSE) {
                        mTransferService.continueBoxDownload(element.getSrcPath());
                    } else if (element.getState() == TransferState.FAILED) {
                        mTransferService.pauseBoxDownload(element.getSrcPath());
                        mTransferService.continueBoxDownload(element.getSrcPath());
                    } else {
                        mTransferService.pauseBoxDownload(element.getSrcPath());
                    }
                } else {
                    // Uploads with a pid are controlled by pid, others by source path; the same
                    // three-way choice by state applies to both.
                    String pid = element.getPid();
                    if (element.getState() == TransferState.PAUSE) {
                        if (EmptyUtils.isEmpty(pid)) {
                            mTransferService.continueBoxUpload(element.getSrcPath());
                        } else {
                            mTransferService.continueBoxUploadByPid(pid);
                        }
                    } else if (element.getState() == TransferState.FAILED) {
                        if (EmptyUtils.isEmpty(pid)) {
                            mTransferService.pauseBoxUpload(element.getSrcPath());
                            mTransferService.continueBoxUpload(element.getSrcPath());
                        } else {
                            mTransferService.pauseBoxUploadByPid(pid);
                            mTransferService.continueBoxUploadByPid(pid);
                        }
                    } else {
                        if (EmptyUtils.isEmpty(pid)) {
                            mTransferService.pauseBoxUpload(element.getSrcPath());
                        } else {
                            mTransferService.pauseBoxUploadByPid(pid);
                        }
                    }
                }
            }
        });
    }

    /**
     * Rebuilds mTransferList from scratch: a header plus the non-complete queued downloads, then a
     * header plus the completed records, each section added only when it has rows.
     */
    private synchronized void refreshTransferList() {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "=======================refresh safe box download trans list==========================");
        boolean hasRunningData;
        List<TransferSection> tempList = new ArrayList<>();
        // While the token is being renewed nothing is rebuilt; one retry is scheduled 2000 ms
        // later, replacing any pending one so repeated ticks do not stack retries.
        if (transActivity.isNeedRefreshToken()) {
            handler.removeCallbacks(mRetryRefresh);
            handler.postDelayed(mRetryRefresh, 2000);
        } else {
            List<DownloadElement> downloadList = mTransferService.getBoxDownloadList();
            mTransferList.clear();
            mTransferFailedList.clear();
            // Flags are reset before the scan, so with an empty queue isActive ends false and
            // isAllPause true.
            isActive = false;
            isAllPause = true;
            if (!EmptyUtils.isEmpty(downloadList)) {
                hasRunningData = true;

                for (BaseTransferElement element : downloadList) {
                    if (element != null && element.getState() == TransferState.PAUSE) break;
                }

                // Every non-complete element becomes a row; e.g. one PAUSE and one FAILED element
                // give two rows, isActive true, isAllPause false (FAILED is not PAUSE) and one
                // failed row.
                for (BaseTransferElement element : downloadList) {
                    if (element == null) {
                        continue;
                    }
                    TransferState state = element.getState();
                    if (state != TransferState.COMPLETE) {
                        isActive = true;
                        TransferSection section = new TransferSection(element, false);
                        tempList.add(section);
                        if (state != TransferState.PAUSE) {
                            isAllPause = false;
                        }
                        if (state == TransferState.FAILED) {
                            mTransferFailedList.add(section);
                        }
                    }
                }
            } else {
                hasRunningData = false;
            }
            // The running header's action text reads continue when all rows are paused and stop
            // otherwise.
            TransferSection runningSection = new TransferSection(false, hasRunningData, getString(R.string.downloading), isAllPause ? getString(R.string.txt_continue) : getString(R.string.txt_stop));
            if (!tempList.isEmpty()) {
                mTransferList.add(runningSection);
                mTransferList.addAll(tempList);
            }
            tempList = new ArrayList<>();
            boolean hasRecordData;
            // Completed records are reloaded from the store on every tick for the current uid and
            // sn.
            List<SafeBoxTrans> boxTransList = SafeBoxTransferDao.all(uid, sn, 1, true);
            if (!EmptyUtils.isEmpty(boxTransList)) {
                hasRecordData = true;
                for (SafeBoxTrans safeBoxTrans : boxTransList) {
                    TransferRecord transfer = new TransferRecord(safeBoxTrans);
                    TransferSection recordSection = new TransferSection(transfer, false);
                    tempList.add(recordSection);
                }
            } else {
                hasRecordData = false;
            }
            TransferSection recordSection = new TransferSection(true, hasRecordData, getString(R.string.download_completed), getString(R.string.clear_record));
            if (!tempList.isEmpty()) {
                mTransferList.add(recordSection);
                mTransferList.addAll(tempList);
            }
            // The adapter is notified once both sections are in place; an empty list swaps the
            // recycler view for the empty layout.
            mAdapter.notifyDataSetChanged();
            if (mTransferList.isEmpty()) {
                mRecyclerView.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns false for headers and missing elements so the long-press is not consumed; the delete
     * itself happens only when the dialog is confirmed.
     */
    private boolean doDelete(int position) {
        TransferSection item = mAdapter.getItem(position);
        if (item.isHeader()) return false;
        BaseTransferElement element = item.getTransferElement();
        if (element == null) return false;
        new LenovoDialog.Builder(transActivity)
                .title(R.string.confirm_delete)
                .positive(R.string.confirm).onPositive((dialog, which) -> {
            dialog.dismiss();
            // A record is removed by id alone; a running task is removed from the store by uid, sn
            // and both paths, then cancelled in the service by path or, for uploads with a pid, by
            // pid.
            if (element.isRecord()) {
                SafeBoxTransferDao.remove(element.getId());
            } else {
                int uid = LoginManage.getInstance().getLoginSession().getUserInfo().getUid();
                String sn = LoginManage.getInstance().getLoginSession().getDevice().getSn();
                SafeBoxTransferDao.remove(uid, sn, element.getSrcPath(), element.getToPath());

                if (element.isDownload()) {
                    mTransferService.cancelBoxDownload(element.getSrcPath());
                } else {
                    if (EmptyUtils.isEmpty(element.getPid())) {
                        mTransferService.cancelBoxUpload(element.getSrcPath());
                    } else {
                        mTransferService.cancelBoxUploadByPid(element.getPid());
                    }
                }
            }
            ToastHelper.showToast(R.string.tip_delete_success);
            // Refreshes at once rather than waiting for the next tick, so the removed row
            // disappears immediately.
            refreshTransferList();
        }).negative(R.string.cancel).show();
        return true;
    }

    /**
     * Builds the four control menu entries: with nothing active every entry is greyed and
     * disabled; otherwise the first toggles between continue and stop by isAllPause, the second is
     * enabled, and the last two are enabled only when failed rows exist.
     */
    ArrayList<ListItemGenerator> getCmdList() {
        ArrayList<ListItemGenerator> listItemGenerators = new ArrayList<>();
        if (!isActive || mTransferList.isEmpty()) {
            for (int res : TRANS_CONTROL_TITLE) {
                listItemGenerators.add(new ListItemGenerator(getString(res), R.color.black30, false));
            }
            return listItemGenerators;
        }
        ListItemGenerator startOrPause = isAllPause ? new ListItemGenerator(getString(R.string.continue_transfer_tasks), R.color.black80, true) : new ListItemGenerator(getString(TRANS_CONTROL_TITLE[0]), R.color.black80, true);
        listItemGenerators.add(startOrPause);
        // Index 0 is handled above, so i starts at 1, and i > 1 selects the retry and clear-failed
        // entries.
        for (int i = 1; i < TRANS_CONTROL_TITLE.length; i++) {
            ListItemGenerator listItemGenerator;
            if (i > 1 && mTransferFailedList.isEmpty()) {
                listItemGenerator = new ListItemGenerator(getString(TRANS_CONTROL_TITLE[i]), R.color.black30, false);
            } else {
                listItemGenerator = new ListItemGenerator(getString(TRANS_CONTROL_TITLE[i]), R.color.black80, true);
            }
            listItemGenerators.add(listItemGenerator);
        }
        return listItemGenerators;
    }

    private void initTransferService() {
        // Called from onCreateView and, when no thread exists yet, from onResume;
        // startRefreshUiThread prevents a second live thread.
        mTransferService = MyApplication.getService();
        if (mTransferService != null) {
            startRefreshUiThread();
        } else {
            LogUtils.p(EliLogLevel.ERROR, TAG, "Get transfer service is null");
        }
    }

    private void startRefreshUiThread() {
        // A stopped or never-started thread is replaced, since a Java Thread cannot be started
        // twice.
        if (mThread == null || !mThread.isAlive()) {
            /* start a thread to refresh task progress */
            mThread = new UiThread();
            mThread.start();
        }
    }

    /**
     * Pausing only sets a flag; the thread parks on its next loop pass, so one more tick may still
     * be posted.
     */
    private void pauseRefreshUiThread() {
        if (mThread != null) {
            mThread.pauseThread();
        }
    }

    private void resumeRefreshUiThread() {
        if (mThread != null) {
            mThread.resumeThread();
        } else {
            // No thread yet, e.g. when the service was missing at creation, so the service is
            // fetched again and a thread started once it is available.
            initTransferService();
        }
    }

    private void stopRefreshUiThread() {
        if (mThread != null) {
            // interrupt wakes the thread whether it is sleeping or waiting, and the stop flag
            // makes the loop exit.
            mThread.stopThread();
            mThread = null;
        }
    }

    /**
     * Never touches views itself; it only posts MSG_REFRESH_UI to the handler, which does the work
     * on the main thread.
     */
    public class UiThread extends Thread {
        /**
         * volatile so writes made on the main thread are seen by the loop without locking.
         */
        private volatile boolean stop = false;
        private volatile boolean pause = false;

        public UiThread() {
        }

        public void pauseThread() {
            pause = true;
        }

        public void resumeThread() {
            // The flag change and notify happen under the same monitor the loop waits on, so a
            // resume cannot slip in between the loop's pause check and its wait.
            synchronized (this) {
                pause = false;
                notify();
            }
        }

        public void stopThread() {
            stop = true;
            this.interrupt();
        }

        @Override
        public void run() {
            while (!stop) {
                // The flag is checked again inside the lock, so a resume that arrived after this
                // outer check does not leave the thread waiting with no notify to come.
                if (pause) {
                    try {
                        synchronized (this) {
                            if (pause) this.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // An interrupt during wait or sleep is caught and logged; the loop ends when it
                // next checks stop.
                try {
                    Message msg = new Message();
                    msg.what = MSG_REFRESH_UI;
                    handler.sendMessage(msg);
                    // Sleeping after sending spaces the ticks about 1000 ms apart; the handler's
                    // own work is not counted in that interval.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
