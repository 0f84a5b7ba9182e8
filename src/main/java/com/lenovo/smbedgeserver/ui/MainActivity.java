/*
 * Runs the main screen: a five-slot bottom tab bar bound to fragments, a pin-code check at start,
 * a periodic app-update check, a privacy-update dialog and a badge on tab 3 counting transfers.
 * onCreate finds the views, builds the tabs, asks the server for a pin, takes the transfer service
 * from the application and reports three permission states. initTabLayout and getPinCode repost
 * themselves every 2 seconds while isNeedRefreshToken() returns true. While the activity is
 * resumed, a UiThread sends MSG_REFRESH_UI to the handler once a second, and the handler runs
 * refreshTransferList on the thread that owns it. onPause stops that thread, and onResume starts a
 * new one.
 */
package com.lenovo.smbedgeserver.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.XXPermissions;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.db.SharedPreferencesHelper;
import com.lenovo.smbedgeserver.db.bean.Device;
import com.lenovo.smbedgeserver.db.bean.OneServerUserInfo;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.TokenManage;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.TabEntityTrans;
import com.lenovo.smbedgeserver.model.networklistenner.NetworkListener;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerAppUpdateApi;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerGetPinInfoApi;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerReportApi;
import com.lenovo.smbedgeserver.model.serverapi.bean.AppUpdateInfo;
import com.lenovo.smbedgeserver.service.OneSpaceService;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.ui.main.HomeFragment;
import com.lenovo.smbedgeserver.ui.mine.MineFragment;
import com.lenovo.smbedgeserver.ui.mine.WebViewActivity;
import com.lenovo.smbedgeserver.ui.mine.about.AppUpdateActivity;
import com.lenovo.smbedgeserver.ui.recent.RecentFragment;
import com.lenovo.smbedgeserver.ui.start.LauncherActivity;
import com.lenovo.smbedgeserver.ui.start.VerifyPinCodeActivity;
import com.lenovo.smbedgeserver.ui.trans.maintrans.TransNavFragment;
import com.lenovo.smbedgeserver.utils.ActivityCollector;
import com.lenovo.smbedgeserver.utils.EliLogLevel;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.FastClickCheckUtil;
import com.lenovo.smbedgeserver.utils.LogUtils;
import com.lenovo.smbedgeserver.utils.NetCheckUtil;
import com.lenovo.smbedgeserver.utils.PrivacyDialog;
import com.lenovo.smbedgeserver.utils.Utils;
import com.lenovo.smbedgeserver.widget.SelectManageTypeView;
import com.lenovo.smbedgeserver.widget.popupview.UpgradePopupView;
import com.lenovo.smbedgeserver.widget.tablayout.CommonTabLayout;
import com.lenovo.smbedgeserver.widget.tablayout.listener.CustomTabEntity;
import com.lenovo.smbedgeserver.widget.tablayout.listener.OnTabSelectListener;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * MainActivity：主页面 里面有一个底部Tab 可加载 5个Fragment
 */
public class MainActivity extends MyBaseActivity {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Index of the selected tab, set in onTabSelect. onBackPressed checks it for 0 and 1, and
     * onTabReselect checks it for 0.
     */
    public int mCurPageIndex = 0;
    public int mTransIndex = 1;
    public ImageView mGuideAddLayout;//添加控件引导挖孔界面
    /**
     * Stays true until the pin request ends in success or failure. While it is true and the guide
     * flag is set, onResume skips the update check.
     */
    public boolean mCheckingPinCode = true;

    /**
     * The one message type the UiThread sends. The handler maps it to refreshTransferList.
     */
    private static final int MSG_REFRESH_UI = 10;

