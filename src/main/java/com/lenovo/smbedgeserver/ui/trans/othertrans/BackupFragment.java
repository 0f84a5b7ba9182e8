/*
 * Shows a live list of automatic backup jobs (pictures, video, audio, documents, WeChat) read from
 * OneSpaceService, and lets the user pause or resume each one. A background UiThread sends
 * MSG_REFRESH_UI to the main-thread handler every 500 ms, and the handler calls getBackupTrans.
 * getBackupTrans rebuilds mBackupList from the service counters and the stored BackupSettings,
 * then notifies the adapter. Lifecycle callbacks drive the thread: onStart starts or resumes it,
 * onPause pauses it, and onStop stops it and drops pending handler work. Row taps map a category
 * code back to the matching continue or pause call on the service.
 */
package com.lenovo.smbedgeserver.ui.trans.othertrans;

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
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.FileUtils;
import com.lenovo.smbedgeserver.utils.Utils;
import com.lenovo.smbedgeserver.widget.EmptyLayout;
import com.lenovo.smbedgeserver.widget.RecyclerLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class BackupFragment extends BaseNavFragment {
    private static final String TAG = "BackupFragment";

    /**
     * The what code for the periodic refresh message; UiThread sends it and the handler reacts
     * only to this value.
     */
    private static final int MSG_REFRESH_UI = 10;

    private OneSpaceService mTransferService = null;
    private RecyclerView mRecyclerView;
    private EmptyLayout mEmptyLayout;
    private BackupTransAdapter mAdapter;
    /**
     * The refresh thread, or null when none exists. A finished Thread cannot be restarted, so
     * after stopRefreshUiThread nulls this field, startRefreshUiThread builds a new one.
     */
    private UiThread mThread = null;
    /**
     * Shared with mAdapter by reference. getBackupTrans clears and refills this same list in
     * place, so the adapter sees the new rows without being recreated.
     */
    private final List<TransBackupSection> mBackupList = new ArrayList<>();

    private LoginSession mLoginSession;

    /**
     * Delayed retry used while the activity is refreshing its token. It rereads the session, which
     * may have been replaced, and then rebuilds the list. Exceptions are printed rather than
     * thrown.
     */
    private final Runnable mRetryRefresh = () -> {
        mLoginSession = LoginManage.getInstance().getLoginSession();
        try {
            getBackupTrans();
        } catch (Exception e) {
            e.printStackTrace();
        }
    };


    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_UI) {
                try {
                    getBackupTrans();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_trans_backup, null);
        transActivity = (TransActivity) getActivity();
        // The service and session are read once here; after this the session is reread only on the
        // token-refresh paths.
        mTransferService = MyApplication.getService();
        mLoginSession = LoginManage.getInstance().getLoginSession();
        initViews(mView);
        return mView;
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseRefreshUiThread();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only resumes a thread that already exists. Creating one is left to onStart, which runs
        // before onResume.
        if (mThread != null) resumeRefreshUiThread();
    }

    @Override
    public void onStart() {
        super.onStart();
        // While a token refresh is pending, the start is delayed 2 s and the session is reread, so
        // polling uses the refreshed session.
        if (transActivity.isNeedRefreshToken()) {
            handler.postDelayed(() -> {
                mLoginSession = LoginManage.getInstance().getLoginSession();
                resumeRefreshUiThread();
            }, 2000);
        } else {
            resumeRefreshUiThread();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopRefreshUiThread();
        // Drops the delayed start, any pending mRetryRefresh and any queued refresh messages, so
        // none of them runs after stop.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Each enabled category becomes one BackupTrans row. The row goes under the "backing up"
     * header when the service's list size for it is non-zero, and under "completed" when it is
     * zero. Each header is added only if its group has rows.
     */
    private void getBackupTrans() {
        List<TransBackupSection> backupList = new ArrayList<>();
        List<TransBackupSection> finishList = new ArrayList<>();
        // While the token is being refreshed, retry after a delay with the new session
        if (transActivity.isNeedRefreshToken()) {
            // Removing first keeps at most one retry queued, even though this method is reached
            // every 500 ms.
            handler.removeCallbacks(mRetryRefresh);
            handler.postDelayed(mRetryRefresh, 2000);
            return;
        }
        // Without a session there is no device or user to look up, so the list keeps its previous
        // rows.
        if (mLoginSession == null) return;
        String sn = mLoginSession.getDevice().getSn();
        BackupSettings backupSettings = BackupSettingDao.getSettings(mLoginSession.getUserInfo().getName(), sn);
        // State precedence for each category: START or PAUSE from the service, overridden by
        // NOT_WIFI when WiFi is absent and the WiFi-only setting is on, and overridden again by
        // NOT_NETWORK when there is no network at all.
        if (backupSettings.getAutoBackupAlbum()) {
            String backupType = getString(R.string.file_type_pic);
            int albumBackupListSize = mTransferService.getAlbumBackupListSize();
            int pic_backup_total = mTransferService.getAblumBackupTotal();
            // The speed text is the fmtFileSize result with "/s" appended.
            String pic_speed = FileUtils.fmtFileSize(mTransferService.getAlbumBackupSpeed()) + "/s";
            TransferState backupState;
            if (mTransferService.isAlbumBackingUp()) {
                backupState = TransferState.START;
            } else {
                backupState = TransferState.PAUSE;
            }
            // The same getIsBackupAlbumOnlyWifi setting decides NOT_WIFI for every category in
            // this method.
            if (!Utils.isWifiAvailable(transActivity) && mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi()) {
                backupState = TransferState.NOT_WIFI;
            }
            if (!Utils.isNetworkAvailable(transActivity))
                backupState = TransferState.NOT_NETWORK;
            // Type code 1 is what the click listener maps back to continueBackup and pauseBackup.
            // The last two arguments are the service's total and its list size.
            BackupTrans backupTrans = new BackupTrans(backupType, 1, backupState, pic_speed, pic_backup_total, albumBackupListSize);
            // Example: a total of 120 with a list size of 0 places the row under completed; a list
            // size of 3 places it under backing up.
            if (albumBackupListSize == 0) {
                finishList.add(new TransBackupSection(backupTrans));
            } else {
                backupList.add(new TransBackupSection(backupTrans));
            }
        }
        if (backupSettings.getAutoBackupVideo()) {
            String backupType = getString(R.string.item_type_video);
            int backupVideoList = mTransferService.getBackupVideoList();
            int video_backup_total = mTransferService.getBackupVideoTotal();
            String video_speed = FileUtils.fmtFileSize(mTransferService.getBackupVideoSpeed()) + "/s";
            TransferState backupState;
            if (mTransferService.isBackingUpVideo()) {
                backupState = TransferState.START;
            } else {
                backupState = TransferState.PAUSE;
            }
            if (!Utils.isWifiAvailable(transActivity) && mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi()) {
                backupState = TransferState.NOT_WIFI;
            }
            if (!Utils.isNetworkAvailable(transActivity))
                backupState = TransferState.NOT_NETWORK;
            // Type code 2 selects the video continue and pause calls in the click listener.
            BackupTrans backupTrans = new BackupTrans(backupType, 2, backupState, video_speed, video_backup_total, backupVideoList);
            if (backupVideoList == 0) {
                finishList.add(new TransBackupSection(backupTrans));
            } else {
                backupList.add(new TransBackupSection(backupTrans));
            }
        }
        if (backupSettings.getAutoBackupAudio()) {
            String backupType = getString(R.string.file_type_audio);
            int backupAudioList = mTransferService.getBackupAudioList();
            int audio_backup_total = mTransferService.getBackupAudioTotal();
            String audio_speed = FileUtils.fmtFileSize(mTransferService.getBackupAudioSpeed()) + "/s";
            TransferState backupState;
            if (mTransferService.isBackingUpAudio()) {
                backupState = TransferState.START;
            } else {
                backupState = TransferState.PAUSE;
            }
            if (!Utils.isWifiAvailable(transActivity) && mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi()) {
                backupState = TransferState.NOT_WIFI;
            }
            if (!Utils.isNetworkAvailable(transActivity))
                backupState = TransferState.NOT_NETWORK;
            // Type code 3 selects the audio continue and pause calls.
            BackupTrans backupTrans = new BackupTrans(backupType, 3, backupState, audio_speed, audio_backup_total, backupAudioList);
            if (backupAudioList == 0) {
                finishList.add(new TransBackupSection(backupTrans));
            } else {
                backupList.add(new TransBackupSection(backupTrans));
            }
        }
        if (backupSettings.getAutoBackupDoc()) {
            String backupType = getString(R.string.item_type_doc);
            int docBackupListSize = mTransferService.getDocBackupListSize();
            int doc_backup_total = mTransferService.getDocBackupTotal();
            String doc_speed = FileUtils.fmtFileSize(mTransferService.getBackupDocSpeed()) + "/s";
            TransferState backupState;
            if (mTransferService.isDocBackingUp()) {
                backupState = TransferState.START;
            } else {
                backupState = TransferState.PAUSE;
            }
            if (!Utils.isWifiAvailable(transActivity) && mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi()) {
                backupState = TransferState.NOT_WIFI;
            }
            if (!Utils.isNetworkAvailable(transActivity))
                backupState = TransferState.NOT_NETWORK;
            // Type code 4 selects the document continue and pause calls.
            BackupTrans backupTrans = new BackupTrans(backupType, 4, backupState, doc_speed, doc_backup_total, docBackupListSize);
            if (docBackupListSize == 0) {
                finishList.add(new TransBackupSection(backupTrans));
            } else {
                backupList.add(new TransBackupSection(backupTrans));
            }
        }

        if (backupSettings.getAutoBackupWechat()) {
            String backupType = getString(R.string.item_tool_wechat_backup);
            int wechat_backup_list = mTransferService.getBackupWechatList();
            int wechat_backup_total = mTransferService.getBackupWechatTotal();
            String wechat_speed = FileUtils.fmtFileSize(mTransferService.getBackupWechatSpeed()) + "/s";
            TransferState backupState;
            if (mTransferService.isBackingUpWechat()) {
                backupState = TransferState.START;
            } else {
                backupState = TransferState.PAUSE;
            }
            if (!Utils.isWifiAvailable(transActivity) && mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi()) {
                backupState = TransferState.NOT_WIFI;
            }
            if (!Utils.isNetworkAvailable(transActivity))
                backupState = TransferState.NOT_NETWORK;
            // Type code 5 selects the WeChat continue and pause calls.
            BackupTrans backupTrans = new BackupTrans(backupType, 5, backupState, wechat_speed, wechat_backup_total, wechat_backup_list);
            if (wechat_backup_list == 0) {
                finishList.add(new TransBackupSection(backupTrans));
            } else {
                backupList.add(new TransBackupSection(backupTrans));
            }
        }
        // The list is cleared only after every service read above has returned, so an exception
        // earlier leaves the old rows on screen.
        mBackupList.clear();

        if (!EmptyUtils.isEmpty(backupList)) {
            TransBackupSection backupingSection = new TransBackupSection(false, false, getString(R.string.txt_backup_ing), "");
            mBackupList.add(backupingSection);
            mBackupList.addAll(backupList);
        }

        if (!EmptyUtils.isEmpty(finishList)) {
            TransBackupSection finishSection = new TransBackupSection(false, false, getString(R.string.backup_completed), "");
            mBackupList.add(finishSection);
            mBackupList.addAll(finishList);
        }
        mAdapter.notifyDataSetChanged();
        // The list is empty when no category is enabled; the empty layout is then shown in place
        // of the recycler.
        if (mBackupList.size() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
        }
    }

    private void initViews(View view) {
        // The empty layout starts hidden; getBackupTrans later toggles it against the recycler.
        mEmptyLayout = $(view, R.id.layout_empty);
        mEmptyLayout.setVisibility(View.GONE);
        mEmptyLayout.setEmptyImage(R.drawable.empty_custom);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_trans_list);
        mRecyclerView = $(view, R.id.recycler_view);
        RecyclerLinearLayoutManager mLayoutMgr = new RecyclerLinearLayoutManager(transActivity);
        mRecyclerView.setLayoutManager(mLayoutMgr);

        // The adapter wraps mBackupList directly, so in-place changes followed by
        // notifyDataSetChanged update the display.
        mAdapter = new BackupTransAdapter(transActivity, mBackupList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Only icon_status is registered here for child clicks.
        mAdapter.addChildClickViewIds(R.id.icon_status);
        mAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
            BackupTrans backupTrans;
            if (view1.getId() == R.id.tv_status_action || view1.getId() == R.id.icon_status) {
                TransBackupSection backupSection = (TransBackupSection) adapter.getItem(position);
                if (backupSection != null) {
                    backupTrans = backupSection.getBackupTrans();
                } else {
                    backupTrans = null;
                }

                if (backupTrans != null) {
                    // A paused row is resumed. Any other state, including START, NOT_WIFI and
                    // NOT_NETWORK, sends a pause. A code outside 1 to 5 does nothing. The next
                    // refresh, at most about 500 ms later, shows the new state.
                    if (backupTrans.getState() == TransferState.PAUSE) {
                        switch (backupTrans.getBackupType()) {
                            case 1:
                                mTransferService.continueBackup();
                                break;
                            case 2:
                                mTransferService.continueBackupVideo();
                                break;
                            case 3:
                                mTransferService.continueBackupAudio();
                                break;
                            case 4:
                                mTransferService.continueBackupDoc();
                                break;
                            case 5:
                                mTransferService.continueBackupWechat();
                                break;
                        }
                    } else {
                        switch (backupTrans.getBackupType()) {
                            case 1:
                                mTransferService.pauseBackup();
                                break;
                            case 2:
                                mTransferService.pauseBackupVideo();
                                break;
                            case 3:
                                mTransferService.pauseBackupAudio();
                                break;
                            case 4:
                                mTransferService.pauseBackupDoc();
                                break;
                            case 5:
                                mTransferService.pauseBackupWechat();
                                break;
                        }
                    }
                }

            }
        });
    }


    /**
     * 中止刷新页面线程
     */
    private void pauseRefreshUiThread() {
        if (mThread != null) {
            mThread.pauseThread();
        }
    }

    /**
     * 恢复刷新页面线程
     */
    private void resumeRefreshUiThread() {
        // Does nothing unless the activity's mTransIndex is 2, so polling happens only while that
        // index is set.
        if (transActivity.mTransIndex != 2) return;
        if (mThread != null) {
            mThread.resumeThread();
        } else {
            startRefreshUiThread();
        }
    }

    /**
     * 开始刷新页面线程
     */
    private void startRefreshUiThread() {
        if (transActivity.mTransIndex != 2) return;
        // A new thread is created when none exists or the previous one has finished running.
        if (mThread == null || !mThread.isAlive()) {
            mThread = new UiThread();
            mThread.start();
        }
    }

    /**
     * 停止刷新页面线程
     */
    private void stopRefreshUiThread() {
        if (mThread != null) {
            // stopThread ends the run loop. Nulling the field lets the next startRefreshUiThread
            // create a fresh thread.
            mThread.stopThread();
            mThread = null;
        }
    }


    /**
     * 刷新页面UI线程
     */
    public class UiThread extends Thread {
        /**
         * stop ends the run loop. pause makes run block on this thread's monitor until
         * resumeThread clears it and notifies.
         */
        private boolean stop = false;
        private boolean pause = false;

        /**
         * 暂停线程
         */
        void pauseThread() {
            pause = true;
        }

        /**
         * 继续线程
         */
        void resumeThread() {
            // pause is cleared and notify is called under the same lock used by wait. The waiting
            // loop therefore wakes and rechecks pause.
            synchronized (this) {
                pause = false;
                notify();
            }
        }

        @Override
        public void run() {
            // Each cycle waits while paused, sends one refresh message and sleeps 500 ms, so the
            // list refreshes about twice a second.
            while (!stop) {
                if (pause) {
                    try {
                        synchronized (this) {
                            while (pause) wait();
                        }
                    } catch (InterruptedException e) {
                        // An interrupt from stopThread ends the wait early and lands here; the
                        // while (!stop) check then ends the loop.
                        e.printStackTrace();
                    }
                }
                try {
                    Message msg = new Message();
                    msg.what = MSG_REFRESH_UI;
                    handler.sendMessage(msg);
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        /**
         * 杀死线程
         */
        public void stopThread() {
            stop = true;
            // interrupt wakes a thread blocked in wait or sleep, so it sees stop without waiting
            // out the rest of the 500 ms.
            this.interrupt();
        }
    }
}
