/*
 * Shows an admin the list of terminals registered to one user on the current device, lets the
 * admin select terminals, and then logs the user off, deletes their data, or removes the selected
 * clients. The intent extras choose the mode: "isDelete" turns the main button into a delete-data
 * button and hides the client button, and "isAdminItem" hides the main button. A fetch runs on
 * each resume and on pull-to-refresh; it refills mTerminalList and clears the selection state
 * (mSelectedList, hasCurClient). The two button handlers split the selection into delUuidList and
 * pick a confirmation dialog; confirming calls deleteUser, which refreshes the token and closes
 * the screen on success.
 */
package com.lenovo.smbedgeserver.ui.mine.usermanage;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.TokenManage;
import com.lenovo.smbedgeserver.model.adapter.UserTerminalListAdapter;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerDeleteUserApi;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerGetUserTerminalListApi;
import com.lenovo.smbedgeserver.model.serverapi.bean.BoxTerminalBean;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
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

/**
 * Admin账号查看user的设备列表
 */
public class UserTerminalsManageActivity extends MyBaseActivity {
    /**
     * Cached at creation and reloaded from LoginManage inside getUserTerminalList while it is
     * still null.
     */
    private LoginSession mLoginSession;
    private UserTerminalListAdapter mAdapter;
    private NormalHeaderView mRefreshHeaderView;
    private NormalFooterView mRefreshFooterView;
    private TextView logoutUserBtn;
    private TextView deleteClientBtn;
    /**
     * Handed to the adapter in initAdapter, so it is final and only ever changed in place;
     * reassigning it would leave the adapter reading a stale list.
     */
    private final ArrayList<BoxTerminalBean> mSelectedList = new ArrayList<>();
    /**
     * Shared with the adapter like mSelectedList; each fetch clears and refills this same
     * instance.
     */
    private final ArrayList<BoxTerminalBean> mTerminalList = new ArrayList<>();
    /**
     * uid comes from getStringExtra, so it is null when the extra is absent; it is passed
     * unchanged to both the list fetch and the delete call.
     */
    private String uid = "", titleTxt = "";
    private boolean isDeleteData = false;
    /**
     * Records which button was pressed last; the dialogs, the delete callbacks and the flag sent
     * by deleteUser all read it.
     */
    private boolean isDeleteClient = false;
    private boolean isAdminItem = false; //为true时隐藏注销用户按钮
    /**
     * Item clicks set and clear this, and the button handlers only set it to true; a fetch resets
     * it to false.
     */
    private boolean hasCurClient = false; //选中项中是否包含当前客户端
    /**
     * Rebuilt on every button press from mSelectedList, minus the entry whose uuid equals
     * Constants.getBackupPathId(), then sent to OneServerDeleteUserApi.
     */
    private final ArrayList<String> delUuidList = new ArrayList<>();

    /**
     * Every close, including the one after a successful delete, plays the slide-out-to-right
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_nav_in_from_left, R.anim.slide_nav_out_to_right);
    }

    /**
     * Only reads the extras and builds views; if the intent is null, the defaults ("" and false)
     * stay. The first fetch happens in onResume.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_terminal_manage);

        Intent intent = getIntent();
        if (intent != null) {
            uid = intent.getStringExtra("uid");
            titleTxt = intent.getStringExtra("title");
            isDeleteData = intent.getBooleanExtra("isDelete", false);
            isAdminItem = intent.getBooleanExtra("isAdminItem", false);
        }
        mLoginSession = LoginManage.getInstance().getLoginSession();
        initViews();
    }

    @Override
    protected void onResume() {
        // The list is fetched again each time the screen comes back to the front, so changes made
        // elsewhere show up.
        super.onResume();
        getUserTerminalList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending retries are dropped; onResume fetches again.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Created while the activity is being constructed, so its posts run on that thread's looper;
     * onPause clears them all.
     */
    private final Handler mHandler = new Handler();

