/*
 * Shows the signed-in account's details and links to related settings screens. onCreate takes the
 * login session and server user info from LoginManage, closes the screen if either is missing, and
 * otherwise builds the views. Each onResume asks the device for its user list to load the avatar
 * and for backup info to show the terminal name, then checks that Lenovo ID is still online.
 * Clicks open the avatar, terminal-name, Lenovo ID and DelXjy screens, or a logout confirmation.
 * avatarPath is written by the user-list callback and read by the avatar click handler, so it
 * stays null until that request succeeds.
 */
package com.lenovo.smbedgeserver.ui.mine.accountmanage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.constant.OneDeviceApi;
import com.lenovo.smbedgeserver.db.SharedPreferencesHelper;
import com.lenovo.smbedgeserver.db.bean.OneServerUserInfo;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.api.backup.GetBackUpInfoOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.api.user.GetUserInfoOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.bean.user.OneUserInfo;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerUserInfoApi;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.ui.mine.UpdateNameActivity;
import com.lenovo.smbedgeserver.ui.mine.del.LenovoIDActivity;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.Utils;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;
import com.lenovo.smbedgeserver.widget.tools.dialog.baseDialog.DialogGravity;
import com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.util.ArrayList;

public class AccountManageActivity extends MyBaseActivity implements View.OnClickListener {

    /**
     * Session from LoginManage that every device API request on this screen is built with.
     */
    private LoginSession mLoginSession;
    private TextView mTerminalNameTv;
    private TextView mAccountIdTv;
    /**
     * Read once in onCreate from the session and used only to pick the role label in initViews.
     */
    private boolean isAdmin = false;
    /**
     * Server-side account record whose nickname fills the account field when the views are built.
     */
    private OneServerUserInfo serverUserInfo;
    private ImageView mAccountIconIv;
    /**
     * Either the device file URL of the first user's avatar or the fallback name "avatar_1.png";
     * it is passed to AvatarActivity and is null until the user-list request succeeds.
     */
    private String avatarPath;

    /**
     * 验证登录状态
     */
    private void checkStatus() {
        // Any status other than ONLINE, not only an explicit logout, opens the login-invalid
        // dialog.
        if (LenovoIDApi.getStatus(this) != LOGIN_STATUS.ONLINE) {
            loginInvalidDialog();
        }
    }

    /**
     * Asks the device for backup info; on success only the returned name is shown and the id is
     * ignored.
     */
    private void getBackupInfo() {
        final GetBackUpInfoOneDeviceApi api = new GetBackUpInfoOneDeviceApi(mLoginSession);
        api.setOnRequestListener(new GetBackUpInfoOneDeviceApi.OnRequestListener() {
            @Override
            public void onStart(String requestId) {
            }

            @Override
            public void onSuccess(String requestId, String id, String name) {
                mTerminalNameTv.setText(name);
            }

            @Override
            public void onFailure(String requestId, int errorNo, String errorMsg) {
                // The device error number is first mapped to a readable message, falling back to
                // the message the server sent.
                errorMsg = HttpErrorNo.getDeviceMsg(errorNo, errorMsg);
                // For error number -40004 the mapped text is replaced with the re-login tip before
                // the toast is shown.
                if (errorNo == -40004) {
                    errorMsg = getString(R.string.tip_login_again);
                }
                ToastHelper.showToast(errorMsg);
            }
        });
        api.getInfo();
    }

