/*
 * Guides the signed-in user through three panels that lead to deleting the account, then deletes
 * it on the device and on the account server. onCreate closes the screen unless a login session,
 * server user info and an online account status are all present. It then fetches the account user
 * id in the background and sets up the panels: step 0 needs an agreement tick, step 1 confirms or
 * cancels, and step 2 collects reasons and sends the user to sign in again. On the next resume,
 * checkUserID compares the freshly returned user id with the one saved at start. A match runs
 * deleteUser, which deletes on the device, clears local records and then calls delLenovoId; a
 * mismatch shows an error dialog.
 */
package com.lenovo.smbedgeserver.ui.mine.del;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import com.lenovo.smbedgeserver.model.serverapi.api.DelAccountApi;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;
import com.lenovo.smbedgeserver.widget.tools.dialog.baseDialog.DialogAction;
import com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.util.ArrayList;

public class DelActivity extends MyBaseActivity {

    /**
     * Path ids passed to the non-admin device delete; cleared and refilled on every deleteUser
     * call so repeated attempts do not pile up entries.
     */
    private final ArrayList<String> delUuidList = new ArrayList<>();
    private View delStep0;
    private View delStep1;
    private View delStep2;
    /**
     * Feedback text sent with the account deletion; each ticked reason appends ";" plus its text,
     * and delLenovoId appends the typed text last.
     */
    private String reason = "";
    private EditText editText;
    /**
     * Set once by getUserID at creation; step 2's continue button does nothing while it is null,
     * and checkUserID's result must equal it before anything is deleted.
     */
    private String userid;
    /**
     * Ticket written by checkUserID and read later by delLenovoId as the credential for the
     * server-side deletion, so checkUserID must run first.
     */
    private String st;
    /**
     * Set when step 2 sends the user to the account page; onResume runs checkUserID only while it
     * is true, and checkUserID clears it so later resumes do not repeat the check.
     */
    private boolean isReLogin;
    private LoginSession mLoginSession;
    private OneServerUserInfo serverUserInfo;

    /**
     * Clears isReLogin, then in the background gets a new ticket, the account's user id and its
     * account info. It copies the phone number onto the id result only when both lookups returned
     * non-null, and passes the result, possibly null, to del.
     */
    @SuppressLint("StaticFieldLeak")
    private void checkUserID() {
        isReLogin = false;
        showLoading(R.string.loading);
        new AsyncTask<Void, Void, AccountInfo>() {

            @Override
            protected AccountInfo doInBackground(Void... params) {
                st = LenovoIDApi.getStData(DelActivity.this, "smart.storage.pcsd.com");
                AccountInfo accountInfo = LenovoIDApi.getUserId(DelActivity.this, st, "smart.storage.pcsd.com");
                AccountInfo userInfo = LenovoIDApi.getAccountInfo(DelActivity.this, st, "smart.storage.pcsd.com");
                if (accountInfo != null && userInfo != null) accountInfo.setPhoneNumber(userInfo.getPhoneNumber());
                return accountInfo;
            }

            @Override
            protected void onPostExecute(AccountInfo accountInfo) {
                del(accountInfo);
            }
        }.execute();

    }