    /**
     * Builds a terminal-list request from the session string and device serial, then replaces the
     * list and clears the selection in either callback.
     */
    private void getUserTerminalList() {
        if (isNeedRefreshToken()) {
            // While the token is being refreshed the fetch is put off and retried every 2 seconds,
            // until isNeedRefreshToken() returns false, on the main thread's handler.
            mHandler.postDelayed(this::getUserTerminalList, 2000);
            return;
        }
        // The session may not have existed at creation; if it is still null, the fetch is silently
        // skipped.
        if (mLoginSession == null) {
            mLoginSession = LoginManage.getInstance().getLoginSession();
        }
        if (mLoginSession == null) {
            return;
        }
        String session = mLoginSession.getSession();
        String sn = mLoginSession.getDevice().getSn();
        OneServerGetUserTerminalListApi getUserTerminalApi =
                new OneServerGetUserTerminalListApi(session, sn);
        getUserTerminalApi.setListener(new OneServerGetUserTerminalListApi.OnBoxTerminalListener() {
            @Override
            public void onFailure(String tag, int errorNo, String msg) {
                dismissLoading();
                // On failure, the list and selection are emptied as well, so the screen shows no
                // stale entries next to the error toast.
                hasCurClient = false;
                mSelectedList.clear();
                mTerminalList.clear();
                ToastHelper.showToast(HttpErrorNo.getServerMsg(errorNo, msg));
                notifyRefreshComplete();
            }

            @Override
            public void onStart(String tag) {
                showLoading(R.string.loading);
            }

            @Override
            public void onSuccess(String tag, ArrayList<BoxTerminalBean> beans) {
                dismissLoading();
                // The selection is cleared because it holds beans from the previous fetch, which
                // are no longer shown.
                hasCurClient = false;
                mSelectedList.clear();
                mTerminalList.clear();
                mTerminalList.addAll(beans);
                notifyRefreshComplete();
            }
        });
        // uid picks whose terminals are listed; the session and serial picked the device.
        getUserTerminalApi.getTerminalList(uid);
    }

