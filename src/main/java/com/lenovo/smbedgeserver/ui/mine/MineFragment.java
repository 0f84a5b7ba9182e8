/*
 * Shows the "mine" page: a header with device name, disk usage, role, nickname and avatar, plus a
 * user count and menu rows that open other screens once storage permission is granted.
 * onCreateView looks up the views and wires the click handlers. onResume loads the backup terminal
 * name and the user info. onStart loads the server-side fields only while the main activity is on
 * page 4. Methods that need a fresh token repost themselves on the shared mHandler every 2000 ms
 * until the main activity no longer reports a pending refresh. getUserInfo stores the nickname in
 * the shared OneServerUserInfo, and initUserInfo reads it back from there to fill the header.
 */
package com.lenovo.smbedgeserver.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.hjq.permissions.XXPermissions;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.constant.OneDeviceApi;
import com.lenovo.smbedgeserver.db.bean.OneServerUserInfo;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.api.backup.GetBackUpInfoOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.api.system.GetDiskSpaceOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.api.user.GetUserInfoOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.bean.user.OneUserInfo;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerGetDeviceNameApi;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerGetSafePinApi;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerListUsersApi;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerUserInfoApi;
import com.lenovo.smbedgeserver.model.serverapi.bean.OneServerUserDevice;
import com.lenovo.smbedgeserver.service.OneSpaceService;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.ui.main.cloud.safebox.BoxTerminalsManageActivity;
import com.lenovo.smbedgeserver.ui.main.cloud.safebox.SafeBoxPwdActivity;
import com.lenovo.smbedgeserver.ui.mine.about.AboutUsActivity;
import com.lenovo.smbedgeserver.ui.mine.accountmanage.AccountManageActivity;
import com.lenovo.smbedgeserver.ui.mine.appsetting.AppSettingActivity;
import com.lenovo.smbedgeserver.ui.mine.devicemanage.DeviceManageActivity;
import com.lenovo.smbedgeserver.ui.mine.usermanage.UserManageActivity;
import com.lenovo.smbedgeserver.utils.EliLogLevel;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.FastClickCheckUtil;
import com.lenovo.smbedgeserver.utils.LogUtils;
import com.lenovo.smbedgeserver.utils.Utils;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The fragment is the single click listener for all five menu rows, and onClick tells them apart
 * by view id.
 */