    /**
     * Selected icons. This array, TAB_ITEM_ICON_N and TAB_ITEM_TITLE are read by the same index i,
     * so all three must keep the same length and order as mFragmentList. Slot 2 uses the same
     * drawable in both states.
     */
    private static final int[] TAB_ITEM_ICON_S = {
            R.drawable.tab_icon_home_s,
            R.drawable.tab_icon_lately_s,
            R.drawable.bg_search_button_radius,
            R.drawable.tab_icon_pic_s,
            R.drawable.tab_icon_mine_s
    };
    private static final int[] TAB_ITEM_ICON_N = {
            R.drawable.tab_icon_home_n,
            R.drawable.tab_icon_lately_n,
            R.drawable.bg_search_button_radius,
            R.drawable.tab_icon_pic_n,
            R.drawable.tab_icon_mine_n
    };

    private static final int[] TAB_ITEM_TITLE = {
            R.string.home_tab_main,
            R.string.item_tool_recent,
            R.string.home_tab_add,
            R.string.home_tab_trans,
            R.string.home_tab_mine
    };

    /**
     * Filled once in initTabLayout. Position i backs tab i. Index 0 is cast to HomeFragment and
     * index 1 to RecentFragment elsewhere, so this order must not change.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();

    private CommonTabLayout mTabLayout;
    private RelativeLayout mBottomLayout;
    private FrameLayout mFrameLayout;
    /**
     * Only read in onDestroy. While it is null, onDestroy stops TokenManage.
     */
    private Intent mSendIntent = null;
    private OneSpaceService mTransferService = null;
    /**
     * Time of the last successful update fetch. onResume fetches again once more than 30 * 60 *
     * 1000 = 1,800,000 ms have passed since it.
     */
    private long mStartAppUpgradeTime = System.currentTimeMillis();
    /**
     * Cleared only on a successful fetch, so a failed fetch leaves it true and the next onResume
     * tries again.
     */
    private boolean isFirstAppUpgradeTime = true;
    /**
     * Time of the last back press that showed the exit toast.
     */
    private long mExitTime;//双击回退键退出app
    //新的UI 底部导航-添加文件弹框
    private SelectManageTypeView mSelectMangeTypeView;
    /**
     * Kept so a new popup is not created while the previous one is still showing.
     */
    private UpgradePopupView mUpgradePopupView = null;
    /**
     * Last known counts. Each one keeps its old value when the service returns a null list for
     * that direction.
     */
    private int uploadCount = 0;
    private int downloadCount = 0;
    private UiThread mThread = null;

    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_UI:
                    refreshTransferList();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void getAppUpdateInfo() {
        OneServerAppUpdateApi oneServerAppUpdateApi = new OneServerAppUpdateApi();
        oneServerAppUpdateApi.setOnConfigListener(new OneServerAppUpdateApi.OnGetAppUpdateInfoListener() {

            @Override
            public void onStart(String tag) {
            }

            @Override
            public void onFailure(String tag, int code, String result) {
            }

            @Override
            public void onSuccess(String tag, AppUpdateInfo appUpdateInfo) {
                // The timer restarts on any success, even when the info is null.
                isFirstAppUpgradeTime = false;
                mStartAppUpgradeTime = System.currentTimeMillis();
                if (appUpdateInfo == null) {
                    LogUtils.p(EliLogLevel.DEBUG, TAG, "getAppUpdateInfo is null: ");
                } else {
                    // verNo must be a decimal integer string for parseInt. A stored versionCode
                    // that is missing counts as 0, so any positive server version passes.
                    if (Integer.parseInt(appUpdateInfo.getVerNo()) > SharedPreferencesHelper.get("versionCode", 0)) {
                        // 还需要引导时不显示版本更新弹窗
                        if (SharedPreferencesHelper.get("isNeedGuide", true)) {
                            return;
                        }

                        // Foreground and already-showing checks stop a popup over another screen
                        // or a second stacked popup.
                        if (!ActivityCollector.isForeground(MainActivity.this)) {
                            return;
                        }
                        if (mUpgradePopupView != null && mUpgradePopupView.isShowing()) {
                            return;
                        }
                        mUpgradePopupView = new UpgradePopupView(MainActivity.this, appUpdateInfo, true);
                        // Only the right-hand button opens AppUpdateActivity, with the update info
                        // passed as the extra.
                        mUpgradePopupView.setOnItemClickListener(view -> {
                            if (view.getId() == R.id.btn_dialog_right) {
                                final Intent intent = new Intent(MainActivity.this, AppUpdateActivity.class);
                                intent.putExtra("updateInfo", appUpdateInfo);
                                startActivity(intent);
                            }
                        });
                    }
                }
            }
        });
        oneServerAppUpdateApi.getUpdateInfo();

    }

