/*
 * Lists the account's devices and runs one device login at a time. onCreate adds eliNetListener to
 * the shared EliNetHelper and fetches the list with the server access token. A tap goes to
 * selectDevice, which stores the device in mDevice as the login in progress and starts a tunnel
 * connection on a worker thread; connectSuccess records the port and continues on the UI thread
 * with doLoginDevice, then getBackupInfo, maybe setBackupInfo, then gotoMainActivity. Each failure
 * that ends the attempt on this screen clears mDevice and dismisses the shared loading view, so
 * another device can be picked.
 */
package com.lenovo.smbedgeserver.ui.start;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.constant.IntentKey;
import com.lenovo.smbedgeserver.db.bean.Device;
import com.lenovo.smbedgeserver.db.bean.DeviceInfo;
import com.lenovo.smbedgeserver.db.dao.OneServerUserInfoDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.TokenManage;
import com.lenovo.smbedgeserver.model.adapter.DeviceListAdapter;
import com.lenovo.smbedgeserver.model.deviceapi.api.AccessOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.api.backup.GetBackUpInfoOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.api.backup.SetBackUpInfoOneDeviceApi;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerListDeviceApi;
import com.lenovo.smbedgeserver.net.EliNetHelper;
import com.lenovo.smbedgeserver.net.EliNetListener;
import com.lenovo.smbedgeserver.service.OneSpaceService;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.ui.main.backup.RemoveBackupRootActivity;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.ThreadPoolManager;
import com.lenovo.smbedgeserver.utils.Utils;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;
import com.lenovo.smbedgeserver.widget.WakeUpLoadingView;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The account's devices. Picking one connects to it through the tunnel, logs in to it and opens
 * the main screen; with isChangeDevice the current device is shown and can't be picked. The add
 * button scans a device's QR code.
 */
public class DeviceListActivity extends MyBaseActivity {
    /**
     * Compared, ignoring case, with a failed login's message to spot a rejected token.
     */
    private static final String ERROR_TOKEN = "Http error: 401";

    private boolean isChangeDevice;
    /**
     * One token refresh for the list and one for each device login.
     */
    private int refreshTime;
    /**
     * Set back to true by each selectDevice and cleared by the first token retry in doLoginDevice,
     * so each login attempt refreshes the token at most once.
     */
    private boolean isNeedRefreshToken = true;
    /**
     * Non-null while a login attempt runs; selectDevice ignores taps until a failure clears it.
     */
    private Device mDevice;
    private final ArrayList<Device> mDevices = new ArrayList<>();
    private DeviceListAdapter mAdapter;
    private View mEmptyLayout;
    /**
     * A shared instance, so onDestroy dismisses it if still showing.
     */
    private final WakeUpLoadingView mWakeupLoadingView = WakeUpLoadingView.getInstance();

    private final EliNetListener eliNetListener = new EliNetListener() {
        @Override
        public void connecting() {
        }

        @Override
        public void connectSuccess(Map<String, String> info) {
            // With no attempt running the connection event is ignored.
            if (mDevice == null) {
                return;
            }
            // The port reported by the tunnel becomes the device's LAN port before login; the
            // login then runs on the UI thread, where its retry Handler needs a looper.
            mDevice.setLanPort(info.get("HTTP_PORT"));
            runOnUiThread(() -> doLoginDevice());
        }

        @Override
        public void connectFail(Map<String, String> info) {
            runOnUiThread(() -> {
                // Checked inside the UI runnable, so a failure with no attempt running shows no
                // toast.
                if (mDevice == null) {
                    return;
                }
                mDevice = null;
                mWakeupLoadingView.dismiss();
                ToastHelper.showToast(R.string.tip_device_offline);
            });
        }

        @Override
        public void disConnect(String sid) {
        }

        @Override
        public void reConnecting() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        setNeedAddEliListener(false);
        isChangeDevice = getIntent().getBooleanExtra(IntentKey.IS_CHANGE_DEVICE, false);
        initViews();
        // Added before the list loads and removed in onDestroy.
        EliNetHelper.getInstance().addEliNetListener(eliNetListener);
        getDeviceList();
    }

    @Override
    protected void onDestroy() {
        EliNetHelper.getInstance().removeEliNetListener(eliNetListener);
        if (mWakeupLoadingView.isShown()) {
            mWakeupLoadingView.dismiss();
        }
        super.onDestroy();
    }

