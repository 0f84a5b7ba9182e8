/*
 * Drives sign-in through the LenovoIDApi account SDK and then logs in to the app's own server. On
 * resume, and when the start button is tapped, it checks the SDK status; if the status is online
 * it fetches the user id and phone number on a background task, then the UKI alias, then an ST
 * token on a worker thread, which it hands to OneServerLoginApi on the UI thread. On server
 * success it saves the phone number on the current user record, clears the "isNeedLogin" flag and
 * opens the device screen. A network listener is added in onResume and removed in onPause, so a
 * lost-connection dialog appears only while the screen is in front.
 */
package com.lenovo.smbedgeserver.ui.start;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;

import com.gyf.immersionbar.ImmersionBar;
import com.lenovo.lsf.lenovoid.AccountInfo;
import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.db.SharedPreferencesHelper;
import com.lenovo.smbedgeserver.db.bean.OneServerUserInfo;
import com.lenovo.smbedgeserver.db.dao.OneServerUserInfoDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerLoginApi;
import com.lenovo.smbedgeserver.receiver.NetworkStateManager;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;
import com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

public class LoginActivity extends MyBaseActivity {

    /**
     * Only the disconnected case is handled. The isDestroyed check keeps a dialog from being built
     * on an activity that is already torn down.
     */
    private final NetworkStateManager.OnNetworkStateChangedListener mNetworkListener = (isNetConnected, isNetAvailable) -> {
        if (!isNetConnected) {
            if (!isDestroyed()) {
                // Because both cancel options are off, the neutral button is the only way to close
                // the dialog.
                new LenovoDialog.Builder(this).title(R.string.tips).content(R.string.network_not_available).neutral(R.string.know).setCancelable(false)
                        .setTouchCancelable(false).onNeutral((dialog, which) -> dialog.dismiss()).show();
            }
        }
    };

    /**
     * The server request sends only the user id and the ST token; the phone number is applied
     * locally after success.
     */
    private void doLogin(String userID, String phoneNumber, String nickName) {
        OneServerLoginApi api = new OneServerLoginApi();
        api.setOnListener(new OneServerLoginApi.OnServerLoginListener() {
            @Override
            public void onFailure(String reqId, int errNo, String errMsg) {
                // Hides the loading indicator started in getUserID before showing the message
                // mapped from the error number.
                dismissLoading();
                ToastHelper.showToast(HttpErrorNo.getServerMsg(errNo, errMsg));

            }

            @Override
            public void onSuccess(String reqId, OneServerUserInfo userInfo, boolean isNew) {
                // Updates the user held by LoginManage, not the userInfo argument, with the phone
                // number from the account SDK and persists it through the DAO.
                OneServerUserInfo loginUserInfo = LoginManage.getInstance().getOneServerUserInfo();
                loginUserInfo.setPhone(phoneNumber);
                OneServerUserInfoDao.update(loginUserInfo);

                // The flag defaults to true when it has never been stored, so the first successful
                // login writes false.
                if (SharedPreferencesHelper.get("isNeedLogin", true)) {
                    // 这是登录成功后的操作
                    SharedPreferencesHelper.put("isNeedLogin", false);
                }
                gotoDeviceActivity(false);
            }
        });
        // getStData runs on a plain thread to keep it off the UI thread; the server login is then
        // started back on the UI thread.
        new Thread(() -> {
            String st = LenovoIDApi.getStData(LoginActivity.this, "app.realm.example");
            runOnUiThread(() -> api.doLogin(userID, st));
        }).start();
    }

    /**
     * 获取 APP 应用登录状态
     */
    private void getAppStatus() {
        // Only ONLINE moves on; any other status leaves the screen waiting for the start button.
        // Since onResume calls this, coming back from the account page continues the flow on its
        // own.
        LOGIN_STATUS status = LenovoIDApi.getStatus(this);
        if (status == LOGIN_STATUS.ONLINE) {
            getUserID();
        }
    }

    /**
     * 获取 UKI 别名信息
     */
    private void getUkiInfo(String userID, String phoneNumber) {
        // The callback is wrapped in runOnUiThread so doLogin and its listener run on the UI
        // thread. An empty error code counts as success; on any error, login still goes ahead with
        // an empty alias.
        LenovoIDApi.getUkiInfo(this, ukiInfo -> runOnUiThread(() -> {
            if (TextUtils.isEmpty(ukiInfo.getErrorcode())) {
                String alias = ukiInfo.getAlias();
                doLogin(userID, phoneNumber, alias);
            } else {
                doLogin(userID, phoneNumber, "");
            }
        }), "app.realm.example");
    }

    /**
     * 获取用户信息
     */
    @SuppressLint("StaticFieldLeak")
    private void getUserID() {
        showLoading(R.string.loading);
        // All three SDK calls run in doInBackground, and the same ST token serves both the user-id
        // lookup and the account-info lookup.
        new AsyncTask<Void, Void, AccountInfo>() {
            @Override
            protected AccountInfo doInBackground(Void... voids) {
                String st = LenovoIDApi.getStData(LoginActivity.this, "app.realm.example");
                AccountInfo account = LenovoIDApi.getUserId(LoginActivity.this, st, "app.realm.example");
                AccountInfo accountInfo = LenovoIDApi.getAccountInfo(LoginActivity.this, st, "app.realm.example");
                // Only the phone number is taken from the account-info result and merged into the
                // user-id result.
                account.setPhoneNumber(accountInfo.getPhoneNumber());
                return account;
            }

            @Override
            protected void onPostExecute(AccountInfo accountInfo) {
                String userID = accountInfo.getUserId();
                String phoneNumber = accountInfo.getPhoneNumber();
                // An empty user id counts as failure: the loading indicator is hidden, the SDK's
                // error message is shown, and the chain stops.
                if (TextUtils.isEmpty(userID)) {
                    dismissLoading();
                    ToastHelper.showToast(accountInfo.getErrorMessage());

                } else {
                    // The uid is stored under "lenovoUid" before the alias lookup starts.
                    SharedPreferencesHelper.put("lenovoUid", userID);
                    getUkiInfo(userID, phoneNumber);
                }
            }
        }.execute();
    }

    private void initViews() {
        Button btnStartUse = (Button) $(R.id.btn_start_use);
        btnStartUse.setOnClickListener(v -> showLoginView());
    }

    /**
     * If the SDK is already online, the account page is skipped. Otherwise the account page opens,
     * and getAppStatus in onResume picks up the flow when the user returns.
     */
    private void showLoginView() {
        LOGIN_STATUS status = LenovoIDApi.getStatus(this);
        if (status == LOGIN_STATUS.ONLINE) {
            getUserID();
        } else {
            LenovoIDApi.showAccountPage(this, "app.realm.example", null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setNeedAddEliListener(false);
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(R.color.white).navigationBarDarkIcon(true).navigationBarColor(R.color.white)
                .init();
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NetworkStateManager.getInstance().removeNetworkStateChangedListener(mNetworkListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This pairs with the removal in onPause, so the listener is registered only once per
        // visible period.
        NetworkStateManager.getInstance().addNetworkStateChangedListener(mNetworkListener);
        getAppStatus();
    }
}
