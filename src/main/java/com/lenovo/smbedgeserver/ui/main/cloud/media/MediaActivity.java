/*
 * Shows the picture or video library of a device as a day, month or year timeline or as one flat
 * list, with four fragments held in mFragmentList and swapped by changFragmentByIndex. Two tabs, a
 * granularity popup and a backup-device popup all route through changFragmentByIndex or
 * updateData, which reloads the visible fragment. The file type comes from the launching intent
 * and selects the search hint, sort menu and analytics page name. While the activity is resumed, a
 * background thread posts a message every two seconds, and the handler then updates a badge with
 * the count of pending uploads and downloads.
 */
package com.lenovo.smbedgeserver.ui.main.cloud.media;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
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

/**
 * 时间轴
 */
public class MediaActivity extends MyBaseActivity {

    /**
     * Background loop that posts MSG_REFRESH_UI to the activity handler every two seconds until
     * stopThread is called. pauseThread parks the loop on this object's monitor until resumeThread
     * notifies it. The loop ends the next time it tests stop, so one more refresh message can
     * still be posted after a stop.
     */
    public class UiThread extends Thread {
        private boolean pause = false;
        private boolean stop = false;

        /**
         * Only sets the flag, without locking, so the loop parks at its next pass rather than at
         * once.
         */
        public void pauseThread() {
            pause = true;
        }

        /**
         * notify must be called while holding this object's monitor, or Java throws
         * IllegalMonitorStateException. Clearing the flag inside the same block means the woken
         * loop sees pause as false.
         */
        public void resumeThread() {
            synchronized (this) {
                pause = false;
                notify();
            }
        }

