/*
 * Shows the users bound to the current device in a list, fetched from the server and sorted with
 * OneUserComparator. getServerUserList is the single fetch path, called on every resume, on
 * pull-to-refresh and on load-more. It waits in 2 s steps while a token refresh is needed and
 * retries once after a first 401. Admin sessions also get the invite entry, which opens
 * AddUserActivity, and can tap a user to open UserTerminalsManageActivity for that user; taps by
 * other users do nothing. Callbacks posted on mHandler are dropped on pause and before each resume
 * fetch.
 */
package com.lenovo.smbedgeserver.ui.mine.usermanage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.db.bean.OneServerUserInfo;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.TokenManage;
import com.lenovo.smbedgeserver.model.adapter.UserAdapter;
import com.lenovo.smbedgeserver.model.comp.OneUserComparator;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerListUsersApi;
import com.lenovo.smbedgeserver.model.serverapi.bean.OneServerUserDevice;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.utils.EliLogLevel;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.LogUtils;
import com.lenovo.smbedgeserver.widget.RecyclerLinearLayoutManager;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;
import com.lenovo.smbedgeserver.widget.refresh.NormalFooterView;
import com.lenovo.smbedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

public class UserManageActivity extends MyBaseActivity {

    private static final String TAG = UserManageActivity.class.getSimpleName();

    /**
     * Set once in onCreate from the session, and false when there is no session; the adapter, tap
     * handling and invite visibility all read it.
     */
    private boolean isAdminLogin = false;

    private LoginSession mLoginSession;

    //recyclerView
    private NormalFooterView mRefreshFooterView;
    private NormalHeaderView mRefreshHeaderView;

    //adapter
    private UserAdapter mAdapter;


    //user list
    private final ArrayList<OneServerUserDevice> mUserList = new ArrayList<>();
    /**
     * Allows one token refresh and retry on a 401 for the life of this activity; it is never set
     * back to true.
     */
    private boolean isFirst = true;

    /**
     * Carries the token-wait polling and the 401 retry, so clearing its callbacks stops both.
     */
    private final Handler mHandler = new Handler();