    private void initAdapter() {
        // The adapter reads the two shared lists directly, so notifyDataSetChanged is enough after
        // any change to them.
        mAdapter = new UserTerminalListAdapter(this, mTerminalList, mSelectedList);
        mAdapter.setOnItemClickListener(mItemClickListener);
        mAdapter.setOnItemLongClickListener(mItemLongClickListener);
        RecyclerView mRecyclerView = (RecyclerView) $(R.id.recycler_view);
        RecyclerLinearLayoutManager mLayoutManager = new RecyclerLinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initTitleLayout() {
        TitleBackLayout titleLayout = (TitleBackLayout) $(R.id.layout_title);
        titleLayout.setLeftTextVisible(false);
        titleLayout.setTitle(titleTxt);
        titleLayout.setOnClickBack(this);
    }

    /**
     * Order matters: initAdapter must run before any refresh callback can reach
     * notifyRefreshComplete, and updateBtnShow needs both button fields already set.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initViews() {
        initTitleLayout();
        initAdapter();
        // 头部刷新
        mRefreshHeaderView = (NormalHeaderView) $(R.id.pull_refresh_header);
        // A pull to refresh waits 350 ms and then runs a full fetch.
        mRefreshHeaderView.setOnRefreshListener(baseRefreshHeaderView -> baseRefreshHeaderView.
                postDelayed(this::getUserTerminalList, 350));
        // 底部加载
        mRefreshFooterView = (NormalFooterView) $(R.id.pull_load_more_footer);
        // There is no paging, so loading more only shows "all loaded" and stops the footer after
        // 350 ms.
        mRefreshFooterView.setOnLoadListener(baseLoadMoreFooterView ->
                baseLoadMoreFooterView.postDelayed(() -> {
                    ToastHelper.showToast(R.string.all_loaded);
                    mRefreshFooterView.stopLoad();
                }, 350));
        // Example: selected = [A, current] gives delUuidList = [A] and hasCurClient = true.
        // Because the size is 2, the current-client dialog opens. If only [current] is selected in
        // delete-data mode, the refusal dialog opens instead.
        logoutUserBtn = (TextView) $(R.id.layout_logout_user, v -> {
            isDeleteClient = false;
            delUuidList.clear();
            for (BoxTerminalBean bean : mSelectedList) {
                String selUuid = bean.getUuid();
                if (selUuid.equals(Constants.getBackupPathId())) {
                    hasCurClient = true;
                } else {
                    delUuidList.add(selUuid);
                }
            }
            //点击删除数据列表中有当前客户端并且只删除当前客户端 禁止删除
            if (isDeleteData && hasCurClient && mSelectedList.size() == 1) {
                showNoPermissionDialog();
            } else {
                // In logout mode, a selection holding only the current client also reaches here,
                // and so does an empty selection with hasCurClient left true by an earlier press.
                if (hasCurClient && mSelectedList.size() >= 1) {
                    showDeleteUserCurDialog();
                } else {
                    showDeleteUserDialog();
                }
            }
        });
        if (isAdminItem) {
            logoutUserBtn.setVisibility(View.GONE);
        } else {
            logoutUserBtn.setVisibility(View.VISIBLE);
        }

        // Unlike the main button, this refuses a selection of only the current client in every
        // mode.
        deleteClientBtn = (TextView) $(R.id.layout_delete_client, v -> {
            isDeleteClient = true;
            delUuidList.clear();
            for(BoxTerminalBean bean : mSelectedList) {
                String selUuid = bean.getUuid();
                if(selUuid.equals(Constants.getBackupPathId())) {
                    hasCurClient = true;
                } else {
                    delUuidList.add(selUuid);
                }
            }
            if(hasCurClient && mSelectedList.size() == 1) { // 只有当前设备时，不允许删除
                showNoPermissionDialog();
            } else {
                if(hasCurClient && mSelectedList.size() >= 1) {  // 有当前设备及其它设备时，做特殊处理
                    showDeleteUserCurDialog();
                } else {
                    showDeleteUserDialog();
                }
            }
        });
        updateBtnShow();
    }

    /**
     * Runs after every fetch: it disables the buttons again because the selection was cleared,
     * redraws the rows, and stops both pull indicators.
     */
    private void notifyRefreshComplete() {
        dismissLoading();
        updateBtnShow();
        mAdapter.notifyDataSetChanged();
        mRefreshFooterView.stopLoad();
        mRefreshHeaderView.stopRefresh();
    }

    private final OnItemClickListener mItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Add or remove is decided by the row checkbox as it is drawn, not by looking the bean
            // up in mSelectedList. A checked row is removed, and an unchecked one is added.
            CheckBox mCheckBox = (CheckBox) $(view, R.id.cb_select);
            BoxTerminalBean bean = mTerminalList.get(position);
            if (mCheckBox.isChecked()) {
                mSelectedList.remove(bean);
                if (bean.getUuid().equals(Constants.getBackupPathId())) {
                    hasCurClient = false;
                }
            } else {
                mSelectedList.add(bean);
                if (bean.getUuid().equals(Constants.getBackupPathId())) {
                    hasCurClient = true;
                }
            }
            updateBtnShow();
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Same toggle as a single tap. Returning true marks the long press as handled.
     */
    private final OnItemLongClickListener mItemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
            CheckBox mCheckBox = (CheckBox) $(view, R.id.cb_select);
            BoxTerminalBean bean = mTerminalList.get(position);
            if (mCheckBox.isChecked()) {
                mSelectedList.remove(bean);
                if (bean.getUuid().equals(Constants.getBackupPathId())) {
                    hasCurClient = false;
                }
            } else {
                mSelectedList.add(bean);
                if (bean.getUuid().equals(Constants.getBackupPathId())) {
                    hasCurClient = true;
                }
            }
            updateBtnShow();
            mAdapter.notifyDataSetChanged();
            return true;
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showDeleteUserDialog() {
        // Example: in client mode with 3 of 3 terminals selected, the title is
        // title_delete_client_all; with 2 of 3 selected, it is title_delete_client. In logout
        // mode, both the item text and the title switch to the logout strings.
        int txtResId = R.string.txt_delete;
        int titleResId;
        if (isDeleteClient) {
            // The count includes the current client if it was selected, although it is left out of
            // delUuidList.
            titleResId = (mSelectedList.size() == mTerminalList.size()) ?
                    R.string.title_delete_client_all : R.string.title_delete_client;
        } else {
            if (isDeleteData) {
                titleResId = R.string.title_delete_data;
            } else {
                txtResId = R.string.txt_login_out;
                titleResId = R.string.title_login_out;
            }
        }
        List<String> list = new ArrayList<>();
        list.add(getResources().getString(txtResId));
        new MenuDialog.Builder(this)
                .setTitle(titleResId)
                .setGravity(Gravity.BOTTOM)
                .setTxtListGravity(Gravity.CENTER)
                .setTxtListColor(R.color.red)
                .setTitleTxtStyle(12, R.color.color_271C0C, false)
                .setList(list)
                .setListener(new MenuDialog.OnListener<String>() {

                    @Override
                    public void onSelected(BaseDialog dialog, int position, String string) {
                        // The menu holds one entry, so position 0 is the only confirmation.
                        if (position == 0) {
                            deleteUser(uid);
                        }
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {

                    }
                })
                .setAnimStyle(R.style.BottomAnimStyle)
                .show();
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showDeleteUserCurDialog() {
        // Same choices as showDeleteUserDialog, but with the "_cur" titles shown when the current
        // client is among the selection; client mode has no all-selected variant here.
        int txtResId = R.string.txt_delete;
        int titleResId;
        if (isDeleteClient) {
            titleResId = R.string.title_delete_client_cur;
        } else {
            if (isDeleteData) {
                titleResId = R.string.title_delete_data_cur;
            } else {
                txtResId = R.string.txt_login_out;
                titleResId = R.string.title_login_out_cur;
            }
        }
        List<String> list = new ArrayList<>();
        list.add(getResources().getString(txtResId));
        new MenuDialog.Builder(this)
                .setTitle(titleResId)
                .setGravity(Gravity.BOTTOM)
                .setTxtListGravity(Gravity.CENTER)
                .setTxtListColor(R.color.red)
                .setTitleTxtStyle(12, R.color.color_271C0C, false)
                .setList(list)
                .setListener(new MenuDialog.OnListener<String>() {

                    @Override
                    public void onSelected(BaseDialog dialog, int position, String string) {
                        if (position == 0) {
                            deleteUser(uid);
                        }
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {

                    }
                })
                .setAnimStyle(R.style.BottomAnimStyle)
                .show();
    }

    /**
     * Shown when the selection is only the current client; it just closes when dismissed.
     */
    private void showNoPermissionDialog() {
        new LenovoDialog.Builder(this)
                .content(R.string.tips_client_refuse_delete)
                .neutral(R.string.tv_i_know_le)
                .onNeutral((dialog, which) -> {
                    dialog.dismiss();
                }).show();
    }

    /**
     * 删除所选用户或客户端，当前客户端不在#delUuidList中
     * @param uid                String
     */
    private void deleteUser(String uid) {
        // Authenticates with the account access token, not the session string used for the list.
        // The serial is read again from LoginManage rather than from mLoginSession.
        String accessToken = LoginManage.getInstance()
                .getOneServerUserInfo().getAccessToken();
        String sn = LoginManage.getInstance().getLoginSession()
                .getDevice().getSn();
        OneServerDeleteUserApi deleteApi = new OneServerDeleteUserApi(
                accessToken, sn, uid, delUuidList);
        deleteApi.setDeleteUserListener(new OneServerDeleteUserApi.OnDeleteUserListener() {

            @Override
            public void onFailure(String tag, int errorNo, String msg) {
                dismissLoading();
                ToastHelper.showToast(HttpErrorNo.getServerMsg(errorNo, msg));
            }

            @Override
            public void onStart(String tag) {
                // Start is signalled only by a toast; the dismissLoading calls in the other
                // callbacks close any loading view left open.
                if (isDeleteData || isDeleteClient) {
                    ToastHelper.showToast(R.string.txt_deleting);
                } else {
                    ToastHelper.showToast(R.string.loading_logoff);
                }
            }

            @Override
            public void onSuccess(String tag) {
                dismissLoading();
                if (isDeleteData || isDeleteClient) {
                    ToastHelper.showToast(R.string.tip_delete_success);
                } else {
                    ToastHelper.showToast(R.string.logoff_device_success);
                }
                // The token is refreshed after a change to users or clients succeeds, and then the
                // screen closes; onPause drops any pending retry posts.
                TokenManage.getInstance().refreshToken();
                finish();
            }
        });
        // The flag is true only in client mode when delUuidList does not cover every listed
        // terminal. For example, 2 of 4 selected gives true, and all 4 gives false. If all 4 are
        // selected including the current client, the list holds 3, so the flag is true.
        deleteApi.deleteUser(isDeleteClient && delUuidList.size() != mTerminalList.size());
    }

    /**
     * In delete-data mode, the main button is greyed and unclickable with nothing selected. In
     * logout mode, it stays clickable even with an empty selection.
     */
    private void updateBtnShow() {
        if (isDeleteData) {
            logoutUserBtn.setText(R.string.txt_delete_data);
            logoutUserBtn.setTextColor(ContextCompat.getColor(this, R.color.color_EBB973));
            logoutUserBtn.setBackgroundResource(R.drawable.selector_bg_radius_button);
            deleteClientBtn.setVisibility(View.GONE);
            if (mSelectedList.size() == 0) {
                logoutUserBtn.setTextColor(ContextCompat.getColor(this, R.color.color_50_010101));
                logoutUserBtn.setClickable(false);
            } else {
                logoutUserBtn.setTextColor(ContextCompat.getColor(this, R.color.color_EBB973));
                logoutUserBtn.setClickable(true);
            }
        } else {
            logoutUserBtn.setText(R.string.txt_logout_user);
            logoutUserBtn.setTextColor(ContextCompat.getColor(this, R.color.color_EBB973));
            logoutUserBtn.setBackgroundResource(R.drawable.selector_bg_radius_button);
            deleteClientBtn.setVisibility(View.VISIBLE);
            logoutUserBtn.setClickable(true);
        }
        // The client button follows the selection in both modes, even while it is hidden in
        // delete-data mode.
        if (mSelectedList.size() == 0) {
            deleteClientBtn.setClickable(false);
            deleteClientBtn.setTextColor(ContextCompat.getColor(this, R.color.color_50_010101));
        } else {
            deleteClientBtn.setClickable(true);
            deleteClientBtn.setTextColor(ContextCompat.getColor(this, R.color.color_EBB973));
        }
    }
}