public class MineFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "MineFragment";
    /**
     * Cast from the host activity, so the host must be a MainActivity. It supplies view lookup,
     * the storage permission request, the token-refresh flag and the current page index.
     */
    private MainActivity mMainActivity;
    private TitleBackLayout mTitleBackLayout;
    private TextView mUserNumberTv;
    /**
     * Last user-count text shown. It is replaced only on a successful list reply.
     */
    private String userNumberTxt = "";
    /**
     * Re-read in onCreateView, onStart and onResume. The network methods use this field directly
     * and rely on the lifecycle callbacks having checked it for null first.
     */
    private LoginSession mLoginSession;
    /**
     * Both colors are resolved once in onCreateView and then reused by the disk-space text: red
     * for usage at or above 80 percent, the main text color otherwise.
     */
    private int redColor;
    private int textMainColor;
    /**
     * Holds the nickname, or the username when the nickname is empty. It is copied into the shared
     * server user info.
     */
    private String nickNameShow;
    // Token-wait retries: one pending per method, removed at onDestroyView.
    private final Handler mHandler = new Handler();
    /**
     * The retries are kept as fields so removeCallbacks can match the same Runnable instance,
     * which leaves at most one pending retry per method.
     */
    private final Runnable mDeviceNameRetry = this::getDeviceName;
    private final Runnable mDiskSpaceRetry = this::getDiskSpace;
    private final Runnable mUserInfoRetry = this::getUserInfo;
    private final Runnable mInitUserInfoRetry = this::initUserInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_nav_mine, container, false);
        // The session and host must be set before initViews, because the views are looked up
        // through the host and the colors need its context.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        mMainActivity = (MainActivity) getActivity();
        redColor = ContextCompat.getColor(mMainActivity, R.color.red);
        textMainColor = ContextCompat.getColor(mMainActivity, R.color.color_271C0C);
        initViews(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read because the login may have changed while the fragment was paused. A null session
        // skips both loads.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        LogUtils.p(EliLogLevel.DEBUG, TAG, "onResume MineFragment=");

        if (mLoginSession == null) {
            return;
        }
        //文件备份设置
        getBackupInfo();

        // Ends in initUserInfo through either the success or the failure callback, so the role and
        // nickname are refreshed on every resume.
        getUserInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.p(EliLogLevel.DEBUG, TAG, "onPause MineFragment=");
    }

    @Override
    public void onDestroyView() {
        // Drops every pending token-wait retry, so none of them runs against title views that
        // belong to a destroyed view hierarchy.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.p(EliLogLevel.DEBUG, TAG, "onStart MineFragment=");
        mLoginSession = LoginManage.getInstance().getLoginSession();
        // Server-side fields load only when the main activity's current page index is 4 and there is
        // a session; otherwise they stay as last shown until a later start.
        if (mMainActivity.mCurPageIndex != 4 || mLoginSession == null) {
            return;
        }

        // The four requests are independent, and their replies may arrive in any order.
        getServerUserList();
        getDiskSpace();
        getDeviceName();
        getUserAvatar();
    }

    private void initTitleLayout(View root) {
        mTitleBackLayout = (TitleBackLayout) mMainActivity.$(root, R.id.layout_title);
        // Configures the header as a content panel: back button and left text hidden, upload and
        // transfer buttons gone, turn icon shown.
        mTitleBackLayout.setContentLayoutVisible(true);
        mTitleBackLayout.setLeftTextVisible(false);
        mTitleBackLayout.setBackBtnVisible(false);
        mTitleBackLayout.setUploadBtnVisible(View.GONE);
        mTitleBackLayout.setTurnIconVisible(View.VISIBLE);
        mTitleBackLayout.setTransBtnVisible(View.GONE);
        // A header tap opens account management only if all-files storage access is granted.
        // Otherwise it starts the permission request and returns, so the user has to tap again
        // after granting.
        mTitleBackLayout.addLayoutListener(v -> {
            FastClickCheckUtil.check(v);
            //存储权限
            if (!XXPermissions.isGranted(mMainActivity, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                mMainActivity.checkStoragePermission(mMainActivity);
                return;
            }
            Intent intent = new Intent(mMainActivity, AccountManageActivity.class);
            startActivity(intent);
        });
    }

    private void initViews(View root) {
        initTitleLayout(root);

        mUserNumberTv = (TextView) mMainActivity.$(root, R.id.tv_users_number);

        //设备管理
        RelativeLayout deviceManageLayout = (RelativeLayout) mMainActivity.$(root, R.id.layout_device_manage);
        deviceManageLayout.setOnClickListener(this);

        //用户管理
        RelativeLayout userManageLayout = (RelativeLayout) mMainActivity.$(root, R.id.layout_user_manage);
        userManageLayout.setOnClickListener(this);

        //私密保险箱
        RelativeLayout boxpvtLayout = (RelativeLayout) mMainActivity.$(root, R.id.layout_box_pvt);
        boxpvtLayout.setOnClickListener(this);

        //app设置
        RelativeLayout appSettingLayout = (RelativeLayout) mMainActivity.$(root, R.id.layout_app_setting);
        appSettingLayout.setOnClickListener(this);

        //关于我们
        RelativeLayout aboutUsLayout = (RelativeLayout) mMainActivity.$(root, R.id.layout_about_us);
        aboutUsLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        FastClickCheckUtil.check(v);
        //存储权限
        if (!XXPermissions.isGranted(mMainActivity, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            mMainActivity.checkStoragePermission(mMainActivity);
            return;
        }
        int id = v.getId();
        if (id == R.id.layout_device_manage) {
            AnalyticsTracker.getInstance().trackEvent("pageview", "device");
            Intent intent = new Intent(getActivity(), DeviceManageActivity.class);
            startActivity(intent);

        } else if (id == R.id.layout_user_manage) {
            AnalyticsTracker.getInstance().trackEvent("pageview", "user");
            Intent intent = new Intent(getActivity(), UserManageActivity.class);
            startActivity(intent);

        } else if (id == R.id.layout_box_pvt) {
            AnalyticsTracker.getInstance().trackEvent("pageview", "safe_pvt");
            // The safe box has no fixed destination. getBoxPin picks the screen after asking the
            // server whether a PIN exists.
            getBoxPin();

        } else if (id == R.id.layout_app_setting) {
            AnalyticsTracker.getInstance().trackEvent("pageview", "setting");
            Intent intent = new Intent(getActivity(), AppSettingActivity.class);
            startActivity(intent);

        } else if (id == R.id.layout_about_us) {
            AnalyticsTracker.getInstance().trackEvent("pageview", "about");
            Intent intent = new Intent(getActivity(), AboutUsActivity.class);
            startActivity(intent);

        }
    }

    //==============获取网络数据==============

    //查询保险箱密码
    private void getBoxPin() {

        // Reads the session fresh instead of using the field. With no session the tap does
        // nothing, and no message is shown.
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        if (loginSession == null) return;
        String mSession = loginSession.getSession();
        String mSn = loginSession.getDevice().getSn();
        OneServerGetSafePinApi oneServerGetSafePinApi = new OneServerGetSafePinApi(mSession, mSn);
        oneServerGetSafePinApi.setListener(new OneServerGetSafePinApi.OnSafePinListener() {
            @Override
            public void onStart(String TAG) {

            }

            @Override
            public void onSuccess(String TAG, String pin, String keySalt) {

                //表示需创建
                if (EmptyUtils.isEmpty(pin)) {
                    // An empty PIN opens the password screen in setup mode with the salt marker
                    // "noPin". A non-empty PIN goes straight to the terminal management screen.
                    Intent intent = new Intent(mMainActivity, SafeBoxPwdActivity.class);
                    intent.putExtra("isInitialized", false);
                    intent.putExtra("salt", "noPin");
                    intent.putExtra("fromWhere", "safeBox");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mMainActivity, BoxTerminalsManageActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(String TAG, int errorNo, String errorMsg) {

                //表示需创建新密码
                if (errorNo == -40004) {
                    // Error -40004 also opens setup mode, but with the marker "needBuild", so the
                    // password screen can tell it apart from the empty-PIN case. Any other error
                    // becomes a toast built by HttpErrorNo.getServerMsg.
                    Intent intent = new Intent(mMainActivity, SafeBoxPwdActivity.class);
                    intent.putExtra("isInitialized", false);
                    intent.putExtra("salt", "needBuild");
                    intent.putExtra("fromWhere", "safeBox");
                    startActivity(intent);
                } else {
                    String msg = HttpErrorNo.getServerMsg(errorNo, errorMsg);
                    ToastHelper.showToast(msg);
                }
            }
        });
        oneServerGetSafePinApi.getPin();

    }

    private void getBackupInfo() {
        // Without storage permission the backup lookup is skipped with no message, and the next
        // onResume tries again.
        if (!XXPermissions.isGranted(mMainActivity, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            return;
        }
        GetBackUpInfoOneDeviceApi mGetBackUpInfoOneDeviceApi = new GetBackUpInfoOneDeviceApi(mLoginSession);

        mGetBackUpInfoOneDeviceApi.setOnRequestListener(new GetBackUpInfoOneDeviceApi.OnRequestListener() {
            @Override
            public void onStart(String TAG) {
            }

            @Override
            public void onSuccess(String TAG, String backupPath, String terminalName) {
                // Only the terminal name is shown in the header. The backup path is not used here.
                mTitleBackLayout.setTerminalNameTvRes(terminalName);
            }

            @Override
            public void onFailure(String TAG, int errorNo, String errorMsg) {
                String msg = HttpErrorNo.getDeviceMsg(errorNo, errorMsg);
                // For this device request, -40004 replaces the mapped message with a prompt to log
                // in again.
                if (errorNo == -40004) {
                    msg = getString(R.string.tip_login_again);
                }
                ToastHelper.showToast(msg);
            }
        });
        mGetBackUpInfoOneDeviceApi.getInfo();
    }

    private void getServerUserList() {
        // The access token comes from the server user info rather than the session. If that info
        // is null the count keeps its previous text.
        OneServerUserInfo userInfo = LoginManage.getInstance().getOneServerUserInfo();
        if (userInfo == null) return;

        String token = userInfo.getAccessToken();
        String sn = mLoginSession.getDevice().getSn();
        OneServerListUsersApi api = new OneServerListUsersApi(token, sn);

        api.setOnListUserListener(new OneServerListUsersApi.OnListUserListener() {
            @Override
            public void onStart(String TAG) {

            }

            @Override
            public void onSuccess(String TAG, ArrayList<OneServerUserDevice> OneServerUserArrayList, JSONArray data) {
                // A null list shows the no-user text; a list of 3 shows "3" followed by the people
                // suffix. Failure, or a reply after the fragment is gone, leaves the previous text.
                if (!isAdded()) {
                    return;
                }
                if (OneServerUserArrayList != null) {
                    int userSize = OneServerUserArrayList.size();
                    userNumberTxt = String.valueOf(userSize).concat(getString(R.string.txt_people));
                } else {
                    userNumberTxt = getString(R.string.txt_no_user);
                }
                mUserNumberTv.setText(userNumberTxt);

            }

            @Override
            public void onFailure(String TAG, int errorNo, String errorMsg) {
            }
        });
        api.list();
    }

    private void getDeviceName() {
        // While the main activity reports that the token needs refreshing, this re-checks every
        // 2000 ms. Removing the pending retry first stops repeated calls from stacking up
        // duplicates.
        if (mMainActivity.isNeedRefreshToken()) {
            mHandler.removeCallbacks(mDeviceNameRetry);
            mHandler.postDelayed(mDeviceNameRetry, 2000);
        } else {
            OneServerGetDeviceNameApi api = new OneServerGetDeviceNameApi(mLoginSession.getSession(), mLoginSession.getDevice().getSn());
            api.getNameListener(new OneServerGetDeviceNameApi.OnGetNameListener() {
                @Override
                public void onStart(String TAG) {
                }

                @Override
                public void onSuccess(String TAG, String deviceName) {
                    // The name is also written into the session's device, so later readers of the
                    // session see the server's name and not just the header.
                    mLoginSession.getDevice().setName(deviceName);
                    mTitleBackLayout.setNameTvRes(deviceName);
                }

                @Override
                public void onFailure(String TAG, int errorNo, String errorMsg) {
                }
            });
            api.getDeviceName();
        }
    }

    private void getDiskSpace() {
        if (mMainActivity.isNeedRefreshToken()) {
            mHandler.removeCallbacks(mDiskSpaceRetry);
            mHandler.postDelayed(mDiskSpaceRetry, 2000);
        } else {
            //获取空间
            GetDiskSpaceOneDeviceApi diskSpaceDeviceApi = new GetDiskSpaceOneDeviceApi(mLoginSession);
            diskSpaceDeviceApi.setOnGetDiskSpaceListener(new GetDiskSpaceOneDeviceApi.OnGetDiskSpaceListener() {
                @Override
                public void onStart(String TAG) {
                }

                @Override
                public void onSuccess(String TAG, long total, long used, long available) {
                    // A reply after the fragment is gone changes nothing.
                    if (!isAdded()) {
                        return;
                    }
                    // Example with total 1000: used 5 gives 500/1000 = 0, shown as 1 in the normal
                    // color. Used 400 gives 40, normal. Used 850 gives 85, so the text turns red,
                    // the low-space tip is appended and backups stop. Total 0 shows the error text
                    // with progress 0 and never divides.
                    String totalSpace = Utils.formatSize(total);
                    int progress = 0;
                    if (total == 0) {
                        totalSpace = getString(R.string.tip_get_error);
                        mTitleBackLayout.setSpaceTvRes(totalSpace);
                    } else {
                        // The multiplication happens in long before the division, so large byte
                        // counts do not overflow. Integer division truncates, so 0.9 percent
                        // becomes 0.
                        progress = (int) (used * 100 / total);
                        if (progress < 1) {
                            mTitleBackLayout.setSpaceTvRes((Utils.formatSize(used)).concat(" / ").concat(totalSpace));
                            mTitleBackLayout.setSpaceTvColor(textMainColor);
                            // Raised to 1 so any nonzero reading still draws a visible sliver on
                            // the bar.
                            progress = 1;
                        } else if (progress >= 80) {
                            mTitleBackLayout.setSpaceTvRes((Utils.formatSize(used)).concat(" / ").concat(totalSpace).concat(getString(R.string.tips_disk_space_not_enough)));
                            mTitleBackLayout.setSpaceTvColor(redColor);
                            // The service may be absent. When it exists, all five backup kinds are
                            // stopped on every reply at 80 percent or more, not just the first.
                            OneSpaceService service = MyApplication.getService();
                            if (service != null) {
                                //空间不足时停止备份
                                service.stopBackupVideo();
                                service.stopBackupAlbum();
                                service.stopBackupAudio();
                                service.stopBackupDoc();
                                service.stopBackupWechat();
                            }
                        } else {
                            mTitleBackLayout.setSpaceTvRes((Utils.formatSize(used)).concat(" / ").concat(totalSpace));
                            mTitleBackLayout.setSpaceTvColor(textMainColor);
                        }
                    }
                    mTitleBackLayout.setProgress(progress);
                }

                @Override
                public void onFailure(String TAG, int errorNo, String errorMsg) {
                }
            });
            diskSpaceDeviceApi.getSpace();
        }
    }

    private void getUserInfo() {
        if (mMainActivity.isNeedRefreshToken()) {
            mHandler.removeCallbacks(mUserInfoRetry);
            mHandler.postDelayed(mUserInfoRetry, 2000);
        } else {
            OneServerUserInfoApi oneServerUserInfoApi = new OneServerUserInfoApi(mLoginSession.getSession());
            oneServerUserInfoApi.setListener(new OneServerUserInfoApi.OnUserInfoListener() {
                @Override
                public void onStart(String TAG) {
                }

                @Override
                public void onSuccess(String TAG, String nickname, String username, String phoneNumber, String role) {
                    // EmptyUtils decides emptiness, so a missing nickname falls back to the
                    // username, which may itself be empty.
                    if (!EmptyUtils.isEmpty(nickname)) {
                        nickNameShow = nickname;
                    } else {
                        nickNameShow = username;
                    }

                    // initUserInfo reads the nickname from this shared object and not from
                    // nickNameShow. If the object is null, the new nickname is not displayed.
                    OneServerUserInfo oneServerUserInfo = LoginManage.getInstance().getOneServerUserInfo();
                    if (oneServerUserInfo != null) {
                        oneServerUserInfo.setNickname(nickNameShow);
                    }
                    initUserInfo();

                }

                @Override
                public void onFailure(String TAG, int errorNo, String errorMsg) {
                    // A failure still refreshes the header, using whatever nickname the shared
                    // user info already holds.
                    initUserInfo();
                }
            });
            oneServerUserInfoApi.getInfo();
        }
    }

    private void initUserInfo() {
        // Uses the same 2000 ms token wait as the loaders, because getUserInfo's callbacks can
        // call this directly.
        if (mMainActivity.isNeedRefreshToken()) {
            mHandler.removeCallbacks(mInitUserInfoRetry);
            mHandler.postDelayed(mInitUserInfoRetry, 2000);
        } else {
            OneServerUserInfo userInfo = LoginManage.getInstance().getOneServerUserInfo();
            if (userInfo != null) {
                // Stops once the host activity is destroyed, before any text lookup or header
                // update.
                if (mMainActivity.isDestroyed()) return;
                String nicknameShow = userInfo.getNickname();
                // The role label comes from the local session's admin flag, not from the role
                // string in the server reply.
                String roleStr = getString(mLoginSession.isAdmin() ? R.string.txt_admin : R.string.txt_normal_user);
                mTitleBackLayout.setIsAdminTvRes(roleStr);

                // An empty nickname shows the txt_empty_phone placeholder in the header's phone
                // text view.
                if (!EmptyUtils.isEmpty(nicknameShow)) {
                    mTitleBackLayout.setPhoneTvRes(nicknameShow);
                } else {
                    mTitleBackLayout.setPhoneTvRes(getString(R.string.txt_empty_phone));
                }
            }
        }
    }

    private void getUserAvatar() {
        // Unlike the other loaders this one has no token wait. It runs only from onStart, after
        // the session has been checked.
        GetUserInfoOneDeviceApi api = new GetUserInfoOneDeviceApi(mLoginSession);
        api.setOnGetUserInfoListener(new GetUserInfoOneDeviceApi.OnGetUserInfoListener() {
            @Override
            public void onStart(String TAG) {

            }

            @Override
            public void onSuccess(String TAG, ArrayList<OneUserInfo> userInfo) {
                // Only the first returned user supplies the avatar. An empty or null list leaves
                // the current photo unchanged.
                if (!EmptyUtils.isEmpty(userInfo)) {
                    String avatarFileName = userInfo.get(0).getAvatar();
                    // The URL is built from the session and the avatar file name. An empty result
                    // falls back to the default head drawable.
                    String avatarUrl = OneDeviceApi.getFileUrl(mLoginSession, avatarFileName);
                    if (!EmptyUtils.isEmpty(avatarUrl)) {
                        mTitleBackLayout.setUserPhoto(avatarUrl);
                    } else {
                        mTitleBackLayout.setUserPhoto(true, R.drawable.mine_head_default);
                    }
                }
            }

            @Override
            public void onFailure(String TAG, int errorNo, String errorMsg) {

            }
        });
        api.getUser(false);

    }


}