    private void getServerUserList() {
        // While the base class reports a pending token refresh, no request is sent and the fetch
        // re-posts itself every 2000 ms until that clears.
        if (isNeedRefreshToken()) {
            mHandler.postDelayed(this::getServerUserList, 2000);
            return;
        }

        if (mLoginSession == null) {
            mLoginSession = LoginManage.getInstance().getLoginSession();
        }

        OneServerUserInfo oneServerUserInfo = LoginManage.getInstance().getOneServerUserInfo();
        // Without server user info or a session, nothing is requested and the list is left as
        // it is.
        if(oneServerUserInfo == null || mLoginSession == null) return;
        // The request uses the access token from the server user info, not the session string,
        // together with the device serial from the session.
        String token = oneServerUserInfo.getAccessToken();
        String smbId = mLoginSession.getDevice().getSn();

        OneServerListUsersApi listUsersApi = new OneServerListUsersApi(token, smbId);
        listUsersApi.setOnListUserListener(new OneServerListUsersApi.OnListUserListener() {
            @Override
            public void onFailure(String tag, int code, String msg) {
                // Both refresh indicators stop on failure and on success alike, whichever gesture
                // started the fetch.
                mRefreshFooterView.stopLoad();
                mRefreshHeaderView.stopRefresh();

                String errorMsg = HttpErrorNo.getServerMsg(code, msg);

                // Only the first 401 refreshes the token and re-runs the fetch 1500 ms later;
                // every later failure ends with a toast of the mapped message.
                if (isFirst && code == 401) {
                    TokenManage.getInstance().refreshToken();
                    isFirst = false;

                    mHandler.postDelayed(() -> {
                        try {
                            getServerUserList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, 1500);

                } else {
                    dismissLoading();
                    ToastHelper.showToast(errorMsg);
                }
            }

            @Override
            public void onStart(String tag) {
            }

            @Override
            public void onSuccess(String tag, ArrayList<OneServerUserDevice> list, JSONArray users) {
                mRefreshFooterView.stopLoad();
                mRefreshHeaderView.stopRefresh();
                // The shared list is refilled in place because the adapter holds this same list.
                // An empty result leaves it empty, and the adapter is notified either way.
                mUserList.clear();
                if (!EmptyUtils.isEmpty(list)) {
                    mUserList.addAll(list);
                    Collections.sort(mUserList, new OneUserComparator());
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        listUsersApi.list();
    }

    /**
     * The position indexes mUserList directly, matching the adapter built on that list; for
     * non-admin sessions the tap stops after reading the item.
     */
    private final OnItemClickListener mItemClickListener = (adapter, view, position) -> {
        OneServerUserDevice device = mUserList.get(position);
        boolean adminItem = device.isAdmin();
        if (!isAdminLogin) {
            return;
        }
        device = mUserList.get(position);
        String uid = device.getUid();

        String platName = device.getPlatName();
        String username = device.getUserInfo().getUsername();
        // The title falls back from the platform name to the username and then to the uid. For
        // example, an empty platform name with username user1 gives the title user1.
        if (EmptyUtils.isEmpty(platName)) {
            if (!EmptyUtils.isEmpty(username)) {
                platName = username;
            } else {
                platName = uid ;
            }
        }
        boolean isDelete = device.isDelete();
        Intent intent = new Intent(this, UserTerminalsManageActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("isDelete", isDelete);
        intent.putExtra("isAdminItem", adminItem);
        intent.putExtra("title", platName);
        startActivity(intent);
    };

    private void initAdapter() {
        // The adapter takes isAdminLogin when it is built, so onCreate must set that flag before
        // initViews runs.
        mAdapter = new UserAdapter(this, mUserList, isAdminLogin);
        mAdapter.setOnItemClickListener(mItemClickListener);
        RecyclerView recyclerView = (RecyclerView) $(R.id.recycler_view);
        RecyclerLinearLayoutManager layoutManager = new RecyclerLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
    }

    private void initViews() {
        initAdapter();

        mRefreshHeaderView = (NormalHeaderView) $(R.id.pull_refresh_header);
        mRefreshHeaderView.setOnRefreshListener(view -> {
            // The refresh is posted on the header view, not on mHandler, so clearing mHandler in
            // onPause does not cancel it.
            view.postDelayed(this::getServerUserList, 350);
        });

        mRefreshFooterView = (NormalFooterView) $(R.id.pull_load_more_footer);
        mRefreshFooterView.setOnLoadListener(view -> {
            // Load-more does no paging. It re-fetches the whole list, then at once shows the
            // all-loaded toast and stops the footer without waiting for the response.
            view.postDelayed(() -> {
                getServerUserList();
                ToastHelper.showToast(R.string.all_loaded);
                mRefreshFooterView.stopLoad();
            }, 350);
        });

        TitleBackLayout titleLayout = (TitleBackLayout) $(R.id.layout_title);
        titleLayout.setLeftTextVisible(false);
        titleLayout.setTitle(R.string.mine_user_manage);
        titleLayout.setOnClickBack(this);

        TextView inviteLayout = (TextView) $(R.id.layout_add_user, view -> {
            AnalyticsTracker.getInstance().trackEvent("appaction","invite");
            Intent intent = new Intent(this, AddUserActivity.class);
            startActivity(intent);
        });

        // Only admin sessions see the invite entry.
        if (isAdminLogin) {
            inviteLayout.setVisibility(View.VISIBLE);
        } else {
            inviteLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_nav_in_from_left, R.anim.slide_nav_out_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manage);

        // The session is read before initViews because the admin flag it yields shapes both the
        // adapter and the invite entry.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        if(mLoginSession != null) {
            isAdminLogin = mLoginSession.isAdmin();
        }

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.p(EliLogLevel.DEBUG, TAG, "onResume: ");
        // Pending posts are dropped first, so a wait loop or retry left over from before cannot
        // run alongside the new fetch.
        mHandler.removeCallbacksAndMessages(null);
        getServerUserList();
    }

    @Override
    protected void onPause() {
        // Pending posts are dropped so that no fetch scheduled on mHandler runs while the screen
        // is paused.
        mHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }
}
