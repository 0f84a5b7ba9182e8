/*
 * Decides where the app goes at launch. On each onStart it runs a signature check (skipped in
 * debug builds), then shows the privacy guide on first use or checks the stored login state. From
 * there it opens the login screen, the device screens, or the remembered device. For that device
 * it lists the server's devices to find it by sid, connects through EliNetHelper off the UI
 * thread, and gets the result back in eliNetListener. On success it logs into the device, then
 * checks or sets the backup directory before opening MainActivity. lastDevice, checkTimes and the
 * token-retry counters carry state across these asynchronous callbacks, which must run in that
 * order.
 */
package com.lenovo.smbedgeserver.ui.start;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import androidx.annotation.RequiresApi;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.XXPermissions;
import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.constant.ProductModels;
import com.lenovo.smbedgeserver.db.SharedPreferencesHelper;
import com.lenovo.smbedgeserver.db.bean.Device;
import com.lenovo.smbedgeserver.db.bean.DeviceInfo;
import com.lenovo.smbedgeserver.db.bean.OneServerUserInfo;
import com.lenovo.smbedgeserver.db.bean.UserInfo;
import com.lenovo.smbedgeserver.db.dao.DeviceInfoDao;
import com.lenovo.smbedgeserver.db.dao.OneServerUserInfoDao;
import com.lenovo.smbedgeserver.db.dao.UserInfoDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.TokenManage;
import com.lenovo.smbedgeserver.model.deviceapi.api.AccessOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.api.backup.GetBackUpInfoOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.api.backup.SetBackUpInfoOneDeviceApi;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerListDeviceApi;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerWakeUpDeviceApi;
import com.lenovo.smbedgeserver.net.EliNetHelper;
import com.lenovo.smbedgeserver.net.EliNetListener;
import com.lenovo.smbedgeserver.receiver.NetworkStateManager;
import com.lenovo.smbedgeserver.service.OneSpaceService;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.ui.main.backup.RemoveBackupRootActivity;
import com.lenovo.smbedgeserver.utils.BackupPathIdUtil;
import com.lenovo.smbedgeserver.utils.EliLogLevel;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.LogUtils;
import com.lenovo.smbedgeserver.utils.SignCheck;
import com.lenovo.smbedgeserver.utils.ThreadPoolManager;
import com.lenovo.smbedgeserver.utils.Utils;
import com.lenovo.smbedgeserver.widget.WakeUpLoadingView;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;
import com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LauncherActivity extends MyBaseActivity {
    private static final String ERROR_TOKEN = "Http error: 401";
    private static final String TAG = "LauncherActivity";

    /**
     * Allows a single token refresh and retry in doLoginDevice. It is cleared after the first
     * refresh, so a second token error goes to the device list.
     */
    private boolean isNeedRefreshToken = true;
    /**
     * Set only when getDevice finds the remembered sid among the server's devices; otherwise the
     * flow falls back to gotoDeviceActivity.
     */
    private boolean isBindDevice = false;
    /**
     * Starts as the stored last device, then is replaced by the server's copy with the same sid.
     * doProxy, connect, wakeupDevice and the login all read this field.
     */
    private Device lastDevice;
    /**
     * Counts token refreshes in getDevice; because the check is refreshTime < 1, at most one
     * refresh and re-list happens.
     */
    private int refreshTime;
    /**
     * Registered in onStart and removed in onStop, so the toast only appears while the activity is
     * visible.
     */
    private final NetworkStateManager.OnNetworkStateChangedListener mNetworkListener = (isConnected, isOnline) -> {
        if (!isConnected) {
            ToastHelper.showToast(R.string.network_not_available);
        }
    };
    /**
     * 连接设备失败重试
     */
    private int checkTimes = 0;

    /**
     * Retries are posted on this handler with the activity as token, so they can be cancelled with
     * removeCallbacksAndMessages(this).
     */
    private final Handler mHandler = new Handler();

    @RequiresApi(api = Build.VERSION_CODES.P)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        setNeedAddEliListener(false);
        ImmersionBar.with(this).transparentBar().transparentNavigationBar()
                .hideBar(BarHide.FLAG_HIDE_BAR).init();
        // This listener receives the connect results started by connect(); it is removed in
        // onDestroy or gotoDeviceList.
        EliNetHelper.getInstance().addEliNetListener(eliNetListener);
    }

    @Override
    protected void onDestroy() {
        // Cancels any doProxy retry still pending from handleFail, so a destroyed activity does
        // not reconnect.
        mHandler.removeCallbacksAndMessages(this);
        EliNetHelper.getInstance().removeEliNetListener(eliNetListener);

        // The loading view is a shared singleton, so it is dismissed here in case this activity
        // left it showing.
        if (mWakeupLoadingView != null && mWakeupLoadingView.isShown()) {
            mWakeupLoadingView.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        NetworkStateManager.getInstance().addNetworkStateChangedListener(mNetworkListener);
        super.onStart();
        // Because init runs in onStart, the whole launch decision runs again each time the
        // activity is started.
        if (Utils.isDebug() || checkSign())
            init();
    }

    @Override
    public void onStop() {
        NetworkStateManager.getInstance().removeNetworkStateChangedListener(mNetworkListener);
        super.onStop();
    }

    /**
     * 签名检验
     */
    private boolean checkSign() {
        String sign = "C9:DD:7E:B6:8B:A1:C2:5E:13:97:81:53:0C:5F:50:29:EA:E2:71:47:28:D5:C4:4F:12:C5:64:61:37:9A:D1:68";
        SignCheck signCheck = new SignCheck(this, sign);
        boolean signStatus = signCheck.check();
        // On failure the dialog cannot be cancelled and its neutral button exits the app.
        // Returning false keeps init from running.
        if (!signStatus) {
            new LenovoDialog.Builder(this)
                    .title(R.string.tips)
                    .positive(R.string.confirm)
                    .content(R.string.tips_check_sign)
                    .neutral(R.string.know)
                    .setCancelable(false)
                    .setTouchCancelable(false)
                    .onNeutral((dialog, which) -> MyApplication.exit())
                    .show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * 初始化
     */
    private void init() {
        // Sets the global backup path id before any backup call in this flow reads
        // Constants.BACKUP_PATH_ID.
        Constants.BACKUP_PATH_ID = BackupPathIdUtil.builderId().getBackupPathId();
        // The key defaults to true, so a fresh install with no stored value always goes to
        // PrivacyActivity after 1 s.
        if (SharedPreferencesHelper.get("isNeedPrivateGuide", true)) {//第一次使用
            new Handler().postDelayed(() -> {
                startActivity(new Intent(this, PrivacyActivity.class));
                finish();
            }, 1000);
        } else {//不是第一次使用
            initData();
        }
    }

    /**
     * 初始化登录信息
     */
    private void initData() {
        //先从数据库里获取最近登录的用户信息
        LoginManage mLoginSession = LoginManage.getInstance();
        // Restores the last server user into LoginManage so getDevice and the other calls can read
        // its access token.
        OneServerUserInfo mOneServerUserInfo = OneServerUserInfoDao.lastUser();//lastUser是最近登录的用户
        if (mOneServerUserInfo != null) {
            mLoginSession.setOneServerUserInfo(mOneServerUserInfo);
        }
        UserInfo mUserInfo = UserInfoDao.lastUser();
        boolean isLogin = LenovoIDApi.getStatus(this) == LOGIN_STATUS.ONLINE;
        boolean existOneServerUserInfo = mOneServerUserInfo != null;
        boolean existMUserInfo = mUserInfo != null;
        // getDevice runs only when the account is online, a server user exists, isNeedLogin is
        // false, a stored UserInfo exists and a last device is stored. Any other combination goes
        // to login or to gotoDeviceActivity.
        if (isLogin) {
            if (existOneServerUserInfo) {
                boolean isNeedLogin = SharedPreferencesHelper.get("isNeedLogin", true);
                if (isNeedLogin) {
                    gotoLoginActivity();
                } else {
                    if (existMUserInfo) {
                        lastDevice = DeviceInfoDao.lastDevice();
                        if (lastDevice != null) {
                            getDevice();
                        } else {
                            gotoDeviceActivity(false);
                        }
                    } else {
                        gotoDeviceActivity(false);
                    }
                }
            } else {
                gotoLoginActivity();
            }
        } else {
            gotoLoginActivity();
        }
    }

    /**
     * 跳转登录
     */
    private void gotoLoginActivity() {
        // Logs out of the account first, so the login screen always starts from a signed-out
        // state.
        LenovoIDApi.setLogout(this);
        new Handler().postDelayed(() -> {
            startActivity(new Intent(LauncherActivity.this, LoginActivity.class));
            finish();
        }, 1000);
    }

    private void gotoMainActivity() {
        OneSpaceService service = MyApplication.getService();
        // Without the service, the activity finishes and MainActivity is not opened.
        if (service == null) {
            finish();
            return;
        }

        service.notifyUserLogin();
        Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
        // Clearing the task means Back from MainActivity does not return to this launcher.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        finish();
    }

    /**
     * 备份目录获取
     */
    private void getBackupInfo() {
        // Uses the session stored by doLoginDevice's onSuccess, so it must run only after a
        // successful device login.
        GetBackUpInfoOneDeviceApi mGetBackUpInfoOneDeviceApi = new GetBackUpInfoOneDeviceApi(mLoginSession);
        mGetBackUpInfoOneDeviceApi.setOnRequestListener(new GetBackUpInfoOneDeviceApi.OnRequestListener() {
            @Override
            public void onStart(String servicename) {

            }

            @Override
            public void onSuccess(String servicename, String s, String path) {
                gotoMainActivity();
            }

            @Override
            public void onFailure(String servicename, int code, String msg) {
                if (code == -40120) {// app的备份目录被删除了
                    //跳转设置备份目录的页面
                    Intent intent = new Intent(LauncherActivity.this, RemoveBackupRootActivity.class);
                    startActivity(intent);
                } else if (code == -40004) {//设备上还没有备份目录，去设置
                    setBackupInfo();
                } else {
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(code, msg));
                    gotoDeviceActivity(false);
                }
            }
        });
        mGetBackUpInfoOneDeviceApi.getInfo();
    }

    /**
     * 如果第一次设置，那么会去执行这里
     */
    private void setBackupInfo() {
        // If all-files access has not been granted, no backup directory is set and the app goes
        // straight to MainActivity.
        if (XXPermissions.isGranted(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            SetBackUpInfoOneDeviceApi mSetBackUpInfoOneDeviceApi = new SetBackUpInfoOneDeviceApi(mLoginSession);
            mSetBackUpInfoOneDeviceApi.setOnRequestListener(new SetBackUpInfoOneDeviceApi.OnRequestListener() {
                @Override
                public void onStart(String servicename) {

                }

                @Override
                public void onSuccess(String servicename) {
                    gotoMainActivity();
                }

                @Override
                public void onFailure(String servicename, int code, String msg) {
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(code, msg));
                    gotoDeviceActivity(false);
                }
            });
            mSetBackUpInfoOneDeviceApi.setInfo();
        } else {
            gotoMainActivity();
        }
    }

    /**
     * 获取设备
     */
    private void getDevice() {
        // Reads the token set in initData; after a refresh, the delayed retry reads it again here.
        String mAccessToken = LoginManage.getInstance().getOneServerUserInfo().getAccessToken();
        OneServerListDeviceApi mOneServerListDeviceApi = new OneServerListDeviceApi(mAccessToken);
        mOneServerListDeviceApi.setOnListDeviceListener(new OneServerListDeviceApi.OnListDeviceListener() {
            @Override
            public void onStart(String servicename) {

            }

            @Override
            public void onSuccess(String servicename, ArrayList<DeviceInfo> mDeviceInfos) {
                if (!EmptyUtils.isEmpty(mDeviceInfos)) {
                    for (DeviceInfo deviceInfo : mDeviceInfos) {
                        Device device = deviceInfo.getDevice();
                        // Match by sid; the server's Device replaces the stored copy so later
                        // steps use its current address data.
                        if (device.getSid().equals(lastDevice.getSid())) {
                            isBindDevice = true;
                            checkTimes = 0;
                            lastDevice = device;
                            doProxy();
                            break;
                        }
                    }

                    if (!isBindDevice) {
                        gotoDeviceActivity(false);
                    }
                } else {
                    gotoDeviceActivity(false);
                }
            }

            @Override
            public void onFailure(String servicename, int code, String msg) {
                // For code -40001 or an invalid-token message, the token is refreshed once and the
                // list is retried after 3 s; on a second failure the invalid-login dialog is shown
                // instead. Other errors go to gotoDeviceActivity.
                if (code == -40001 || msg.contains("Invalid access token")) {
                    if (refreshTime < 1) {
                        refreshTime++;
                        TokenManage.getInstance().refreshToken();
                        new Handler().postDelayed(() -> getDevice(), 3000);
                    } else
                        loginInvalidDialog();
                } else
                    gotoDeviceActivity(false);
            }
        });
        mOneServerListDeviceApi.list();
    }

    /**
     * 重连设备
     */
    private void doProxy() {
        // Runs on the UI thread because it is also reached from mHandler retries and network
        // callbacks, and it touches the loading view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (lastDevice != null) {
                    if (checkTimes == 0) {
                        mWakeupLoadingView.show(LauncherActivity.this, false);
                    }
                    // The text depends on checkTimes, so each retry shows its own attempt message.
                    mWakeupLoadingView.updateTvRes(Utils.getConnectTip(lastDevice, checkTimes));
                    // For an Agora device, agora() is started and then connect still follows. For
                    // an M2m device, the flow returns before connecting and leaves for
                    // gotoDeviceActivity.
                    if (lastDevice.isAgora()) {
                        EliNetHelper.getInstance().agora();
                    } else if (lastDevice.isM2m()) {
                        gotoDeviceActivity(false);
                        return;
                    }
                    connect();
                }
            }
        });
    }

    private void connect() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sid", lastDevice.getSid());
        // With no local port, port 80 is used. The timeout is in milliseconds, so 5000 means 5 s.
        if (EmptyUtils.isEmpty(lastDevice.getLocalPort())) {
            params.put("port", "80");
        } else {
            params.put("port", lastDevice.getLocalPort());
        }
        params.put("domain", lastDevice.getDomain());
        params.put("timeout", String.valueOf(5000));

        // The connect call runs on the thread pool; its outcome arrives later in eliNetListener's
        // connectSuccess or connectFail.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                EliNetHelper.getInstance().connect(params);
            }
        });
    }

    public void gotoDeviceList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWakeupLoadingView.dismiss();
                // The listener is removed before leaving so that a late connect callback does not
                // restart the login flow.
                EliNetHelper.getInstance().removeEliNetListener(eliNetListener);
                Intent resultIntent = new Intent(LauncherActivity.this, DeviceListActivity.class);
                //用一个标志位来区分是不是要查找
                resultIntent.putExtra("isChangeDevice", false);
                startActivity(resultIntent);
                finish();
            }
        });
    }

    private void doLoginDevice() {
        String mAccessToken = LoginManage.getInstance().getOneServerUserInfo().getAccessToken();
        AccessOneDeviceApi mAccessOneDeviceApi = new AccessOneDeviceApi(mAccessToken, lastDevice);
        mAccessOneDeviceApi.setOnLoginListener(new AccessOneDeviceApi.OnAccessListener() {
            @Override
            public void onStart(String servicename) {

            }

            @Override
            public void onSuccess(String servicename, LoginSession mLoginSession) {
                // The session is kept on the activity for the backup calls and in LoginManage for
                // the rest of the app. The server user is reloaded from the database, which picks
                // up any token a refresh has saved.
                LauncherActivity.this.mLoginSession = mLoginSession;
                LoginManage.getInstance().setLoginSession(mLoginSession);
                LoginManage.getInstance().setOneServerUserInfo(OneServerUserInfoDao.lastUser());
                getBackupInfo();
            }

            @Override
            public void onFailure(String servicename, int code, String msg) {
                // This specific access error shows the invalid-login dialog and gets no retry.
                if (code == HttpErrorNo.ERR_ONE_SERVER_CODE_ACCESS_BOX) {
                    loginInvalidDialog();
                    return;
                }
                // A 401 or invalid-token message triggers one refresh and a retry after 1.5 s.
                // After that, any failure goes to the device list.
                if ((msg.equalsIgnoreCase(ERROR_TOKEN) || "Invalid access 'token'".equalsIgnoreCase(msg)) && isNeedRefreshToken) {
                    // need refresh token
                    LogUtils.p(EliLogLevel.DEBUG, TAG, "need refresh token, start...");
                    TokenManage.getInstance().refreshToken();
                    isNeedRefreshToken = false;
                    new Handler().postDelayed(() -> {
                        try {
                            LogUtils.p(EliLogLevel.DEBUG, TAG, "need refresh token, end...");
                            doLoginDevice();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, 1500);
                } else {
                    gotoDeviceList();
                }
            }
        });
        mAccessOneDeviceApi.login();
    }

    private final WakeUpLoadingView mWakeupLoadingView = WakeUpLoadingView.getInstance();
    private final EliNetListener eliNetListener = new EliNetListener() {

        @Override
        public void connecting() {

        }

        @Override
        public void connectSuccess(Map<String, String> info) {
            // Stores the HTTP port reported by the connection on lastDevice before doLoginDevice
            // builds its request from it.
            lastDevice.setLanPort(info.get("HTTP_PORT"));
            // Resets checkTimes and cancels queued retries so a pending doProxy cannot reconnect
            // after this success.
            setDefaultCheckTime();
            doLoginDevice();
        }

        @Override
        public void connectFail(Map<String, String> info) {
            LogUtils.p(EliLogLevel.ERROR, TAG, "Fail:connect erro === " + info);
            handleFail();
        }

        @Override
        public void disConnect(String waitMsg) {

        }

        @Override
        public void reConnecting() {

        }
    };

    private void setDefaultCheckTime() {
        checkTimes = 0;
        mHandler.removeCallbacksAndMessages(this);
    }

    private void handleFail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no device to retry, the user is sent to the device list.
                if (lastDevice == null) {
                    gotoDeviceList();
                    return;
                }
                // Only Mini5 models get wake-up retries. For example, after the first failure
                // checkTimes goes from 0 to 1 and doProxy runs again 3 s later. The ninth retry
                // fails with checkTimes at 9, giving ten connect attempts in all before the device
                // list opens.
                if (ProductModels.isModelMini5(lastDevice.getModel())) {
                    if (checkTimes < 9) {
                        wakeupDevice();
                        checkTimes = checkTimes + 1;
                        mHandler.postAtTime(new Runnable() {
                            @Override
                            public void run() {
                                doProxy();
                            }
                        }, LauncherActivity.this, SystemClock.uptimeMillis() + 3000);
                    } else {
                        setDefaultCheckTime();
                        gotoDeviceList();
                    }
                } else {
                    setDefaultCheckTime();
                    gotoDeviceList();
                }
            }
        });
    }

    private void wakeupDevice() {
        // Sends a wake-up request to the server by serial number. The callbacks are empty, so the
        // outcome is judged only by the next connect attempt that handleFail schedules.
        String mAccessToken = LoginManage.getInstance().getOneServerUserInfo().getAccessToken();
        String lastDeviceSn;
        lastDeviceSn = lastDevice.getSn();

        OneServerWakeUpDeviceApi mOneServerWakeUpDeviceApi = new OneServerWakeUpDeviceApi(mAccessToken, lastDeviceSn);
        mOneServerWakeUpDeviceApi.setWakeUpDeviceListener(new OneServerWakeUpDeviceApi.OnWakeUpDeviceListener() {
            @Override
            public void onStart(String servicename) {
            }

            @Override
            public void onSuccess(String servicename) {
            }

            @Override
            public void onFailure(String servicename, int code, String msg) {
            }
        });
        mOneServerWakeUpDeviceApi.wakeUp();
    }
}
