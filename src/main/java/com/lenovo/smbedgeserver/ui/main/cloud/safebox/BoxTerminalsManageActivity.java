/*
 * Lists the terminals bound to the current device's safe box and lets the user reset one
 * terminal's private password. The list is fetched from the server on every resume, on
 * pull-to-refresh and on load-more, and is deferred in 2 s steps while a token refresh is pending.
 * A reset starts from a row tap: the row's uuid, account name and opid are stored, and a dialog
 * with a masked account name is shown. Confirming logs out of the account API and opens its
 * sign-in page. The next onResume then checks the signed-in user id against the stored opid, in
 * the background. A match launches SafeBoxPwdActivity with request 1573, a mismatch shows an error
 * dialog, and a "success" result brings a confirmation dialog.
 */
package com.lenovo.smbedgeserver.ui.main.cloud.safebox;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.lenovo.lsf.lenovoid.AccountInfo;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.adapter.BoxTerminalListAdapter;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerGetBoxTerminalListApi;
import com.lenovo.smbedgeserver.model.serverapi.bean.BoxTerminalBean;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.widget.RecyclerLinearLayoutManager;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;
import com.lenovo.smbedgeserver.widget.refresh.NormalFooterView;
import com.lenovo.smbedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;
import com.lenovo.smbedgeserver.widget.tools.base.BaseDialog;
import com.lenovo.smbedgeserver.widget.tools.dialog.MenuDialog;
import com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BoxTerminalsManageActivity extends MyBaseActivity {
    private static final String TAG = "BoxTerminalsManageActivity";

    private BoxTerminalListAdapter mAdapter;
    /**
     * The adapter holds this same instance, so fetches clear and refill it instead of replacing
     * it.
     */
    private final ArrayList<BoxTerminalBean> mTerminalList = new ArrayList<>();

    private LoginSession mLoginSession;
    /**
     * opid of the row whose reset was tapped, compared case-insensitively with the signed-in user
     * id after re-login; if it is null or empty, verification ends silently.
     */
    private String lenovoOpid;
    /**
     * Account name of the tapped row, shown masked in both the check dialog and the mismatch
     * dialog.
     */
    private String curCheckOuName;

    private NormalFooterView mRefreshFooterView;
    private NormalHeaderView mRefreshHeaderView;

    private void initAdapter() {
        mAdapter = new BoxTerminalListAdapter(this, mTerminalList);
        mAdapter.setOnItemChildClickListener(mItemChildClickListener);
        // Only the reset view is registered for child clicks, and the listener checks its id again
        // before acting.
        mAdapter.addChildClickViewIds(R.id.tv_reset_pvt);

        RecyclerView recyclerView = (RecyclerView) $(R.id.recycler_view);
        RecyclerLinearLayoutManager mLayoutManager = new RecyclerLinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
    }

    private void initTitleLayout() {
        TitleBackLayout titleLayout = (TitleBackLayout) $(R.id.layout_title);
        titleLayout.setLeftTextVisible(false);
        titleLayout.setTitle(R.string.txt_box_pvt);
        titleLayout.setOnClickBack(this);
    }

    private void initViews() {
        initTitleLayout();
        initAdapter();
        mRefreshHeaderView = (NormalHeaderView) $(R.id.pull_refresh_header);
        mRefreshHeaderView.setOnRefreshListener(headerView -> headerView.postDelayed(() -> getBoxTerminalList(), 350));
        mRefreshFooterView = (NormalFooterView) $(R.id.pull_load_more_footer);
        mRefreshFooterView.setOnLoadListener(footerView -> footerView.postDelayed(() -> {
            // 加载更多的方法
            getBoxTerminalList();
            // Load-more fetches the whole list again rather than a next page, then toasts and
            // stops the footer at once without waiting; notifyRefreshComplete stops it again once
            // the request finishes.
            ToastHelper.showToast(R.string.all_loaded);
            mRefreshFooterView.stopLoad();
        }, 350));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_box_terminal_manage);
        // May be null here; getBoxTerminalList looks it up again before each request.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending retries are dropped; onResume loads again.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on return from the account sign-in page, so the list reloads alongside the
        // verification below.
        getBoxTerminalList();
        // isReLogin is set only by goToLoginActivity. It is cleared before verifying so that later
        // resumes do not repeat the check.
        if(isReLogin) {
            isReLogin = false;
            getUserId_2();
        }
    }

    private final OnItemChildClickListener mItemChildClickListener = new OnItemChildClickListener() {
        @Override
        public void onItemChildClick(@NotNull BaseQuickAdapter adapter, View view, int position) {
            if (view.getId() == R.id.tv_reset_pvt) {
                // position indexes mTerminalList, which is the list the adapter draws.
                BoxTerminalBean boxTerminalBean = mTerminalList.get(position);
                String resetClientUuid = boxTerminalBean.getUuid();
                curCheckOuName = boxTerminalBean.getOuname();
                lenovoOpid = boxTerminalBean.getOpid();
                showCheckLenovoIdDialog(resetClientUuid);
            }
        }
    };

    /**
     * Called on success and failure alike. It redraws from mTerminalList and stops both the header
     * and the footer indicator.
     */
    private void notifyRefreshComplete() {
        dismissLoading();
        mAdapter.notifyDataSetChanged();
        mRefreshFooterView.stopLoad();
        mRefreshHeaderView.stopRefresh();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_nav_in_from_left, R.anim.slide_nav_out_to_right);
    }

    /**
     * The anonymous AsyncTask keeps a reference to this activity; the annotation silences lint's
     * static-field-leak warning for it.
     */
    @SuppressLint("StaticFieldLeak")
    private void getUserId_2() {
        showLoading(R.string.loading);
        new AsyncTask<Void, Void, AccountInfo>() {
            @Override
            protected AccountInfo doInBackground(Void... voids) {
                String stCode = LenovoIDApi.getStData(BoxTerminalsManageActivity.this, "app-realm.example");
                // Runs on the background thread. The code is kept in resetStCode so that
                // updateViews can pass it to SafeBoxPwdActivity after a successful match.
                resetStCode = stCode;
                AccountInfo userInfo = LenovoIDApi.getUserId(BoxTerminalsManageActivity.this, stCode, "app-realm.example");
                AccountInfo accountInfo = LenovoIDApi.getAccountInfo(BoxTerminalsManageActivity.this, stCode, "app-realm.example");
                // The phone number is copied over only when both lookups return; otherwise
                // userInfo is returned as it is, possibly null.
                if (userInfo != null && accountInfo != null) userInfo.setPhoneNumber(accountInfo.getPhoneNumber());
                return userInfo;
            }

            @Override
            protected void onPostExecute(AccountInfo result) {
                dismissLoading();
                // A null result yields a null userId, so the method returns with only the loading
                // indicator dismissed.
                String userId = result == null ? null : result.getUserId();
                if (EmptyUtils.isEmpty(lenovoOpid) || EmptyUtils.isEmpty(userId)) {
                    return;
                }
                // Case is ignored, so an opid "ABC123" matches a user id "abc123" and goes
                // straight to the password screen.
                if (lenovoOpid.equalsIgnoreCase(userId)) {
                    updateViews();
                    return;
                }
                showUserErrorDialog();
            }
        }.execute();
    }

    /**
     * Holds the terminal uuid chosen before re-login, so it is still there when verification
     * finishes in a later onResume.
     */
    private String resetClientUuid = "";
    private String resetStCode = "";

    private void updateViews() {
        String stCode = resetStCode;
        Intent intent = new Intent(BoxTerminalsManageActivity.this, SafeBoxPwdActivity.class);
        intent.putExtra("isInitialized", false);
        intent.putExtra("salt", "");
        intent.putExtra("stCode", stCode);
        intent.putExtra("fromWhere", "manage");
        intent.putExtra("resetUuid", resetClientUuid);
        // Request code 1573 is the one onActivityResult checks. isInitialized false, an empty salt
        // and fromWhere "manage" are the extras SafeBoxPwdActivity receives for this reset path.
        startActivityForResult(intent, 1573);
    }

    private void showCheckLenovoIdDialog(String resetUuid) {
        resetClientUuid = resetUuid;

        String string;
        if (curCheckOuName.contains("@")) {
            String nameTmp = curCheckOuName.substring(0, curCheckOuName.lastIndexOf("@"));
            String name1 = nameTmp.substring(0, 1);
            String name2 = nameTmp.substring(nameTmp.length() - 1);
            String name3 = curCheckOuName.substring(curCheckOuName.lastIndexOf("@"));
            string = name1 + "xxxx" + name2 + name3;
        } else {
            String name1 = curCheckOuName.substring(0, Math.min(3, curCheckOuName.length()));
            String name2 = curCheckOuName.substring(Math.min(7, curCheckOuName.length()));
            string = name1 + "xxxx" + name2;
        }

        List<String> list = new ArrayList<>();
        // The dialog has a single entry, so position 0 in onSelected is that entry.
        list.add(getResources().getString(R.string.content_check_id) + string);

        MenuDialog.Builder builder = new MenuDialog.Builder(this);
        builder.setTitle(R.string.title_check_id);
        builder.setGravity(Gravity.BOTTOM);
        builder.setTxtListGravity(Gravity.CENTER);
        builder.setTxtListColor(R.color.red);
        builder.setTitleTxtStyle(12, R.color.color_271C0C, false);
        builder.setList(list);
        builder.setListener(new MenuDialog.OnListener<String>() {
            @Override
            public void onSelected(BaseDialog dialog, int position, String string) {
                if (position == 0) {
                    goToLoginActivity();
                }
            }

            @Override
            public void onCancel(BaseDialog dialog) {
            }
        });
        builder.setAnimStyle(R.style.BottomAnimStyle);
        builder.show();

    }

    /**
     * Logging out first makes the account page ask for a fresh sign-in; isReLogin makes the next
     * onResume run the user-id check.
     */
    private void goToLoginActivity() {
        isReLogin = true;
        LenovoIDApi.setLogout(BoxTerminalsManageActivity.this);
        LenovoIDApi.showAccountPage(BoxTerminalsManageActivity.this, "app-realm.example", null);
    }

    private boolean isReLogin = false;

    private void showUserErrorDialog() {
        String str;
        if (curCheckOuName.contains("@")) {
            String nameTmp = curCheckOuName.substring(0, curCheckOuName.lastIndexOf("@"));
            String name1 = nameTmp.substring(0, 1);
            String name2 = nameTmp.substring(nameTmp.length() - 1);
            String name3 = curCheckOuName.substring(curCheckOuName.lastIndexOf("@"));
            str = name1 + "xxxx" + name2 + name3;
        } else {
            String name1 = curCheckOuName.substring(0, Math.min(3, curCheckOuName.length()));
            String name2 = curCheckOuName.substring(Math.min(7, curCheckOuName.length()));
            str = name1 + "xxxx" + name2;
        }
        String string = getResources().getString(R.string.content_check_please) + str;
        // Try again repeats the logout and sign-in, which leads back through onResume to another
        // check; cancel just closes the dialog.
        new LenovoDialog.Builder(this).title(R.string.tip_safebox_account_check_failed)
                .content(R.string.tip_safebox_account_not_same)
                .prompt(string)
                .promptColorRes(R.color.red)
                .positive(R.string.txt_try_again)
                .negative(R.string.cancel)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    goToLoginActivity();
                })
         .onNegative((dialog, which) -> dialog.dismiss())
        .show();
    }

    private void showRestPwdSuccessDialog() {
        new LenovoDialog.Builder(this).content(R.string.tip_reset_pvt_success)
                .neutral(R.string.tv_i_know_le)
                .onNeutral((dialog, which) -> dialog.dismiss())
        .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1573 with RESULT_OK and requestResult "success" shows the confirmation;
        // every other result is ignored without feedback.
        if (resultCode == RESULT_OK && requestCode == 1573 && data != null) {
            String requestResult = data.getStringExtra("requestResult");
            if ("success".equals(requestResult)) {
                showRestPwdSuccessDialog();
            }
        }
    }


    /**
     * Created during construction on the main thread, so the delayed retries posted by
     * getBoxTerminalList run on the main thread.
     */
    private final Handler mHandler = new Handler();

    private void getBoxTerminalList() {
        // While a token refresh is needed, this re-posts itself every 2 s until the check turns
        // false.
        if (isNeedRefreshToken()) {
            mHandler.postDelayed(this::getBoxTerminalList, 2000);
            return;
        }
        if (mLoginSession == null) {
            mLoginSession = LoginManage.getInstance().getLoginSession();
        }
        // With no session even after the second lookup, no request is sent and the list stays as
        // it was.
        if (mLoginSession == null) {
            return;
        }
        String session = this.mLoginSession.getSession();
        String ownerSn = this.mLoginSession.getDevice().getSn();
        OneServerGetBoxTerminalListApi terminalListApi = new OneServerGetBoxTerminalListApi(session, ownerSn);
        terminalListApi.setListener(new OneServerGetBoxTerminalListApi.OnBoxTerminalListener() {
            @Override
            public void onStart(String requestTag) {
                showLoading(R.string.loading);
            }

            @Override
            public void onSuccess(String requestTag, ArrayList<BoxTerminalBean> list) {
                dismissLoading();
                // The server result replaces the list wholesale; on failure the previous rows
                // remain.
                mTerminalList.clear();
                mTerminalList.addAll(list);
                notifyRefreshComplete();
            }

            @Override
            public void onFailure(String requestTag, int code, String msg) {
                dismissLoading();
                ToastHelper.showToast(HttpErrorNo.getServerMsg(code, msg));
                notifyRefreshComplete();
            }
        });
        terminalListApi.getTerminalList();
    }

}
