/*
 * Shows the third tab of the safe-box transfer screen: tasks reported by the device whose source
 * or destination path lies under safebox\, split into a running section and a completed section. A
 * background UiThread posts MSG_REFRESH_UI to a main-thread handler every 3 seconds. Each message
 * calls getTaskList, which asks the device for its task list and, in the success callback,
 * rebuilds mTransferList (the same list the adapter was built with) and switches between the list
 * and the empty layout. The thread is started only while the activity's current tab is 2, is
 * paused in onPause, resumed in onResume and stopped in onDestroy. A long press opens a dialog
 * that cancels a running task (state 0 or 1) or deletes any other task on the device, then reloads
 * the list.
 */
package com.lenovo.smbedgeserver.ui.trans.boxtrans;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.adapter.OtherTransferAdapter;
import com.lenovo.smbedgeserver.model.deviceapi.api.transfer.GetTaskListOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.api.transfer.TaskManageOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.bean.backup.OtherTransferSection;
import com.lenovo.smbedgeserver.model.transfer.OtherTransferElement;
import com.lenovo.smbedgeserver.ui.trans.othertrans.BaseNavFragment;
import com.lenovo.smbedgeserver.utils.EliLogLevel;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.LogUtils;
import com.lenovo.smbedgeserver.widget.EmptyLayout;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;
import com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.util.ArrayList;
import java.util.List;

