/*
 * Runs account deletion behind a fresh sign-in. On creation it checks that a login session, server
 * user info and an online account status exist, then records the current account's user id in the
 * background. Ticking the agreement row enables the request button, which signs the account out
 * and opens the account page. When the screen resumes after that, checkUserID signs in again and
 * compares the user id with the recorded one. On a match, deleteUser removes the user on the
 * device, clears local records and then del() removes the account on the server; every ending path
 * calls doLoginOut.
 */
package com.lenovo.smbedgeserver.ui.mine.accountmanage;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.AccountInfo;
import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.db.bean.OneServerUserInfo;
import com.lenovo.smbedgeserver.db.dao.BackupFileDao;
import com.lenovo.smbedgeserver.db.dao.SafeBoxTransferDao;
import com.lenovo.smbedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.smbedgeserver.db.dao.WechatDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.api.UserManageOneDeviceApi;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerDelApi;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;
import com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.util.ArrayList;

public class DelXjyActivity extends MyBaseActivity {

    /**
     * Ticket string fetched by checkUserID on the background thread; del() later passes it to the
     * server logout call, so it is only set once a check has run.
     */
    private String st;

    /**
     * User id of the account that was signed in when the screen opened, set by getUserID; stays
     * null if that lookup returned nothing, which makes every later check fail.
     */
    private String userid;

    /**
     * Set by the request button before the account page opens, so onResume knows to run the
     * identity check; checkUserID clears it again.
     */
    private boolean isReLogin;

    //注销原因
    private String reason = "";

    private OneServerUserInfo serverUserInfo;
    private LoginSession mLoginSession;

    /**
     * Rebuilt on each deleteUser call so it holds only the backup path id; used only in the
     * non-admin device delete.
     */
    private final ArrayList<String> delUuidList = new ArrayList<>();