    /**
     * Reads the session again on each attempt so a retry sees a refreshed token. The flag is
     * cleared on both success and failure; only a non-empty pin opens VerifyPinCodeActivity. An
     * empty pin or a failure calls onResume on the first fragment directly.
     */
    private void getPinCode() {
        mLoginSession = LoginManage.getInstance().getLoginSession();
        if (isNeedRefreshToken()) {
            // token 还不可用时 2 秒后重试
            handler.postDelayed(() -> getPinCode(), 2000);
        } else {
            String token = mLoginSession.getSession();
            String sn = mLoginSession.getDevice().getSn();
            OneServerGetPinInfoApi oneServerGetPinInfoApi = new OneServerGetPinInfoApi(token, sn);
            oneServerGetPinInfoApi.setGetPinListener(new OneServerGetPinInfoApi.OnGetPinListener() {

                @Override
                public void onStart(String tag) {
                }

                @Override
                public void onFailure(String tag, int code, String result) {
                    mCheckingPinCode = false;
                    if (!EmptyUtils.isEmpty(mFragmentList)) {
                        Fragment mCurFragment = mFragmentList.get(0);//首页也是默认第一个fragment
                        mCurFragment.onResume();
                    }
                }

                @Override
                public void onSuccess(String tag, String pinCode) {
                    mCheckingPinCode = false;
                    if (!EmptyUtils.isEmpty(pinCode)) {
                        Intent intent = new Intent(MainActivity.this, VerifyPinCodeActivity.class);
                        startActivity(intent);
                    } else {
                        if (!EmptyUtils.isEmpty(mFragmentList)) {
                            Fragment mCurFragment = mFragmentList.get(0);//首页也是默认第一个fragment
                            mCurFragment.onResume();
                        }
                    }
                }
            });
            oneServerGetPinInfoApi.getPin();
        }
    }

    private void gotoPrivacy() {
        // Cleared before leaving, so showPrivacyDialog does not show the dialog again on the next
        // onResume.
        SharedPreferencesHelper.put("showLenovoPrivacyUpdateDialog", false);
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("mLoadId", 0);
        intent.putExtra("title", getString(R.string.txt_about_privacy_policy));
        startActivity(intent);
    }

    /**
     * The retry path returns before anything is added, so fragments are added to mFragmentList
     * only on the attempt that proceeds.
     */
    private void initTabLayout() {
        if (isNeedRefreshToken()) {
            handler.postDelayed(() -> {
                mLoginSession = LoginManage.getInstance().getLoginSession();
                initTabLayout();
            }, 2000);
            return;
        }
        mCurPageIndex = 0;

        mFragmentList.add(new HomeFragment());
        mFragmentList.add(new RecentFragment());
        mFragmentList.add(new MineFragment());
        mFragmentList.add(new TransNavFragment());
        mFragmentList.add(new MineFragment());

        // 新UI底部导航
        ArrayList<CustomTabEntity> tabList = new ArrayList<>();
        tabList.clear();
        for (int i = 0; i < TAB_ITEM_TITLE.length; i++) {
            tabList.add(new TabEntityTrans(
                    getString(TAB_ITEM_TITLE[i]),
                    TAB_ITEM_ICON_S[i],
                    TAB_ITEM_ICON_N[i]));
        }
        mTabLayout = findViewById(R.id.tab_layout);

        // A delayed retry can fire after the activity is destroyed. In that case it finishes and
        // returns without binding the tabs.
        if (isDestroyed()) {
            LogUtils.p(EliLogLevel.DEBUG, TAG, "Too long in the background, mLoginSession is null, finish...");
            finish();
            return;
        }
        // Fragments are placed into the R.id.content container. The cast holds because
        // mFragmentList is created as an ArrayList.
        mTabLayout.setTabData(tabList, this, R.id.content, (ArrayList<Fragment>) mFragmentList);

        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mCurPageIndex = position;
                // Lifecycle calls are made on the fragments directly. For example, selecting tab 3
                // calls onStart on fragment 3 and onPause on fragments 0, 1, 2 and 4.
                mFragmentList.get(position).onStart();
                int numTabs = mFragmentList.size();
                for (int i = 0; i < numTabs; i++) {
                    if (i != position) {
                        mFragmentList.get(i).onPause();
                    }
                }
            }