    private void getUserInfo() {
        boolean isNeedRefresh = isNeedRefreshToken();
        if (isNeedRefresh) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getUserInfo();
                }
            }, 2000);
        } else {
            OneServerUserInfoApi api = new OneServerUserInfoApi(mLoginSession.getSession());
            api.setListener(new OneServerUserInfoApi.OnUserInfoListener() {
                @Override
                public void onStart(String requestId) {

                }

                @Override
                public void onSuccess(String requestId, String user_id, String account_id, String account_type, String nickname) {
                    if (!EmptyUtils.isEmpty(account_id)) {
                        mAccountIdTv.setText(account_id);
                    } else if (!EmptyUtils.isEmpty(nickname)) {
                        mAccountIdTv.setText(nickname);
                    }
                }

                @Override
                public void onFailure(String requestId, int errorNo, String errorMsg) {

                }
            });
            api.getInfo();
        }
    }

    private void initData() {
        if (mLoginSession == null) {
            finish();
        }
        //获取用户信息
        GetUserInfoOneDeviceApi userInfoOneDeviceApi = new GetUserInfoOneDeviceApi(mLoginSession);
        userInfoOneDeviceApi.setOnGetUserInfoListener(new GetUserInfoOneDeviceApi.OnGetUserInfoListener() {
            @Override
            public void onStart(String requestId) {

            }

            @Override
            public void onSuccess(String requestId, ArrayList<OneUserInfo> users) {
                // Only the first entry of the user list is used; an empty or null list leaves both
                // the avatar and avatarPath unchanged.
                if (!EmptyUtils.isEmpty(users)) {
                    String oneAvatarPath = OneDeviceApi.getFileUrl(mLoginSession, users.get(0).getAvatar());
                    // An empty file URL falls back to the bundled avatar_1 drawable and records
                    // its file name as the path.
                    if (EmptyUtils.isEmpty(oneAvatarPath)) {
                        avatarPath = "avatar_1.png";
                        // Glide will not load into a destroyed Activity, and this callback can
                        // arrive after the screen has closed, so a finishing or destroyed screen
                        // returns early.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        Glide.with(AccountManageActivity.this).load(R.drawable.avatar_1)
                                .apply(RequestOptions.bitmapTransform(new CircleCrop())
                                        .error(R.drawable.avatar_1).diskCacheStrategy(DiskCacheStrategy.ALL))
                                .into(mAccountIconIv);
                    } else {
                        avatarPath = oneAvatarPath;
                        if (isFinishing()) {
                            return;
                        }
                        if (isDestroyed()) {
                            return;
                        }
                        // The path goes through Utils.getPhotoUrl before loading; a failed load
                        // shows avatar_1, and both branches crop the image to a circle and cache
                        // it on disk.
                        Glide.with(AccountManageActivity.this).load(Utils.getPhotoUrl(oneAvatarPath))
                                .apply(RequestOptions.bitmapTransform(new CircleCrop())
                                        .error(R.drawable.avatar_1).diskCacheStrategy(DiskCacheStrategy.ALL))
                                .into(mAccountIconIv);
                    }
                }
            }

            @Override
            public void onFailure(String requestId, int errorNo, String errorMsg) {
                errorMsg = HttpErrorNo.getDeviceMsg(errorNo, errorMsg);
                ToastHelper.showToast(errorMsg);
            }
        });
        userInfoOneDeviceApi.getUser(false);
    }

    private void initTitleLayout() {
        TitleBackLayout mTitleLayout = (TitleBackLayout) $(R.id.layout_title);
        mTitleLayout.setTitle(R.string.account_info);
        mTitleLayout.addBackClickListener(v -> finish());
        mRootView = mTitleLayout;
        mTitleLayout.setLeftTextVisible(false);
        mTitleLayout.setUploadBtnVisible(View.GONE);
        mTitleLayout.setTransBtnVisible(View.GONE);
    }

    private void initViews() {
        initTitleLayout();
        mTerminalNameTv = (TextView) $(R.id.tv_terminal_name);
        mAccountIdTv = (TextView) $(R.id.tv_account_id);
        // Starts the account field with the server nickname held by LoginManage.
        mAccountIdTv.setText(serverUserInfo.getNickname());
        ((RelativeLayout) $(R.id.layout_account_icon)).setOnClickListener(this);
        ((TextView) $(R.id.layout_account_logout)).setOnClickListener(this);

        // For example, an admin session shows the txt_admin string and any other session shows
        // txt_normal_user.
        String authStr = getString(isAdmin ? R.string.txt_admin : R.string.txt_normal_user);
        TextView tvAccountAuth = (TextView) $(R.id.tv_account_auth);
        tvAccountAuth.setText(authStr);
        mAccountIconIv = (ImageView) $(R.id.iv_account_icon);
        ((RelativeLayout) $(R.id.layout_terminal)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(AccountManageActivity.this, UpdateNameActivity.class);
                // The nameType extra marks this as an edit of the terminal name, which
                // getBackupInfo shows again when this screen resumes.
                intent1.putExtra("nameType", "terminalName");
                startActivity(intent1);
            }
        });
        ((RelativeLayout) $(R.id.layout_id)).setOnClickListener(v -> startActivity(new Intent(AccountManageActivity.this, LenovoIDActivity.class)));
        // Uses the base class's overload of $ that finds the view and sets its click listener in
        // one call.
        $(R.id.layout_del_xjy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToDelXjyIntent = new Intent(AccountManageActivity.this, DelXjyActivity.class);
                startActivity(goToDelXjyIntent);
            }
        });
    }

    /**
     * Reports LoginManage's login state; the please-login toast appears only when the caller asks
     * for it and the user is not logged in.
     */
    private boolean isLogin(boolean showToast) {
        boolean isLogin = LoginManage.getInstance().isLogin();
        if (isLogin) {
            return true;
        }
        if (showToast) {
            ToastHelper.showToast(R.string.please_login_first);
        }
        return false;
    }

    /**
     * Confirming closes the dialog, shows the logout progress, stores isNeedPrivateGuide as false
     * and then starts the logout; cancelling only closes the dialog.
     */
    private void loginOutDialog() {
        new LenovoDialog.Builder(this).title(R.string.confirm_logout)
                .content(R.string.warning_logout)
                .contentGravity(DialogGravity.LEFT)
                .positive(R.string.confirm)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    // The loading indicator is posted to the UI thread so it is shown whichever
                    // thread runs the dialog callback.
                    runOnUiThread(() -> showLoading(R.string.loading_logout));
                    SharedPreferencesHelper.put("isNeedPrivateGuide", false);
                    doLoginOut();
                })
                .negative(R.string.cancel)
                .onNegative((dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Every exit uses the slide-out animation, because the back button and onCreate's early close
     * both go through finish.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_nav_in_from_left, R.anim.slide_nav_out_to_right);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_account_icon) { //更换头像
            // Opening the avatar editor requires a login; the current avatarPath, which may still
            // be null, is handed over so that screen can show the existing image.
            boolean isLogin = isLogin(true);
            if (isLogin) {
                Intent intent1 = new Intent(this, AvatarActivity.class);
                intent1.putExtra("avatarPath", avatarPath);
                startActivity(intent1);
            }
        } else if (id == R.id.layout_account_logout) {
            loginOutDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_account_manage);
        mLoginSession = LoginManage.getInstance().getLoginSession();
        serverUserInfo = LoginManage.getInstance().getOneServerUserInfo();
        // If either value is missing, the screen closes before initViews runs, because initViews
        // reads serverUserInfo's nickname. A screen finished inside onCreate is destroyed without
        // reaching onResume.
        if (mLoginSession == null || serverUserInfo == null) {
            finish();
            return;
        }
        isAdmin = mLoginSession.isAdmin();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The data is reloaded on every resume, so changes made in AvatarActivity or
        // UpdateNameActivity appear when the user returns.
        initData();
        getBackupInfo();
        checkStatus();
    }
}