    /**
     * Goes on to deleteUser only when re-login returned the same user id captured at creation;
     * signing in as another account, or a failed lookup, leads to the error dialog. Nothing
     * happens if the activity is already finishing.
     */
    private void del(final AccountInfo result) {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result != null && userid.equals(result.getUserId())) {
                        deleteUser();
                    } else {
                        showErrorDialog();
                    }
                }
            });
        }
    }

    /**
     * Last stage: sends the server-side account deletion with the session, the ticket from
     * checkUserID and the reason text. Success and failure both dismiss the loading view and log
     * out; failure also shows the server's message as a toast.
     */
    private void delLenovoId() {
        DelAccountApi del = new DelAccountApi();
        del.setOnDelListener(new DelAccountApi.OnDelListener() {
            @Override
            public void onStart(String cmd) {

            }

            @Override
            public void onSuccess(String cmd) {
                dismissLoading();
                doLoginOut();
            }

            @Override
            public void onFailure(String cmd, int errCode, String error) {
                ToastHelper.showToast(HttpErrorNo.getServerMsg(errCode, error));
                dismissLoading();
                doLoginOut();
            }
        });
        // Uses the same ";" separator as the ticked reasons; for example, reasons 0 and 2 plus
        // typed "x" give ";<reason 0>;<reason 2>;x".
        reason += ";" + editText.getText().toString();
        del.delAccount(mLoginSession.getSession(), st, reason);
    }

    /**
     * Deletes the user on the device first. An admin session calls delete() with no arguments;
     * otherwise the uid from serverUserInfo is sent with delUuidList and false. Local data is
     * cleared and delLenovoId is called only after the device reports success, so a device failure
     * logs out without the server-side deletion being sent.
     */
    private void deleteUser() {
        delUuidList.clear();
        delUuidList.add(Constants.getBackupPathId());
        // Refreshes the session field; the listener below and delLenovoId both read this field.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        String targetUser = serverUserInfo.getUid();
        UserManageOneDeviceApi consumeBankDelApi = new UserManageOneDeviceApi(mLoginSession);
        consumeBankDelApi.setOnUserManageListener(new UserManageOneDeviceApi.OnUserManageListener() {
            @Override
            public void onStart(String cmd) {
                showLoading(R.string.loading_logoff, false);
            }

            @Override
            public void onSuccess(String cmd, String data) {
                // Records for this uid and device serial are cleared from four local stores before
                // the server-side deletion starts.
                int uid = mLoginSession.getUserInfo().getUid();
                String coreSn = mLoginSession.getDevice().getSn();
                // 传输历史
                TransferHistoryDao.clear(uid, coreSn);
                // 备份文件
                BackupFileDao.clearBackupFile(uid, coreSn);
                // 微信备份
                WechatDao.clear(uid, coreSn);
                // 保险箱
                SafeBoxTransferDao.clear(uid, coreSn);
                delLenovoId();
            }

            @Override
            public void onFailure(String cmd, int errCode, String error) {
                ToastHelper.showToast(HttpErrorNo.getServerMsg(errCode, error));
                dismissLoading();
                doLoginOut();
            }
        });
        if (mLoginSession.isAdmin()) {
            consumeBankDelApi.delete();
        } else {
            consumeBankDelApi.delete(targetUser, delUuidList, false);
        }
    }


    /**
     * Captures the signed-in account's user id at creation, using a local ticket rather than the
     * st field. A null result leaves userid null, which keeps step 2's continue button inert; an
     * empty id is stored as it is and its error message is shown as a toast.
     */
    @SuppressLint("StaticFieldLeak")
    private void getUserID() {
        new AsyncTask<Void, Void, AccountInfo>() {

            @Override
            protected AccountInfo doInBackground(Void... params) {
                String st = LenovoIDApi.getStData(DelActivity.this, "smart.storage.pcsd.com");
                return LenovoIDApi.getUserId(DelActivity.this, st, "smart.storage.pcsd.com");
            }

            @Override
            protected void onPostExecute(AccountInfo accountInfo) {
                if (accountInfo != null) {
                    userid = accountInfo.getUserId();
                    if (TextUtils.isEmpty(userid)) {
                        ToastHelper.showToast(accountInfo.getErrorMessage());
                    }
                }
            }
        }.execute();
    }


    /**
     * Agreement panel: the request button starts at half opacity and not clickable. Each tap on
     * the agreement row flips the tick and makes the button fully opaque and clickable only while
     * ticked. Tapping the button swaps to step 1.
     */
    private void initDelStep0() {
        delStep0 = $(R.id.layout_del_step_0);
        final ImageView imgSelect = delStep0.findViewById(R.id.img_select);
        final TextView tvDelRequest = delStep0.findViewById(R.id.tv_del_request);
        tvDelRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delStep0.setVisibility(View.GONE);
                delStep1.setVisibility(View.VISIBLE);
            }
        });
        imgSelect.setSelected(false);
        tvDelRequest.setAlpha(0.5f);
        tvDelRequest.setClickable(false);
        LinearLayout layout = delStep0.findViewById(R.id.layout_del_agree);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgSelect.setSelected(!imgSelect.isSelected());
                tvDelRequest.setAlpha(imgSelect.isSelected() ? 1.0f : 0.5f);
                tvDelRequest.setClickable(imgSelect.isSelected());
            }
        });
    }

    /**
     * Confirmation panel, hidden at start; continue moves on to step 2, and cancel closes the
     * screen without deleting anything.
     */
    private void initDelStep1() {
        delStep1 = $(R.id.layout_del_step_1);
        delStep1.setVisibility(View.GONE);
        TextView tvDelContinue = delStep1.findViewById(R.id.tv_del_continue);
        tvDelContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delStep1.setVisibility(View.GONE);
                delStep2.setVisibility(View.VISIBLE);
            }
        });
        TextView tvDelCancel = delStep1.findViewById(R.id.tv_del_cancel);
        tvDelCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Reason panel, hidden at start; each of the six rows flips its own tick and adds or removes
     * its reason text through setReasonStr.
     */
    private void initDelStep2() {
        delStep2 = $(R.id.layout_del_step_2);
        delStep2.setVisibility(View.GONE);
        editText = delStep2.findViewById(R.id.edit_reason);
        final ImageView imgSelect0 = delStep2.findViewById(R.id.img_select_0);
        LinearLayout layout0 = delStep2.findViewById(R.id.layout_reason_0);
        layout0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgSelect0.setSelected(!imgSelect0.isSelected());
                setReasonStr(imgSelect0.isSelected(), R.string.del_account_reason_0);
            }
        });

        final ImageView imgSelect1 = delStep2.findViewById(R.id.img_select_1);
        LinearLayout layout1 = delStep2.findViewById(R.id.layout_reason_1);
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgSelect1.setSelected(!imgSelect1.isSelected());
                setReasonStr(imgSelect1.isSelected(), R.string.del_account_reason_1);
            }
        });

        final ImageView imgSelect2 = delStep2.findViewById(R.id.img_select_2);
        LinearLayout layout2 = delStep2.findViewById(R.id.layout_reason_2);
        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgSelect2.setSelected(!imgSelect2.isSelected());
                setReasonStr(imgSelect2.isSelected(), R.string.del_account_reason_2);
            }
        });

        final ImageView imgSelect3 = delStep2.findViewById(R.id.img_select_3);
        LinearLayout layout3 = delStep2.findViewById(R.id.layout_reason_3);
        layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgSelect3.setSelected(!imgSelect3.isSelected());
                setReasonStr(imgSelect3.isSelected(), R.string.del_account_reason_3);
            }
        });

        final ImageView imgSelect4 = delStep2.findViewById(R.id.img_select_4);
        LinearLayout layout4 = delStep2.findViewById(R.id.layout_reason_4);
        layout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgSelect4.setSelected(!imgSelect4.isSelected());
                setReasonStr(imgSelect4.isSelected(), R.string.del_account_reason_4);
            }
        });

        final ImageView imgSelect5 = delStep2.findViewById(R.id.img_select_5);
        LinearLayout layout5 = delStep2.findViewById(R.id.layout_reason_5);
        layout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgSelect5.setSelected(!imgSelect5.isSelected());
                setReasonStr(imgSelect5.isSelected(), R.string.del_account_reason_5);
            }
        });

        TextView tvDelContinue = delStep2.findViewById(R.id.tv_del_continue);
        tvDelContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs the id from getUserID. It logs the account out and opens the account page
                // so the user must sign in again, and isReLogin makes the next onResume check that
                // sign-in.
                if (userid != null) {
                    isReLogin = true;
                    LenovoIDApi.setLogout(DelActivity.this);
                    LenovoIDApi.showAccountPage(DelActivity.this, "smart.storage.pcsd.com", null);
                }
            }
        });
    }


    private void initTitleLayout() {
        TitleBackLayout layoutTitle = (TitleBackLayout) $(R.id.layout_title);
        layoutTitle.setTitle(R.string.del_account);
        layoutTitle.setOnClickBack(this);
        layoutTitle.setTitleLineVisible(false);
    }

    private void initView() {
        initDelStep0();
        initDelStep1();
        initDelStep2();
    }

    /**
     * Appends ";" plus the text when ticked and removes every copy of it when unticked; for
     * example, ticking and then unticking reason 1 with nothing else ticked brings reason back to
     * "".
     */
    private void setReasonStr(boolean isSelected, int strId) {
        String str = ";" + getString(strId);
        if (isSelected) {
            reason += str;
        } else {
            reason = reason.replace(str, "");
        }
    }

    /**
     * Shown when re-login failed or returned another account. Back and outside taps cannot close
     * the dialog, so confirming, which logs out, is the only way out.
     */
    private void showErrorDialog() {
        dismissLoading();
        LenovoDialog.Builder builder = new LenovoDialog.Builder(this)
                .title(R.string.tips)
                .content(R.string.tip_safebox_account_check_failed)
                .neutral(R.string.confirm)
                .setCancelable(false)
                .setTouchCancelable(false)
                .onNeutral((LenovoDialog dialog, DialogAction which) -> {
                    dialog.dismiss();
                    doLoginOut();
                });
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_del_account);
        mLoginSession = LoginManage.getInstance().getLoginSession();
        serverUserInfo = LoginManage.getInstance().getOneServerUserInfo();
        // Without a session, server user info and an online account status there is nothing to
        // delete, so the screen closes before any view is set up.
        if (mLoginSession == null || serverUserInfo == null
                || LOGIN_STATUS.ONLINE != LenovoIDApi.getStatus(this)) {
            finish();
            return;
        }
        getUserID();
        initTitleLayout();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only after step 2 has sent the user to the account page, so the first resume after
        // creation does no check.
        if (isReLogin) checkUserID();
    }
}