            @Override
            public void onTabReselect(int position) {
                // Tests the stored index rather than position, so only reselecting the home tab
                // calls backToHome.
                if (mCurPageIndex == 0) {
                    HomeFragment homeFragment = (HomeFragment) mFragmentList.get(0);
                    homeFragment.backToHome();
                }
            }
        });
    }

    private void initViews() {
        mGuideAddLayout = (ImageView) $(R.id.img_add_guide);
        mBottomLayout = (RelativeLayout) $(R.id.layout_shadow_in);
        mFrameLayout = (FrameLayout) $(R.id.content);
        // The root view is set to the bottom bar layout before the tabs are built.
        mRootView = mBottomLayout;
        initTabLayout();

        //底部导航添加按钮事件
        RelativeLayout mAddLayout = (RelativeLayout) $(R.id.layout_add);
        mAddLayout.setOnClickListener(view -> {
            // Without the all-files storage permission, the add button asks for it and opens
            // nothing. Once it is granted, the picker popup is anchored on the tab layout.
            FastClickCheckUtil.check(view);
            if (!XXPermissions.isGranted(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                checkStoragePermission(this);
                return;
            }
            mSelectMangeTypeView = new SelectManageTypeView(this, "");
            mSelectMangeTypeView.showPopupCenter(mTabLayout);
        });
    }

    private void pauseRefreshUiThread() {
        if (mThread != null) {
            mThread.pauseThread();
        }
    }

    /**
     * With no transfer service it asks the application for it again and returns without touching
     * the badge. A null list keeps the previous count for that direction. The badge on tab 3 shows
     * uploads plus downloads, e.g. 2 + 3 shows 5, and is hidden at 0.
     */
    private synchronized void refreshTransferList() {
        // The first call with no service only fetches it, so the badge starts updating on the next
        // one-second tick.
        if (null == mTransferService) {
            mTransferService = MyApplication.getService();
            return;
        }
        if (null != mTransferService.getDownloadList()) {
            downloadCount = mTransferService.getDownloadList().size();
        } else {
            LogUtils.p(EliLogLevel.DEBUG, TAG, "null == mTransferService.getDownloadList() ");
        }
        if (null != mTransferService.getUploadList()) {
            uploadCount = mTransferService.getUploadList().size();
        } else {
            LogUtils.p(EliLogLevel.DEBUG, TAG, "null == mTransferService.getUploadList() ");
        }
        int count = uploadCount + downloadCount;
        // Counts are updated even before the tabs exist, so they are ready once mTabLayout is set.
        if (mTabLayout == null) {
            return;
        }
        if (count > 0) {
            mTabLayout.showMsg(3, count);
            mTabLayout.setMsgMargin(3, -9, 6);
        } else {
            mTabLayout.hideMsg(3);
        }
    }

    /**
     * Sends three separate reports, storage, camera and install, each through a new
     * OneServerReportApi, with the value "grant" or "ban". A missing user info or session sends
     * empty strings for uid or sn.
     */
    private void reportPermission() {
        OneServerUserInfo oneServerUserInfo = LoginManage.getInstance().getOneServerUserInfo();
        LoginSession oneServerToken = LoginManage.getInstance().getLoginSession();
        Device mDevice = null;
        if (oneServerToken != null) {
            mDevice = oneServerToken.getDevice();
        }

        OneServerReportApi oneServerReportUtils;

        boolean isStorageGranted = XXPermissions.isGranted(this, "android.permission.MANAGE_EXTERNAL_STORAGE");
        boolean isCameraGranted = XXPermissions.isGranted(this, "android.permission.CAMERA");
        boolean isInstallGranted = XXPermissions.isGranted(this, "android.permission.REQUEST_INSTALL_PACKAGES");
        oneServerReportUtils = new OneServerReportApi();
        oneServerReportUtils.report(oneServerUserInfo != null ? oneServerUserInfo.getUid() : "",
                Constants.getBackupPathId(),
                mDevice != null ? mDevice.getSn() : ""
                , "app_perm_storage", isStorageGranted ? "grant" : "ban");
        oneServerReportUtils = new OneServerReportApi();
        oneServerReportUtils.report(oneServerUserInfo != null ? oneServerUserInfo.getUid() : "",
                Constants.getBackupPathId(),
                mDevice != null ? mDevice.getSn() : ""
                , "app_perm_camera", isCameraGranted ? "grant" : "ban");

        oneServerReportUtils = new OneServerReportApi();
        oneServerReportUtils.report(oneServerUserInfo != null ? oneServerUserInfo.getUid() : "",
                Constants.getBackupPathId(),
                mDevice != null ? mDevice.getSn() : ""
                , "app_perm_install", isInstallGranted ? "grant" : "ban");
    }

    private void resumeRefreshUiThread() {
        if (mThread != null) {
            mThread.resumeThread();
        }
    }

    /**
     * Runs on every onResume, so the dialog shows until the flag is false. Cancel clears the flag
     * here; confirm and skip both go through gotoPrivacy, which clears it too.
     */
    private void showPrivacyDialog() {
        boolean isFirst = SharedPreferencesHelper.get("showLenovoPrivacyUpdateDialog", true);
        if (isFirst) {
            PrivacyDialog privacyDialog = new PrivacyDialog(this);
            privacyDialog.initData(getString(R.string.tips_privacy_update), getString(R.string.content_privacy_update), getString(R.string.tips_read_privacy), new PrivacyDialog.OnClickListener() {
                @Override
                public void onCancel() {
                    SharedPreferencesHelper.put("showLenovoPrivacyUpdateDialog", false);
                }

                @Override
                public void onConfirm() {
                    gotoPrivacy();
                }

                @Override
                public void onSkip() {
                    gotoPrivacy();
                }
            }).show();
        }
    }

    /**
     * Starts a thread only when none exists or the previous one has ended. Because onPause stops
     * it and nulls the field, each resume normally starts a fresh thread.
     */
    private void startRefreshUiThread() {
        if (mThread == null || !mThread.isAlive()) {
            mThread = new UiThread();
            mThread.start();
        }
    }

    private void stopRefreshUiThread() {
        if (mThread != null) {
            // stopThread sets the stop flag and interrupts, which breaks a pending sleep or wait
            // so the loop can see the flag and end.
            mThread.stopThread();
            mThread = null;
        }
    }

    public interface MyTouchListener {

        /**
         * 回调方法，用来处理事件
         *
         * @param ev Activity的事件
         * @return boolean
         */
        boolean onTouchEvent(MotionEvent ev);
    }

    /**
     * Every registered listener gets each touch before normal dispatch. Their return values are
     * ignored.
     */
    private final ArrayList<MyTouchListener> myTouchListeners = new ArrayList<>();

    public void registerMyTouchListener(MyTouchListener listener) {
        myTouchListeners.add(listener);
    }

    public void unRegisterMyTouchListener(MyTouchListener listener) {
        myTouchListeners.remove(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (MyTouchListener listener : myTouchListeners) {
            listener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Home and recent fragments get the first chance to consume back. Otherwise two presses within
     * 2000 ms move the task to the background instead of finishing it. For example, a press at 0
     * ms shows the toast, and a press at 1500 ms moves the task back, while a press at 2500 ms
     * would show the toast again.
     */
    @Override
    public void onBackPressed() {
        if (mCurPageIndex == 0) {
            //首页
            HomeFragment homeFragment = (HomeFragment) mFragmentList.get(0);
            if (homeFragment.onBackPressed()) {
                return;
            }

        } else if (mCurPageIndex == 1) {
            RecentFragment recentFragment = (RecentFragment) mFragmentList.get(1);
            if (recentFragment.onBackPressed()) {
                return;
            }
        }
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            ToastHelper.showToast(R.string.press_again_to_exit);
            mExitTime = System.currentTimeMillis();
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // App重启处理
        if (savedInstanceState != null) {
            Intent intent = new Intent(this, LauncherActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.color_F2F2F2)
                .navigationBarDarkIcon(true)
                .navigationBarColor(R.color.color_F2F2F2)
                .init();
        // Must be set before initViews, because initTabLayout and getPinCode read the session.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        initViews();

        getPinCode();
        mTransferService = MyApplication.getService();
        NetworkListener.getInstance().registerObserver(this);
        getBatteryInfo();
        reportPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued retries and refresh messages so none runs against the destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (mSendIntent == null) {
            TokenManage.getInstance().stop();
        }
        AnalyticsTracker.getInstance().unInitialize(false);
        NetworkListener.getInstance().unRegisterObserver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.p(EliLogLevel.DEBUG, TAG, "onPause: MainActivity=");
        stopRefreshUiThread();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (!NetCheckUtil.isNetworkAvailable(this)) {
            ToastHelper.showToast(R.string.network_not_available);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startRefreshUiThread();

        //进入了引导界面 并且 待检查pin码 就不主动检测更新
        if (mCheckingPinCode && SharedPreferencesHelper.get("isNeedGuide", true)) {
        } else if (isFirstAppUpgradeTime) {
            //首次启动app，直接检测更新
            getAppUpdateInfo();
        } else if (System.currentTimeMillis() - mStartAppUpgradeTime > 30 * 60 * 1000) {
            //超过30分钟则检测更新
            getAppUpdateInfo();
        }
        showPrivacyDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * visible takes the View visibility constants. GONE sets the content's bottom margin to 0, and
     * any other value sets it to 50 dp.
     */
    public void setBottomView(int visible) {
        //传visible可设置隐藏mBottomLayout控件
        //同时设置mFrameLayout控件的layout_marginBottom位置
        mBottomLayout.setVisibility(visible);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mFrameLayout.getLayoutParams();
        if (visible == View.GONE) {
            layoutParams.bottomMargin = 0;
        } else {
            layoutParams.bottomMargin = Utils.dipToPx(50);
        }
        mFrameLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.p(EliLogLevel.DEBUG, TAG, "onStop: MainActivity=");
    }

    /**
     * Loops until stopped. When paused, it waits on its own monitor until resumeThread notifies
     * it; each pass sends MSG_REFRESH_UI and then sleeps 1000 ms.
     */
    public class UiThread extends Thread {
        private boolean stop = false;
        private boolean pause = false;

        public void stopThread() {
            this.stop = true;
            this.interrupt();
        }

        public void pauseThread() {
            this.pause = true;
        }

        public void resumeThread() {
            synchronized (this) {
                this.pause = false;
                this.notify();
            }
        }

        @Override
        public void run() {
            while (!stop) {
                if (pause) {
                    try {
                        synchronized (this) {
                            this.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    Message message = new Message();
                    message.what = MSG_REFRESH_UI;
                    handler.sendMessage(message);
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
