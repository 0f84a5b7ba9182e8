/*
 * Shows upload work in one sectioned RecyclerView: unfinished tasks from the transfer service,
 * followed by transfer history records under the completed-uploads header. A background UiThread
 * sends a refresh message every second to the handler, which rebuilds mTransferList through
 * refreshTransferList unless a touch gesture is in progress. The lifecycle callbacks start, pause,
 * resume and stop that thread, and it is only started or resumed while the activity's
 * mCurPageIndex is 3 and mTransIndex is 0. The adapter and getCmdList both read the lists and
 * flags that each refresh fills in. Taps open finished records, status-icon taps toggle pause and
 * continue, and long presses confirm and then delete a task or record.
 */
package com.lenovo.smbedgeserver.ui.trans.maintrans;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.permissions.XXPermissions;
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
import com.lenovo.smbedgeserver.ui.MainActivity;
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
     * Message code that UiThread sends each tick and that the handler turns into a list refresh.
     */
    private static final int MSG_REFRESH_UI = 10;

    private LoginSession loginSession;
    private long uid;
    private String sn;
    /**
     * Posted by refreshTransferList with a 2 s delay while the activity still needs a token
     * refresh. It re-reads the session and tries the refresh again.
     */
    private final Runnable mRetryRefresh = () -> {
        loginSession = LoginManage.getInstance().getLoginSession();
        refreshTransferList();
    };

    private OneSpaceService mTransferService = null;
    private UiThread mThread = null;

    /**
     * Backing list handed to TransferAdapter. Each refresh clears and refills this same instance,
     * so the adapter only sees changes after notifyDataSetChanged.
     */
    private final List<TransferSection> mTransferList = new ArrayList<>();
    /**
     * Unfinished uploads in FAILED state from the last refresh. getCmdList uses it to decide
     * whether the items after index 1 are enabled.
     */
    private final List<TransferSection> mTransferFailedList = new ArrayList<>();

    private EmptyLayout mEmptyLayout;
    private RecyclerView mRecyclerView;
    private TransferAdapter mAdapter;

    private boolean isActive = false;//是否有任务在进行
    private boolean isAllPause = true;//是否所有的任务都处于暂停状态
    /**
     * True between ACTION_DOWN and ACTION_UP/ACTION_CANCEL as reported by the activity's touch
     * listener. Ticks that arrive while it is true are dropped, not queued.
     */
    private boolean isTouchEvent = false;
    private MainActivity.MyTouchListener myTouchListener;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_UI:
                    try {
                        // Skipping the rebuild during a gesture keeps rows from being replaced
                        // under the finger. The first tick after release refreshes again.
                        if (!isTouchEvent) {
                            refreshTransferList();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * When nothing is active or the list is empty, every TRANS_CONTROL_TITLE entry is added in
     * black30 with flag false. Otherwise, entry 0 becomes "continue" if all tasks are paused,
     * entry 1 is always black80/true, and entries 2 onward are black30/false when there are no
     * failed tasks. Example: with four titles, active tasks and no failures, the flags are true,
     * true, false, false.
     */
    ArrayList<ListItemGenerator> getCmdList() {
        ArrayList<ListItemGenerator> list = new ArrayList<>();
        if (!isActive || mTransferList.isEmpty()) {
            for (int item : TRANS_CONTROL_TITLE) {
                list.add(new ListItemGenerator(getString(item), R.color.black30, false));
            }
            return list;
        }
        list.add(isAllPause ? new ListItemGenerator(getString(R.string.continue_transfer_tasks), R.color.black80, true)
                : new ListItemGenerator(getString(TRANS_CONTROL_TITLE[0]), R.color.black80, true));
        for (int i = 1; i < TRANS_CONTROL_TITLE.length; i++) {
            final ListItemGenerator generator;
            if (i > 1 && mTransferFailedList.isEmpty()) {
                generator = new ListItemGenerator(getString(TRANS_CONTROL_TITLE[i]), R.color.black30, false);
            } else {
                generator = new ListItemGenerator(getString(TRANS_CONTROL_TITLE[i]), R.color.black80, true);

            }
            list.add(generator);
        }
        return list;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trans_upload, null);
        transActivity = (MainActivity) getActivity();
        loginSession = LoginManage.getInstance().getLoginSession();
        // Without a session and device, uid and sn keep their previous values (0 and null on first
        // creation). The history query in refresh then uses those values.
        if (loginSession != null && loginSession.getDevice() != null) {
            uid = loginSession.getUserInfo().getUid();
            sn = loginSession.getDevice().getSn();
        }
        // Must come before initTransferService, which calls notifyDataSetChanged on the mAdapter
        // that initAdapter creates.
        initViews(view);
        initTransferService();
        // Unregisters the listener from an earlier view of this fragment so a recreated view does
        // not leave two listeners registered with the activity.
        if (myTouchListener != null) {
            ((MainActivity) requireActivity()).unRegisterMyTouchListener(myTouchListener);
        }
        // Returns true only for ACTION_DOWN. Up and cancel only clear the flag.
        myTouchListener = event -> {
            int action = event.getAction();
            switch (action) {
                case 0:
                    isTouchEvent = true;
                    return true;
                case 1:
                case 3:
                    isTouchEvent = false;
                    break;
            }
            return false;
        };
        ((MainActivity) requireActivity()).registerMyTouchListener(myTouchListener);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued refresh messages and any pending mRetryRefresh so none run after
        // destruction, then ends the ticker thread.
        handler.removeCallbacksAndMessages(null);
        stopRefreshUiThread();
        ((MainActivity) requireActivity()).unRegisterMyTouchListener(myTouchListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops ticking while the fragment is not in the foreground. The thread object is kept so
        // onResume can wake it.
        pauseRefreshUiThread();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only wakes an existing thread. Creating one when it is missing is left to onStart and
        // initTransferService.
        if (mThread != null) resumeRefreshUiThread();
    }

    @Override
    public void onStart() {
        super.onStart();
        // While a token refresh is pending, waits 2 s before re-reading the session and resuming,
        // so uid and sn come from the refreshed session.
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

    /**
     * 获取传输服务类句柄
     */
    private void initTransferService() {

        // If the service is null, no refresh thread starts here. onStart can still start one later
        // through resumeRefreshUiThread.
        mTransferService = MyApplication.getService();

        if (mTransferService != null) {
            startRefreshUiThread();
            mAdapter.notifyDataSetChanged();
        } else {
            LogUtils.p(EliLogLevel.ERROR, TAG, "Get transfer service is null");
        }
    }

    /**
     * 停止界面刷新线程
     */
    private void stopRefreshUiThread() {
        if (null != mThread) {
            mThread.stopThread();
            mThread = null;
        }
    }

    /**
     * 暂停界面刷新线程
     */
    private void pauseRefreshUiThread() {
        if (null != mThread) {
            mThread.pauseThread();
        }
    }

    /**
     * 启动界面刷新线程
     */
    private void startRefreshUiThread() {
        // Starts only under the same page/tab condition as resumeRefreshUiThread. A thread that
        // has already terminated is replaced, because a finished Thread cannot be started again.
        if (transActivity.mCurPageIndex == 3 && transActivity.mTransIndex == 0) {
            if (null == mThread || (!mThread.isAlive())) {
                mThread = new UiThread();
                mThread.start();
            }
        }
    }

    /**
     * 恢复界面刷新线程
     */
    private void resumeRefreshUiThread() {
        if (transActivity.mCurPageIndex == 3 && transActivity.mTransIndex == 0) {

            // An existing thread is woken. If there is none, this falls back to creating one under
            // the same condition.
            if (null != mThread) {
                mThread.resumeThread();
            } else {
                startRefreshUiThread();
            }
        }
    }

    /**
     * Ticker loop: while paused it blocks on its own monitor until resumeThread clears the flag.
     * Otherwise it sends one MSG_REFRESH_UI and sleeps 1 s, so the list refreshes about once per
     * second.
     */
    public class UiThread extends Thread {
        private boolean stop = false;
        private volatile boolean pause = false;

        void pauseThread() {
            pause = true;
        }

        void resumeThread() {
            // Clearing the flag and notifying under the monitor that run waits on means the
            // wake-up cannot slip in between the pause check and wait().
            synchronized (this) {
                pause = false;
                notify();
            }
        }

        @Override
        public void run() {
            while (!stop) {
                if (pause) {
                    try {
                        synchronized (this) {
                            // Looping on the flag means a wake-up that arrives while pause is
                            // still true just waits again.
                            while (pause) {
                                wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    Message msg = new Message();
                    msg.what = MSG_REFRESH_UI;
                    handler.sendMessage(msg);
                    // stopThread interrupts this sleep. The exception is caught, and the loop then
                    // sees stop and exits.
                    Thread.sleep(1000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void stopThread() {
            stop = true;
            // If the thread is parked in wait(), the interrupt ends the wait. One more refresh
            // message is sent and one more sleep runs before the loop sees stop.
            interrupt();
        }
    }

    private void initViews(View view) {
        mEmptyLayout = (EmptyLayout) $(view, R.id.layout_empty);
        // Hidden until a refresh produces no rows at all.
        mEmptyLayout.setVisibility(View.GONE);
        mEmptyLayout.setEmptyImage(R.drawable.empty_custom);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_trans_list);
        initAdapter(view);
    }

    private void initAdapter(View view) {
        mRecyclerView = (RecyclerView) $(view, R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(transActivity, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new TransferAdapter(getContext(), mTransferService, mTransferList);
        mAdapter.setUpload(true);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        /**
         * 单击打开文件
         */
        mAdapter.setOnItemClickListener((adapter, v, position) -> {
            // Opening files requires MANAGE_EXTERNAL_STORAGE. Without it the user is asked for the
            // permission and the tap does nothing else.
            if (!XXPermissions.isGranted(transActivity, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                transActivity.checkStoragePermission(transActivity);
                return;
            }
            TransferSection section = (TransferSection) adapter.getItem(position);
            if (section != null && section.isHeader()) {
                return;
            }
            BaseTransferElement element = null;
            if (section != null) {
                element = section.getTransferElement();
            }
            if (element == null) {
                return;
            }
            // Download elements resolve to their saved copy, e.g. toPath "/sdcard/Download" and
            // name "a.jpg" give "/sdcard/Download/a.jpg". Uploads use their local source path.
            String path = element.getSrcPath();
            if (element.isDownload()) {
                path = element.getToPath() + File.separator + element.getSrcName();
            }
            File file = new File(path);
            // Only history records open. Taps on unfinished tasks are ignored. Pictures open in
            // the image viewer as a one-item list starting at index 0.
            if (element.isRecord()) {
                if (FileUtils.isPictureFile(element.getSrcName())) {
                    ArrayList<File> list = new ArrayList<>();
                    list.add(file);
                    FileUtils.openImage(transActivity, 0, list);
                } else {
                    FileUtils.openLocalFile(file);
                }
            }
        });
        /**
         * 长按删除任务和记录及文件
         */
        mAdapter.setOnItemLongClickListener((adapter, v, position) -> doDelete(position));
        // Registers the status icon for child clicks so the listener below receives its taps.
        mAdapter.addChildClickViewIds(R.id.icon_status);
        /**
         * 点击开始或暂停
         */
        mAdapter.setOnItemChildClickListener((adapter, v, position) -> {
            if (v.getId() == R.id.tv_status_action || v.getId() == R.id.icon_status) {
                TransferSection section = (TransferSection) adapter.getItem(position);
                BaseTransferElement element = null;
                if (section != null) {
                    element = section.getTransferElement();
                }
                if (element == null) {
                    return;
                }
                // Toggle keyed by source path: PAUSE continues the task, FAILED is paused and then
                // continued to restart it, and any other state pauses it.
                if (element.isDownload()) {
                    if (element.getState() == TransferState.PAUSE) {
                        mTransferService.continueDownload(element.getSrcPath());
                    } else if (element.getState() == TransferState.FAILED) {
                        mTransferService.pauseDownload(element.getSrcPath());
                        mTransferService.continueDownload(element.getSrcPath());
                    } else {
                        mTransferService.pauseDownload(element.getSrcPath());
                    }
                } else {
                    if (element.getState() == TransferState.PAUSE) {
                        mTransferService.continueUpload(element.getSrcPath());
                    } else if (element.getState() == TransferState.FAILED) {
                        mTransferService.pauseUpload(element.getSrcPath());
                        mTransferService.continueUpload(element.getSrcPath());
                    } else {
                        mTransferService.pauseUpload(element.getSrcPath());
                    }
                }
            }
        });

    }

    /**
     * Both lists are cleared before the token check. While a refresh is pending, the adapter is
     * therefore notified with an empty list, and the retry is rescheduled for 2 s later.
     */
    private synchronized void refreshTransferList() {
        mTransferList.clear();
        mTransferFailedList.clear();
        //1.刷新传输列表
        TransferSection headerSection;
        List<TransferSection> tempUploadList = new ArrayList<>();
        List<TransferSection> tempDownloadList = new ArrayList<>();
        if (transActivity.isNeedRefreshToken()) {
            handler.removeCallbacks(mRetryRefresh);
            handler.postDelayed(mRetryRefresh, 2000);
            mAdapter.notifyDataSetChanged();
            return;
        }
        // Flags start as "nothing active, all paused" and are only changed by the unfinished
        // uploads counted below.
        isActive = false;
        isAllPause = true;
        List<UploadElement> uploadList = mTransferService.getUploadList();
        boolean uploadVisible = false;
        if (!EmptyUtils.isEmpty(uploadList)) {
            for (BaseTransferElement element : uploadList) {
                if (null == element) {
                    continue;
                }
                if (element.getState() == TransferState.PAUSE) {
                    break;
                }
            }
            // Each non-null, non-COMPLETE element becomes a row. Example: states PAUSE, FAILED,
            // COMPLETE give two rows, isActive true, isAllPause false and one failed entry.
            for (BaseTransferElement element : uploadList) {
                if (null == element) {
                    continue;
                }
                if (element.getState() != TransferState.COMPLETE) {
                    isActive = true;
                    uploadVisible = true;
                    TransferSection itemElement = new TransferSection(element, false);
                    tempUploadList.add(itemElement);
                    if (element.getState() != TransferState.PAUSE) {
                        isAllPause = false;
                    }
                    if (element.getState() == TransferState.FAILED) {
                        mTransferFailedList.add(itemElement);
                    }
                }
            }
        }

        // The header action reads continue when all unfinished uploads are paused, and stop
        // otherwise. The header is only added when at least one row follows it.
        headerSection = new TransferSection(false, uploadVisible, getString(R.string.uploading), isAllPause ? getString(R.string.txt_continue) : getString(R.string.txt_stop));
        if (!tempUploadList.isEmpty()) {
            mTransferList.add(headerSection);
            mTransferList.addAll(tempUploadList);
        }

        boolean downloadVisible = false;
        // History records for the current uid and sn are each wrapped as a TransferRecord row.
        // They go under the completed header, whose action is clear_record.
        List<TransferHistory> download = TransferHistoryDao.all(uid, sn, 2, true);
        if (!EmptyUtils.isEmpty(download)) {
            for (TransferHistory item : download) {
                downloadVisible = true;
                TransferRecord record = new TransferRecord(item);
                TransferSection itemElement = new TransferSection(record, false);
                tempDownloadList.add(itemElement);
            }
        }
        headerSection = new TransferSection(true, downloadVisible, getString(R.string.upload_completed), getString(R.string.clear_record));
        if (!tempDownloadList.isEmpty()) {
            mTransferList.add(headerSection);
            mTransferList.addAll(tempDownloadList);
        }
        mAdapter.notifyDataSetChanged();
        // Switches to the empty layout only when neither section has rows.
        if (mTransferList.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 删除传输任务或记录
     *
     * @param index 列表位置
     */
    private boolean doDelete(int index) {
        TransferSection section = mAdapter.getItem(index);
        BaseTransferElement element = null;
        if (section != null && section.isHeader()) {
            return false;
        }
        if (section != null) {
            element = section.getTransferElement();
        }
        if (element == null) {
            return false;
        }
        BaseTransferElement finalElement = element;
        new LenovoDialog.Builder(transActivity)
                .title(com.lenovo.smbedgeserver.R.string.confirm_delete)
                .positive(com.lenovo.smbedgeserver.R.string.confirm)
                .onPositive((dialog, action) -> {
                    dialog.dismiss();
                    // A record only loses its history row by id. An unfinished task is cancelled
                    // in the service by source path, an upload also loses its matching history
                    // row, and the device is asked to delete toPath joined directly to tmpName.
                    if (finalElement.isRecord()) {
                        TransferHistoryDao.remove(finalElement.getId());
                    } else {

                        LoginSession session = LoginManage.getInstance().getLoginSession();
                        long uid = session.getUserInfo().getUid();
                        String blockSn = session.getDevice().getSn();
                        if (finalElement.isDownload()) {
                            mTransferService.cancelDownload(finalElement.getSrcPath());
                        } else {
                            mTransferService.cancelUpload(finalElement.getSrcPath());
                            TransferHistoryDao.remove(uid, blockSn, finalElement.getSrcPath(), finalElement.getToPath());
                        }

                        final ArrayList<String> list = new ArrayList<>();
                        list.add(finalElement.getToPath() + finalElement.getTmpName());

                        FileManageOneDeviceApi fileManageOneSpaceApi = new FileManageOneDeviceApi(session);
                        fileManageOneSpaceApi.deleteByPath(list);
                    }
                    ToastHelper.showToast(R.string.tip_delete_success);
                    // Refreshes right away instead of waiting for the next tick, so the deleted
                    // row disappears immediately.
                    refreshTransferList();
                })
                .negative(com.lenovo.smbedgeserver.R.string.cancel)
                .show();
        return true;
    }
}
