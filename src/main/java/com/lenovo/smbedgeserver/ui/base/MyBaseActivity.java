/*
 * Gives every screen the shared reactions to the device tunnel, device events, network changes and
 * sign-in expiry, plus flows any screen can start. The two listeners are added in onResume and
 * removed in onPause, so only the screen in front shows their dialogs, and a subclass turns either
 * off through its setter before resuming. Token expiry leads to loginInvalidDialog, whose button
 * runs the sign-out chain doLoginOut, doServerLogout, gotoLogin, each step moving on whether its
 * request succeeded or failed. A QR scan returns to onActivityResult, which routes to bindDevice,
 * or to checkInviteCode and then joinDevice, and both paths end in onDeviceAdded.
 */
package com.lenovo.smbedgeserver.ui.base;

import android.app.Activity;
import android.content.Intent;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.constant.IntentKey;
import com.lenovo.smbedgeserver.constant.IntentRequestCode;
import com.lenovo.smbedgeserver.db.SharedPreferencesHelper;
import com.lenovo.smbedgeserver.db.bean.OneServerUserInfo;
import com.lenovo.smbedgeserver.model.EventMsgManager;
import com.lenovo.smbedgeserver.model.EventMsgType;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.TokenManage;
import com.lenovo.smbedgeserver.model.deviceapi.api.OneOSLogoutAPI;
import com.lenovo.smbedgeserver.model.deviceapi.api.system.GetBatteryInfoOneDeviceApi;
import com.lenovo.smbedgeserver.model.networklistenner.core.NetType;
import com.lenovo.smbedgeserver.model.networklistenner.core.Network;
import com.lenovo.smbedgeserver.model.phone.LocalFileType;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerBindApi;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerCodeJoinApi;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerGetInviteCodeApi;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerLogoutAPI;
import com.lenovo.smbedgeserver.net.EliNetHelper;
import com.lenovo.smbedgeserver.net.EliNetListener;
import com.lenovo.smbedgeserver.service.OneSpaceService;
import com.lenovo.smbedgeserver.ui.capture.CaptureActivity;
import com.lenovo.smbedgeserver.ui.local.UploadFileActivity;
import com.lenovo.smbedgeserver.ui.local.UploadPhotoActivity;
import com.lenovo.smbedgeserver.ui.start.DeviceListActivity;
import com.lenovo.smbedgeserver.ui.start.LoginActivity;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;
import com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Base of the app's screens, on BaseActivity: the device connection and device events every
 * screen reacts to (each may opt out), the token check, sign-out, the device list, the QR scan
 * with its bind or join, the upload screens and the shared prompts.
 */
public class MyBaseActivity extends BaseActivity {
    /**
     * Both flags default to true; a subclass clears one through its setter before onResume to stay
     * out of tunnel or device-event handling, while onPause removes both listeners whatever the
     * flags.
     */
    private boolean isNeedAddEliListener = true;
    private boolean isNeedAddListener = true;
    /**
     * Kept so a second trigger can see the dialog is already showing and not stack another.
     */
    private LenovoDialog mLoginInvalidDialog;
    private LenovoDialog mGotoDeviceDialog;

    /**
     * Only success, failure and disconnect act; connecting and reConnecting are ignored.
     */
    private final EliNetListener eliNetListener = new EliNetListener() {
        @Override
        public void connecting() {
        }

        @Override
        public void connectSuccess(Map<String, String> info) {
            // The LAN port is taken from the HTTP_PORT entry of the connection info; Map.get gives
            // null if the entry is missing, and nothing is stored without a session and device.
            LoginSession session = LoginManage.getInstance().getLoginSession();
            if (session != null && session.getDevice() != null) {
                session.getDevice().setLanPort(info.get("HTTP_PORT"));
            }
        }

        @Override
        public void connectFail(Map<String, String> info) {
            // runOnUiThread because the callback thread isn't assumed to be the UI thread, and
            // dialogs must be built there.
            runOnUiThread(() -> showGotoDeviceActivityDialog(R.string.txt_pc_offline));
        }

        @Override
        public void disConnect(String sid) {
            runOnUiThread(() -> showGotoDeviceActivityDialog(R.string.tips_device_stop_connect));
        }

        @Override
        public void reConnecting() {
        }
    };