    private void initViews() {
        TitleBackLayout titleBack = $(R.id.layout_title);
        titleBack.setTitle(isChangeDevice ? R.string.device_change : R.string.device_list);
        // The back button shows only when changing device.
        titleBack.setBackVisible(isChangeDevice);
        titleBack.setOnClickBack(this);
        mEmptyLayout = $(R.id.layout_empty);
        $(R.id.layout_add_device, v -> gotoQrActivity());

        RecyclerView recyclerView = $(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mAdapter = new DeviceListAdapter(this, R.layout.item_device_gridlist, mDevices);
        mAdapter.setIsChange(isChangeDevice);
        LoginSession session = LoginManage.getInstance().getLoginSession();
        // The current device's serial number goes to the adapter, which knows which device is in
        // use.
        if (isChangeDevice && session != null && session.getDevice() != null) {
            mAdapter.setmCurDeviceSn(session.getDevice().getSn());
        }
        mAdapter.addChildClickViewIds(R.id.btn_login_device);
        // Only the login button inside an item starts a login, not a tap on the item itself.
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> selectDevice(mDevices.get(position)));
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onDeviceAdded() {
        // A device added from this screen makes the list reload.
        getDeviceList();
    }

    private void getDeviceList() {
        String accessToken = LoginManage.getInstance().getOneServerUserInfo().getAccessToken();
        OneServerListDeviceApi api = new OneServerListDeviceApi(accessToken);
        api.setOnListDeviceListener(new OneServerListDeviceApi.OnListDeviceListener() {
            @Override
            public void onStart(String url) {
                showLoading(R.string.device_getting_list);
            }

            @Override
            public void onSuccess(String url, ArrayList<DeviceInfo> deviceList) {
                dismissLoading();
                mDevices.clear();
                // A null or empty list leaves mDevices empty, which shows the empty layout below.
                if (!EmptyUtils.isEmpty(deviceList)) {
                    for (DeviceInfo deviceInfo : deviceList) {
                        mDevices.add(deviceInfo.getDevice());
                    }
                }
                mAdapter.notifyDataSetChanged();
                mEmptyLayout.setVisibility(mDevices.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(String url, int code, String msg) {
                dismissLoading();
                // A token failure is code -40001 or a message naming the token. The first time,
                // refreshTime goes 0 to 1, a refresh starts and the list is fetched again after a
                // fixed 3 seconds, without waiting for the refresh's result; the second time the
                // login-invalid dialog shows.
                if (code == -40001 || (msg != null && msg.contains("Invalid access token"))) {
                    if (refreshTime < 1) {
                        refreshTime++;
                        TokenManage.getInstance().refreshToken();
                        new Handler().postDelayed(() -> getDeviceList(), 3000);
                    } else {
                        loginInvalidDialog();
                    }
                } else {
                    ToastHelper.showToast(HttpErrorNo.getServerMsg(code, msg));
                }
            }
        });
        api.list();
    }

    private void selectDevice(Device device) {
        LoginSession session = LoginManage.getInstance().getLoginSession();
        // Ignored while another attempt runs, or in change mode when the tapped device has the
        // current device's serial number.
        if (mDevice != null || (isChangeDevice && session != null && session.getDevice() != null
                && device.getSn().equals(session.getDevice().getSn()))) {
            return;
        }
        // A device with m2m set can only be reached when agora is also set.
        if (device.isM2m() && !device.isAgora()) {
            ToastHelper.showToast(R.string.m2m_not_available);
            return;
        }
        mDevice = device;
        // Each new attempt gets its own single token retry.
        isNeedRefreshToken = true;
        mWakeupLoadingView.show(this, false);
        mWakeupLoadingView.updateTvRes(Utils.getConnectTip(device, 0));
        EliNetHelper.getInstance().agora();
        HashMap<String, String> params = new HashMap<>();
        params.put("sid", device.getSid());
        // With no local port, port "80" is used.
        if (EmptyUtils.isEmpty(device.getLocalPort())) {
            params.put("port", "80");
        } else {
            params.put("port", device.getLocalPort());
        }
        params.put("domain", device.getDomain());
        params.put("timeout", String.valueOf(5000));
        // The connect call runs on the thread pool; its result comes back through eliNetListener.
        ThreadPoolManager.getInstance().executeTask(() -> EliNetHelper.getInstance().connect(params));
    }

    private void doLoginDevice() {
        String accessToken = LoginManage.getInstance().getOneServerUserInfo().getAccessToken();
        AccessOneDeviceApi api = new AccessOneDeviceApi(accessToken, mDevice);
        api.setOnLoginListener(new AccessOneDeviceApi.OnAccessListener() {
            @Override
            public void onStart(String url) {
            }

            @Override
            public void onSuccess(String url, LoginSession loginSession) {
                LoginManage.getInstance().setLoginSession(loginSession);
                // The session's user info is reloaded from the database's last stored user.
                LoginManage.getInstance().setOneServerUserInfo(OneServerUserInfoDao.lastUser());
                getBackupInfo(loginSession);
            }

            @Override
            public void onFailure(String url, int code, String msg) {
                // This code ends the attempt with the login-invalid dialog and no retry.
                if (code == HttpErrorNo.ERR_ONE_SERVER_CODE_ACCESS_BOX) {
                    mDevice = null;
                    mWakeupLoadingView.dismiss();
                    loginInvalidDialog();
                    return;
                }
                // Either token message, on the first failure of this attempt, refreshes the token
                // and retries the login after 1.5 seconds.
                if ((ERROR_TOKEN.equalsIgnoreCase(msg) || "Invalid access 'token'".equalsIgnoreCase(msg)) && isNeedRefreshToken) {
                    isNeedRefreshToken = false;
                    TokenManage.getInstance().refreshToken();
                    new Handler().postDelayed(() -> doLoginDevice(), 1500);
                    return;
                }
                // Any other failure ends the attempt with the device's error message.
                mDevice = null;
                mWakeupLoadingView.dismiss();
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(code, msg));
            }
        });
        api.login();
    }

    /**
     * As the launcher does after its device login: a removed backup folder of this phone is
     * rebuilt first, and a missing one is registered when all-files access is granted.
     */
    private void getBackupInfo(LoginSession session) {
        GetBackUpInfoOneDeviceApi api = new GetBackUpInfoOneDeviceApi(session);
        api.setOnRequestListener(new GetBackUpInfoOneDeviceApi.OnRequestListener() {
            @Override
            public void onStart(String url) {
            }

            @Override
            public void onSuccess(String url, String path, String name) {
                gotoMainActivity();
            }

            @Override
            public void onFailure(String url, int code, String msg) {
                // For -40120 this screen is replaced by RemoveBackupRootActivity and the main
                // screen is not opened here.
                if (code == -40120) {
                    mWakeupLoadingView.dismiss();
                    startActivity(new Intent(DeviceListActivity.this, RemoveBackupRootActivity.class));
                    finish();
                } else if (code == -40004 && XXPermissions.isGranted(DeviceListActivity.this, Permission.MANAGE_EXTERNAL_STORAGE)) {
                    setBackupInfo(session);
                } else if (code == -40004) {
                    gotoMainActivity();
                } else {
                    // Any other code ends the attempt with the device's error message.
                    mDevice = null;
                    mWakeupLoadingView.dismiss();
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(code, msg));
                }
            }
        });
        api.getInfo();
    }

    private void setBackupInfo(LoginSession session) {
        SetBackUpInfoOneDeviceApi api = new SetBackUpInfoOneDeviceApi(session);
        api.setOnRequestListener(new SetBackUpInfoOneDeviceApi.OnRequestListener() {
            @Override
            public void onStart(String url) {
            }

            @Override
            public void onSuccess(String url) {
                gotoMainActivity();
            }

            @Override
            public void onFailure(String url, int code, String msg) {
                // A failed registration ends the attempt and the main screen does not open.
                mDevice = null;
                mWakeupLoadingView.dismiss();
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(code, msg));
            }
        });
        api.setInfo();
    }

    /**
     * The service ends the previous device's transfers on a switch, and starts the user's backups.
     */
    private void gotoMainActivity() {
        mWakeupLoadingView.dismiss();
        OneSpaceService service = MyApplication.getService();
        if (service != null) {
            if (isChangeDevice) {
                // Logout comes before login, so on a switch the old device is ended before the new
                // one starts.
                service.notifyUserLogout();
            }
            service.notifyUserLogin();
        }
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the main screen does not
        // return to this list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
