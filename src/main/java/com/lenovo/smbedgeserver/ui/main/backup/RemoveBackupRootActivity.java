/*
 * Shows the progress of removing a backup directory on the device, then reports success or failure
 * in a dialog whose button returns to MainActivity. Status arrives two ways: onStart polls it once
 * through GetRemoveRootStatusOneDeviceApi, and while the screen is resumed the OneSpaceService
 * event listener takes type-4 events carrying progress and status and passes them to
 * checkRemoveBackupRootStatus. The dialogIsShow flag and lenovoDialog are shared by both paths, so
 * one path can see or replace a dialog that the other path opened. Back navigation goes to
 * DeviceListActivity instead of the previous screen.
 */
package com.lenovo.smbedgeserver.ui.main.backup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.db.bean.Device;
import com.lenovo.smbedgeserver.model.EventMsgManager;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.deviceapi.api.backup.GetRemoveRootStatusOneDeviceApi;
import com.lenovo.smbedgeserver.model.glide.CircleProgressView;
import com.lenovo.smbedgeserver.net.EliNetHelper;
import com.lenovo.smbedgeserver.net.EliNetListener;
import com.lenovo.smbedgeserver.service.OneSpaceService;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.ui.start.DeviceListActivity;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;
import com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description ：删除备份目录
 */
public class RemoveBackupRootActivity extends MyBaseActivity {
    private static final String TAG = RemoveBackupRootActivity.class.getSimpleName();

    private ImageView mIvFormatComplete;
    private CircleProgressView progressView1;

