/*
 * Builds the home screen: a banner carousel filled from a server request, two four-column grids of
 * file and tool entries, two card shortcuts, and a title bar that shows the device name. Grid taps
 * go through onItemClick, which turns the tapped position into a string resource id used as the
 * entry key. checkActivity then checks storage permission and opens the screen for that key. The
 * device name request waits in 2-second steps while the host activity needs a token refresh, and
 * onDestroyView cancels any pending wait. On the first resume with the "isNeedGuide" preference
 * still set, it sets up analytics and starts a chain of guide overlays, each shown when the
 * previous one is dismissed, that ends in a welcome dialog offering phone backup.
 */
package com.lenovo.smbedgeserver.ui.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.blog.www.guideview.GuideBuilder;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.hjq.permissions.XXPermissions;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.db.SharedPreferencesHelper;
import com.lenovo.smbedgeserver.db.bean.Device;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.adapter.HomeFileTypeAdapter;
import com.lenovo.smbedgeserver.model.deviceapi.bean.HomeType;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.smbedgeserver.model.glide.DisplayUtil;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerBannerApi;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerGetDeviceNameApi;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerGetSafePinApi;
import com.lenovo.smbedgeserver.model.serverapi.bean.BannerInfo;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.ui.local.LocalFilesActivity;
import com.lenovo.smbedgeserver.ui.main.backup.BackupActivity;
import com.lenovo.smbedgeserver.ui.main.cloud.SearchActivity;
import com.lenovo.smbedgeserver.ui.main.cloud.allbackup.AllBackupFileActivity;
import com.lenovo.smbedgeserver.ui.main.cloud.audio.AudioDbActivity;
import com.lenovo.smbedgeserver.ui.main.cloud.document.DocDbActivity;
import com.lenovo.smbedgeserver.ui.main.cloud.media.MediaActivity;
import com.lenovo.smbedgeserver.ui.main.cloud.pcshare.PcShareDirActivity;
import com.lenovo.smbedgeserver.ui.main.cloud.safebox.SafeBoxPwdActivity;
import com.lenovo.smbedgeserver.ui.main.guide.FreshmanGuideComponent;
import com.lenovo.smbedgeserver.ui.mine.WebViewActivity;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.FastClickCheckUtil;
import com.lenovo.smbedgeserver.widget.SpacesItemDecoration;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;
import com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;
import com.lihang.ShadowLayout;

import java.util.ArrayList;

/**
 * 首页 home
 *
 */

public class HomeFragment extends Fragment implements View.OnClickListener, OnItemClickListener {

    /**
     * When true, onBackPressed restores the home layout and consumes the back press. backToHome is
     * the only place in this class that writes it, and it sets it to false.
     */
    private boolean showFileViews = false;
    /**
     * Host activity, cast in onCreateView before initViews runs, because every later step uses it
     * as the context for intents, permission checks and guide overlays. The cast assumes the
     * fragment is hosted by MainActivity.
     */
    private MainActivity mMainActivity;
    /**
     * onItemClick compares the clicked adapter against these two references to choose which key
     * array to index, so each grid must keep its own adapter instance.
     */
    private HomeFileTypeAdapter homeFileTypeAdapter;
    private HomeFileTypeAdapter homeToolTypeAdapter;
    /**
     * Backing lists handed to the adapters. They are final, so initData refills the same list
     * objects the adapters already hold rather than replacing them.
     */
    private final ArrayList<HomeType> mFileTypeList = new ArrayList<>();
    private final ArrayList<HomeType> mToolTypeList = new ArrayList<>();
    /**
     * Reread in onStart, onCreateView and the non-waiting branch of getDeviceName. onResume reads
     * it for the cached device name.
     */
    private LoginSession mLoginSession;
    private RecyclerView mFileRecyclerView;
    private BGABanner mBanner;
    private NestedScrollView mHomeLayout;
    private LinearLayout mGuideLayout;
    private TitleBackLayout mTitleBackLayout;
    private ShadowLayout mShareSpaceSl;
    private ShadowLayout mPcBackupSl;

    private String mDeviceName;
    /**
     * The same Runnable instance is posted by getDeviceName and removed in onDestroyView. A new
     * lambda on each post could not be cancelled this way.
     */
    private final Handler mRefreshHandler = new Handler();
    private final Runnable mDeviceNameTask = this::getDeviceName;