        @Override
        public void run() {
            while (!stop) {
                // The flag is tested once per pass, so a pause requested during the sleep takes
                // effect after that sleep ends.
                if (pause) {
                    try {
                        synchronized (this) {
                            wait();
                        }
                    } catch (InterruptedException e) {
                        // An interrupt from stopThread lands here during a wait, and control then
                        // falls through to the next post and sleep.
                        e.printStackTrace();
                    }
                }
                try {
                    // Only a message code is sent, and the handler does the view work because it
                    // runs on the main thread.
                    Message message = new Message();
                    message.what = MSG_REFRESH_UI;
                    handler.sendMessage(message);
                    // Sets the refresh period. An interrupt here is caught below, and the loop
                    // then re-checks stop.
                    Thread.sleep(2 * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * interrupt wakes the thread from wait or sleep so that it can see the stop flag without
         * waiting out the full delay.
         */
        public void stopThread() {
            stop = true;
            this.interrupt();
        }
    }

    private static final String TAG = "MediaActivity";
    /**
     * Message code shared by UiThread and the handler to request a transfer-badge refresh.
     */
    private static final int MSG_REFRESH_UI = 10;
    /**
     * Tab 0 covers the day, month and year fragments, and tab 1 maps to fragment index 3, the flat
     * list.
     */
    private static final int[] TAB_ITEM_TITLE = {R.string.media_timeline, R.string.item_type_all};
    protected TitleBackLayout mTitleLayout;
    private BadgeView mTransferBadgeView;
    private FragmentManager fragmentManager;
    /**
     * The order is fixed by initFragment: 0 day, 1 month, 2 year, 3 all. Casts elsewhere rely on
     * these indices.
     */
    protected List<Fragment> mFragmentList = new ArrayList<>();
    protected int mCurPageIndex = 0;
    /**
     * Page shown before the latest switch, set by changFragmentByIndex. The timeline tab uses it
     * to return to the granularity the user last had.
     */
    private int mLastPageIndex = 0;
    public int mCurTabPosition = 0;
    /**
     * Read from the intent extra "type". Several methods call equals on it, so the launching
     * intent must supply it.
     */
    private OneFileType mFileType;
    private FileOrderType mOrderType = FileOrderType.NAME_ASC;
    /**
     * Taken from the login session. The sort popups read and write its file order type.
     */
    private UserSettings mUserSettings = null;
    /**
     * 1-based id of the sort key highlighted in the list sort popups.
     */
    private int selectedSortId;
    private int mainColor;
    private int textMainColor;
    /**
     * Display list for the backup-device popup. Entry k appears at popup position k + 2.
     */
    private final ArrayList<BackupUser> mBackupUserList = new ArrayList<>();
    /**
     * Empty means all devices. Otherwise it holds the uuid of the chosen backup user and is passed
     * to the search screen.
     */
    protected String mCurBackupUuid = "";
    private SelectManageTypeView mSelectMangeTypeView;
    /**
     * Popup position of the chosen device entry: 1 means all devices, and 2 or more indexes
     * mBackupUserList at value minus 2. It starts at 1 to match the initial title.
     */
    private int selectedBackupUserId = 1;
    private UiThread mThread = null;

    /**
     * Created with the no-arg constructor while the activity is constructed, so it dispatches on
     * the main thread, where view updates are allowed.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_REFRESH_UI:
                    refreshTransferList();
                    break;
            }
            super.handleMessage(message);
        }
    };

    /**
     * Fragment currently shown. The next switch hides it.
     */
    private Fragment mCurNavFragment;

    /**
     * Requests the device's backup users for the android and ios clients. On success it rebuilds
     * mBackupUserList, and on failure it shows a toast and leaves the list unchanged. It runs on
     * every onResume, so the popup reflects the latest device state.
     */
    private void getBackupUser() {
        ArrayList<String> clientList = new ArrayList<>();
        clientList.clear();
        clientList.add("android");
        clientList.add("ios");
        GetBackUpUserListOneDeviceApi getUserListDeviceApi = new GetBackUpUserListOneDeviceApi(mLoginSession);
        getUserListDeviceApi.setOnRequestListener(new GetBackUpUserListOneDeviceApi.OnRequestListener() {
            @Override
            public void onFailure(String s, int ret, String data) {
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(ret, data));
            }

            @Override
            public void onStart(String s) {

            }

            @Override
            public void onSuccess(String s, ArrayList<BackupUser> backupUserList) {
                // Clearing first keeps repeated onResume fetches from duplicating entries. An
                // empty result leaves the popup with only its header and the all-devices row.
                mBackupUserList.clear();
                if (!EmptyUtils.isEmpty(backupUserList)) {
                    for (BackupUser mBackupUser : backupUserList) {
                        if (mBackupUser.getIsUserDelete() == 1) {
                            // Deleted users stay in the list but their display name gets a suffix
                            // marking them as deleted.
                            mBackupUser.setDisplayName(mBackupUser.getDisplayName() + getString(R.string.tips_user_delete));
                        }
                        mBackupUserList.add(mBackupUser);

                    }

                }
            }
        });
        getUserListDeviceApi.setClientList(clientList);
        getUserListDeviceApi.getUserInfo();
    }


    /**
     * Add order defines the page indices used by every cast and switch in this class. Showing
     * index 0 at the end also triggers its first load through updateData.
     */
    private void initFragment() {

        fragmentManager = getSupportFragmentManager();
        mCurPageIndex = 0;

        mFragmentList.add(new MediaDbDayFragment());

        mFragmentList.add(new MediaDbMonthFragment());

        mFragmentList.add(new MediaDbYearFragment());
        mFragmentList.add(new MediaDbAllFragment());


        changFragmentByIndex(mCurPageIndex);


    }

    /**
     * Any exception is printed and swallowed, so the activity continues with whatever fields were
     * set before the failure.
     */
    private void initLoginSession() {
        try {
            mLoginSession = LoginManage.getInstance().getLoginSession();
            mUserSettings = mLoginSession.getUserSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the two tabs from TAB_ITEM_TITLE and maps each tab to a fragment index.
     */
    private void initTabLayout() {

        ArrayList<CustomTabEntity> tabEntityList = new ArrayList<>();
        for (int titleResId : TAB_ITEM_TITLE) {
            tabEntityList.add(new TabEntityTrans(getString(titleResId)));
        }

        CommonTabLayout tabLayout = (CommonTabLayout) $(R.id.tab_layout);
        tabLayout.setTabData(tabEntityList);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {

                // Example: on month (1), the user picks the all tab, so change(3) sets last=1 and
                // cur=3. Picking the timeline tab again sees last==1 and restores month. Any other
                // nonzero last restores year.
                mCurTabPosition = position;
                if (mCurTabPosition == 0) {
                    if (mLastPageIndex != 0) {
                        if (mLastPageIndex == 1) {
                            changFragmentByIndex(1);
                        } else {
                            changFragmentByIndex(2);

                        }
                    } else {
                        changFragmentByIndex(0);
                    }
                } else {
                    // Skips the switch when the list is already shown, because each switch also
                    // reloads data.
                    if (mCurPageIndex != 3) {
                        changFragmentByIndex(3);
                    }
                }

            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    /**
     * Configures the title bar. Title taps open the backup-device popup, the transfer button opens
     * TransActivity, and the upload button opens a centered type picker.
     */
    private void initTitleLayout() {

        mTitleLayout = (TitleBackLayout) $(R.id.layout_title);

        mTitleLayout.setTitle(R.string.txt_all_device);
        mTitleLayout.setLeftTextVisible(false);
        mTitleLayout.setUploadBtnVisible(View.VISIBLE);
        mTitleLayout.setUploadButtonDesc(R.string.text_desc_upload_opt);
        mTitleLayout.setTransBtnVisible(View.VISIBLE);
        mTitleLayout.setTransButtonDesc(R.string.text_desc_trans_opt);
        mTitleLayout.setTitleLineVisible(false);
        mTitleLayout.setArrowVisible(View.VISIBLE);
        mTitleLayout.setShadowRadius(0);

        mTitleLayout.addTitleClickListener(view -> {
            FastClickCheckUtil.check(view);
            showBackupUserPopView(mTitleLayout);

        });

        mTitleLayout.addBackClickListener(view -> finish());

        mTitleLayout.addTransClickListener(view -> startActivity(new Intent(MediaActivity.this, TransActivity.class)));

        mTitleLayout.addUploadClickListener(view -> {

            mSelectMangeTypeView = new SelectManageTypeView(MediaActivity.this, "");
            mSelectMangeTypeView.showPopupCenter(mTitleLayout);

        });


        // Forwards select-all and dismiss from the title's multi-select bar to the fragment of the
        // current page. The year page (index 2) has no case, so nothing happens there.
        mTitleLayout.setOnSelectListener(new TitleBackLayout.OnFileSelectListener() {
            @Override
            public void onSelect(boolean allSelected) {
                switch (mCurPageIndex) {
                    case 0:
                        ((MediaDbDayFragment) mFragmentList.get(0)).doAll(allSelected);
                        break;
                    case 1:
                        ((MediaDbMonthFragment) mFragmentList.get(1)).doAll(allSelected);
                        break;

                    case 3:
                        ((MediaDbAllFragment) mFragmentList.get(3)).doAll(allSelected);
                        break;
                    default:
                        break;

                }
            }

            // Closing the selection bar takes the current fragment out of multi-select mode.
            @Override
            public void onDismiss() {
                switch (mCurPageIndex) {
                    case 0:
                        ((MediaDbDayFragment) mFragmentList.get(0)).setMultiModel(false, 0);
                        break;
                    case 1:
                        ((MediaDbMonthFragment) mFragmentList.get(1)).setMultiModel(false, 0);
                        break;

                    case 3:
                        ((MediaDbAllFragment) mFragmentList.get(3)).setMultiModel(false, 0);
                        break;
                    default:
                        break;

                }

            }
        });
    }

    /**
     * Attaches a count badge to the title's transfer icon. It stays hidden until
     * refreshTransferList finds pending transfers.
     */
    private void initTransViews() {

        ImageView ibtn_trans = (ImageView) $(R.id.ibtn_title_trans);
        mTransferBadgeView = new BadgeView(this);
        //右上角 显示个数 ，默认是一个红点，点的大小可以设置
        mTransferBadgeView.setText("0");
        mTransferBadgeView.setBadgeGravity(Gravity.TOP | Gravity.END);
        //设置文字的偏离量
        mTransferBadgeView.setBadgeMargin(0, 0, 0, 0);
        //将这个badgeView绑定在View上
        mTransferBadgeView.setTargetView(ibtn_trans);
        mTransferBadgeView.setTypeface(Typeface.DEFAULT);

        mTransferBadgeView.setVisibility(View.GONE);

    }

    /**
     * mFileType is read before any other setup, because the sort handler and showSearchLayout call
     * equals on it.
     */
    private void initView() {
        Intent oIntent = getIntent();
        if (oIntent != null) {
            OneFileType fileType = (OneFileType) oIntent.getSerializableExtra("type");
            if (fileType != null) {
                mFileType = fileType;
            }
        }
        // On timeline pages the sort button picks day, month or year. On the list page it opens
        // the sort-key menu for pictures or for videos.
        $(R.id.ibtn_sort, view -> {
                    if (mCurPageIndex != 3) {
                        showTimelinePopView(view);
                    } else {
                        if (mFileType.equals(OneFileType.PICTURE)) {
                            showPicAllSortPopView(view);
                        } else {
                            showVideoAllSortPopView(view);
                        }
                    }

                }
        );


        initTabLayout();

        initTitleLayout();

        initTransViews();

        //初始化frament
        initFragment();

        ((RelativeLayout) $(R.id.layout_search)).setVisibility(View.VISIBLE);

        showSearchLayout();

    }

    /**
     * Parks the refresh loop without ending it. resumeRefreshUiThread wakes it.
     */
    private void pauseRefreshUiThread() {
        if (mThread != null) {
            mThread.pauseThread();
        }
    }

    /**
     * Sums pending downloads and uploads from the service. For example, 120 shows "99+", 7 shows
     * "7", and 0 hides the badge. It returns early while the service or its upload list is absent.
     */
    private synchronized void refreshTransferList() {

        OneSpaceService oneSpaceService = MyApplication.getService();
        if (oneSpaceService == null || oneSpaceService.getUploadList() == null) {
            return;
        }
        int downNum = oneSpaceService.getDownloadList().size();
        int upNum = oneSpaceService.getUploadList().size();
        int sTransferLeaveNum = downNum + upNum;
        if (sTransferLeaveNum > 0) {
            if (sTransferLeaveNum > 99) {
                mTransferBadgeView.setText("99+");
            } else {
                mTransferBadgeView.setText(String.valueOf(sTransferLeaveNum));
            }

            mTransferBadgeView.setVisibility(View.VISIBLE);
        } else {
            mTransferBadgeView.setVisibility(View.GONE);
        }

    }

    /**
     * Wakes a parked refresh loop. It does nothing when no thread exists.
     */
    private void resumeRefreshUiThread() {
        if (mThread != null) {
            mThread.resumeThread();
        }
    }

    /**
     * Builds the device menu: position 0 is a header, 1 is all devices, and 2 to size+1 map to
     * mBackupUserList entries at position minus 2. Example with three users: i runs 0 to 4, with 2
     * and 3 in the middle branch and 4 in the last branch, which passes a different flag. With no
     * users, only positions 0 and 1 are built. The entry whose position equals
     * selectedBackupUserId gets the confirm icon and main color.
     */
    private void showBackupUserPopView(View viewId) {
        List<MenuItem> showList = new ArrayList<>();
        for (int i = 0; i <= mBackupUserList.size() + 1; i++) {
            if (i == 0) {
                MenuItem backupCurrentHistory = new MenuItem(R.drawable.icon_sort_none, 0, getString(R.string.txt_select_check_device), textMainColor, true, false, true, false);
                showList.add(backupCurrentHistory);
            } else if (i == 1) {
                if (selectedBackupUserId==i) {
                    MenuItem allUserName = new MenuItem(R.drawable.icon_sort_confirm, 0, getString(R.string.txt_all_device), mainColor, true, false, true, false);
                    showList.add(allUserName);
                }else {
                    MenuItem allUserName = new MenuItem(R.drawable.icon_sort_none, 0, getString(R.string.txt_all_device), textMainColor, true, false, true, false);
                    showList.add(allUserName);
                }
            } else if (1 < i && i < mBackupUserList.size() + 1) {
                if (selectedBackupUserId ==i) {
                    MenuItem allUserName = new MenuItem(R.drawable.icon_sort_confirm, 0, mBackupUserList.get(i - 2).getDisplayName(),
                            mainColor, true, false, true, false);
                    showList.add(allUserName);
                }else{
                    MenuItem allUserName = new MenuItem(R.drawable.icon_sort_none, 0, mBackupUserList.get(i - 2).getDisplayName(),
                            textMainColor, true, false, true, false);
                    showList.add(allUserName);
                }
            } else {
                if (selectedBackupUserId ==i) {
                    MenuItem backupUser = new MenuItem(R.drawable.icon_sort_confirm, 0, mBackupUserList.get(i - 2).getDisplayName(), mainColor, true, false, false, false);
                    showList.add(backupUser);
                }else{
                    MenuItem backupUser = new MenuItem(R.drawable.icon_sort_none, 0, mBackupUserList.get(i - 2).getDisplayName(), textMainColor, true, false, false, false);
                    showList.add(backupUser);
                }

            }

        }

        DropPopMenu dropPopMenu = new DropPopMenu(this);
        dropPopMenu.setTriangleIndicatorViewColor(0x0F000000);
        dropPopMenu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        dropPopMenu.setItemTextColor(0x0F271C0C);
        dropPopMenu.setOnItemClickListener((parent, view, position, id, item) -> {
            // Any tap first closes multi-select mode, since the data behind it is about to change.
            mTitleLayout.showSelectedView(false, true);
            // Tapping the header (position 0) keeps the previous selection but still reloads.
            if (position != 0) {
                selectedBackupUserId = position;
            }

            if (selectedBackupUserId != 0) {
                if (selectedBackupUserId ==1) {
                    mCurBackupUuid = "";
                    mTitleLayout.setTitle(R.string.txt_all_device);
                }else {
                    // Position p maps to list index p minus 2, the same offset used when the menu
                    // was built.
                    mCurBackupUuid = mBackupUserList.get(selectedBackupUserId - 2).getUuid();
                    mTitleLayout.setTitle(mBackupUserList.get(selectedBackupUserId - 2).getDisplayName());
                }
            }
            // Reloads the current page so it reflects the new device choice.
            updateData();

        });
        dropPopMenu.setMenuList(showList, 12);
        dropPopMenu.show(viewId);
        // Sets the window alpha back to fully opaque after the popup is shown.
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.alpha = 1f;
        this.getWindow().setAttributes(layoutParams);
    }

    /**
     * Maps the saved order to the highlighted key: 0 or 1 to name (1), 2 or 3 to time (3), 4 or 5
     * to size (2). Other values keep the previous selectedSortId. An even saved value shows the
     * ascending arrow and an odd one the descending arrow. Example: saved 3 highlights time with a
     * descending arrow.
     */
    private void showPicAllSortPopView(View view) {
        int mCurrentSortRadioButtonId = mUserSettings.getFileOrderType();
        switch (mCurrentSortRadioButtonId) {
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
            default:
                break;
        }
        List<MenuItem> showList = new ArrayList<>();
        if (selectedSortId == 1) {
            MenuItem itemSortByName = new MenuItem(mUserSettings.getFileOrderType() % 2 == 0 ? R.drawable.sort_asc : R.drawable.sort_desc, 1,
                    getString(R.string.title_cmd_name_sort), mainColor, false, false);
            showList.add(itemSortByName);
        } else {
            MenuItem itemSortByName = new MenuItem(R.drawable.icon_sort_none, 1,
                    getString(R.string.title_cmd_name_sort), textMainColor, false, false);
            showList.add(itemSortByName);
        }
        if (selectedSortId == 2) {
            MenuItem itemSortBySize = new MenuItem(mUserSettings.getFileOrderType() % 2 == 0 ? R.drawable.sort_asc : R.drawable.sort_desc, 2,
                    getString(R.string.title_cmd_space_sort), mainColor, false, false);
            showList.add(itemSortBySize);
        } else {
            MenuItem itemSortBySize = new MenuItem(R.drawable.icon_sort_none, 2,
                    getString(R.string.title_cmd_space_sort), textMainColor, false, false);
            showList.add(itemSortBySize);
        }
        if (selectedSortId == 3) {
            MenuItem itemSortByTime = new MenuItem(mUserSettings.getFileOrderType() % 2 == 0 ? R.drawable.sort_asc : R.drawable.sort_desc, 3,
                    getString(R.string.title_cmd_time_sort), mainColor, true, false, false, false);
            showList.add(itemSortByTime);
        } else {
            MenuItem itemSortByTime = new MenuItem(R.drawable.icon_sort_none, 3,
                    getString(R.string.title_cmd_time_sort), textMainColor, true, false, false, false);
            showList.add(itemSortByTime);
        }

        DropPopMenu dropPopMenu = new DropPopMenu(this);
        dropPopMenu.setTriangleIndicatorViewColor(0x0F000000);
        dropPopMenu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        dropPopMenu.setItemTextColor(0x0F271C0C);
        dropPopMenu.setOnItemClickListener((parent, view1, position, id, item) -> {
            // Menu positions are 0-based while selectedSortId is 1-based. Tapping a key gives
            // ascending, or descending if the saved order is already ascending on that key, so
            // the toggle follows the arrow shown in the menu.
            selectedSortId = position + 1;
            // Example: if the saved value equals NAME_ASC's integer, tapping name (position 0)
            // picks NAME_DESC. Any other saved value picks NAME_ASC.
            FileOrderType fileType = null;
            int savedOrder = mUserSettings.getFileOrderType();
            switch (position) {
                case 0:
                    fileType = savedOrder == FileOrderType.getTypeInter(FileOrderType.NAME_ASC) ? FileOrderType.NAME_DESC
                            : FileOrderType.NAME_ASC;
                    break;
                case 1:
                    fileType = savedOrder == FileOrderType.getTypeInter(FileOrderType.SIZE_ASC) ? FileOrderType.SIZE_DESC
                            : FileOrderType.SIZE_ASC;
                    break;
                case 2:
                    fileType = savedOrder == FileOrderType.getTypeInter(FileOrderType.TIME_ASC) ? FileOrderType.TIME_DESC
                            : FileOrderType.TIME_ASC;
                    break;

            }

            if (position != 2) {
                // Stores the order in three places, so the in-memory settings, the login session
                // and the database stay in step. It then reloads the list fragment with argument
                // 0.
                mOrderType = fileType;
                mUserSettings.setFileOrderType(FileOrderType.getTypeInter(fileType));
                LoginManage.getInstance().getLoginSession().setUserSettings(mUserSettings);
                UserSettingDao.update(mUserSettings);
                ((MediaDbAllFragment) mFragmentList.get(3)).getOneFileList(0);
            } else {
                // Same store-and-reload sequence as the other branch, for the time key at position
                // 2.
                mOrderType = fileType;
                mUserSettings.setFileOrderType(FileOrderType.getTypeInter(fileType));
                LoginManage.getInstance().getLoginSession().setUserSettings(mUserSettings);
                UserSettingDao.update(mUserSettings);
                ((MediaDbAllFragment) mFragmentList.get(3)).getOneFileList(0);
            }


        });
        dropPopMenu.setMenuList(showList);
        dropPopMenu.show(view);// 设置弹出menu的位置
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = 1f;
        this.getWindow().setAttributes(lp);

    }

    /**
     * Tapping the search field opens SearchActivity with the file type, an empty path, the current
     * device uuid ("" for all) and the android and ios client list. The hint text follows the file
     * type.
     */
    private void showSearchLayout() {

        ClearEditText searchEdit = (ClearEditText) $(R.id.search_edit, view -> {
            ArrayList<String> clientList = new ArrayList<>();
            clientList.clear();
            clientList.add("android");
            clientList.add("ios");
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("type", mFileType);
            intent.putExtra("mSearchPath", "");
            intent.putExtra("uuid", mCurBackupUuid);
            intent.putStringArrayListExtra("client", clientList);
            this.startActivity(intent);

        });
        if (mFileType.equals(OneFileType.PICTURE)) {
            searchEdit.setHint(R.string.hint_search_pic);
        } else {
            searchEdit.setHint(R.string.hint_search_video);
        }


    }


    /**
     * Lists day, month and year, with the current page highlighted. A tap switches straight to
     * that fragment.
     */
    private void showTimelinePopView(View view) {
        List<MenuItem> showList = new ArrayList<>();

        if (mCurPageIndex == 0) {
            MenuItem itemSortByName = new MenuItem(R.drawable.icon_sort_confirm, 0, getString(R.string.common_day), mainColor, true, false, true, false);
            showList.add(itemSortByName);
        } else {
            MenuItem itemSortByName = new MenuItem(R.drawable.icon_sort_none, 0, getString(R.string.common_day), textMainColor, true, false, true, false);
            showList.add(itemSortByName);
        }
        if (mCurPageIndex == 1) {
            MenuItem itemSortByTime = new MenuItem(R.drawable.icon_sort_confirm, 1, getString(R.string.common_month), mainColor, true, false, true, false);
            showList.add(itemSortByTime);
        } else {
            MenuItem itemSortByTime = new MenuItem(R.drawable.icon_sort_none, 1, getString(R.string.common_month), textMainColor, true, false, true, false);
            showList.add(itemSortByTime);
        }

        if (mCurPageIndex == 2) {
            MenuItem itemSortByTime = new MenuItem(R.drawable.icon_sort_confirm, 2, getString(R.string.common_year), mainColor, true, false, false, false);
            showList.add(itemSortByTime);
        } else {
            MenuItem itemSortByTime = new MenuItem(R.drawable.icon_sort_none, 2, getString(R.string.common_year), textMainColor, true, false, false, false);
            showList.add(itemSortByTime);
        }

        DropPopMenu dropPopMenu = new DropPopMenu(this);
        dropPopMenu.setTriangleIndicatorViewColor(0x0F000000);
        dropPopMenu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        dropPopMenu.setItemTextColor(0x0F271C0C);
        dropPopMenu.setOnItemClickListener((parent, view1, position, id, item) -> {
            mTitleLayout.showSelectedView(false, true);
            // Because this is set before changFragmentByIndex, that method records the chosen page
            // as mLastPageIndex too, so the timeline tab later returns to it.
            mCurPageIndex = position;
            changFragmentByIndex(position);

        });
        dropPopMenu.setMenuList(showList);
        dropPopMenu.show(view);// 设置弹出menu的位置
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = 1f;
        this.getWindow().setAttributes(lp);

    }

    /**
     * Video variant with four keys. Saved values 0 or 1 map to name (1), 2 or 3 to time (4), 4 or
     * 5 to size (2), and 6 or 7 to duration (3). Others keep the previous selection. Parity picks
     * the arrow, as in the picture menu.
     */
    private void showVideoAllSortPopView(View view) {
        int mCurrentSortRadioButtonId = mUserSettings.getFileOrderType();
        switch (mCurrentSortRadioButtonId) {
            case 0:
            case 1:
                selectedSortId = 1;
                break;
            case 2:
            case 3:
                selectedSortId = 4;
                break;
            case 4:
            case 5:
                selectedSortId = 2;
                break;
            case 6:
            case 7:
                selectedSortId = 3;
                break;
            default:
                break;
        }
        List<MenuItem> showList = new ArrayList<>();
        if (selectedSortId == 1) {
            MenuItem itemSortByName = new MenuItem(mCurrentSortRadioButtonId % 2 == 0 ? R.drawable.sort_asc : R.drawable.sort_desc, 1,
                    getString(R.string.title_cmd_name_sort), mainColor, false, false);
            showList.add(itemSortByName);
        } else {
            MenuItem itemSortByName = new MenuItem(R.drawable.icon_sort_none, 1,
                    getString(R.string.title_cmd_name_sort), textMainColor, false, false);
            showList.add(itemSortByName);
        }
        if (selectedSortId == 2) {
            MenuItem itemSortBySize = new MenuItem(mCurrentSortRadioButtonId % 2 == 0 ? R.drawable.sort_asc : R.drawable.sort_desc, 2,
                    getString(R.string.title_cmd_space_sort), mainColor, false, false);
            showList.add(itemSortBySize);
        } else {
            MenuItem itemSortBySize = new MenuItem(R.drawable.icon_sort_none, 2,
                    getString(R.string.title_cmd_space_sort), textMainColor, false, false);
            showList.add(itemSortBySize);
        }
        if (selectedSortId == 3) {
            MenuItem itemSortByTime = new MenuItem(mCurrentSortRadioButtonId % 2 == 0 ? R.drawable.sort_asc : R.drawable.sort_desc, 3,
                    getString(R.string.title_cmd_duration_sort), mainColor, true, false, true, false);
            showList.add(itemSortByTime);
        } else {
            MenuItem itemSortByTime = new MenuItem(R.drawable.icon_sort_none, 3,
                    getString(R.string.title_cmd_duration_sort), textMainColor, true, false, true, false);
            showList.add(itemSortByTime);
        }
        if (selectedSortId == 4) {
            MenuItem itemSortByTime = new MenuItem(mCurrentSortRadioButtonId % 2 == 0 ? R.drawable.sort_asc : R.drawable.sort_desc, 4,
                    getString(R.string.title_cmd_time_sort), mainColor, true, false, false, false);
            showList.add(itemSortByTime);
        } else {
            MenuItem itemSortByTime = new MenuItem(R.drawable.icon_sort_none, 3,
                    getString(R.string.title_cmd_time_sort), textMainColor, true, false, false, false);
            showList.add(itemSortByTime);
        }

        DropPopMenu dropPopMenu = new DropPopMenu(this);
        dropPopMenu.setTriangleIndicatorViewColor(0x0F000000);
        dropPopMenu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        dropPopMenu.setItemTextColor(0x0F271C0C);
        dropPopMenu.setOnItemClickListener((parent, view1, position, id, item) -> {
            // Positions 0 to 3 are name, size, duration and time. Each key picks ascending, or
            // descending when the saved order is already ascending on that key.
            selectedSortId = position + 1;
            FileOrderType fileType = null;
            int savedOrder = mUserSettings.getFileOrderType();
            switch (position) {
                case 0:
                    fileType = savedOrder == FileOrderType.getTypeInter(FileOrderType.NAME_ASC) ? FileOrderType.NAME_DESC
                            : FileOrderType.NAME_ASC;
                    break;
                case 1:
                    fileType = savedOrder == FileOrderType.getTypeInter(FileOrderType.SIZE_ASC) ? FileOrderType.SIZE_DESC
                            : FileOrderType.SIZE_ASC;
                    break;
                case 2:
                    fileType = savedOrder == FileOrderType.getTypeInter(FileOrderType.DURATION_ASC) ? FileOrderType.DURATION_DESC
                            : FileOrderType.DURATION_ASC;
                    break;
                case 3:
                    fileType = savedOrder == FileOrderType.getTypeInter(FileOrderType.TIME_ASC) ? FileOrderType.TIME_DESC
                            : FileOrderType.TIME_ASC;
                    break;
                default:
                    break;
            }

            if (position != 2) {
                // Stores the order in settings, session and database, then reloads the list
                // fragment with argument 0.
                mOrderType = fileType;
                mUserSettings.setFileOrderType(FileOrderType.getTypeInter(fileType));
                LoginManage.getInstance().getLoginSession().setUserSettings(mUserSettings);
                UserSettingDao.update(mUserSettings);
                ((MediaDbAllFragment) mFragmentList.get(3)).getOneFileList(0);
            } else {
                // Same sequence for the duration key at position 2.
                mOrderType = fileType;
                mUserSettings.setFileOrderType(FileOrderType.getTypeInter(fileType));
                LoginManage.getInstance().getLoginSession().setUserSettings(mUserSettings);
                UserSettingDao.update(mUserSettings);
                ((MediaDbAllFragment) mFragmentList.get(3)).getOneFileList(0);
            }


        });
        dropPopMenu.setMenuList(showList);
        dropPopMenu.show(view);// 设置弹出menu的位置
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = 1f;
        this.getWindow().setAttributes(lp);

    }

    /**
     * Avoids a second loop while one is still running. A finished thread is replaced, because a
     * Java Thread cannot be started twice.
     */
    private void startRefreshUiThread() {
        if (mThread != null && mThread.isAlive()) {
            return;
        }
        mThread = new UiThread();
        mThread.start();
    }

    /**
     * Dropping the reference makes the next startRefreshUiThread create a fresh thread.
     */
    private void stopRefreshUiThread() {
        if (mThread != null) {
            mThread.stopThread();
            mThread = null;
        }
    }

    /**
     * Shows a loading indicator, then asks the current page's fragment to reload. The year page
     * uses getTimeLine, and the others use getOneFileList(0).
     */
    private void updateData() {
        // 刷新
        switch (mCurPageIndex) {
            case 0:
                MediaDbDayFragment mediaDbDayFragment = (MediaDbDayFragment) mFragmentList.get(0);
                showLoading(R.string.loading, true);
                mediaDbDayFragment.getOneFileList(0);
                break;
            case 1:
                MediaDbMonthFragment  mediaDbMonthFragment = (MediaDbMonthFragment) mFragmentList.get(1);
                showLoading(R.string.loading, true);
                mediaDbMonthFragment.getOneFileList(0);
                break;
            case 2:
                MediaDbYearFragment mediaDbYearFragment = (MediaDbYearFragment) mFragmentList.get(2);
                showLoading(R.string.loading, true);
                mediaDbYearFragment.getTimeLine();
                break;
            case 3:
                MediaDbAllFragment mediaDbAllFragment = (MediaDbAllFragment) mFragmentList.get(3);
                showLoading(R.string.loading, true);
                mediaDbAllFragment.getOneFileList(0);
                break;


        }
    }

    /**
     * Hides the shown fragment, adds the target on first use or shows it later, and commits. It
     * calls the fragments' onPause and onResume directly alongside hide and show. The page indices
     * are updated before the commit, and updateData then reloads, even when the same page is
     * chosen again. Any exception, such as an index outside 0 to 3, is swallowed.
     */
    public void changFragmentByIndex(int index) {
        try {

            Fragment targetFragment = mFragmentList.get(index);
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            if (mCurNavFragment != null && targetFragment != mCurNavFragment) {
                mCurNavFragment.onPause();
                transaction.hide(mCurNavFragment);
            }
            mCurNavFragment = targetFragment;
            // The previous page is kept so the timeline tab can return to it after the list tab.
            mLastPageIndex = mCurPageIndex;
            mCurPageIndex = index;
            if (targetFragment.isAdded()) {
                if (!targetFragment.isVisible()) {
                    targetFragment.onResume();
                    transaction.show(targetFragment);
                }
            } else {
                transaction.add(R.id.frame_layout_picture_db, targetFragment);
            }
            // Allows a commit after the activity state is saved without throwing. Such a commit
            // can be lost if the state is restored.
            transaction.commitAllowingStateLoss();
            updateData();
        } catch (Exception ex) {

        }


    }

    protected OneFileType getFileType() {
        return mFileType;
    }

    /**
     * The first back press leaves multi-select mode, and only a later one closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (mTitleLayout.isSelectView()) {
            mTitleLayout.showSelectedView(false, true);
            return;
        }
        super.onBackPressed();
    }

    /**
     * initLoginSession runs before initView so the session and settings are in place when the
     * first fragment loads. The two highlight colors are resolved once here for every popup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_db);
        initLoginSession();

        mainColor = ContextCompat.getColor(MediaActivity.this, R.color.color_EBB973);
        textMainColor = ContextCompat.getColor(MediaActivity.this, R.color.color_271C0C);
        initView();

    }

    /**
     * Stopping the thread here halts badge refreshes while the activity is not in front. The
     * analytics page name follows the file type.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mFileType.equals(OneFileType.PICTURE)) {
            AnalyticsTracker.getInstance().trackPagePause("picture_time");
        } else {
            AnalyticsTracker.getInstance().trackPagePause("video_time");
        }
        stopRefreshUiThread();
    }

    /**
     * Refetches backup users and restarts the badge loop each time the activity returns to the
     * front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mFileType.equals(OneFileType.PICTURE)) {
            AnalyticsTracker.getInstance().trackPageResume("picture_time");
        } else {
            AnalyticsTracker.getInstance().trackPageResume("video_time");
        }
        getBackupUser();
        startRefreshUiThread();
    }


}