    private OneSpaceService mService;
    /**
     * Latest status and percent from the event stream. In checkRemoveBackupRootStatus, status 1
     * drives progress updates, 3 means success, -1 and -2 mean failure, and any other value
     * changes nothing.
     */
    private int removeBackupStatus = 1;
    private int removeBackupPercent = 1;
    /**
     * Only the two-argument callback acts. The other two overrides are left empty.
     */
    private final EventMsgManager.OnEventMsgListener eventMsgListener = new EventMsgManager.OnEventMsgListener() {
        @Override
        public void onEventAction(int i) {

        }

        @Override
        public void onEventAction(int eventType, JSONObject obj) {
            // The handler touches views, so the work is posted to the UI thread.
            runOnUiThread(() -> {
                try {
                    // Events missing either key, or of any type other than 4, are ignored. For
                    // example, type 4 with {"progress":40,"status":1} sets the percent to 40 and
                    // advances the bar.
                    if (obj.has("progress") && obj.has("status")) {
                        if (eventType == 4) {
                            removeBackupPercent = obj.getInt("progress");
                            removeBackupStatus = obj.getInt("status");
                            checkRemoveBackupRootStatus();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        }

        @Override
        public void onEventMsg(JSONObject jsonObject) {

        }
    };

    /**
     * Any result dialog that is still showing is dismissed first, so the newest status decides
     * what is on screen.
     */
    private void checkRemoveBackupRootStatus() {
        if (lenovoDialog != null && lenovoDialog.getDialog().isShowing()) {
            lenovoDialog.dismiss();
        }
        switch (removeBackupStatus) {
            case -2:
                showFailedDialog();
                break;
            case -1:
                showFailedDialog();
                break;
            case 1:
                updateUi();
                break;
            // Unlike the polled path, this branch shows the success dialog without checking
            // dialogIsShow.
            case 3:
                mIvFormatComplete.setVisibility(View.VISIBLE);
                progressView1.setVisibility(View.GONE);
                showSuccessDialog();
                break;
        }
    }

    /**
     * A one-shot status poll that re-reads the current session first. It runs from onStart, so it
     * repeats each time the screen comes back to the foreground.
     */
    private void getRemoveRootStatus() {
        mLoginSession = LoginManage.getInstance().getLoginSession();
        GetRemoveRootStatusOneDeviceApi api = new GetRemoveRootStatusOneDeviceApi(mLoginSession);
        api.setOnRequestListener(new GetRemoveRootStatusOneDeviceApi.OnRequestListener() {
            @Override
            public void onStart(String url) {
            }

            @Override
            public void onSuccess(String url, int status) {
                // 3: removal finished
                if (status == 3 && !dialogIsShow) {
                    mIvFormatComplete.setVisibility(View.VISIBLE);
                    progressView1.setVisibility(View.GONE);
                    showSuccessDialog();
                }
            }

            @Override
            public void onFailure(String url, int errNo, String msg) {
                // Error -40004 counts as a failed removal. Any other error only shows a toast and
                // leaves the screen as it is.
                if (errNo == -40004) {
                    showFailedDialog();
                } else {
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errNo, msg));
                }
            }
        });
        api.getStatus();
    }


    private void initViews() {
        progressView1 = findViewById(R.id.progressView1);
        mIvFormatComplete = (ImageView) $(R.id.iv_progress_complete, View.GONE);
        TitleBackLayout titleBackLayout = (TitleBackLayout) $(R.id.layout_title);
        titleBackLayout.setTitle(R.string.title_remove_backup_root);
        titleBackLayout.setOnBackClickListener(v -> {
            startActivity(new Intent(RemoveBackupRootActivity.this, DeviceListActivity.class));
            finish();
        });
        // Starts event delivery; the listener that consumes it is attached in onResume.
        EventMsgManager.getInstance().startReceive();
    }

    private LenovoDialog lenovoDialog = null;
    private boolean dialogIsShow = false;

    /**
     * The dialog cannot be cancelled by back or by an outside touch, so its button is the only way
     * out. The button notifies the service of the login and restarts MainActivity in a cleared
     * task. Dismissal resets dialogIsShow.
     */
    private void showFailedDialog() {
        dialogIsShow = true;
        lenovoDialog = new LenovoDialog.Builder(this)
                .title(R.string.tips)
                .content(R.string.tip_remove_backup_root_failed)
                .neutral(R.string.know)
                .setCancelable(false)
                .setTouchCancelable(false)
                .onNeutral((dialog, which) -> {
                    dialog.dismiss();
                    mService.notifyUserLogin();
                    Intent intent = new Intent(RemoveBackupRootActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }).dismissListener(dialog -> dialogIsShow = false).show();
    }

    /**
     * Same flow as the failure dialog, differing only in the message.
     */
    private void showSuccessDialog() {
        dialogIsShow = true;
        lenovoDialog = new LenovoDialog.Builder(this)
                .title(R.string.tips)
                .content(R.string.tip_remove_backup_root_success)
                .neutral(R.string.know)
                .setCancelable(false)
                .setTouchCancelable(false)
                .onNeutral((dialog, which) -> {
                    dialog.dismiss();
                    mService.notifyUserLogin();
                    Intent intent = new Intent(RemoveBackupRootActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }).dismissListener(dialog -> dialogIsShow = false).show();
    }

    /**
     * A percent lower than the bar's current value is dropped, so late events cannot move the bar
     * backwards. For example, with the bar at 60, an event carrying 45 returns early.
     */
    private void updateUi() {
        runOnUiThread(() -> {
            if (progressView1.getProgress() > removeBackupPercent) {
                return;
            }
            if (removeBackupPercent < 100) {
                progressView1.setVisibility(View.VISIBLE);
            }
            progressView1.setProgress(removeBackupPercent);
            if (removeBackupStatus == 3 && !dialogIsShow) {
                // The flag is set before the 5000 ms delay so that no other path opens a second
                // success dialog while the delay runs.
                dialogIsShow = true;
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    mIvFormatComplete.setVisibility(View.VISIBLE);
                    progressView1.setVisibility(View.GONE);
                    showSuccessDialog();
                }, 5000);
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(RemoveBackupRootActivity.this, DeviceListActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_backup_root);
        mService = MyApplication.getService();
        setNeedAddListener(false);
        setNeedAddEliListener(false);
        initViews();
        mLoginSession = LoginManage.getInstance().getLoginSession();
        // Registered here and removed in onDestroy, so it stays active for the whole life of the
        // activity.
        EliNetHelper.getInstance().addEliNetListener(eliNetListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EliNetHelper.getInstance().removeEliNetListener(eliNetListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The event listener is attached only while resumed. Events sent while paused are missed,
        // and the poll in onStart picks up the state on return.
        mService.removeOnEventMsgListener(eventMsgListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mService.addOnEventMsgListener(eventMsgListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getRemoveRootStatus();
    }

    private final EliNetListener eliNetListener = new EliNetListener() {
        @Override
        public void connectSuccess(Map<String, String> map) {
            // On reconnect the session is re-read and the device's LAN port is updated from the
            // map's "HTTP_PORT" entry. Without a session it does nothing.
            mLoginSession = LoginManage.getInstance().getLoginSession();
            if (mLoginSession == null) {
                return;
            }
            Device device = mLoginSession.getDevice();
            if (device != null) {
                device.setLanPort(map.get("HTTP_PORT"));
            }
        }

        @Override
        public void connecting() {

        }

        @Override
        public void reConnecting() {

        }

        @Override
        public void disConnect(String s) {

        }

        @Override
        public void connectFail(Map<String, String> map) {
            // A failed connection shows the offline dialog defined in the base class.
            showGotoDeviceActivityDialog(R.string.txt_pc_offline);
        }
    };

}
