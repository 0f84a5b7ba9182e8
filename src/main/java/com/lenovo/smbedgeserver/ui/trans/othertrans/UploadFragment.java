/*
 * Shows the upload side of the transfer screen as one list: a header and the unfinished uploads
 * from the transfer service, then a header and the finished upload records from the history
 * database. A background UiThread posts a refresh message every second, and the main-thread
 * handler rebuilds the shared section lists and notifies the adapter. The fragment lifecycle
 * starts, pauses, resumes and stops that thread, and only when the activity's transfer index is 0.
 * While the activity reports that its token needs refreshing, rebuilds are put off with a retry
 * posted two seconds later. Item clicks open finished files, status-icon clicks toggle tasks, and
 * long clicks delete.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.db.bean.TransferHistory;
import com.lenovo.smbedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.adapter.TransferAdapter;
import com.lenovo.smbedgeserver.model.deviceapi.api.file.FileManageOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.TransferSection;
import com.lenovo.smbedgeserver.model.transfer.BaseTransferElement;
import com.lenovo.smbedgeserver.model.transfer.TransferRecord;
import com.lenovo.smbedgeserver.model.transfer.TransferState;
import com.lenovo.smbedgeserver.model.transfer.UploadElement;
import com.lenovo.smbedgeserver.service.OneSpaceService;
import com.lenovo.smbedgeserver.utils.EliLogLevel;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.FileUtils;
import com.lenovo.smbedgeserver.utils.LogUtils;
import com.lenovo.smbedgeserver.widget.EmptyLayout;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;
import com.lenovo.smbedgeserver.widget.tools.dialog.baseDialog.ListItemGenerator;
import com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadFragment extends BaseNavFragment {

    private static final String TAG = "UploadFragment";

    /**
     * The only message code the handler reacts to; UiThread sends it once per loop.
     */
    private static final int MSG_REFRESH_UI = 10;

    /**
     * Kept in a field so onDestroy can unregister the same instance it registered.
     */
    private TransActivity.MyTouchListener myTouchListener;
    private OneSpaceService mTransferService = null; // 传输服务接口
    private UiThread mThread = null; // UI刷新线程
    /**
     * Backs the adapter directly, so refreshTransferList clears and refills this same instance
     * instead of replacing it.
     */
    private final List<TransferSection> mTransferList = new ArrayList<>();
    /**
     * Unfinished uploads in FAILED state, rebuilt on each refresh; getCmdList enables its later
     * commands only when this list is non-empty.
     */
    private final List<TransferSection> mTransferFailedList = new ArrayList<>();
    private TransferAdapter mAdapter; // 传输列表适配器
    private RecyclerView mRecyclerView;
    private EmptyLayout mEmptyLayout; // 当列表 mTransferList 中没
    // 数据，则显示本布局
    private boolean isActive = false; // 是否有活动中的任务
    /**
     * Starts true and stays true when there are no unfinished tasks, because only a non-paused
     * unfinished task sets it false.
     */
    private boolean isAllPause = true; // 是否传输队列中所有任务都是暂停状态
    /**
     * Copied from the login session when the session and its device are present; used to query and
     * delete history rows.
     */
    private long uid;
    private String sn;
    private LoginSession loginSession;
    /**
     * True between a touch down and its up or cancel; periodic refreshes are skipped meanwhile so
     * the list does not change under the user's finger.
     */
    private boolean isTouchEvent = false;
    /**
     * Re-reads the login session before rebuilding, since the session may have changed while the
     * token was being refreshed.
     */
    private final Runnable mRetryRefresh = () -> {
        loginSession = LoginManage.getInstance().getLoginSession();
        refreshTransferList();
    };

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment; the rebuild and view updates run there.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_UI) {
                try {
                    // A refresh dropped during a touch is not queued; the next one-second tick
                    // covers it.
                    if (!isTouchEvent) {
                        refreshTransferList();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.handleMessage(msg);
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout params of the root view are not resolved
        // against the container.
        View root = inflater.inflate(R.layout.fragment_trans_upload, null);
        transActivity = (TransActivity) getActivity();
        loginSession = LoginManage.getInstance().getLoginSession();
        if (loginSession != null && loginSession.getDevice() != null) {
            uid = loginSession.getUserInfo().getUid().intValue();
            sn = loginSession.getDevice().getSn();
        }

        // Views and the adapter must exist first, because initTransferService calls
        // mAdapter.notifyDataSetChanged.
        initViews(root);
        initTransferService();

        // Consuming ACTION_DOWN marks a touch in progress; up and cancel clear the flag and return
        // false, so the event continues to other handlers.
        myTouchListener = ev -> {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isTouchEvent = true;
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isTouchEvent = false;
                    break;
                default:
            }
            return false;
        };
        ((TransActivity) requireActivity()).registerMyTouchListener(myTouchListener);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the thread before clearing the handler, so no new refresh message is sent after
        // the queue is emptied.
        stopRefreshUiThread();
        handler.removeCallbacksAndMessages(null);
        ((TransActivity) requireActivity())
                .unRegisterMyTouchListener(myTouchListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only pauses the thread; onStart or onResume resumes it, so refreshing runs only while
        // the fragment is resumed.
        pauseRefreshUiThread();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only resumes an existing thread; if none exists yet, onStart creates one.
        if (mThread != null) resumeRefreshUiThread();
    }

    @Override
    public void onStart() {
        super.onStart();
        // With a token refresh pending, the session is read and refreshing resumed two seconds
        // later; otherwise both happen at once.
        if (transActivity.isNeedRefreshToken()) {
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

    /**
     * 初始化控件
     *
     * @param root
     */
    private void initViews(View root) {
        mEmptyLayout = (EmptyLayout) $(root, R.id.layout_empty);
        mEmptyLayout.setVisibility(View.GONE);
        mEmptyLayout.setEmptyImage(R.drawable.empty_custom);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_trans_list);

        initAdapter(root);
    }

    /**
     * 初始化文件传输服务
     */
    private void initTransferService() {
        // Without the service no refresh thread starts, and the adapter stays empty until a
        // lifecycle call resumes refreshing.
        mTransferService = MyApplication.getService();
        if (mTransferService != null) {
            startRefreshUiThread();
            mAdapter.notifyDataSetChanged();
        } else {
            LogUtils.p(EliLogLevel.ERROR, TAG, "Get transfer service is null");
        }
    }

    /**
     * 启动UI刷新线程
     */
    private void startRefreshUiThread() {
        // Refreshing runs only while the activity's mTransIndex is 0; for any other index no
        // thread is created.
        if (transActivity.mTransIndex == 0) {
            if (mThread == null || !mThread.isAlive()) {
                mThread = new UiThread();
                mThread.start();
            }
        }
    }

    /**
     * 恢复UI刷新线程
     */
    private void resumeRefreshUiThread() {
        // Resumes a paused thread or creates one if stopRefreshUiThread cleared it, under the same
        // index check.
        if (transActivity.mTransIndex == 0) {
            if (mThread != null) {
                mThread.resumeThread();
            } else {
                startRefreshUiThread();
            }
        }
    }

    /**
     * 暂停UI刷新线程
     */
    private void pauseRefreshUiThread() {
        if (mThread != null) {
            mThread.pauseThread();
        }
    }

    /**
     * 停止UI刷新线程
     */
    private void stopRefreshUiThread() {
        // Clearing the field lets a later resume build a new thread instead of waking the stopped
        // one.
        if (mThread != null) {
            mThread.stopThread();
            mThread = null;
        }
    }

    /**
     * 获取传输队列，刷新列表显示
     */
    private synchronized void refreshTransferList() {
        // Both lists are emptied first, so when a token refresh is pending the adapter is notified
        // with an empty list until mRetryRefresh runs.
        mTransferList.clear();
        mTransferFailedList.clear();
        List<TransferSection> transferActiveModelList = new ArrayList<>();
        // Removing the pending retry before posting keeps at most one queued retry, even though
        // this runs every second.
        if (transActivity.isNeedRefreshToken()) {
            handler.removeCallbacks(mRetryRefresh);
            handler.postDelayed(mRetryRefresh, 2000);
            mAdapter.notifyDataSetChanged();
        } else {
            // The flags are reset on every rebuild so they reflect only the current queue;
            // getCmdList reads them.
            isActive = false;
            isAllPause = true;
            boolean isShowHeader = false;
            List<UploadElement> elements = mTransferService.getUploadList();
            if (!EmptyUtils.isEmpty(elements)) {
                isShowHeader = true;
                for (BaseTransferElement baseTransferElement : elements) {
                    UploadElement e = (UploadElement) baseTransferElement;
                    if (e == null) {
                        continue;
                    }
                    if (e.getState() == TransferState.PAUSE) {
                        break;
                    }
                }
                // Every element not COMPLETE goes into the active list. For example, states
                // RUNNING, PAUSE and FAILED give three rows, isActive true, isAllPause false, and
                // one entry in mTransferFailedList.
                for (BaseTransferElement baseTransferElement : elements) {
                    UploadElement e = (UploadElement) baseTransferElement;
                    if (e == null) {
                        continue;
                    }
                    TransferState state = e.getState();
                    if (state != TransferState.COMPLETE) {
                        isActive = true;
                        TransferSection transferSection = new TransferSection(e, false);
                        transferActiveModelList.add(transferSection);
                        if (state != TransferState.PAUSE) {
                            isAllPause = false;
                        }
                        if (state == TransferState.FAILED) {
                            mTransferFailedList.add(transferSection);
                        }
                    }
                }
            }
            // The header text is the continue label when every unfinished task is paused, and the
            // stop label otherwise.
            TransferSection transferActiveHeaderModel = new TransferSection(
                    false,
                    isShowHeader,
                    getString(R.string.uploading),
                    isAllPause ? getString(R.string.txt_continue) : getString(R.string.txt_stop));
            // The header is added only with at least one row beneath it, so the section disappears
            // when every upload is complete.
            if (!transferActiveModelList.isEmpty()) {
                mTransferList.add(transferActiveHeaderModel);
                mTransferList.addAll(transferActiveModelList);
            }

            List<TransferSection> transferRecordModelList = new ArrayList<>();
            // Reads history rows for the current uid and sn; each becomes a TransferRecord wrapped
            // in a section row.
            List<TransferHistory> transaction =
                    TransferHistoryDao.all(uid, sn, 2, true);
            boolean isHasRecord = false;
            if (!EmptyUtils.isEmpty(transaction)) {
                isHasRecord = true;
                for (TransferHistory t : transaction) {
                    TransferRecord transferRecord = new TransferRecord(t);
                    TransferSection transferRecordModel = new TransferSection(transferRecord, false);
                    transferRecordModelList.add(transferRecordModel);
                }
            }

            TransferSection transferRecordModelHead = new TransferSection(
                    true,
                    isHasRecord,
                    getString(R.string.upload_completed),
                    getString(R.string.clear_record));
            if (!transferRecordModelList.isEmpty()) {
                mTransferList.add(transferRecordModelHead);
                mTransferList.addAll(transferRecordModelList);
            }

            mAdapter.notifyDataSetChanged();

            // The empty layout replaces the list only when both sections are absent.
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
     * 初始化传输列表适配器
     */
    private void initAdapter(View root) {
        mRecyclerView = (RecyclerView) $(root, R.id.recycler_view);
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(transActivity, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mAdapter = new TransferAdapter(getContext(), mTransferService,
                mTransferList);
        mAdapter.setUpload(true);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.notifyDataSetChanged();

        // Header rows and rows without an element are ignored; only record rows (finished
        // transfers) open a file.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            TransferSection transferSection = (TransferSection) adapter.getItem(position);
            if (transferSection != null && transferSection.isHeader()) {
                return;
            }
            BaseTransferElement baseElement = transferSection != null ?
                    transferSection.getTransferElement() : null;
            if (baseElement == null) {
                return;
            }
            // A download's local file is its target folder plus the source name; an upload's local
            // file is its source path.
            String path = baseElement.isDownload()
                    ? baseElement.getToPath() + File.separator + baseElement.getSrcName()
                    : baseElement.getSrcPath();
            File file = new File(path);
            // Pictures open through the image viewer with a one-file list; other types go to the
            // generic local-file opener.
            if (baseElement.isRecord()) {
                if (FileUtils.isPictureFile(baseElement.getSrcName())) {
                    ArrayList<File> files = new ArrayList<>();
                    files.add(file);
                    FileUtils.openImage(
                            transActivity,
                            0,
                            files);

                } else {
                    FileUtils.openLocalFile(file);
                }
            }
        });
        // Long click returns doDelete's result, which is false for headers and empty rows, so
        // those presses are not consumed.
        mAdapter.setOnItemLongClickListener((adapter, view, position) -> doDelete(position));
        // 设置item子控件单击事件
        final int[] doAction = {R.id.icon_status};
        mAdapter.addChildClickViewIds(doAction);
        // A PAUSE task is continued, a FAILED task is paused and then continued, and any other
        // state is paused; download and upload use the matching service calls.
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.tv_status_action || view.getId() == R.id.icon_status) {
                TransferSection transferSection = (TransferSection) adapter.getItem(position);
                BaseTransferElement e = transferSection != null ?
                        transferSection.getTransferElement() : null;
                if (e != null) {
                    if (e.isDownload()) {
                        switch (e.getState()) {
                            case PAUSE:
                                mTransferService.continueDownload(e.getSrcPath());
                                break;
                            case FAILED:
                                mTransferService
                                        .pauseDownload(e.getSrcPath());
                                mTransferService.continueDownload(e.getSrcPath());
                                break;
                            default:
                                mTransferService.pauseDownload(e.getSrcPath());
                                break;
                        }
                    } else {
                        switch (e.getState()) {
                            case PAUSE:
                                mTransferService.continueUpload(e.getSrcPath());
                                break;
                            case FAILED:
                                mTransferService
                                        .pauseUpload(e.getSrcPath());
                                mTransferService.continueUpload(e.getSrcPath());
                                break;
                            default:
                                mTransferService.pauseUpload(e.getSrcPath());
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows a confirmation dialog; the deletion itself happens only in the positive callback, and
     * the return value reports only whether the dialog was shown.
     */
    private boolean doDelete(int position) {
        TransferSection transferSection = mAdapter.getItem(position);
        if (transferSection != null && transferSection.isHeader()) {
            return false;
        }
        BaseTransferElement baseTransferElement = transferSection != null ?
                transferSection.getTransferElement() : null;
        if (baseTransferElement == null) {
            return false;
        }
        final BaseTransferElement element = baseTransferElement;
        new LenovoDialog.Builder(transActivity)
                .title(R.string.confirm_delete)
                .positive(R.string.confirm)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    // A finished record only loses its history row; an unfinished task is also
                    // cancelled in the service, and its temporary file on the device is deleted.
                    if (element.isRecord()) {
                        TransferHistoryDao.remove(element.getId());
                    } else {
                        final LoginSession session = LoginManage.getInstance().getLoginSession();
                        final long uid = session.getUserInfo().getUid().intValue();
                        final String sn = session.getDevice().getSn();
                        if (element.isDownload()) {
                            mTransferService.cancelDownload(element.getSrcPath());
                        } else {
                            // Uploads without a pid are cancelled by source path, and their
                            // history row is removed by uid, sn, source and target; uploads with a
                            // pid are cancelled by pid and removed by id.
                            if (EmptyUtils.isEmpty(element.getPid())) {
                                mTransferService.cancelUpload(element.getSrcPath());
                                TransferHistoryDao.remove(uid, sn, element.getSrcPath(),
                                        element.getToPath());
                            } else {
                                mTransferService.cancelUploadByPid(element.getPid());
                                TransferHistoryDao.remove(element.getId());
                            }
                        }
                        //删除生成的缓存文件夹
                        List<String> paths = new ArrayList<>();
                        // The temporary path is the target path directly followed by the temp
                        // name, with no separator added.
                        paths.add(element.getToPath() + element.getTmpName());
                        FileManageOneDeviceApi fileManageApi = new FileManageOneDeviceApi(session);
                        fileManageApi.deleteByPath(paths);
                    }
                    ToastHelper.showToast(R.string.tip_delete_success);
                    // Rebuilds at once so the deleted row disappears without waiting for the next
                    // tick.
                    refreshTransferList();
                })
                .negative(R.string.cancel)
                .show();

        return true;
    }

    /**
     * Builds the control menu from TRANS_CONTROL_TITLE, pairing each title with a colour and an
     * enabled flag.
     */
    ArrayList<ListItemGenerator> getCmdList() {
        ArrayList<ListItemGenerator> arrayList = new ArrayList<>();
        // With no unfinished task, or an empty list, every entry is greyed and disabled.
        if (!isActive || mTransferList.isEmpty()) {
            // 全部不可用
            for (int i : TRANS_CONTROL_TITLE) {
                arrayList.add(new ListItemGenerator(getString(i), R.color.black30, false));
            }
        } else {
            // 如果当前队列全部暂停，则显示“继续传输中的任务”
            arrayList.add(isAllPause
                    ? new ListItemGenerator(getString(R.string.continue_transfer_tasks),
                    R.color.black80, true)
                    : new ListItemGenerator(getString(TRANS_CONTROL_TITLE[0]),
                            R.color.black80, true));
            // 如果当前队列没有失败任务，则第二项之后的操作不可用
            for (int i = 1; i < TRANS_CONTROL_TITLE.length; i++) {
                // Index 1 is always enabled here; index 2 and above are disabled when there are no
                // failed tasks. For example, with two paused tasks and none failed, entries 0 and
                // 1 are enabled and the rest greyed.
                arrayList.add(i > 1 && mTransferFailedList.isEmpty()
                        ? new ListItemGenerator(getString(TRANS_CONTROL_TITLE[i]),
                        R.color.black30, false) :
                        new ListItemGenerator(getString(TRANS_CONTROL_TITLE[i]),
                                R.color.black80, true));
            }
        }

        return arrayList;
    }

    /**
     * UI刷新线程，每隔1秒刷新一次列表
     */
    public class UiThread extends Thread {

        /**
         * Set once by stopThread; the loop checks it before each cycle.
         */
        private boolean stop = false; // 是否停止该线程

        /**
         * Checked by the loop before each cycle; while it is true the thread waits on its own
         * monitor until resumeThread notifies it.
         */
        private boolean pause = false; // 是否暂停该线程

        @Override
        public void run() {
            // Each cycle sends one refresh message and then sleeps, so refreshes come about once a
            // second while running.
            while (!stop) {
                // 如果线程暂停运行，则等待直到恢复运行状态
                if (pause) {
                    try {
                        synchronized (this) {
                            // Checked again under the monitor, so a resume that lands between the
                            // outer check and the wait is not missed.
                            if (pause) {
                                this.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // 发送UI刷新消息
                try {
                    Message msg = new Message();
                    msg.what = MSG_REFRESH_UI;
                    handler.sendMessage(msg);
                    // An interrupt from stopThread ends the sleep or wait early, so the loop sees
                    // stop without waiting out the full second.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * The interrupt wakes the thread from sleep or wait, so it can exit without waiting for a
         * notify.
         */
        public void stopThread() {
            stop = true;
            this.interrupt();
        }

        /**
         * Takes effect at the loop's next check; a message already sent is still handled.
         */
        void pauseThread() {
            this.pause = true;
        }

        /**
         * Clears the flag and notifies under the same monitor as the wait, so the waiting thread
         * wakes and resumes sending messages.
         */
        void resumeThread() {
            synchronized (this) {
                this.pause = false;
                this.notify();
            }
        }
    }
}