public class BoxOtherFragment extends BaseNavFragment {
    private static final String TAG = BoxOtherFragment.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private EmptyLayout mEmptyLayout;
    private OtherTransferAdapter mAdapter;
    private UiThread mThread = null;
    /**
     * Message code shared by UiThread, which posts it, and handler, which turns it into a list
     * refresh.
     */
    private static final int MSG_REFRESH_UI = 10;
    private BoxTransActivity transActivity;
    private LoginSession loginSession;
    /**
     * Header rows and safe-box task rows in display order; this instance is handed to
     * OtherTransferAdapter, so getTaskList clears and refills it in place and then notifies the
     * adapter.
     */
    private final List<OtherTransferSection> mTransferList = new ArrayList<>();
    /**
     * Every safe-box task that is not in state 0 or 1 (the same rows as the completed section),
     * passed to the adapter through setFinishedTaskList.
     */
    private final List<OtherTransferSection> mTransferFailedList = new ArrayList<>();

    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_UI) {
                try {
                    refreshTransferList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trans_other, null);
        // Assumes the host is BoxTransActivity; transActivity is later read for mCurTabPosition
        // and for resource strings.
        transActivity = (BoxTransActivity) getActivity();
        // The session is read once per view creation; getTaskList returns at once when it is null,
        // so no list is ever shown in that case.
        loginSession = LoginManage.getInstance().getLoginSession();
        initViews(view);
        // Runs after initViews because the first refresh it may trigger uses mAdapter,
        // mRecyclerView and mEmptyLayout.
        initTransferService();
        return view;
    }

    private void initViews(View view) {
        mEmptyLayout = (EmptyLayout) $(view, R.id.layout_empty);
        // The empty view is shown and the list hidden until a successful response with at least
        // one safe-box task arrives.
        mEmptyLayout.setVisibility(View.VISIBLE);
        mEmptyLayout.setEmptyImage(R.drawable.empty_custom);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_trans_list);
        initAdapter(view);
    }

    private void initAdapter(View view) {
        mRecyclerView = (RecyclerView) $(view, R.id.recycler_view);
        mRecyclerView.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(transActivity, OrientationHelper.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new OtherTransferAdapter(getContext(), mTransferList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // The position indexes mTransferList, which includes the section header rows as well as
        // task rows.
        mAdapter.setOnItemLongClickListener((baseQuickAdapter, view12, position) -> {
            showDeleteDialog(position);
            return false;
        });
        mAdapter.setOnItemClickListener((baseQuickAdapter, view1, i) -> {
        });
        mAdapter.setOnItemChildClickListener((baseQuickAdapter, view13, i) -> {
        });
    }


    private void showDeleteDialog(int position) {
        // Header rows built in getTaskList carry no task element; when getTransferElement returns
        // null no dialog is shown.
        OtherTransferSection mTempData = mTransferList.get(position);
        OtherTransferElement transferElement = mTempData.getTransferElement();
        if (transferElement == null) {
            return;
        }
        int content;
        // States 0 and 1 mean running, the same rule getTaskList uses for the running section;
        // they get the cancel prompt, every other state the delete prompt.
        if (transferElement.getState() == 0 || transferElement.getState() == 1) {
            content = R.string.tip_cancel_transfer_task;
        } else {
            content = R.string.confirm_delete;
        }
        new LenovoDialog.Builder(transActivity)
                .title(content)
                .positive(R.string.confirm)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    List<String> pidList = new ArrayList<>();
                    // The state is read again when the user confirms, so the operation ("cancel"
                    // or "delete") follows the task's state at that moment, not when the dialog
                    // opened.
                    if (transferElement.getState() == 0 || transferElement.getState() == 1) {
                        if (!EmptyUtils.isEmpty(pidList)) {
                            pidList.clear();
                        }
                        pidList.add(transferElement.getPid());
                        deleteRecord(pidList, "cancel");
                    } else {
                        if (!EmptyUtils.isEmpty(pidList)) {
                            pidList.clear();
                        }
                        pidList.add(transferElement.getPid());
                        deleteRecord(pidList, "delete");
                    }
                })
                .negative(R.string.cancel)
                .show();
    }

    private void deleteRecord(List<String> pidList, String operation) {
        TaskManageOneDeviceApi taskManageOneDeviceApi = new TaskManageOneDeviceApi(loginSession);
        taskManageOneDeviceApi.setOnDeleteTaskLisListener(new TaskManageOneDeviceApi.OnDeleteTaskLisListener() {
            @Override
            public void onStart(String script) {

            }

            @Override
            public void onSuccess(String script) {
                ToastHelper.showToast(R.string.tip_delete_success);
                // A successful cancel or delete reloads the list right away instead of waiting for
                // the next 3-second tick.
                getTaskList();
            }

            @Override
            public void onFailure(String script, int errorNo, String strMsg) {
                // Failures only show a message mapped from the device error number; the list is
                // left as it is.
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
            }
        });
        taskManageOneDeviceApi.delete(pidList, operation);
    }

    private void initTransferService() {
        // Without the application service no refresh thread is started, and the tab only logs the
        // error.
        if (MyApplication.getService() != null) {
            startRefreshUiThread();
        } else {
            LogUtils.p(EliLogLevel.ERROR, TAG, "Get transfer service is null");
        }
    }

    private void startRefreshUiThread() {
        // Tab 2 is this fragment's place in the activity's tab list; when the view is created on
        // another tab nothing starts here, and the later tab switch reaches resumeRefreshUiThread
        // with mThread still null, which calls back in with mCurTabPosition already 2.
        if (transActivity.mCurTabPosition != 2) {
            return;
        }
        // Keeps a single live refresh thread; a thread that has already ended is replaced by a new
        // one.
        if (mThread == null || !mThread.isAlive()) {
            mThread = new UiThread();
            mThread.start();
        }
    }

    private void pauseRefreshUiThread() {
        if (mThread != null) {
            // Only sets a flag; the thread sees it at the top of its loop, after its current
            // 3-second sleep.
            mThread.pauseThread();
        }
    }

    private void resumeRefreshUiThread() {
        if (mThread != null) {
            // Resuming an existing thread does not check the tab; only the start path below does.
            mThread.resumeThread();
        } else {
            startRefreshUiThread();
        }
    }

    private void stopRefreshUiThread() {
        if (mThread != null) {
            mThread.stopThread();
            // Clearing the reference lets a later resume create a fresh thread instead of resuming
            // one that has exited.
            mThread = null;
        }
    }

    /**
     * Loops as post refresh, sleep 3000 ms, repeat; pausing waits on this thread object's own
     * monitor until resumeThread notifies it.
     */
    public class UiThread extends Thread {
        /**
         * Both flags are volatile so writes from the main thread reach the loop without taking the
         * monitor.
         */
        private volatile boolean stop = false;
        private volatile boolean pause = false;

        public void pauseThread() {
            pause = true;
        }

        public void resumeThread() {
            // notify must be called while holding the same monitor the loop waits on, otherwise
            // Java throws IllegalMonitorStateException.
            synchronized (this) {
                pause = false;
                this.notify();
            }
        }

        public void run() {
            while (!stop) {
                // An interrupt from stopThread also ends the wait. stop is then checked before
                // any further refresh is posted.
                if (pause) {
                    try {
                        synchronized (this) {
                            // The loop re-checks both flags after each wake-up, so a spurious
                            // wake-up keeps waiting and a stop ends the wait.
                            while (pause && !stop) {
                                this.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (stop) {
                        break;
                    }
                }
                try {
                    Message msg = new Message();
                    msg.what = MSG_REFRESH_UI;
                    // A new Message is created for each tick because a sent message may not be
                    // reused while it is queued.
                    handler.sendMessage(msg);
                    Thread.sleep(3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void stopThread() {
            stop = true;
            // The interrupt wakes the thread from wait or sleep, so it exits promptly instead of
            // after up to 3 seconds.
            interrupt();
        }
    }

    /**
     * Called only from handler on the main thread.
     */
    private synchronized void refreshTransferList() {
        getTaskList();
    }

    private void getTaskList() {
        // These per-call lists are captured by the callback and sort safe-box tasks into sections
        // before they are copied into mTransferList.
        List<OtherTransferSection> mRunningList = new ArrayList<>();
        List<OtherTransferSection> mFinishedList = new ArrayList<>();

        if (loginSession == null) {
            return;
        }
        GetTaskListOneDeviceApi taskListOneDeviceApi = new GetTaskListOneDeviceApi(loginSession);
        taskListOneDeviceApi.setOnTaskLisListener(new GetTaskListOneDeviceApi.OnTaskLisListener() {
            @Override
            public void onStart(String script) {

            }

            @Override
            public void onSuccess(String script, int errorNo, List<OtherTransferElement> onDevices) {
                // The shared lists are cleared only on success, so after a failed request the
                // previous rows stay on screen.
                mTransferList.clear();
                mTransferFailedList.clear();
                if (!EmptyUtils.isEmpty(onDevices)) {
                    for (OtherTransferElement transferElement : onDevices) {
                        if (transferElement == null) {
                            continue;
                        }
                        int state = transferElement.getState();
                        List<String> srcPath = transferElement.getSrcPath();
                        String toPath = transferElement.getToPath();
                        // Tasks outside the safe box are not added to any list.
                        if (isSafeBoxTask(srcPath, toPath)) {
                            OtherTransferSection mTempData = new OtherTransferSection(transferElement, true);
                            // Example: states 0, 1, 2 and 3 give two running rows and two finished
                            // rows, and the two finished rows also go into mTransferFailedList.
                            if (state == 0 || state == 1) {
                                mRunningList.add(mTempData);
                            } else {
                                mFinishedList.add(mTempData);
                                mTransferFailedList.add(mTempData);
                            }
                        } else {
                            OtherTransferSection mTempData = new OtherTransferSection(transferElement, false);
                        }
                    }
                    // A header is added only when its section has rows; 2 running and 3 finished
                    // tasks give 7 rows: header, 2 tasks, header, 3 tasks.
                    OtherTransferSection runningTip = new OtherTransferSection(false, false, transActivity.getResources().getString(R.string.transforming), "");
                    if (!mRunningList.isEmpty()) {
                        mTransferList.add(runningTip);
                        mTransferList.addAll(mRunningList);
                    }

                    // Unlike the running header, the completed header also carries the
                    // clear-record text.
                    OtherTransferSection finishTip = new OtherTransferSection(true, true, transActivity.getResources().getString(R.string.completed),
                            transActivity.getResources().getString(R.string.clear_record));
                    if (!mFinishedList.isEmpty()) {
                        mTransferList.add(finishTip);
                        mTransferList.addAll(mFinishedList);
                    }
                    mAdapter.setFinishedTaskList(mTransferFailedList);
                    mAdapter.notifyDataSetChanged();
                    if (mTransferList.isEmpty()) {
                        mRecyclerView.setVisibility(View.GONE);
                        mEmptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mEmptyLayout.setVisibility(View.GONE);
                    }
                } else {
                    // An empty or null response shows the empty view even though the previous rows
                    // were just cleared.
                    mRecyclerView.setVisibility(View.GONE);
                    mEmptyLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String script, int errorNo, String strMsg) {

            }
        });
        taskListOneDeviceApi.list(1);
    }

    private boolean isSafeBoxTask(List<String> srcPath, String toPath) {
        // The literal is "safebox" followed by one backslash, checked against the first source
        // path and the destination; a task matches when either contains it.
        return srcPath.get(0).contains("safebox\\") || toPath.contains("safebox\\");
    }

    @Override
    public void onPause() {
        super.onPause();
        // BoxTransActivity also calls onPause and onResume directly on tab changes, so these pause
        // and resume the refresh when the user leaves or returns to this tab.
        pauseRefreshUiThread();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeRefreshUiThread();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the thread for good; after this only a new startRefreshUiThread would refresh
        // again.
        stopRefreshUiThread();
    }
}