    @SuppressLint("StaticFieldLeak")
    private void checkUserID() {
        // Clearing the flag first means later onResume calls, such as the one after the error
        // dialog, do not start a second check.
        isReLogin = false;
        showLoading(R.string.loading);
        new AsyncTask<Void, Void, AccountInfo>() {
            @Override
            protected AccountInfo doInBackground(Void... params) {
                //获取ST
                st = LenovoIDApi.getStData(DelXjyActivity.this, "app.realm.example");
                // A null result means no user could be resolved from the ticket; returning null
                // sends onPostExecute to the error dialog.
                AccountInfo accountInfo = LenovoIDApi.getUserId(DelXjyActivity.this, st, "app.realm.example");
                if (accountInfo == null) {
                    return null;
                }
                AccountInfo accountInfo2 = LenovoIDApi.getAccountInfo(DelXjyActivity.this, st, "app.realm.example");
                // Only the phone number is taken from the full account info and copied onto the
                // user-id result.
                accountInfo.setPhoneNumber(accountInfo2.getPhoneNumber());
                return accountInfo;
            }

            @Override
            protected void onPostExecute(AccountInfo result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The deletion runs only if the re-signed account has the same id as the
                        // one recorded at start. Example: recorded id "A", new sign-in returns
                        // "B", so the error dialog shows instead of deleting.
                        if (isFinishing() || result == null
                                || userid == null
                                || !userid.equals(result.getUserId())) {
                            showErrorDialog();
                        } else {
                            deleteUser();
                        }
                    }
                });
            }
        }.execute();
    }

    /**
     * Server-side deletion, reached only after the device delete succeeds. Success and failure
     * both end in doLoginOut, so the user is signed out either way.
     */
    private void del() {
        OneServerDelApi oneServerDelApi = new OneServerDelApi();
        oneServerDelApi.setOnServerLogoutListener(new OneServerDelApi.OnServerLogoutListener() {
            @Override
            public void onStart(String userId) {
                showLoading(R.string.tv_del_xjy_ing, false);
            }

            @Override
            public void onSuccess(String userId) {
                dismissLoading();
                ToastHelper.showToast(R.string.tv_del_xjy_success);
                doLoginOut();
            }

            @Override
            public void onFailure(String userId, int code, String errorInfo) {
                dismissLoading();
                ToastHelper.showToast(HttpErrorNo.getServerMsg(code, errorInfo));
                doLoginOut();
            }
        });
        // Uses the session refreshed in deleteUser, the ticket from the latest check and the
        // reason string.
        oneServerDelApi.logout(mLoginSession.getSession(), st, reason);
    }

    private void deleteUser() {
        delUuidList.clear();
        delUuidList.add(Constants.getBackupPathId());
        // Re-reads the session, because the user may have spent time on the account page since
        // onCreate.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        String uid = serverUserInfo.getUid();
        UserManageOneDeviceApi userManageOneDeviceApi = new UserManageOneDeviceApi(mLoginSession);
        userManageOneDeviceApi.setOnUserManageListener(new UserManageOneDeviceApi.OnUserManageListener() {
            @Override
            public void onStart(String userId) {
                showLoading(R.string.loading_logoff, false);
            }

            @Override
            public void onSuccess(String userId, String uid) {
                // Local records are keyed by the session's numeric uid and the device serial
                // number, which differ from the string uid sent to the device.
                long uid1 = mLoginSession.getUserInfo().getUid();
                String sn = mLoginSession.getDevice().getSn();
                TransferHistoryDao.clear(uid1, sn);
                BackupFileDao.clearBackupFile(uid1, sn);
                WechatDao.clear(uid1, sn);
                SafeBoxTransferDao.clear(uid1, sn);
                // The server step is chained here so a failed device delete never reaches it; that
                // path shows the error and logs out instead.
                del();
            }

            @Override
            public void onFailure(String userId, int code, String errorInfo) {
                dismissLoading();
                ToastHelper.showToast(HttpErrorNo.getServerMsg(code, errorInfo));
                doLoginOut();
            }
        });
        // Admins use the no-argument delete; other users delete their own uid along with the
        // backup path id list.
        if (mLoginSession.isAdmin()) {
            userManageOneDeviceApi.delete();
        } else {
            userManageOneDeviceApi.delete(uid, delUuidList, false);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void getUserID() {
        new AsyncTask<Void, Void, AccountInfo>() {
            @Override
            protected AccountInfo doInBackground(Void... params) {
                //获取ST
                String stData = LenovoIDApi.getStData(DelXjyActivity.this, "app.realm.example");
                // Uses a local ticket, so this call does not set the st field that del() needs.
                return LenovoIDApi.getUserId(DelXjyActivity.this, stData, "app.realm.example");
            }

            @Override
            protected void onPostExecute(AccountInfo result) {
                if (result != null) {
                    userid = result.getUserId();
                    // An empty id leaves userid empty, so a later check cannot match any returned
                    // id and ends in the error dialog.
                    if (TextUtils.isEmpty(userid)) {
                        ToastHelper.showToast(result.getErrorMessage());
                    }
                }
            }
        }.execute();
    }

    private void initTitleLayout() {
        TitleBackLayout titleBackLayout = (TitleBackLayout) $(R.id.layout_title);
        titleBackLayout.setTitle(R.string.txt_account_logout_xjy);
        titleBackLayout.addBackClickListener(v -> finish());
    }

    private void initView() {
        initTitleLayout();

        ImageView imgSelect = (ImageView) $(R.id.img_select);
        TextView tvDelRequest = (TextView) $(R.id.tv_del_request);

        tvDelRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag must be set before leaving for the account page so that returning to
                // this screen triggers the check.
                isReLogin = true;
                LenovoIDApi.setLogout(DelXjyActivity.this);
                LenovoIDApi.showAccountPage(DelXjyActivity.this, "app.realm.example", null);
            }
        });

        // The button starts disabled and half transparent; each tap on the agreement row flips the
        // selection and sets the opacity and clickability to match.
        imgSelect.setSelected(false);
        tvDelRequest.setAlpha(0.5f);
        tvDelRequest.setClickable(false);
        ((LinearLayout) $(R.id.layout_del_agree)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgSelect.setSelected(!imgSelect.isSelected());
                tvDelRequest.setAlpha(imgSelect.isSelected() ? 1f : 0.5f);
                tvDelRequest.setClickable(imgSelect.isSelected());
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so its only way out is the confirm button, which logs out.
     */
    private void showErrorDialog() {
        dismissLoading();
        new LenovoDialog.Builder(this)
                .title(R.string.tips)
                .content(R.string.tip_safebox_account_check_failed)
                .neutral(R.string.confirm)
                .setCancelable(false)
                .setTouchCancelable(false)
                .onNeutral((dialog, which) -> {
                    dialog.dismiss();
                    doLoginOut();
                }).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoginSession = LoginManage.getInstance().getLoginSession();
        serverUserInfo = LoginManage.getInstance().getOneServerUserInfo();
        // Without a session, server user info or an online account, the screen closes before any
        // layout is set.
        if (mLoginSession == null || serverUserInfo == null || LOGIN_STATUS.ONLINE != LenovoIDApi.getStatus(this)) {
            finish();
            return;
        }
        setContentView(R.layout.layout_del_xjy);
        getUserID();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only after the request button was tapped, not on the first resume after onCreate.
        if (isReLogin) {
            checkUserID();
        }
    }
}