    /**
     * Only the single-argument callback acts; the variants carrying JSON are ignored here.
     */
    private final EventMsgManager.OnEventMsgListener eventMsgListener = new EventMsgManager.OnEventMsgListener() {
        @Override
        public void onEventAction(int eventType) {
            runOnUiThread(() -> {
                // Unbind, user deletion and client deletion all send the user to the device list
                // through the same dialog; low power only warns, and any other event type is
                // ignored.
                if (eventType == EventMsgType.UNBIND) {
                    showGotoDeviceActivityDialog(R.string.tip_unbind_device);
                } else if (eventType == EventMsgType.USER_DELETE) {
                    showGotoDeviceActivityDialog(R.string.tips_server_client_logout);
                } else if (eventType == EventMsgType.CLIENT_DELETE) {
                    showGotoDeviceActivityDialog(R.string.tips_delete_client);
                } else if (eventType == EventMsgType.LOW_POWER) {
                    showLowPowerDialog();
                }
            });
        }

        @Override
        public void onEventAction(int eventType, JSONObject obj) {
        }

        @Override
        public void onEventMsg(JSONObject jsonObject) {
        }
    };

    public void setNeedAddEliListener(boolean needAddEliListener) {
        isNeedAddEliListener = needAddEliListener;
    }

    public void setNeedAddListener(boolean needAddListener) {
        isNeedAddListener = needAddListener;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are added each time the screen comes to the front and removed in onPause, so
        // only the screen in front reacts.
        if (isNeedAddEliListener) {
            EliNetHelper.getInstance().addEliNetListener(eliNetListener);
        }
        if (isNeedAddListener) {
            EventMsgManager.getInstance().addOnEventMsgListener(eventMsgListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EliNetHelper.getInstance().removeEliNetListener(eliNetListener);
        EventMsgManager.getInstance().removeOnEventMsgListener(eventMsgListener);
    }

    /**
     * Called by NetworkListener for the screens registered with it: no network is told, and the
     * device tunnel is opened again when the network comes back.
     */
    @Network(netType = NetType.AUTO)
    public void onNetChanged(NetType netType) {
        // No network only gets a toast; any other type reconnects, but only when signed in and the
        // tunnel is down, so a live tunnel is left alone.
        if (netType == NetType.NONE) {
            runOnUiThread(() -> ToastHelper.showToast(R.string.network_not_available));
        } else if (LoginManage.getInstance().isLogin() && !EliNetHelper.getInstance().isConnected()) {
            EliNetHelper.getInstance().reConnect();
        }
    }

    /**
     * True while the cloud access token is expired: a refresh is then started, and callers try
     * again later. loginAt is in seconds, the token's lifetime in milliseconds.
     */
    public boolean isNeedRefreshToken() {
        OneServerUserInfo info = LoginManage.getInstance().getOneServerUserInfo();
        if (info == null) {
            return false;
        }
        // A refresh that already failed gives false plus the sign-in dialog rather than true, so
        // callers won't wait for a refresh that cannot come.
        if (TokenManage.getInstance().isNeedLogOut()) {
            loginInvalidDialog();
            return false;
        }
        // Example: loginAt 1000 s is 1,000,000 ms; with a lifetime of 7,200,000 ms the token
        // expires at 8,200,000 ms. At exactly that time the sum is not greater, so a refresh
        // starts and true is returned.
        if (info.getLoginAt() * 1000 + info.getAccessTokenTime() > System.currentTimeMillis()) {
            return false;
        }
        TokenManage.getInstance().refreshToken();
        return true;
    }

    /**
     * True once a token refresh has failed: the sign-in is no longer valid, so waiting for a
     * refresh is pointless.
     */
    public boolean isInvalidRefresh() {
        return TokenManage.getInstance().isNeedLogOut();
    }

    public void loginInvalidDialog() {
        // Skipped when the screen is finishing or this dialog is already up, so repeated expiry
        // checks show one dialog.
        if (isFinishing() || (mLoginInvalidDialog != null && mLoginInvalidDialog.getDialog() != null
                && mLoginInvalidDialog.getDialog().isShowing())) {
            return;
        }
        // Back and outside touches can't close it; the only way out is the button, which signs
        // out.
        mLoginInvalidDialog = new LenovoDialog.Builder(this)
                .title(R.string.tips)
                .content(R.string.tip_login_again)
                .neutral(R.string.confirm)
                .setCancelable(false)
                .setTouchCancelable(false)
                .onNeutral((dialog, which) -> {
                    dialog.dismiss();
                    doLoginOut();
                })
                .show();
    }

    /**
     * Signs out of the device, then of the cloud account, whatever their answers; then ends the
     * user's transfers, clears the local sign-in and returns to the login screen.
     */
    public void doLoginOut() {
        LoginSession session = LoginManage.getInstance().getLoginSession();
        // Device sign-out runs only when a device session token exists; otherwise it goes straight
        // to the cloud step.
        if (session != null && session.getSession() != null) {
            OneOSLogoutAPI api = new OneOSLogoutAPI(session);
            api.setListener(new OneOSLogoutAPI.OnLogoutListener() {
                @Override
                public void onStart(String url) {
                }

                @Override
                public void onSuccess(String url) {
                    // Success and failure both continue, so an unreachable device can't block
                    // sign-out.
                    doServerLogout();
                }

                @Override
                public void onFailure(String url, int errorCode, String msg) {
                    doServerLogout();
                }
            });
            api.logout();
        } else {
            doServerLogout();
        }
    }

    private void doServerLogout() {
        OneServerUserInfo info = LoginManage.getInstance().getOneServerUserInfo();
        // No cloud user info means there is no token to revoke, so local cleanup runs at once.
        if (info == null) {
            gotoLogin();
            return;
        }
        OneServerLogoutAPI api = new OneServerLogoutAPI();
        api.setOnListener(new OneServerLogoutAPI.OnServerLogoutListener() {
            @Override
            public void onSuccess(String url) {
                // Either answer leads to gotoLogin, so a failed cloud sign-out still signs out
                // locally.
                gotoLogin();
            }

            @Override
            public void onFailure(String url, int code, String msg) {
                gotoLogin();
            }
        });
        api.doLogout(info.getAccessToken());
    }

    private void gotoLogin() {
        // When MyApplication has no service this step is skipped and the rest of the cleanup still
        // runs.
        OneSpaceService service = MyApplication.getService();
        if (service != null) {
            service.notifyUserLogout();
        }
        // Token refresh stops first, then the tunnel, the login session, the cloud user info and
        // the LenovoIDApi sign-in are cleared in turn.
        TokenManage.getInstance().stop();
        EliNetHelper.getInstance().disConnect();
        LoginManage.getInstance().logout();
        LoginManage.getInstance().setOneServerUserInfo(null);
        LenovoIDApi.setLogout(this);
        SharedPreferencesHelper.put("isNeedLogin", true);
        dismissLoading();
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every screen of the task, so back cannot return to a
        // signed-in screen; finish ends this one as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the device list. Switching device keeps this screen to come back to; otherwise the
     * list replaces the whole task.
     */
    public void gotoDeviceActivity(boolean isChangeDevice) {
        Intent intent = new Intent(this, DeviceListActivity.class);
        // The list learns its mode through the IS_CHANGE_DEVICE extra.
        intent.putExtra(IntentKey.IS_CHANGE_DEVICE, isChangeDevice);
        if (!isChangeDevice) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
        if (!isChangeDevice) {
            finish();
        }
    }

    public void showGotoDeviceActivityDialog(int msgResId) {
        // One dialog at a time: if a tunnel failure and a device event arrive together, the first
        // message stays and later ones are dropped while it is up.
        if (isFinishing() || (mGotoDeviceDialog != null && mGotoDeviceDialog.getDialog() != null
                && mGotoDeviceDialog.getDialog().isShowing())) {
            return;
        }
        mGotoDeviceDialog = new LenovoDialog.Builder(this)
                .title(R.string.tips)
                .content(msgResId)
                .neutral(R.string.confirm)
                .setCancelable(false)
                .setTouchCancelable(false)
                .onNeutral((dialog, which) -> {
                    dialog.dismiss();
                    // Confirming always opens the device list in replace-the-task mode, leaving
                    // this screen.
                    gotoDeviceActivity(false);
                })
                .show();
    }

    /**
     * Scans a device's QR code; onActivityResult binds or joins the device it names.
     */
    public void gotoQrActivity() {
        startActivityForResult(new Intent(this, CaptureActivity.class), IntentRequestCode.REQUEST_CODE_SCAN_QR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan for this request code with result data is handled; a cancelled
        // scan returns silently.
        if (requestCode == IntentRequestCode.REQUEST_CODE_SCAN_QR && resultCode == RESULT_OK && data != null) {
            // A missing IS_BIND_DEVICE extra counts as false, so such a result is handled as an
            // invite code.
            if (data.getBooleanExtra(IntentKey.IS_BIND_DEVICE, false)) {
                bindDevice(data.getStringExtra(IntentKey.SN));
            } else {
                checkInviteCode(data.getStringExtra(IntentKey.INVITE_CODE));
            }
        }
    }

    private String getAccessToken() {
        OneServerUserInfo info = LoginManage.getInstance().getOneServerUserInfo();
        // Null without cloud user info; the bind, lookup and join requests are then built with a
        // null token.
        return info == null ? null : info.getAccessToken();
    }

    private void bindDevice(String sn) {
        OneServerBindApi api = new OneServerBindApi(getAccessToken(), sn, null);
        api.setOnBindListener(new OneServerBindApi.OnBindListener() {
            @Override
            public void onStart(String url) {
                // Bind and join show the loading view from onStart, while the invite lookup shows
                // it before its request starts.
                showLoading(R.string.pre_loading_bind);
            }

            @Override
            public void onFailure(String url, int errorNo, String strMsg) {
                dismissLoading();
                // Failures of the bind, lookup and join requests all show the text
                // HttpErrorNo.getServerMsg builds from the code and message.
                ToastHelper.showToast(HttpErrorNo.getServerMsg(errorNo, strMsg));
            }

            @Override
            public void onSuccess(String url) {
                dismissLoading();
                ToastHelper.showToast(R.string.pre_bind_success);
                onDeviceAdded();
            }
        });
        api.bind();
    }

    /**
     * Asks the cloud which device the code admits, and joins it once the user agrees.
     */
    private void checkInviteCode(String code) {
        OneServerGetInviteCodeApi api = new OneServerGetInviteCodeApi(getAccessToken(), code);
        api.getInviteCodeListener(new OneServerGetInviteCodeApi.OnGetInviteCodeListener() {
            @Override
            public void onStart(String url) {
            }

            @Override
            public void onSuccess(String url, String name) {
                // Loading is dismissed before the question; joinDevice shows it again from its own
                // onStart after the user confirms.
                dismissLoading();
                // The device name from the lookup fills tip_code_device; cancelling only closes
                // the dialog, and nothing is joined.
                new LenovoDialog.Builder(MyBaseActivity.this)
                        .title(R.string.sure_bind_device)
                        .content(getString(R.string.tip_code_device, name))
                        .positive(R.string.confirm)
                        .onPositive((dialog, which) -> {
                            dialog.dismiss();
                            joinDevice(code);
                        })
                        .negative(R.string.cancel)
                        .onNegative((dialog, which) -> dialog.dismiss())
                        .show();
            }

            @Override
            public void onFailure(String url, int errorCode, String msg) {
                dismissLoading();
                ToastHelper.showToast(HttpErrorNo.getServerMsg(errorCode, msg));
            }
        });
        showLoading(R.string.pre_loading_bind);
        api.getInviteCode();
    }

    private void joinDevice(String code) {
        OneServerCodeJoinApi api = new OneServerCodeJoinApi(getAccessToken(), code);
        api.setJoinListener(new OneServerCodeJoinApi.OnJoinListener() {
            @Override
            public void onStart(String url) {
                showLoading(R.string.pre_loading_bind);
            }

            @Override
            public void onFailure(String url, int errorNo, String strMsg) {
                dismissLoading();
                ToastHelper.showToast(HttpErrorNo.getServerMsg(errorNo, strMsg));
            }

            @Override
            public void onSuccess(String url) {
                dismissLoading();
                ToastHelper.showToast(R.string.pre_bind_success);
                onDeviceAdded();
            }
        });
        api.join();
    }

    /**
     * A device was bound or joined: the device list shows it. The device list overrides this to
     * reload itself.
     */
    protected void onDeviceAdded() {
        gotoDeviceActivity(true);
    }

    /**
     * Pictures and videos are picked from the albums, everything else from the phone's folders.
     */
    public void gotoUploadActivity(LocalFileType type, boolean isFromBox, boolean isFromPcShare, String path) {
        // Example: PICTURE or VIDEO opens UploadPhotoActivity; any other type, and a null type,
        // opens UploadFileActivity.
        Class<?> cls = (type == LocalFileType.PICTURE || type == LocalFileType.VIDEO)
                ? UploadPhotoActivity.class : UploadFileActivity.class;
        Intent intent = new Intent(this, cls);
        intent.putExtra(IntentKey.LOCAL_FILE_TYPE, type);
        intent.putExtra(IntentKey.IS_FROM_BOX, isFromBox);
        // isFromPcShare travels under IS_FROM_PUBLIC, and path under PUBLIC_TO_UPLOAD_PATH as
        // given, null included.
        intent.putExtra(IntentKey.IS_FROM_PUBLIC, isFromPcShare);
        intent.putExtra(IntentKey.PUBLIC_TO_UPLOAD_PATH, path);
        startActivity(intent);
    }

    /**
     * Asks for all-files access; when it is refused, offers the settings page.
     */
    public void checkStoragePermission(Activity activity) {
        // Works on the activity passed in, not this one; a grant calls nothing back, so callers
        // learn nothing of the outcome here.
        XXPermissions.with(activity)
                .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        // The settings offer appears on any denial, whether or not doNotAskAgain
                        // is set.
                        new LenovoDialog.Builder(activity)
                                .title(R.string.permission_denied)
                                .content(R.string.permission_denied_storage)
                                .positive(R.string.txt_setting)
                                .onPositive((dialog, which) -> {
                                    dialog.dismiss();
                                    XXPermissions.startPermissionActivity(activity, new String[]{Permission.MANAGE_EXTERNAL_STORAGE});
                                })
                                .negative(R.string.cancel)
                                .onNegative((dialog, which) -> dialog.dismiss())
                                .show();
                    }
                });
    }

    /**
     * Warns when the device's battery is at or below the level the device reports as its limit.
     */
    public void getBatteryInfo() {
        LoginSession session = LoginManage.getInstance().getLoginSession();
        // Nothing is asked without a session, and a failed request stays silent.
        if (session == null) {
            return;
        }
        GetBatteryInfoOneDeviceApi api = new GetBatteryInfoOneDeviceApi(session);
        api.setOnGetBatteryInfoListener(new GetBatteryInfoOneDeviceApi.OnGetBatteryInfoListener() {
            @Override
            public void onStart(String url) {
            }

            @Override
            public void onSuccess(String url, int cordon, int capacity) {
                // Example: a limit of 20 with capacity 20 warns; capacity 21 does not.
                if (capacity <= cordon) {
                    showLowPowerDialog();
                }
            }

            @Override
            public void onFailure(String url, int errorCode, String errorMsg) {
            }
        });
        api.getBatteryInfo();
    }

    private void showLowPowerDialog() {
        // A finishing screen shows no warning.
        if (isFinishing()) {
            return;
        }
        showTipsDialog(R.string.tips_low_power);
    }

    public void showBigFileDownloadDialog() {
        showTipsDialog(R.string.tips_download_big_file);
    }

    public void showFileDownloadDialog() {
        showTipsDialog(R.string.tips_download_video);
    }

    /**
     * A plain notice with one dismiss button; its cancel settings are left to the builder's
     * defaults.
     */
    private void showTipsDialog(int msgResId) {
        new LenovoDialog.Builder(this)
                .title(R.string.tips)
                .content(msgResId)
                .neutral(R.string.know)
                .onNeutral((dialog, which) -> dialog.dismiss())
                .show();
    }
}
