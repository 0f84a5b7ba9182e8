/*
 * Shows the safe-box upload list: a background thread posts a refresh message every second, and
 * the handler rebuilds one flat list from the transfer service's live uploads plus the stored
 * finished-upload records, each group behind its own header. The adapter renders that shared list.
 * Taps open finished files, status-icon taps pause, continue or restart a transfer, and long
 * presses delete after a confirmation dialog. The thread is created in onCreateView, paused in
 * onPause, resumed in onResume and stopped in onDestroy, and a pending token refresh delays both
 * resuming and reloading.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.db.bean.SafeBoxTrans;
import com.lenovo.smbedgeserver.db.dao.SafeBoxTransferDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.adapter.BoxTransferAdapter;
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

/**
 * 上传列表界面
 */
public class BoxUploadFragment extends BaseBoxFragment {
    private static final String TAG = BoxUploadFragment.class.getSimpleName();
    private static final int MSG_REFRESH_UI = 10;
    private RecyclerView mRecyclerView;
    private BoxTransferAdapter mAdapter;
    private EmptyLayout mEmptyLayout;
    private OneSpaceService mTransferService = null;
    private UiThread mThread = null;
    /**
     * Handed to the adapter at construction; refreshTransferList clears and refills it in place so
     * that reference stays the same, then notifies the adapter.
     */
    private final List<TransferSection> mTransferList = new ArrayList<>();
    /**
     * Holds the FAILED entries from the last refresh; getCmdList only checks whether it is empty.
     */
    private final List<TransferSection> mTransferFailedList = new ArrayList<>();
    /**
     * Set during each refresh: isActive becomes true if any upload is not COMPLETE, and isAllPause
     * stays true only if every such upload is PAUSE. Both start the refresh as false and true, so
     * an empty list gives isActive false and isAllPause true.
     */
    private boolean isActive = false;
    private boolean isAllPause = true;
    private long uid;
    private String sn;
    private LoginSession loginSession;
    private BoxTransActivity.MyTouchListener myTouchListener;
    /**
     * True between a touch down and its up or cancel; while it is set, the periodic refresh is
     * skipped so the list is not rebuilt under the user's finger.
     */
    private boolean isTouchEvent = false;
    /**
     * Retried two seconds after a refresh finds a token refresh pending; it re-reads the session
     * but not uid or sn, which are only updated in onCreateView and onResume.
     */
    private final Runnable mRetryRefresh = () -> {
        loginSession = LoginManage.getInstance().getLoginSession();
        refreshTransferList();
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trans_upload, null);
        transActivity = (BoxTransActivity) getActivity();
        // uid and sn feed the record query in refreshTransferList; if there is no session or
        // device they keep their previous values, zero and null on first creation.
        loginSession = LoginManage.getInstance().getLoginSession();
        if (loginSession != null && loginSession.getDevice() != null) {
            uid = loginSession.getUserInfo().getUid();
            sn = loginSession.getDevice().getSn();
        }
        // Views and adapter must exist before initTransferService, because it calls
        // mAdapter.notifyDataSetChanged.
        initViews(view);
        initTransferService();
        // Returning true on ACTION_DOWN reports the down as handled; up and cancel only clear the
        // flag and return false.
        myTouchListener = event -> {
            switch (event.getAction()) {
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

    /**
     * Created without an explicit Looper, so it runs on the looper of the thread that constructs
     * the fragment; UiThread only sends messages here and all list and view work happens in
     * handleMessage.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_UI) {
                try {
                    if (!isTouchEvent)
                        refreshTransferList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRefreshUiThread();
        // Removes any queued refresh messages, the delayed onResume task and mRetryRefresh, so
        // none of them runs after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        BoxTransActivity activity = (BoxTransActivity) getActivity();
        activity.unRegisterMyTouchListener(myTouchListener);
    }

    private void initTransferService() {
        mTransferService = MyApplication.getService();
        // Without a service the refresh thread is never started here; onResume will still start it
        // later via resumeRefreshUiThread, since mThread is then null.
        if (mTransferService == null) {
            LogUtils.p(EliLogLevel.ERROR, TAG, "Get transfer service is null");
            return;
        }
        startRefreshUiThread();
        mAdapter.notifyDataSetChanged();
    }

    private void initViews(View view) {
        mEmptyLayout = (EmptyLayout) $(view, R.id.layout_empty);
        mEmptyLayout.setVisibility(View.GONE);
        mEmptyLayout.setEmptyImage(R.drawable.empty_custom);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_trans_list);
        initAdapter(view);
    }

    private void initAdapter(View view) {
        mRecyclerView = (RecyclerView) $(view, R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(transActivity, RecyclerView.VERTICAL,
                false);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new BoxTransferAdapter(getContext(), mTransferService, mTransferList);
        mAdapter.setUpload(true);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mAdapter.setOnItemClickListener((adapter, view1, position) -> {
            TransferSection object = (TransferSection) adapter.getItem(position);
            if (object != null && object.isHeader())
                return;
            BaseTransferElement element = object.getTransferElement();
            if (element == null) return;
            // Downloads are looked up at their local destination folder plus file name, uploads at
            // their local source path.
            String path = element.isDownload() ? (element.getToPath() + File.separator + element.getSrcName()) : element.getSrcPath();
            File file = new File(path);
            // Only finished records open; tapping a running or paused transfer does nothing.
            if (element.isRecord()) {
                if (FileUtils.isPictureFile(element.getSrcName())) {
                    ArrayList<File> photos = new ArrayList<>();
                    photos.add(file);
                    // The single file is passed as a one-item list, so index 0 selects it.
                    FileUtils.openImage(transActivity, 0, photos);
                } else {
                    FileUtils.openLocalFile(file);
                }
            }
        });
        mAdapter.setOnItemLongClickListener((adapter, view12, position) -> doDelete(position));
        mAdapter.addChildClickViewIds(R.id.icon_status);
        mAdapter.setOnItemChildClickListener((adapter, view13, position) -> {
            if (view13.getId() == R.id.icon_status) {
                BaseTransferElement element = ((TransferSection) adapter.getItem(position)).getTransferElement();
                if (element.isDownload()) {
                    // The icon toggles by state: PAUSE continues, FAILED is paused and then
                    // continued to restart it, and any other state is paused.
                    switch (element.getState()) {
                        case PAUSE:
                            mTransferService.continueBoxDownload(element.getSrcPath());
                            break;
                        case FAILED:
                            mTransferService.pauseBoxDownload(element.getSrcPath());
                            mTransferService.continueBoxDownload(element.getSrcPath());
                            break;
                        default:
                            mTransferService.pauseBoxDownload(element.getSrcPath());
                            break;
                    }
                } else {
                    switch (element.getState()) {
                        case PAUSE:
                            mTransferService.continueBoxUpload(element.getSrcPath());
                            break;
                        case FAILED:
                            mTransferService.pauseBoxUpload(element.getSrcPath());
                            mTransferService.continueBoxUpload(element.getSrcPath());
                            break;
                        default:
                            mTransferService.pauseBoxUpload(element.getSrcPath());
                            mTransferService.pauseBoxUpload(element.getSrcPath());
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseRefreshUiThread();
        // Drops queued refreshes and any pending delayed resume or retry; the thread itself waits
        // until resumeRefreshUiThread is called.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When a token refresh is pending, waits two seconds before reloading uid and sn and
        // resuming, giving the refresh time to produce a new session.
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

    private void startRefreshUiThread() {
        // Only one refresh thread runs at a time; a new one is created just when none exists or
        // the previous one has ended.
        if (mThread == null || !mThread.isAlive()) {
            mThread = new UiThread();
            mThread.start();
        }
    }

    private void pauseRefreshUiThread() {
        if (mThread != null) {
            mThread.pauseThread();
        }
    }

    private void resumeRefreshUiThread() {
        if (mThread != null) {
            mThread.resumeThread();
        } else {
            startRefreshUiThread();
        }
    }

    private void stopRefreshUiThread() {
        if (mThread != null) {
            // After stopThread the object is discarded; a later resume goes through
            // startRefreshUiThread and creates a new thread.
            mThread.stopThread();
            mThread = null;
        }
    }

    public class UiThread extends Thread {
        private boolean stop = false;
        /**
         * pause is written from the caller's thread and read in run; the wait and notify both hold
         * this thread object's monitor.
         */
        private boolean pause = false;

        public UiThread() {
            super();
        }

        public void pauseThread() {
            pause = true;
        }

        synchronized void resumeThread() {
            pause = false;
            // Wakes run if it is blocked in wait; if run has not reached wait yet, the re-check of
            // pause inside the synchronized block stops it from waiting.
            notify();
        }

        public void run() {
            while (!stop) {
                // pause is tested again under the lock, so a resume that arrives between the two
                // checks is not missed.
                if (pause) {
                    try {
                        synchronized (this) {
                            if (pause) wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Each pass sends one refresh message and sleeps one second, so the list refreshes
                // about once a second while the thread is not paused.
                try {
                    Message msg = new Message();
                    msg.what = MSG_REFRESH_UI;
                    handler.sendMessage(msg);
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void stopThread() {
            stop = true;
            // The interrupt wakes run from wait or sleep; the exception is caught and the loop
            // then sees stop and exits.
            interrupt();
        }
    }

    /**
     * Rebuilds the list as an uploading header with its unfinished uploads, then a completed
     * header with the stored records. A header is added only when its group has entries, and the
     * empty layout is shown instead of the list when both groups are empty.
     */
    private synchronized void refreshTransferList() {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "=======================refresh safe box upload trans list==========================");
        mTransferList.clear();
        mTransferFailedList.clear();
        boolean uploadRecord = false;
        boolean hasRecord;
        List<TransferSection> uploadDatas = new ArrayList<>();
        // While a token refresh is pending the lists stay cleared, so the adapter shows nothing;
        // any earlier retry is removed before a new one is queued two seconds out, so retries
        // never pile up.
        if (transActivity.isNeedRefreshToken()) {
            mAdapter.notifyDataSetChanged();
            handler.removeCallbacks(mRetryRefresh);
            handler.postDelayed(mRetryRefresh, 2000);
        } else {
            this.isActive = false;
            this.isAllPause = true;
            List<UploadElement> uploading = mTransferService.getBoxUploadList();
            // uploadRecord ends true if any non-null upload is PAUSE or not COMPLETE. Example:
            // uploads in states PAUSE and COMPLETE give true from the first loop; a single
            // COMPLETE upload gives false.
            if (!EmptyUtils.isEmpty(uploading)) {
                for (UploadElement element : uploading) {
                    if (element == null) continue;
                    if (element.getState() == TransferState.PAUSE) {
                        uploadRecord = true;
                        break;
                    }
                }
                hasRecord = false;
                for (UploadElement element : uploading) {
                    if (element == null) continue;
                    TransferState state = element.getState();
                    // COMPLETE uploads are left out of the live group; finished uploads appear
                    // only through the stored records read below.
                    if (state != TransferState.COMPLETE) {
                        hasRecord = true;
                        this.isActive = true;
                        TransferSection transferData = new TransferSection(element, false);
                        uploadDatas.add(transferData);
                        if (state != TransferState.PAUSE) {
                            this.isAllPause = false;
                        }
                        if (state == TransferState.FAILED) {
                            mTransferFailedList.add(transferData);
                        }
                    }
                }
                uploadRecord |= hasRecord;
            }
            // The header's action text follows isAllPause: all unfinished uploads paused shows
            // continue, otherwise stop.
            TransferSection uploadHeader = new TransferSection(false, uploadRecord,
                    getString(R.string.uploading), isAllPause ? getString(R.string.txt_continue) :
                    getString(R.string.txt_stop));
            if (!uploadDatas.isEmpty()) {
                mTransferList.add(uploadHeader);
                mTransferList.addAll(uploadDatas);
            }

            //更新传输记录
            hasRecord = false;
            uploadDatas = new ArrayList<>();
            // Records are read for the uid and sn captured from the session; the query arguments
            // are passed as they stand.
            List<SafeBoxTrans> data = SafeBoxTransferDao.all(uid, sn, 2, true);
            if (!EmptyUtils.isEmpty(data)) {
                hasRecord = true;
                for (SafeBoxTrans record : data) {
                    TransferRecord transferRecord = new TransferRecord(record);
                    TransferSection uploadedData = new TransferSection(transferRecord, false);
                    uploadDatas.add(uploadedData);
                }
            }
            // The completed header is always built, but it is added only if at least one record
            // exists.
            TransferSection uploadedHeader = new TransferSection(true, hasRecord,
                    getString(R.string.upload_completed), getString(R.string.clear_record));
            if (!uploadDatas.isEmpty()) {
                mTransferList.add(uploadedHeader);
                mTransferList.addAll(uploadDatas);
            }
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
     * Builds the batch-action menu from TRANS_CONTROL_TITLE. When uploads are active, the first
     * entry reads continue-tasks if all are paused and otherwise takes title 0, entry 1 is always
     * enabled, and entries from index 2 are greyed out and disabled unless some upload failed.
     * Example with three titles, two paused uploads and no failures: continue-tasks, title 1
     * enabled, title 2 disabled. When nothing is active every entry is disabled.
     */
    ArrayList<ListItemGenerator> getCmdList() {
        ArrayList<ListItemGenerator> list = new ArrayList<>();
        if (isActive) {
            // isActive and mTransferList come from the last refresh; a pending token refresh
            // clears the list but leaves isActive unchanged, which lands in this else branch.
            if (!mTransferList.isEmpty()) {
                list.add(isAllPause ?
                        new ListItemGenerator(getString(R.string.continue_transfer_tasks),
                                R.color.black80, true) :
                        new ListItemGenerator(getString(TRANS_CONTROL_TITLE[0]), R.color.black80,
                                true));
                for (int i = 1; i < TRANS_CONTROL_TITLE.length; i++) {
                    list.add((i > 1 && mTransferFailedList.isEmpty()) ?
                            new ListItemGenerator(getString(TRANS_CONTROL_TITLE[i]), R.color.black30,
                                    false) :
                            new ListItemGenerator(getString(TRANS_CONTROL_TITLE[i]), R.color.black80,
                                    true));
                }
            } else {
                for (int j : TRANS_CONTROL_TITLE)
                    list.add(new ListItemGenerator(getString(j), R.color.black30, false));
            }
        } else {
            for (int j : TRANS_CONTROL_TITLE)
                list.add(new ListItemGenerator(getString(j), R.color.black30, false));
        }
        return list;
    }

    /**
     * 删除传输记录
     *
     * @param position 待删除的下标
     */
    private boolean doDelete(int position) {
        // Returns true to consume the long press only when a confirmation dialog is shown; headers
        // and entries without a transfer element return false.
        TransferSection transferData = mAdapter.getItem(position);
        if (transferData.isHeader()) {
            return false;
        }
        BaseTransferElement element = transferData.getTransferElement();
        if (element == null) {
            return false;
        }
        new LenovoDialog.Builder(transActivity)
                .title(R.string.confirm_delete)
                .positive(R.string.confirm)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    // Records only lose their stored row; live transfers are cancelled in the
                    // service, and uploads also lose their stored row matched by user, device,
                    // source and target path.
                    if (element.isRecord()) {
                        SafeBoxTransferDao.remove(element.getId());
                    } else {
                        // A fresh session is read here, so this callback uses current values
                        // rather than the fragment's uid and sn fields, which these locals shadow.
                        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
                        long uid = loginSession.getUserInfo().getUid();
                        String sn = loginSession.getDevice().getSn();
                        if (element.isDownload()) {
                            mTransferService.cancelBoxDownload(element.getSrcPath());
                        } else {
                            mTransferService.cancelBoxUpload(element.getSrcPath());
                            SafeBoxTransferDao.remove(uid, sn, element.getSrcPath(),
                                    element.getToPath());
                        }
                        ArrayList<String> fileList = new ArrayList<>();
                        // Asks the device to delete the transfer's temporary file, whose path is
                        // the target path joined directly with the temporary name.
                        fileList.add(element.getToPath() + element.getTmpName());
                        FileManageOneDeviceApi api = new FileManageOneDeviceApi(loginSession);
                        api.deleteByPath(fileList);
                    }
                    ToastHelper.showToast(R.string.tip_delete_success);
                    // Refreshes at once so the deleted entry disappears without waiting for the
                    // next periodic refresh.
                    refreshTransferList();
                })
                .negative(R.string.cancel)
                .show();
        return true;
    }
}