    private static final String TAG = "HomeFragment";

    /**
     * Each key is a string resource id, so the same value serves as the label text, the array
     * entry and the switch case in checkActivity. The switch relies on these ids being distinct,
     * which holds because each names a different string resource.
     */
    private static final int TOOL_PC_SHARE = R.string.item_type_public;
    private static final int TOOL_PC_BACKUP = R.string.item_tool_pc_backup;
    private static final int ITEM_PIC = R.string.file_type_pic;
    private static final int ITEM_VIDEO = R.string.item_type_video;
    private static final int ITEM_AUDIO = R.string.file_type_audio;
    private static final int ITEM_DOC = R.string.item_type_doc;
    private static final int ITEM_ALL = R.string.item_type_all_dir;
    private static final int ITEM_SAFE = R.string.item_type_safe;
    private static final int ITEM_PHONE_DOWNLOAD = R.string.item_tool_download;
    private static final int TOOL_BACKUP_SETTING = R.string.backup_setting;

    /**
     * Parallel arrays: index i of the text array goes with index i of the icon array, and initData
     * reads both with the text array's length, so their lengths must match. A grid position equals
     * the array index, which is how onItemClick maps a tap back to its key.
     */
    private static final int[] ITEM_TEXT_FIRST = {ITEM_PIC, ITEM_VIDEO, ITEM_AUDIO, ITEM_DOC};
    private static final int[] ITEM_ICON_FIRST = {R.drawable.home_icon_pic_file, R.drawable.home_icon_video_file
            , R.drawable.home_icon_music_file, R.drawable.home_icon_doc_file};

    /**
     * Index 1 (ITEM_SAFE) and index 3 (TOOL_BACKUP_SETTING) are the tool tiles that showGuideView3
     * and showGuideView4 highlight by position, so reordering this array moves those guide steps
     * to other tiles.
     */
    private static final int[] ITEM_TEXT_SECOND = {ITEM_ALL, ITEM_SAFE, ITEM_PHONE_DOWNLOAD, TOOL_BACKUP_SETTING};
    private static final int[] ITEM_ICON_SECOND = {R.drawable.home_icon_mine_file, R.drawable.home_icon_safe_file
            , R.drawable.home_icon_phone_download, R.drawable.home_icon_phone_backup};

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Shows the home menu and title bar again and clears showFileViews, so the next back press is
     * no longer consumed here.
     */
    public void backToHome() {
        mHomeLayout.setVisibility(View.VISIBLE);
        mTitleBackLayout.setVisibility(View.VISIBLE);
        showFileViews = false;

    }

