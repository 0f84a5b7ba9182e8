/*
 * Shows live automatic-backup progress for each enabled backup kind, grouped under an in-progress
 * header and a completed header. A background UiThread sends a refresh message to the handler
 * every 500 ms. The handler calls getBackupTrans, which reads counts, speed and running state from
 * the shared service, refills mBackupList in place and notifies the adapter that holds the same
 * list. Lifecycle callbacks start, pause, resume and stop the thread, which only runs while the
 * activity is on page 3 with transfer tab 2. Tapping a row's status control pauses or continues
 * that kind's backup on the service.
 */
package com.lenovo.smbedgeserver.ui.trans.maintrans;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.db.bean.BackupSettings;
import com.lenovo.smbedgeserver.db.dao.BackupSettingDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.adapter.BackupTransAdapter;
import com.lenovo.smbedgeserver.model.deviceapi.bean.backup.BackupTrans;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.TransBackupSection;
import com.lenovo.smbedgeserver.model.transfer.TransferState;
import com.lenovo.smbedgeserver.service.OneSpaceService;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.FileUtils;
import com.lenovo.smbedgeserver.utils.Utils;
import com.lenovo.smbedgeserver.widget.EmptyLayout;
import com.lenovo.smbedgeserver.widget.RecyclerLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class BackupFragment extends BaseNavFragment {
    private static final String TAG = BackupFragment.class.getSimpleName();

    /**
     * The value the handler treats as a refresh request; UiThread sends it and handleMessage
     * dispatches on it.
     */
    private static final int MSG_REFRESH_UI = 10;

    private RecyclerView mRecyclerView;
    private EmptyLayout mEmptyLayout;
    private BackupTransAdapter mAdapter;
    private OneSpaceService mTransferService = null;
    private UiThread mThread = null;
    /**
     * This instance is handed to the adapter in initViews, so getBackupTrans must clear and refill
     * this same list rather than replace it, or the adapter would keep showing the old list.
     */
    private final List<TransBackupSection> mBackupList = new ArrayList<>();
    private LoginSession mLoginSession;
    /**
     * Retry used while the activity reports that a token refresh is needed: after 2 s it reloads
     * the session, which may have changed, and refreshes again. getBackupTrans removes any pending
     * copy before posting, so at most one retry is queued.
     */
    private final Runnable mRetryRefresh = () -> {
        mLoginSession = LoginManage.getInstance().getLoginSession();
        this.getBackupTrans();
    };

    /**
     * Uses the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment; getBackupTrans touches views, so that must be the main thread.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_UI:
                    // Exceptions from one refresh are printed and swallowed so a failed poll does
                    // not end the app; the next tick tries again.
                    try {
                        getBackupTrans();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so no layout params from a container are applied to the
        // root.
        View root = inflater.inflate(R.layout.fragment_trans_backup, null);
        // The cast assumes the host is MainActivity; transActivity is read later for token state
        // and page indices.
        transActivity = (MainActivity) getActivity();
        mTransferService = MyApplication.getService();
        mLoginSession = LoginManage.getInstance().getLoginSession();
        initViews(root);
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.pauseRefreshUiThread();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only wakes an existing thread here; on first show it is onStart, through
        // resumeRefreshUiThread, that creates it.
        if (mThread != null) {
            this.resumeRefreshUiThread();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // While a token refresh is pending, waits 2 s and re-reads the session before polling
        // starts, so the first refresh does not use the old session.
        if (transActivity.isNeedRefreshToken()) {
            handler.postDelayed(() -> {
                mLoginSession = LoginManage.getInstance().getLoginSession();
                this.resumeRefreshUiThread();
            }, 2000);
        } else {
            this.resumeRefreshUiThread();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the delayed start from onStart, pending retries and queued refresh messages, then
        // ends the thread and clears the reference so the next onStart builds a new one.
        handler.removeCallbacksAndMessages(null);
        this.stopRefreshUiThread();
    }

    /**
     * Polling thread driven by two flags: pause makes it block on its own monitor until
     * resumeThread notifies, and stop ends the loop.
     */
    public class UiThread extends Thread {
        private boolean stop = false;
        private boolean pause = false;

        /**
         * Sets the flag without taking the lock; the loop sees it on its next pass and then waits,
         * so one more refresh can still be posted after pausing.
         */
        void pauseThread() {
            pause = true;
        }

        /**
         * Clears the flag and wakes the loop while holding the same monitor that run() waits on,
         * so the wake-up cannot fall between its check and its wait.
         */
        void resumeThread() {
            synchronized (this) {
                pause = false;
                this.notify();
            }
        }

        public void run() {
            while (!stop) {
                if (pause) {
                    try {
                        synchronized (this) {
                            // The flag is checked again inside the lock because resumeThread may
                            // have cleared it after the outer check; waiting then would block
                            // until some later notify.
                            if (pause) wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    Message msg = new Message();
                    msg.what = MSG_REFRESH_UI;
                    handler.sendMessage(msg);
                    // One refresh per 500 ms. The interrupt from stopThread breaks this sleep or
                    // the wait above, and because stop is already set the loop ends at its next
                    // check.
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * Sets stop before interrupting, so whichever blocking call the interrupt breaks, the loop
         * condition is false when it is next checked.
         */
        public void stopThread() {
            stop = true;
            interrupt();
        }
    }

    /**
     * Returns early if the activity is finishing, the fragment is detached or there is no service.
     * While a token refresh is needed it only schedules mRetryRefresh. Otherwise it builds one row
     * per enabled backup kind from the settings stored for this user and device.
     */
    private void getBackupTrans() {
        if (transActivity.isFinishing() || !isAdded() || mTransferService == null) {
            return;
        }
        List<TransBackupSection> items = new ArrayList<>();
        List<TransBackupSection> finishItems = new ArrayList<>();
        if (transActivity.isNeedRefreshToken()) {
            handler.removeCallbacks(mRetryRefresh);
            handler.postDelayed(mRetryRefresh, 2000);
        } else {
            if (mLoginSession == null) {
                return;
            }
            String loginSn = mLoginSession.getDevice().getSn();
            // Settings are looked up by user name and the device's getSn value, so changing either
            // can change which kinds are listed.
            BackupSettings backupSettings = BackupSettingDao.getSettings(mLoginSession.getUserInfo().getName(), loginSn);
            if (backupSettings.getAutoBackupAlbum()) {
                String name = this.getString(R.string.file_type_pic);
                // unFinishNum is the count still queued; zero puts the row in the completed group
                // below.
                int unFinishNum = mTransferService.getAlbumBackupListSize();
                int totalNum = mTransferService.getAblumBackupTotal();
                long fileSize = mTransferService.getAlbumBackupSpeed();
                String speed = FileUtils.fmtFileSize(fileSize) + "/s";
                boolean isStart = mTransferService.isAlbumBackingUp();
                // State precedence: START or PAUSE from the service, replaced by NOT_WIFI when
                // Wi-Fi is down and the Wi-Fi-only setting is on, then by NOT_NETWORK, which wins
                // because it is checked last. Example: no network at all with Wi-Fi-only on gives
                // NOT_NETWORK.
                TransferState state = isStart ? TransferState.START : TransferState.PAUSE;
                if (!Utils.isWifiAvailable(transActivity) && mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi()) {
                    state = TransferState.NOT_WIFI;
                }
                if (!Utils.isNetworkAvailable(transActivity)) {
                    state = TransferState.NOT_NETWORK;
                }
                // Type code 1 here. The click listener in initViews maps codes 1 to 5 back to the
                // matching continue and pause calls, so the codes in both places must stay in
                // step.
                BackupTrans backupTrans = new BackupTrans(name, 1, state, speed, totalNum, unFinishNum);
                if (unFinishNum == 0) {
                    finishItems.add(new TransBackupSection(backupTrans));
                } else {
                    items.add(new TransBackupSection(backupTrans));
                }
            }
            // The same pattern repeats for each remaining kind, with type codes 2 through 5.
            if (backupSettings.getAutoBackupVideo()) {
                String name = this.getString(R.string.item_type_video);
                int unFinishNum = mTransferService.getBackupVideoList();
                int totalNum = mTransferService.getBackupVideoTotal();
                long fileSize = mTransferService.getBackupVideoSpeed();
                String speed = FileUtils.fmtFileSize(fileSize) + "/s";
                boolean isStart = mTransferService.isBackingUpVideo();
                TransferState state = isStart ? TransferState.START : TransferState.PAUSE;
                if (!Utils.isWifiAvailable(transActivity) && mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi()) {
                    state = TransferState.NOT_WIFI;
                }
                if (!Utils.isNetworkAvailable(transActivity)) {
                    state = TransferState.NOT_NETWORK;
                }
                BackupTrans backupTrans = new BackupTrans(name, 2, state, speed, totalNum, unFinishNum);
                if (unFinishNum == 0) {
                    finishItems.add(new TransBackupSection(backupTrans));
                } else {
                    items.add(new TransBackupSection(backupTrans));
                }
            }
            if (backupSettings.getAutoBackupAudio()) {
                String name = this.getString(R.string.file_type_audio);
                int unFinishNum = mTransferService.getBackupAudioList();
                int totalNum = mTransferService.getBackupAudioTotal();
                long fileSize = mTransferService.getBackupAudioSpeed();
                String speed = FileUtils.fmtFileSize(fileSize) + "/s";
                boolean isStart = mTransferService.isBackingUpAudio();
                TransferState state = isStart ? TransferState.START : TransferState.PAUSE;
                if (!Utils.isWifiAvailable(transActivity) && mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi()) {
                    state = TransferState.NOT_WIFI;
                }
                if (!Utils.isNetworkAvailable(transActivity)) {
                    state = TransferState.NOT_NETWORK;
                }
                BackupTrans backupTrans = new BackupTrans(name, 3, state, speed, totalNum, unFinishNum);
                if (unFinishNum == 0) {
                    finishItems.add(new TransBackupSection(backupTrans));
                } else {
                    items.add(new TransBackupSection(backupTrans));
                }
            }
            if (backupSettings.getAutoBackupDoc()) {
                String name = this.getString(R.string.item_type_doc);
                int unFinishNum = mTransferService.getDocBackupListSize();
                int totalNum = mTransferService.getDocBackupTotal();
                long fileSize = mTransferService.getBackupDocSpeed();
                String speed = FileUtils.fmtFileSize(fileSize) + "/s";
                boolean isStart = mTransferService.isDocBackingUp();
                TransferState state = isStart ? TransferState.START : TransferState.PAUSE;
                if (!Utils.isWifiAvailable(transActivity) && mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi()) {
                    state = TransferState.NOT_WIFI;
                }
                if (!Utils.isNetworkAvailable(transActivity)) {
                    state = TransferState.NOT_NETWORK;
                }
                BackupTrans backupTrans = new BackupTrans(name, 4, state, speed, totalNum, unFinishNum);
                if (unFinishNum == 0) {
                    finishItems.add(new TransBackupSection(backupTrans));
                } else {
                    items.add(new TransBackupSection(backupTrans));
                }
            }
            if (backupSettings.getAutoBackupWechat()) {
                String name = this.getString(R.string.item_tool_wechat_backup);
                int unFinishNum = mTransferService.getBackupWechatList();
                int totalNum = mTransferService.getBackupWechatTotal();
                long fileSize = mTransferService.getBackupWechatSpeed();
                String speed = FileUtils.fmtFileSize(fileSize) + "/s";
                boolean isStart = mTransferService.isBackingUpWechat();
                TransferState state = isStart ? TransferState.START : TransferState.PAUSE;
                if (!Utils.isWifiAvailable(transActivity) && mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi()) {
                    state = TransferState.NOT_WIFI;
                }
                if (!Utils.isNetworkAvailable(transActivity)) {
                    state = TransferState.NOT_NETWORK;
                }
                BackupTrans backupTrans = new BackupTrans(name, 5, state, speed, totalNum, unFinishNum);
                if (unFinishNum == 0) {
                    finishItems.add(new TransBackupSection(backupTrans));
                } else {
                    items.add(new TransBackupSection(backupTrans));
                }
            }
            // Final order is the in-progress header and rows, then the completed header and rows.
            // A header is added only when its group has rows, so with no kind enabled the list is
            // empty and the empty layout shows.
            mBackupList.clear();
            if (!EmptyUtils.isEmpty(items)) {
                TransBackupSection backupTransSectionHeader = new TransBackupSection(false, false, getString(R.string.txt_backup_ing), "");
                mBackupList.add(backupTransSectionHeader);
                mBackupList.addAll(items);
            }
            if (!EmptyUtils.isEmpty(finishItems)) {
                TransBackupSection backupTransSectionHeader = new TransBackupSection(false, false, getString(R.string.backup_completed), "");
                mBackupList.add(backupTransSectionHeader);
                mBackupList.addAll(finishItems);
            }
            // Rows are rebuilt as new objects on every tick, so the whole list is redrawn each
            // time.
            mAdapter.notifyDataSetChanged();
            if (mBackupList.isEmpty()) {
                mRecyclerView.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must run before any refresh, because getBackupTrans uses mAdapter, mRecyclerView and
     * mEmptyLayout without null checks.
     */
    private void initViews(View view) {
        mEmptyLayout = $(view, R.id.layout_empty);
        // Kept hidden until the first refresh chooses between the list and the empty view.
        mEmptyLayout.setVisibility(View.GONE);
        mEmptyLayout.setEmptyImage(R.drawable.empty_custom);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_trans_list);
        mRecyclerView = $(view, R.id.recycler_view);
        RecyclerLinearLayoutManager linearLayoutManager = new RecyclerLinearLayoutManager(transActivity);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new BackupTransAdapter(transActivity, mBackupList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mAdapter.addChildClickViewIds(R.id.icon_status);
        mAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
            if (view1.getId() == R.id.tv_status_action || view1.getId() == R.id.icon_status) {
                TransBackupSection item = (TransBackupSection) adapter.getItem(position);
                BackupTrans backupTrans = null;
                if (item != null) {
                    backupTrans = item.getBackupTrans();
                }
                if (backupTrans != null) {
                    // A paused row continues when tapped; any other state (START, NOT_WIFI,
                    // NOT_NETWORK) pauses. Example: a row with type code 2 in NOT_WIFI calls
                    // pauseBackupVideo.
                    if (backupTrans.getState() == TransferState.PAUSE) {
                        if (backupTrans.getBackupType() == 1) {
                            mTransferService.continueBackup();
                        } else if (backupTrans.getBackupType() == 2) {
                            mTransferService.continueBackupVideo();
                        } else if (backupTrans.getBackupType() == 3) {
                            mTransferService.continueBackupAudio();
                        } else if (backupTrans.getBackupType() == 5) {
                            mTransferService.continueBackupWechat();
                        } else if (backupTrans.getBackupType() == 4) {
                            mTransferService.continueBackupDoc();
                        }
                    } else {
                        if (backupTrans.getBackupType() == 1) {
                            mTransferService.pauseBackup();
                        } else if (backupTrans.getBackupType() == 2) {
                            mTransferService.pauseBackupVideo();
                        } else if (backupTrans.getBackupType() == 3) {
                            mTransferService.pauseBackupAudio();
                        } else if (backupTrans.getBackupType() == 5) {
                            mTransferService.pauseBackupWechat();
                        } else if (backupTrans.getBackupType() == 4) {
                            mTransferService.pauseBackupDoc();
                        }
                    }
                }
            }
        });
    }

    /**
     * Called from onPause. The thread stays alive and only blocks, so onResume can wake it.
     */
    private void pauseRefreshUiThread() {
        if (mThread != null) {
            mThread.pauseThread();
        }
    }

    private void resumeRefreshUiThread() {
        // Polling runs only while the activity's current page index is 3 and its transfer index is
        // 2; in any other position this returns without starting or waking the thread.
        if (this.transActivity.mCurPageIndex != 3 || this.transActivity.mTransIndex != 2) {
            return;
        }
        if (mThread != null) {
            mThread.resumeThread();
        } else {
            this.startRefreshUiThread();
        }
    }

    private void startRefreshUiThread() {
        if (this.transActivity.mCurPageIndex != 3 || this.transActivity.mTransIndex != 2) {
            return;
        }
        // A new thread is created only when none exists or the old one has ended, since a Thread
        // can be started only once.
        if (mThread == null || !mThread.isAlive()) {
            mThread = new UiThread();
            mThread.start();
        }
    }

    private void stopRefreshUiThread() {
        if (mThread != null) {
            // Clearing the reference lets startRefreshUiThread create a fresh thread later; the
            // stopped one ends by itself after its current pass.
            mThread.stopThread();
            mThread = null;
        }
    }
}
