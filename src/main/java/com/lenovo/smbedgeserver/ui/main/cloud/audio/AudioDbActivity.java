/*
 * Runs the audio library screen: three tabs (all, singer, album), each backed by a fragment, with
 * a title menu to choose a backup source and a drop-down to choose the sort order. Tab switches,
 * source choices and sort choices all end in updateData, which shows a loading indicator and asks
 * the fragment for the current page to reload. While the screen is resumed, a worker thread posts
 * a message every two seconds to the main-thread handler. The handler then refreshes a badge with
 * the count of pending uploads and downloads. Each resume also refetches the backup users that
 * fill the source menu.
 */
package com.lenovo.smbedgeserver.ui.main.cloud.audio;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.db.bean.UserSettings;
import com.lenovo.smbedgeserver.db.dao.UserSettingDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.deviceapi.api.backup.GetBackUpUserListOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.bean.backup.BackupUser;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.FileOrderType;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.TabEntityTrans;
import com.lenovo.smbedgeserver.service.OneSpaceService;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.ui.main.cloud.SearchActivity;
import com.lenovo.smbedgeserver.ui.trans.othertrans.TransActivity;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.FastClickCheckUtil;
import com.lenovo.smbedgeserver.widget.BadgeView;
import com.lenovo.smbedgeserver.widget.ClearEditText;
import com.lenovo.smbedgeserver.widget.SelectManageTypeView;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;
import com.lenovo.smbedgeserver.widget.popmenu.DropPopMenu;
import com.lenovo.smbedgeserver.widget.popmenu.MenuItem;
import com.lenovo.smbedgeserver.widget.tablayout.CommonTabLayout;
import com.lenovo.smbedgeserver.widget.tablayout.listener.CustomTabEntity;
import com.lenovo.smbedgeserver.widget.tablayout.listener.OnTabSelectListener;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class AudioDbActivity extends MyBaseActivity {
    private static final String TAG = "AudioDbActivity";

    /**
     * Message code the worker thread posts so the handler runs refreshTransferList on the main
     * thread.
     */
    private static final int MSG_REFRESH_UI = 10;

    protected TitleBackLayout mTitleLayout;
    private BadgeView mTransferBadgeView;
    private SelectManageTypeView mSelectMangeTypeView;
    /**
     * Fixed to audio and passed to the search screen as the "type" extra.
     */
    private final OneFileType mFileType = OneFileType.AUDIO;

    /**
     * Filled by initFragment in the order all, singer, album, so list index, tab position and
     * mCurPageIndex all use 0, 1 and 2 for the same page.
     */
    protected List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Set by changFragmentByIndex and used to route select, dismiss and reload calls to the
     * visible fragment.
     */
    protected int mCurPageIndex = 0;

    public int mCurTabPosition = 0;

    private FragmentManager fragmentManager;
    private Fragment mCurNavFragment;

    private ImageButton mSortBtn;

    private FileOrderType mOrderType = FileOrderType.NAME_ASC;
    /**
     * Stays null if initLoginSession fails, yet the sort menu reads it directly, so the login
     * session must be available before that menu opens.
     */
    private UserSettings mUserSettings = null;
    /**
     * Derived from the saved order code in showOrderPopView (0/1 gives 1, 2/3 gives 3, 4/5 gives
     * 2), and set to the clicked position plus one after a choice.
     */
    private int selectedSortId;//1：名字排序，2：空间排序，3：时间排序

    /**
     * Filled only by getBackupUser, with entries whose client name is "iOS" skipped; source menu
     * row i (from 2 up) shows element i - 2.
     */
    private final ArrayList<BackupUser> mBackupUserList = new ArrayList<>();
    /**
     * Empty while "all devices" is chosen, otherwise the uuid of the chosen backup user; sent to
     * the search screen.
     */
    protected String mCurBackupUuid = "";

    private int mainColor;
    private int textMainColor;
    /**
     * Row index in the source menu: row 0 is the header, 1 is all devices, and 2 and up are backup
     * users. It starts at 1 to match the initial title and empty uuid.
     */
    private int selectedBackupUserId = 1;

    /**
     * Title order fixes the tab positions, which must match the fragment order in mFragmentList.
     */
    private static final int[] TAB_ITEM_TITLE = new int[]{
            R.string.item_type_all,
            R.string.document_audio_singer,
            R.string.document_audio_album
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_db);

        // The session is loaded before initView so that the sort menu and getBackupUser, which
        // runs in onResume, can use mLoginSession and mUserSettings.
        initLoginSession();
        mainColor = ContextCompat.getColor(this, R.color.color_EBB973);
        textMainColor = ContextCompat.getColor(this, R.color.color_271C0C);

        initView();
    }

    private void initLoginSession() {
        try {
            mLoginSession = LoginManage.getInstance().getLoginSession();
            mUserSettings = mLoginSession.getUserSettings();
        } catch (Exception e) {
            // A failure is only printed, which leaves mUserSettings null.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        AnalyticsTracker.getInstance().trackPagePause("music_time");
        // Ends the badge polling while the screen is in the background; onResume starts a new
        // thread.
        stopRefreshUiThread();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().trackPageResume("music_time");

        // The backup user list is refetched on every resume, so the source menu reflects users
        // added or removed meanwhile.
        getBackupUser();
        startRefreshUiThread();
    }

    private void initView() {
        mSortBtn = (ImageButton) $(R.id.ibtn_sort, v -> showOrderPopView(v));

        initTabLayout();
        initTitleLayout();
        initTransViews();
        // Runs last because it shows tab 0 straight away and triggers its first load.
        initFragment();

        RelativeLayout layout_search = (RelativeLayout) $(R.id.layout_search);
        layout_search.setVisibility(View.VISIBLE);
        showSearchLayout();
    }

    private void initTabLayout() {
        ArrayList<CustomTabEntity> tabEntityList = new ArrayList<>();

        for (int item : TAB_ITEM_TITLE) {
            TabEntityTrans tabEntity = new TabEntityTrans(getString(item));
            tabEntityList.add(tabEntity);
        }

        CommonTabLayout tabLayout = (CommonTabLayout) $(R.id.tab_layout);
        tabLayout.setTabData(tabEntityList);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mCurTabPosition = position;
                // The sort button is visible only on the "all" tab, position 0.
                if (position == 0) {
                    mSortBtn.setVisibility(View.VISIBLE);
                } else {
                    mSortBtn.setVisibility(View.GONE);
                }
                // The tab position doubles as the fragment index, so this switches pages and
                // reloads.
                changFragmentByIndex(mCurTabPosition);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    private void initTitleLayout() {
        mTitleLayout = (TitleBackLayout) $(R.id.audio_title);
        // Matches the initial source state: selectedBackupUserId 1 and an empty mCurBackupUuid.
        mTitleLayout.setTitle(R.string.txt_all_device);
        mTitleLayout.setLeftTextVisible(false);
        mTitleLayout.setTransBtnVisible(View.VISIBLE);
        mTitleLayout.setTitleLineVisible(false);
        mTitleLayout.setUploadBtnVisible(View.VISIBLE);
        mTitleLayout.setArrowVisible(View.VISIBLE);
        mTitleLayout.setShadowRadius(0);

        mTitleLayout.addTitleClickListener(v -> {
            FastClickCheckUtil.check(v);
            showBackupUserPopView(mTitleLayout);
        });

        mTitleLayout.addTransClickListener(v -> startActivity(new Intent(AudioDbActivity.this, TransActivity.class)));

        mTitleLayout.addBackClickListener(v -> finish());

        mTitleLayout.setOnUploadClickListener(v -> {
            FastClickCheckUtil.check(v);
            // A new picker is built on each tap and centred over the title bar.
            mSelectMangeTypeView = new SelectManageTypeView(this, "");
            mSelectMangeTypeView.showPopupCenter(mTitleLayout);
        });

        mTitleLayout.setOnSelectListener(new TitleBackLayout.OnFileSelectListener() {
            @Override
            public void onSelect(boolean bSelect) {
                // Only the all-files fragment at index 0 receives the select-all toggle; the
                // singer and album branches just cast their fragment.
                switch (mCurPageIndex) {
                    case 0:
                        AudioDbAllFragment audioDbAllFragment = (AudioDbAllFragment) mFragmentList.get(0);
                        audioDbAllFragment.doAll(bSelect);
                        break;
                    case 1:
                        AudioSingerDbFragment audioSingerDbFragment = (AudioSingerDbFragment) mFragmentList.get(1);
                        break;
                    case 2:
                        AudioAlbumDbFragment audioAlbumDbFragment = (AudioAlbumDbFragment) mFragmentList.get(2);
                        break;
                }
            }

            @Override
            public void onDismiss() {
                switch (mCurPageIndex) {
                    case 0:
                        AudioDbAllFragment audioDbAllFragment = (AudioDbAllFragment) mFragmentList.get(0);
                        // Leaves multi-select mode on the all-files fragment when the selection
                        // bar is dismissed.
                        audioDbAllFragment.setMultiModel(false, 0);
                        break;
                    case 1:
                        AudioSingerDbFragment audioSingerDbFragment = (AudioSingerDbFragment) mFragmentList.get(1);
                        break;
                    case 2:
                        AudioAlbumDbFragment audioAlbumDbFragment = (AudioAlbumDbFragment) mFragmentList.get(2);
                        break;
                }
            }
        });
    }

    private void initTransViews() {
        ImageView imageView = (ImageView) $(R.id.ibtn_title_trans);

        // Attached to the transfer icon's top-right corner and hidden until refreshTransferList
        // finds pending transfers.
        mTransferBadgeView = new BadgeView(this);
        mTransferBadgeView.setText("0");
        mTransferBadgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
        mTransferBadgeView.setBadgeMargin(0, 0, 0, 0);
        mTransferBadgeView.setTargetView(imageView);
        mTransferBadgeView.setTypeface(Typeface.DEFAULT);
        mTransferBadgeView.setVisibility(View.GONE);
    }

    private void showOrderPopView(View v) {
        // Saved codes come in pairs, and the parity decides the arrow: for example, code 3 gives
        // selectedSortId 3 (time), and 3 % 2 == 1 shows the descending icon. Even codes show
        // ascending.
        int fileOrderType = mUserSettings.getFileOrderType();
        switch (fileOrderType) {
            case 0:
            case 1:
                selectedSortId = 1;
                break;
            case 2:
            case 3:
                selectedSortId = 3;
                break;
            case 4:
            case 5:
                selectedSortId = 2;
                break;
        }

        List<MenuItem> list = new ArrayList<>();

        // The active sort row gets the highlight colour and a direction icon; the other rows get
        // the neutral icon and the normal text colour.
        if (selectedSortId == 1) {
            MenuItem item = new MenuItem(mUserSettings.getFileOrderType() % 2 == 0 ? R.drawable.sort_asc : R.drawable.sort_desc, 1, getString(R.string.title_cmd_name_sort), mainColor, false, false);
            list.add(item);
        } else {
            MenuItem item2 = new MenuItem(R.drawable.icon_sort_none, 1, getString(R.string.title_cmd_name_sort), textMainColor, false, false);
            list.add(item2);
        }
        if (selectedSortId == 2) {
            MenuItem item = new MenuItem(mUserSettings.getFileOrderType() % 2 == 0 ? R.drawable.sort_asc : R.drawable.sort_desc, 2, getString(R.string.title_cmd_space_sort), mainColor, false, false);
            list.add(item);
        } else {
            MenuItem item2 = new MenuItem(R.drawable.icon_sort_none, 2, getString(R.string.title_cmd_space_sort), textMainColor, false, false);
            list.add(item2);
        }
        if (selectedSortId == 3) {
            MenuItem item = new MenuItem(mUserSettings.getFileOrderType() % 2 == 0 ? R.drawable.sort_asc : R.drawable.sort_desc, 3, getString(R.string.title_cmd_time_sort), mainColor, true, false, false, false);
            list.add(item);
        } else {
            MenuItem item2 = new MenuItem(R.drawable.icon_sort_none, 3, getString(R.string.title_cmd_time_sort), textMainColor, true, false, false, false);
            list.add(item2);
        }

        DropPopMenu dropPopMenu = new DropPopMenu(this);
        dropPopMenu.setTriangleIndicatorViewColor(0x0F000000);
        dropPopMenu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        dropPopMenu.setItemTextColor(0x0F271C0C);
        dropPopMenu.setOnItemClickListener((parent, view, position, id, menuItem) -> {
            // Menu positions 0, 1 and 2 map to sort ids 1 (name), 2 (size) and 3 (time).
            selectedSortId = position + 1;
            int savedType = mUserSettings.getFileOrderType();
            switch (position) {
                case 0:
                    // Tapping the active ascending sort flips it to descending; any other saved
                    // state gives ascending. For example, saved TIME_ASC plus a tap on name gives
                    // NAME_ASC.
                    mOrderType = (savedType == FileOrderType.getTypeInter(FileOrderType.NAME_ASC)) ? FileOrderType.NAME_DESC : FileOrderType.NAME_ASC;
                    break;
                case 1:
                    mOrderType = (savedType == FileOrderType.getTypeInter(FileOrderType.SIZE_ASC)) ? FileOrderType.SIZE_DESC : FileOrderType.SIZE_ASC;
                    break;
                case 2:
                    mOrderType = (savedType == FileOrderType.getTypeInter(FileOrderType.TIME_ASC)) ? FileOrderType.TIME_DESC : FileOrderType.TIME_ASC;
                    break;
                default:
                    mOrderType = null;
                    break;
            }
            // The new order is written to the in-memory settings, the login session and the
            // database, and only then is the list reloaded.
            mUserSettings.setFileOrderType(FileOrderType.getTypeInter(mOrderType));
            LoginManage.getInstance().getLoginSession().setUserSettings(mUserSettings);
            UserSettingDao.update(mUserSettings);
            //排序变化以后，重新请求列表
            updateData();
        });

        dropPopMenu.setMenuList(list);
        dropPopMenu.show(v);
        //设置阴影背景色
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Keeps the activity window fully opaque while the drop-down is shown.
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }

    private void showBackupUserPopView(View v) {
        List<MenuItem> list = new ArrayList<>();

        // Builds size + 2 rows: header, all devices, then one row per backup user. With two users,
        // i runs 0..3: rows 2 and 3 show users 0 and 1, and the last row goes through the final
        // branch with a different flag.
        for (int i = 0; i <= mBackupUserList.size() + 1; i++) {
            if (i == 0) {
                MenuItem item = new MenuItem(R.drawable.icon_sort_none, 0, getString(R.string.txt_select_check_device), mainColor, true, false, true, false);
                list.add(item);
            } else if (i == 1) {
                // The chosen row is marked with the confirm icon and the highlight colour.
                if (selectedBackupUserId == i) {
                    MenuItem item = new MenuItem(R.drawable.icon_sort_confirm, 0, getString(R.string.txt_all_device), mainColor, true, false, true, false);
                    list.add(item);
                } else {
                    MenuItem item = new MenuItem(R.drawable.icon_sort_none, 0, getString(R.string.txt_all_device), textMainColor, true, false, true, false);
                    list.add(item);
                }
            } else if (1 < i && i < mBackupUserList.size() + 1) {
                if (selectedBackupUserId == i) {
                    MenuItem item = new MenuItem(R.drawable.icon_sort_confirm, 0, mBackupUserList.get(i - 2).getDisplayName(), mainColor, true, false, true, false);
                    list.add(item);
                } else {
                    MenuItem item = new MenuItem(R.drawable.icon_sort_none, 0, mBackupUserList.get(i - 2).getDisplayName(), textMainColor, true, false, true, false);
                    list.add(item);
                }
            } else {
                if (selectedBackupUserId == i) {
                    MenuItem item = new MenuItem(R.drawable.icon_sort_confirm, 0, mBackupUserList.get(i - 2).getDisplayName(), mainColor, true, false, false, false);
                    list.add(item);
                } else {
                    MenuItem item = new MenuItem(R.drawable.icon_sort_none, 0, mBackupUserList.get(i - 2).getDisplayName(), textMainColor, true, false, false, false);
                    list.add(item);
                }
            }
        }

        DropPopMenu dropPopMenu = new DropPopMenu(this);
        dropPopMenu.setTriangleIndicatorViewColor(0x0F000000);
        dropPopMenu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        dropPopMenu.setItemTextColor(0x0F271C0C);
        dropPopMenu.setOnItemClickListener((parent, view, position, id, menuItem) -> {
            mTitleLayout.showSelectedView(false, true);
            // Tapping the header row (position 0) keeps the earlier choice but still reloads.
            if (position != 0) {
                selectedBackupUserId = position;
            }
            if (selectedBackupUserId != 0) {
                // Row 1 clears the uuid and restores the "all devices" title; higher rows take the
                // uuid and name from mBackupUserList at position - 2.
                if (selectedBackupUserId == 1) {
                    mCurBackupUuid = "";
                    mTitleLayout.setTitle(R.string.txt_all_device);
                } else {
                    mCurBackupUuid = mBackupUserList.get(selectedBackupUserId - 2).getUuid();
                    mTitleLayout.setTitle(mBackupUserList.get(selectedBackupUserId - 2).getDisplayName());
                }
            }
            //设备选择变化以后，重新请求列表
            updateData();
        });

        dropPopMenu.setMenuList(list, 12);
        dropPopMenu.show(v);
        //设置阴影背景色
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }

    private void initFragment() {
        fragmentManager = getSupportFragmentManager();

        // The screen always opens on the "all" tab.
        mCurPageIndex = 0;//显示指定的item

        mFragmentList.add(new AudioDbAllFragment());
        mFragmentList.add(new AudioSingerDbFragment());
        mFragmentList.add(new AudioAlbumDbFragment());

        changFragmentByIndex(mCurPageIndex);
    }

    public void changFragmentByIndex(int index) {
        try {
            // Any exception here, including one thrown from updateData, is caught and dropped,
            // leaving the screen on whatever state it had reached.
            Fragment toFragment = mFragmentList.get(index);

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The outgoing fragment is paused by direct call and hidden; reselecting the current
            // fragment skips this.
            if (mCurNavFragment != null && toFragment != mCurNavFragment) {
                mCurNavFragment.onPause();
                fragmentTransaction.hide(mCurNavFragment);
            }

            mCurNavFragment = toFragment;
            mCurPageIndex = index;

            // An already-added but hidden fragment gets a direct onResume and is shown; a fragment
            // shown for the first time is added to the container instead.
            if (toFragment.isAdded()) {
                if (!toFragment.isVisible()) {
                    toFragment.onResume();
                    fragmentTransaction.show(toFragment);
                }
            } else {
                fragmentTransaction.add(R.id.frame_layout_audio_db, toFragment);
            }

            // Commits even after the activity state has been saved, where a plain commit would
            // throw.
            fragmentTransaction.commitAllowingStateLoss();

            // Every switch reloads the target page, including one already loaded earlier.
            updateData();
        } catch (Exception e) {

        }

    }

    /**
     * Dispatches on mCurPageIndex; values outside 0..2 do nothing and show no loading indicator.
     */
    private void updateData() {
        if (mCurPageIndex == 0) {
            AudioDbAllFragment audioDbAllFragment = (AudioDbAllFragment) mFragmentList.get(0);
            showLoading(R.string.loading, true);
            // The all-files list is requested with argument 0, while the singer and album pages
            // use their own list calls.
            audioDbAllFragment.getOneFileList(0);
        } else if (mCurPageIndex == 1) {
            AudioSingerDbFragment audioSingerDbFragment = (AudioSingerDbFragment) mFragmentList.get(1);
            showLoading(R.string.loading, true);
            audioSingerDbFragment.getSingerList();
        } else if (mCurPageIndex == 2) {
            AudioAlbumDbFragment audioAlbumDbFragment = (AudioAlbumDbFragment) mFragmentList.get(2);
            showLoading(R.string.loading, true);
            audioAlbumDbFragment.getAlbumList();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode; only a second press leaves the screen.
        if (mTitleLayout.isSelectView()) {
            mTitleLayout.showSelectedView(false, true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * ----------------------------------------------------------------------
     * 搜索按钮
     */
    private void showSearchLayout() {
        RelativeLayout layout_search = (RelativeLayout) $(R.id.layout_search);
        layout_search.setVisibility(View.VISIBLE);
        ClearEditText searchEdit = (ClearEditText) $(R.id.search_edit);
        searchEdit.setHint(R.string.hint_search_audio);
        searchEdit.setOnClickListener(v -> {
            // Search is sent both "android" and "ios" clients, an empty path, the audio type and
            // the current backup uuid, whereas getBackupUser sends only "android".
            ArrayList<String> clientList = new ArrayList<>();
            clientList.clear();
            clientList.add("android");
            clientList.add("ios");
            Intent intent = new Intent(AudioDbActivity.this, SearchActivity.class);
            intent.putExtra("type", mFileType);
            String path = "";
            intent.putExtra("mSearchPath", path);
            intent.putExtra("uuid", mCurBackupUuid);
            intent.putStringArrayListExtra("client", clientList);
            startActivity(intent);
        });
    }

    /**
     * Null whenever polling is stopped.
     */
    private UiThread mThread = null;

    private void startRefreshUiThread() {
        // A new thread is started only if none exists or the last one has ended, so repeated
        // resumes do not stack pollers.
        if (mThread == null || !mThread.isAlive()) {
            mThread = new UiThread();
            mThread.start();
        }
    }

    private void stopRefreshUiThread() {
        if (mThread != null) {
            mThread.stopThread();
            mThread = null;
        }
    }

    private void resumeRefreshUiThread() {
        if (mThread != null) {
            mThread.resumeThread();
        }
    }

    private void pauseRefreshUiThread() {
        if (mThread != null) {
            mThread.pauseThread();
        }
    }

    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_UI) {
                refreshTransferList();
            }

            super.handleMessage(msg);
        }
    };

    public class UiThread extends Thread {
        private boolean stop = false;
        private boolean pause = false;

        @Override
        public void run() {
            // Each pass posts one refresh and sleeps 2000 ms. The interrupt from stopThread breaks
            // the sleep, the exception is printed, and the loop then sees stop and exits.
            while (!stop) {
                if (pause) {
                    try {
                        synchronized (this) {
                            // Waits on the thread object itself, the same monitor that
                            // resumeThread notifies.
                            wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    Message msg = new Message();
                    msg.what = MSG_REFRESH_UI;
                    handler.sendMessage(msg);

                    Thread.sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void stopThread() {
            stop = true;
            this.interrupt();
        }

        public void pauseThread() {
            // Takes effect at the start of the next loop pass, after the current sleep.
            pause = true;
        }

        public void resumeThread() {
            synchronized (this) {
                pause = false;
                notify();
            }
        }
    }

    /**
     * Runs on the main thread through the handler; with no service bound it leaves the badge
     * unchanged.
     */
    private synchronized void refreshTransferList() {
        OneSpaceService service = MyApplication.getService();

       if (service != null) {
           // A null upload list skips this tick and leaves the badge as it was.
           if (service.getUploadList() == null) {
               return;
           }

           int unfinishedDownCount = service.getDownloadList().size();
           int unfinishedUpCount = service.getUploadList().size();
           int totalCount = unfinishedDownCount + unfinishedUpCount;
           if (totalCount > 0) {
               // The count is capped for display: for example, 60 downloads plus 45 uploads gives
               // 105, shown as "99+". A total of 0 hides the badge.
               if (totalCount > 99) {
                   mTransferBadgeView.setText("99+");
               } else {
                   mTransferBadgeView.setText(String.valueOf(totalCount));
               }
               mTransferBadgeView.setVisibility(View.VISIBLE);
           } else {
               mTransferBadgeView.setVisibility(View.GONE);
           }
       }
    }

    private void getBackupUser() {
        // Only Android backup users are requested; the loop below also skips any entry whose
        // client name is "iOS".
        ArrayList<String> clientList = new ArrayList<>();
        clientList.clear();
        clientList.add("android");

        GetBackUpUserListOneDeviceApi userInfoApi = new GetBackUpUserListOneDeviceApi(mLoginSession);
        userInfoApi.setOnRequestListener(new GetBackUpUserListOneDeviceApi.OnRequestListener() {
            @Override
            public void onStart(String tag) {
            }

            @Override
            public void onSuccess(String tag, ArrayList<BackupUser> backupUserList) {
                // Each success replaces the whole list, and users flagged as deleted get a suffix
                // appended to their display name.
                mBackupUserList.clear();
                if (!EmptyUtils.isEmpty(backupUserList)) {
                    for (BackupUser backupUser : backupUserList) {
                        if (!"iOS".equals(backupUser.getClientName())) {
                            if (backupUser.getIsUserDelete() == 1) {// 用户已删除
                                backupUser.setDisplayName(backupUser.getDisplayName() + getString(R.string.tips_user_delete));
                            }
                            mBackupUserList.add(backupUser);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String tag, int errorNo, String strMsg) {
                // On failure, a toast shows the device error message and the previous list is
                // kept.
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
            }
        });
        userInfoApi.setClientList(clientList);
        userInfoApi.getUserInfo();
    }
}