    /**
     * Returns true when the press was handled by returning to the home layout, and false so the
     * caller can go on with its own back handling.
     */
    public boolean onBackPressed() {
        if (showFileViews) {
            backToHome();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The title bar's transfer button and the search box both route through this listener. No
        // other view id has a branch here.
        if (v.getId() == R.id.ibtn_title_trans) {
            FastClickCheckUtil.check(v);
            mMainActivity.gotoQrActivity();
        } else if (v.getId() == R.id.layout_search) {
            FastClickCheckUtil.check(v);
            // Without the all-files storage permission the request is made and the search is
            // abandoned, so the user must tap search again after granting it.
            if (!XXPermissions.isGranted(mMainActivity, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                mMainActivity.checkStoragePermission(mMainActivity);
                return;
            }
            //夹在SMB上的全局搜索
            ArrayList<String> iosAndroid = new ArrayList<>();
            // Both platform names go to SearchActivity under "client", together with the global
            // search type.
            iosAndroid.add("android");
            iosAndroid.add("ios");
            Intent intent = new Intent(mMainActivity, SearchActivity.class);
            intent.putExtra("type", OneFileType.SEARCH);
            intent.putExtra("mSearchPath", "");//全局搜索
            intent.putStringArrayListExtra("client", iosAndroid);
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: mMainActivity and mLoginSession must be set before initViews, because it
        // calls getDeviceName and the $ lookups on the activity. getBannerUrl runs last so that
        // mBanner exists when its success callback calls initBanner.
        final View view = inflater.inflate(R.layout.fragment_nav_home, container, false);
        mMainActivity = (MainActivity) getActivity();
        mLoginSession = LoginManage.getInstance().getLoginSession();
        initViews(view);
        getBannerUrl();
        return view;
    }

    private void getBannerUrl() {
        // On failure nothing is done, so the banner keeps whatever content it already had, or
        // stays empty.
        OneServerBannerApi OneServerBannerApi = new OneServerBannerApi();
        OneServerBannerApi.setOnConfigListener(new OneServerBannerApi.OnConfigListener() {
            @Override
            public void onStart(String requestId) {

            }

            @Override
            public void onSuccess(String requestId, ArrayList<BannerInfo> urls) {
                // 设置 轮播图
                initBanner(urls);
            }

            @Override
            public void onFailure(String requestId, int code, String error) {
            }
        });
        OneServerBannerApi.config();
    }

    /**
     * Opens the screen for one entry key. A key of 0 or less, which onItemClick passes for an
     * unrecognised adapter, returns at once. Every other key first needs the all-files storage
     * permission; without it the permission is requested and nothing opens.
     */
    private void checkActivity(int item) {

        if (item <= 0) {
            return;
        }
        if (!XXPermissions.isGranted(mMainActivity, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            mMainActivity.checkStoragePermission(mMainActivity);
            return;
        }

        Intent intent;
        switch (item) {
            case TOOL_PC_SHARE:
                intent = new Intent(mMainActivity, PcShareDirActivity.class);
                startActivity(intent);
                break;
            // PC and phone backup both open AllBackupFileActivity and differ only in the
            // "backupClient" extra: "PcClient" here, "PhoneClient" for ITEM_ALL.
            case TOOL_PC_BACKUP:
                intent = new Intent(mMainActivity, AllBackupFileActivity.class);
                intent.putExtra("backupClient","PcClient");
                startActivity(intent);
                break;
            // The picture and video entries share MediaActivity and differ only in the OneFileType
            // passed as "type". Audio and documents have their own activities.
            case ITEM_PIC:
                AnalyticsTracker.getInstance().trackEvent("pageview", "pic");
                intent = new Intent(mMainActivity, MediaActivity.class);
                intent.putExtra("type", OneFileType.PICTURE);
                startActivity(intent);
                break;
            case ITEM_VIDEO:
                AnalyticsTracker.getInstance().trackEvent("pageview", "video");
                intent = new Intent(mMainActivity, MediaActivity.class);
                intent.putExtra("type", OneFileType.VIDEO);
                startActivity(intent);
                break;
            case ITEM_AUDIO:
                AnalyticsTracker.getInstance().trackEvent("pageview", "music");
                intent = new Intent(mMainActivity, AudioDbActivity.class);
                intent.putExtra("type", OneFileType.AUDIO);
                startActivity(intent);
                break;
            case ITEM_DOC:
                AnalyticsTracker.getInstance().trackEvent("pageview", "doc");
                intent = new Intent(mMainActivity, DocDbActivity.class);
                intent.putExtra("type", OneFileType.DOC);
                startActivity(intent);
                break;
            case ITEM_ALL:
                intent = new Intent(mMainActivity, AllBackupFileActivity.class);
                intent.putExtra("backupClient","PhoneClient");
                startActivity(intent);
                break;
            // The safe box does not open directly. getBoxPin first asks the server for the PIN
            // salt, and its result decides which mode SafeBoxPwdActivity opens in.
            case ITEM_SAFE:
                AnalyticsTracker.getInstance().trackEvent("pageview", "safe");
                getBoxPin();
                break;
            case ITEM_PHONE_DOWNLOAD:
                intent = new Intent(mMainActivity, LocalFilesActivity.class);
                startActivity(intent);
                break;
            case TOOL_BACKUP_SETTING:
                AnalyticsTracker.getInstance().trackEvent("pageview", "backup");
                gotoPhoneBackUpActivity(false);
                break;
            default:
                break;
        }
    }

    /**
     * Masks the size bits out of screenLayout and treats large and extra-large screens as tablets.
     * For example, a size value of SCREENLAYOUT_SIZE_LARGE (3) or XLARGE (4) returns true, while
     * NORMAL (2) returns false.
     */
    private boolean isPad() {
        Configuration config = getResources().getConfiguration();
        int screenSize = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        return (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    private void initBanner(ArrayList<BannerInfo> bannerInfos) {
        // Each banner model is an image URL string that Glide loads into the page's ImageView,
        // scaled to fit and without animation.
        mBanner.setAdapter((BGABanner.Adapter<ImageView, String>) (banner, itemView, model, position) -> {
            Glide.with(mMainActivity).load(model).fitCenter().dontAnimate().into(itemView);
            itemView.setContentDescription(getString(R.string.text_desc_qa));
        });
        ArrayList<String> picUrls = new ArrayList<>();
        // Picks the tablet or phone image for each entry, keeping bannerInfos order. Because of
        // this, the position passed to the click delegate indexes straight into bannerInfos.
        for (BannerInfo bannerInfo : bannerInfos) {
            if (isPad()) {
                picUrls.add(bannerInfo.getPicPad());
            } else {
                picUrls.add(bannerInfo.getPic());
            }
        }
        mBanner.setData(picUrls, null);
        mBanner.setDelegate((BGABanner.Delegate<ImageView, String>) (banner, itemView, model, position) -> {
            AnalyticsTracker.getInstance().trackEvent("pageview", "help");
            String title = bannerInfos.get(position).getTitle();
            Intent intent = new Intent(mMainActivity, WebViewActivity.class);
            // The page id is offset by the banner position, so position 0 sends 6 and position 2
            // sends 8, together with that banner's title.
            intent.putExtra("mLoadId", 6 + position);
            intent.putExtra("title", title);
            startActivity(intent);
        });
    }


    /**
     * Rebuilds the file list for type 0 or the tool list for type 1; any other value leaves both
     * unchanged. Clearing first keeps repeated calls from adding duplicate entries.
     */
    private void initData(int type) {
        if (type == 0) {
            mFileTypeList.clear();
            for (int i = 0; i < ITEM_TEXT_FIRST.length; i++) {
                HomeType homeType = new HomeType();
                homeType.setItemText(ITEM_TEXT_FIRST[i]);
                homeType.setItemIcon(ITEM_ICON_FIRST[i]);
                mFileTypeList.add(homeType);
            }
        } else if (type == 1) {
            mToolTypeList.clear();
            for (int i = 0; i < ITEM_TEXT_SECOND.length; i++) {
                HomeType homeType = new HomeType();
                homeType.setItemText(ITEM_TEXT_SECOND[i]);
                homeType.setItemIcon(ITEM_ICON_SECOND[i]);
                mToolTypeList.add(homeType);
            }
        }
    }

    private void initViews(View view) {
        //初始化设备名称
        getDeviceName();

        LinearLayout mLinearSearchLayout = (LinearLayout) mMainActivity.$(view, R.id.layout_search);
        mLinearSearchLayout.setOnClickListener(this);

        mShareSpaceSl = (ShadowLayout) mMainActivity.$(view, R.id.layout_shadow_public);
        // This card repeats the permission check of checkActivity and opens the same screen as
        // TOOL_PC_SHARE.
        mShareSpaceSl.setOnClickListener(v -> {
            if (!XXPermissions.isGranted(mMainActivity, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                mMainActivity.checkStoragePermission(mMainActivity);
                return;
            }
            Intent intent = new Intent(mMainActivity, PcShareDirActivity.class);
            startActivity(intent);
        });

        mPcBackupSl = (ShadowLayout) mMainActivity.$(view, R.id.layout_shadow_pc_backup);
        // This card repeats the permission check and opens AllBackupFileActivity with "PcClient",
        // the same as TOOL_PC_BACKUP.
        mPcBackupSl.setOnClickListener(v -> {
            if (!XXPermissions.isGranted(mMainActivity, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                mMainActivity.checkStoragePermission(mMainActivity);
                return;
            }
            Intent intent = new Intent(mMainActivity, AllBackupFileActivity.class);
            intent.putExtra("backupClient", "PcClient");
            startActivity(intent);
        });

        mBanner = (BGABanner) mMainActivity.$(view, R.id.banner);

        mHomeLayout = (NestedScrollView) mMainActivity.$(view, R.id.layout_home_menu, View.VISIBLE);
        mTitleBackLayout = (TitleBackLayout) mMainActivity.$(view, R.id.layout_title);

        // The title bar shows only the title: the left text, back button, upload button and
        // transfer button are hidden. The click listeners are still registered, so onClick stays
        // wired if any of them is shown.
        mTitleBackLayout.setLeftTextVisible(false);
        mTitleBackLayout.setBackBtnVisible(false);
        mTitleBackLayout.setUploadBtnVisible(View.GONE);
        mTitleBackLayout.setTransBtnVisible(View.GONE);
        mTitleBackLayout.addBackClickListener(this);
        mTitleBackLayout.addTransClickListener(this);
        mTitleBackLayout.setShadowRadius(0);

        //File
        initData(0);

        mFileRecyclerView = (RecyclerView) mMainActivity.$(view, R.id.recycle_view_file);
        // Four columns, so each four-entry key array fills exactly one row.
        mFileRecyclerView.setLayoutManager(new GridLayoutManager(mMainActivity, 4));
        final SpacesItemDecoration decoration1 = new SpacesItemDecoration(40, 30);
        mFileRecyclerView.addItemDecoration(decoration1);
        //默认数据
        homeFileTypeAdapter = new HomeFileTypeAdapter(R.layout.item_home_file_type, mFileTypeList);
        homeFileTypeAdapter.setOnItemClickListener(this);

        mFileRecyclerView.setAdapter(homeFileTypeAdapter);
        homeFileTypeAdapter.notifyDataSetChanged();

        //Tool
        initData(1);

        final RecyclerView mToolRecyclerView = (RecyclerView) mMainActivity.$(view, R.id.recycle_view_tool);
        mToolRecyclerView.setLayoutManager(new GridLayoutManager(mMainActivity, 4));
        // The tool grid uses a different item layout but the same adapter class and the same click
        // listener as the file grid.
        homeToolTypeAdapter = new HomeFileTypeAdapter(R.layout.item_home_tool_type, mToolTypeList);
        homeToolTypeAdapter.setOnItemClickListener(this);
        mToolRecyclerView.setAdapter(homeToolTypeAdapter);
        homeToolTypeAdapter.notifyDataSetChanged();
    }

    /**
     * Returns silently when there is no login session. Otherwise it requests the safe box PIN salt
     * for this session token and device serial, and opens SafeBoxPwdActivity in one of three
     * modes.
     */
    private void getBoxPin() {
        LoginSession loginSession =
                LoginManage.getInstance().getLoginSession();
        if (loginSession == null) {
            return;
        }
        String token = loginSession.getSession();
        String sn = loginSession.getDevice().getSn();
        //调取获取密码接口
        OneServerGetSafePinApi pinApi = new OneServerGetSafePinApi(token, sn);
        pinApi.setListener(new OneServerGetSafePinApi.OnSafePinListener() {
            @Override
            public void onStart(String requestId) {

            }

            @Override
            public void onSuccess(String requestId, String salt, String msg) {
                // Success with an empty salt opens the password setup with "isInitialized" false
                // and the marker "noPin". A non-empty salt opens password entry with that salt.
                if (EmptyUtils.isEmpty(salt)) {//空字符串，打开设置密码界面
                    Intent intent = new Intent(mMainActivity, SafeBoxPwdActivity.class);
                    intent.putExtra("isInitialized", false);
                    intent.putExtra("salt", "noPin");
                    intent.putExtra("fromWhere", "safeBox");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mMainActivity, SafeBoxPwdActivity.class);
                    intent.putExtra("isInitialized", true);
                    intent.putExtra("salt", salt);
                    intent.putExtra("fromWhere", "safeBox");
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(String requestId, int code, String error) {
                // Error -40004 also leads to the setup screen, but with the marker "needBuild".
                // Any other error code shows the server message as a toast.
                if (code == -40004) {
                    //盐值未初始化，需要引导用户去设置密码界面
                    Intent intent = new Intent(mMainActivity, SafeBoxPwdActivity.class);
                    intent.putExtra("isInitialized", false);
                    intent.putExtra("salt", "needBuild");
                    intent.putExtra("fromWhere", "safeBox");
                    startActivity(intent);
                } else {
                    ToastHelper.showToast(HttpErrorNo.getServerMsg(code, error));
                }
            }
        });
        pinApi.getPin();
    }

    /**
     * While the host activity reports that the token needs refreshing, the same Runnable is
     * reposted every 2000 ms and the check runs again. This continues until no refresh is needed
     * or onDestroyView removes the callback.
     */
    private void getDeviceName() {
        if (mMainActivity.isNeedRefreshToken()) {
            mRefreshHandler.postDelayed(mDeviceNameTask, 2000);
        } else {
            // Rereads the session on each attempt, so a session replaced during the wait is used
            // rather than the one cached earlier.
            mLoginSession = LoginManage.getInstance().getLoginSession();
            OneServerGetDeviceNameApi mDeviceApi = new OneServerGetDeviceNameApi(mLoginSession.getSession(),
                    mLoginSession.getDevice().getSn());

            mDeviceApi.getNameListener(new OneServerGetDeviceNameApi.OnGetNameListener() {

                @Override
                public void onStart(String requestId) {

                }

                @Override
                public void onSuccess(String requestId, String deviceName) {
                    mDeviceName = deviceName;
                    // Stores the name on the session's Device as well as in the title, so onResume
                    // can show it again from device.getName() without a new request.
                    mLoginSession.getDevice().setName(mDeviceName);
                    mTitleBackLayout.setTitle(deviceName);
                }

                @Override
                public void onFailure(String requestId, int code, String error) {
                }
            });
            mDeviceApi.getDeviceName();
        }
    }

    //新手引导
    private void showGuideView() {
        //第一步 初始化GuideBuilder

        GuideBuilder builderToolbarFront = new GuideBuilder();
        //设置目标view
        builderToolbarFront.setTargetView(mFileRecyclerView);
        //设置背景透明度
        builderToolbarFront.setAlpha(150);
        //设置目标view的圆角弧度
        builderToolbarFront.setHighTargetCorner(15);
        // No padding here because the whole file grid is highlighted. Dismissing this step goes on
        // to the PC backup card in showGuideView2.
        builderToolbarFront.setHighTargetPadding(0);
        builderToolbarFront.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                showGuideView2();
            }
        });

        //第二步 构建引导页的提示文字和样式
        FreshmanGuideComponent frontToolbarComponent = new FreshmanGuideComponent(mMainActivity, getString(R.string.txt_guide_db_file_btn), false, 0);
        builderToolbarFront.addComponent(frontToolbarComponent);
        //第四步 通过GuideBuilder生成引导页并显示
        builderToolbarFront.createGuide().show(mMainActivity);
    }

    /**
     * Entry point of the guide chain: share card, then file grid (showGuideView), PC backup card,
     * safe box tile, backup setting tile, the activity's add button, and finally the welcome
     * dialog. Each step starts the next only from its onDismiss callback.
     */
    private void showGuideView1() {
        //第一步 初始化GuideBuilder

        GuideBuilder builderToolbarFront = new GuideBuilder();
        //设置目标view
        builderToolbarFront.setTargetView(mShareSpaceSl);
        //设置背景透明度
        builderToolbarFront.setAlpha(150);
        //设置目标view的圆角弧度
        builderToolbarFront.setHighTargetCorner(15);
        builderToolbarFront.setHighTargetPadding(10);
        builderToolbarFront.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                showGuideView();
            }
        });

        // Horizontal offset in pixels of the target's centre from the screen centre, plus 30,
        // converted to dp for the tip. For example, with a 1080 px wide screen, a card whose left
        // edge is at 560 px and whose width is 400 px gives 560 + 200 - 540 + 30 = 250 px.
        int space = mShareSpaceSl.getLeft() + mShareSpaceSl.getWidth() / 2
                - getResources().getDisplayMetrics().widthPixels / 2 + 30;

        //第二步 构建引导页的提示文字和样式
        FreshmanGuideComponent frontToolbarComponent = new FreshmanGuideComponent(mMainActivity, getString(R.string.txt_guide_pc_share), false, DisplayUtil.px2dip(mMainActivity,space));
        builderToolbarFront.addComponent(frontToolbarComponent);
        //第四步 通过GuideBuilder生成引导页并显示
        builderToolbarFront.createGuide().show(mMainActivity);

    }

    private void showGuideView2() {
        //第一步 初始化GuideBuilder

        GuideBuilder builderToolbarFront = new GuideBuilder();
        //设置目标view
        builderToolbarFront.setTargetView(mPcBackupSl);
        //设置背景透明度
        builderToolbarFront.setAlpha(150);
        //设置目标view的圆角弧度
        builderToolbarFront.setHighTargetCorner(15);
        builderToolbarFront.setHighTargetPadding(10);
        builderToolbarFront.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                showGuideView3();
            }
        });

        // Same centre-offset formula as showGuideView1, applied to the PC backup card.
        int space = mPcBackupSl.getLeft() + mPcBackupSl.getWidth() / 2
                - getResources().getDisplayMetrics().widthPixels / 2 + 30;

        //第二步 构建引导页的提示文字和样式
        FreshmanGuideComponent frontToolbarComponent = new FreshmanGuideComponent(mMainActivity, getString(R.string.txt_guide_pc_backup_root), false, DisplayUtil.px2dip(mMainActivity,space));
        builderToolbarFront.addComponent(frontToolbarComponent);
        //第四步 通过GuideBuilder生成引导页并显示
        builderToolbarFront.createGuide().show(mMainActivity);

    }

    private void showGuideView3() {
        //第一步 初始化GuideBuilder
        mGuideLayout = (LinearLayout) homeToolTypeAdapter.getViewByPosition(1, R.id.layout_nav);
        GuideBuilder builderToolbarFront = new GuideBuilder();
        builderToolbarFront.setAutoDismiss(true);
        //设置目标view
        builderToolbarFront.setTargetView(mGuideLayout);
        //设置背景透明度
        builderToolbarFront.setAlpha(150);
        //设置目标view的圆角弧度
        builderToolbarFront.setHighTargetCorner(15);
        builderToolbarFront.setHighTargetPadding(15);
        builderToolbarFront.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                showGuideView4();
            }
        });

        // Same centre-offset calculation, here using the tile's position inside its grid row.
        int space = mGuideLayout.getLeft() + mGuideLayout.getWidth() / 2
                - getResources().getDisplayMetrics().widthPixels / 2 + 30;

        //第二步 构建引导页的提示文字和样式
        FreshmanGuideComponent frontToolbarComponent = new FreshmanGuideComponent(mMainActivity, getString(R.string.txt_guide_safe_box), true, DisplayUtil.px2dip(mMainActivity,space));
        builderToolbarFront.addComponent(frontToolbarComponent);
        //第四步 通过GuideBuilder生成引导页并显示
        builderToolbarFront.createGuide().show(mMainActivity);

    }

    private void showGuideView4() {
        //第一步 初始化GuideBuilder
        mGuideLayout = (LinearLayout) homeToolTypeAdapter.getViewByPosition(3, R.id.layout_nav);
        GuideBuilder builderToolbarFront = new GuideBuilder();
        builderToolbarFront.setAutoDismiss(true);
        //设置目标view
        builderToolbarFront.setTargetView(mGuideLayout);
        //设置背景透明度
        builderToolbarFront.setAlpha(150);
        //设置目标view的圆角弧度
        builderToolbarFront.setHighTargetCorner(15);
        builderToolbarFront.setHighTargetPadding(15);
        builderToolbarFront.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                showGuideView5();
            }
        });

        int space = mGuideLayout.getLeft() + mGuideLayout.getWidth() / 2
                - getResources().getDisplayMetrics().widthPixels / 2 + 30;

        //第二步 构建引导页的提示文字和样式
        FreshmanGuideComponent frontToolbarComponent = new FreshmanGuideComponent(mMainActivity, getString(R.string.txt_guide_phone_backup), true, DisplayUtil.px2dip(mMainActivity,space));
        builderToolbarFront.addComponent(frontToolbarComponent);
        //第四步 通过GuideBuilder生成引导页并显示
        builderToolbarFront.createGuide().show(mMainActivity);

    }

    private void showGuideView5() {
        //第一步 初始化GuideBuilder
        GuideBuilder builderToolbarFront = new GuideBuilder();
        //设置目标view
        builderToolbarFront.setTargetView(mMainActivity.mGuideAddLayout);
        //设置背景透明度
        builderToolbarFront.setAlpha(150);
        builderToolbarFront.setHighTargetGraphStyle(1);
        builderToolbarFront.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                // The last overlay's dismissal hands over to the welcome dialog instead of another
                // overlay.
                showWelcomeDialog();
            }
        });

        //第二步 构建引导页的提示文字和样式
        FreshmanGuideComponent frontToolbarComponent = new FreshmanGuideComponent(mMainActivity, getString(R.string.txt_guide_upload_btn), true, 0);
        builderToolbarFront.addComponent(frontToolbarComponent);
        //第四步 通过GuideBuilder生成引导页并显示
        builderToolbarFront.createGuide().show(mMainActivity);

    }

    /**
     * The positive button closes the dialog and opens backup in its first-use mode. The negative
     * button only closes it.
     */
    private void showWelcomeDialog() {
        new LenovoDialog.Builder(mMainActivity)
                .title(R.string.txt_welcome_use)
                .content(R.string.txt_try_use_backup)
                .positive(R.string.txt_backup_now)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    //前往备份页面备份
                    gotoPhoneBackUpActivity(true);
                })
                .negative(R.string.upgrade_next_time)
                .onNegative((dialog, which) -> {
                            dialog.dismiss();
                        }

                ).show();
    }

    /**
     * "isFreshmanGuide" is true only from the welcome dialog; the backup setting tile passes
     * false.
     */
    private void gotoPhoneBackUpActivity(boolean first) {
        Intent intent = new Intent(mMainActivity, BackupActivity.class);
        intent.putExtra("isFreshmanGuide", first);
        startActivity(intent);
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
        // The position indexes the key array of the adapter that was clicked. For example,
        // position 2 in the file grid gives ITEM_AUDIO, which opens AudioDbActivity. An unknown
        // adapter leaves item at 0, so checkActivity does nothing.
        int item = 0;
        if (adapter == homeFileTypeAdapter) {
            item = ITEM_TEXT_FIRST[position];
        } else if (adapter == homeToolTypeAdapter) {
            item = ITEM_TEXT_SECOND[position];
        }
        FastClickCheckUtil.check(view);
        checkActivity(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any pending device name retry, so it cannot run against a destroyed view.
        mRefreshHandler.removeCallbacks(mDeviceNameTask);
    }


    @Override
    public void onResume() {
        super.onResume();
        // While the host activity is checking the PIN code, the title refresh and the first-launch
        // guide are both skipped for this resume.
        if (mMainActivity.mCheckingPinCode) {
            return;
        }
        // Shows the cached device name at once, without a server request.
        if (mLoginSession != null) {
            final Device device = mLoginSession.getDevice();
            if (null != device) {
                mTitleBackLayout.setTitle(device.getName());
            }
        }
        // Runs only while "isNeedGuide" is unset or true. It is set to false before the guide is
        // scheduled, so this block runs once per install.
        if (SharedPreferencesHelper.get("isNeedGuide", true)) {
            AnalyticsTracker.getInstance().smartInitialize(mMainActivity);
            AnalyticsTracker.getInstance().getDeviceInfo(mMainActivity);
            // "ludp" defaults to true. The value read is written back unchanged, so the key is
            // stored from then on, and it decides whether analytics reporting is enabled or
            // disabled.
            boolean ludp = SharedPreferencesHelper.get("ludp", true);
            if (ludp) {
                SharedPreferencesHelper.put("ludp", true);
                AnalyticsTracker.getInstance().enableReport();
            } else {
                SharedPreferencesHelper.put("ludp", false);
                AnalyticsTracker.getInstance().disableReport();
            }
            for (int i = 0; i < 10; i++) {
                AnalyticsTracker.getInstance().trackEvent("task", "first_launch");
            }
            SharedPreferencesHelper.put("isNeedGuide", false);
            Handler handler = new Handler();   //创建一个Handler用于消息的处理
            // Waits 350 ms, then posts to the file grid's message queue, so the first overlay is
            // queued behind work already waiting there. A non-null mFileRecyclerView is required,
            // since it is set in initViews.
            handler.postDelayed(() -> mFileRecyclerView.post(() -> showGuideView1())
                    , 350);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the cached session before onResume reads it, so the title comes from the
        // current session's device.
        mLoginSession = LoginManage.getInstance().getLoginSession();
    }
}
