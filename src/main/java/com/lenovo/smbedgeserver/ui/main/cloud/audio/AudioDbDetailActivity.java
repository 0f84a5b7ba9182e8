/*
 * Shows the audio files of one artist or one album from the device's audio database, in pages of
 * 100, with pull-to-refresh, load-more, a sort menu, multi-select and a bottom manage panel.
 * onCreate reads the intent extras and session and wires the views; onResume loads page 0 when
 * nothing is loaded yet. getOneFileList sends a ListDbOneDeviceApi request whose listener fills
 * mFileList and then calls notifyRefreshComplete to update every view. mFileList and mSelectedList
 * are final, are handed to the adapter at construction, and each change to them is followed by
 * notifyDataSetChanged. Row clicks, long clicks and the select button edit the selection, and
 * panel actions run through OneFileManage, whose callback usually reloads page 0.
 */
package com.lenovo.smbedgeserver.ui.main.cloud.audio;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.db.bean.UserSettings;
import com.lenovo.smbedgeserver.db.dao.UserSettingDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.OneFileManage;
import com.lenovo.smbedgeserver.model.TokenManage;
import com.lenovo.smbedgeserver.model.adapter.OneFileListAdapter;
import com.lenovo.smbedgeserver.model.deviceapi.api.file.ListDbOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.FileOrderType;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.ui.main.cloud.SearchActivity;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.FileUtils;
import com.lenovo.smbedgeserver.widget.ClearEditText;
import com.lenovo.smbedgeserver.widget.EmptyLayout;
import com.lenovo.smbedgeserver.widget.FileManagePanel;
import com.lenovo.smbedgeserver.widget.RecyclerLinearLayoutManager;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;
import com.lenovo.smbedgeserver.widget.popmenu.DropPopMenu;
import com.lenovo.smbedgeserver.widget.popmenu.MenuItem;
import com.lenovo.smbedgeserver.widget.pullrefreshview.layout.PullRefreshLayout;
import com.lenovo.smbedgeserver.widget.refresh.NormalFooterView;
import com.lenovo.smbedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;
import com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The suppression covers the raw BaseQuickAdapter parameters of the listener callbacks below.
 */
@SuppressWarnings("rawtypes")
public class AudioDbDetailActivity extends MyBaseActivity {

    private PullRefreshLayout mPullRefreshLayout;

    private EmptyLayout mEmptyLayout;

    private OneFileListAdapter mListAdapter;
    private NormalHeaderView mRefreshHeaderView;
    private NormalFooterView mRefreshFooterView;
    private FileManagePanel mManagePanel;

    private TitleBackLayout mTitleLayout;
    /**
     * mPage is the zero-based index of the last page received and mPages is the page count
     * reported by the server; both change only when a non-empty page arrives.
     */
    private int mPage = 0;
    private int mPages = 0;

    /**
     * The AUDIO type is passed to the list request, the manage panel, the search screen and file
     * opening.
     */
    private final OneFileType mFileType = OneFileType.AUDIO;
    private FileOrderType mOrderType = FileOrderType.TIME_DESC;

    /**
     * Holds every page loaded so far, in arrival order; a page-0 result replaces it.
     */
    private final ArrayList<OneFile> mFileList = new ArrayList<>();
    /**
     * Selected entries are the same objects as in mFileList, so remove() on deselect finds them by
     * equals.
     */
    private final ArrayList<OneFile> mSelectedList = new ArrayList<>();
    /**
     * Token retries are posted here so that onDestroy can drop every pending retry at once.
     */
    private final Handler mRetryHandler = new Handler();

    /**
     * Cached from the session on the first load and holds the stored sort order; while it is null
     * the sort menu does not open.
     */
    private UserSettings mUserSettings = null;

    /**
     * Highlighted sort item: 1 name, 2 size, 3 time, the same ids as the menu items.
     */
    private int selectedSortId;
    private boolean isArtist;

    /**
     * Row picked with the select button outside multi-select; SELECT_MORE later seeds multi-select
     * with this row.
     */
    private int selectPosition;

    /**
     * Reloads page 0 after the same 350 ms delay that the pull gestures use.
     */
    private void autoPullToRefresh() {
        new Handler().postDelayed(() -> getOneFileList(0), 350L);
    }

    /**
     * Filled from intent extras in onCreate; the list request sends "unknown" when the name is
     * empty.
     */
    private String artist = "";
    private String albumName = "";
    protected String mCurBackupUuid = "";
    /**
     * 加载数据
     */
    private void getOneFileList(final int page) {
        // While the base class reports that the token needs a refresh, the load is retried every 2
        // s without sending a request.
        if (isNeedRefreshToken()) {
            mRetryHandler.postDelayed(() -> getOneFileList(page), 2000L);
            return;
        }
        // The session is read again on each load, so a session replaced in the meantime is used.
        // Without one, the loading view is stopped and nothing is requested.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        if (mLoginSession == null) {
            notifyRefreshComplete();
            return;
        }
        // The settings object is taken only once; the sort menu later writes into this same
        // object.
        if (mUserSettings == null) {
            mUserSettings = mLoginSession.getUserSettings();
        }
        // A new API object and listener are made per request, so each retry below reloads exactly
        // the page that failed.
        ListDbOneDeviceApi deviceApi = new ListDbOneDeviceApi(mLoginSession, mFileType);
        deviceApi.setOnFileListListener(new ListDbOneDeviceApi.OnFileDBListListener() {
            @Override
            public void onStart(String str) {
            }

            @Override
            public void onFailure(String str, int code, String msg) {
                switch (code) {
                    // Token rejected: a refresh is started and the same page is retried 2 s later,
                    // while notifyRefreshComplete below still stops the spinners at once.
                    case -40001:
                        TokenManage.getInstance().refreshToken();
                        mRetryHandler.postDelayed(() -> getOneFileList(page), 2000L);
                        break;
                    // Both codes show a dialog whose confirm button leaves for the device screen.
                    case 5001:
                    case 5004:
                        new LenovoDialog.Builder(AudioDbDetailActivity.this).title(R.string.tips).content(R.string.request_connection_refused)
                                .neutral(R.string.confirm).onNeutral((dialog, which) -> {
                                    dialog.dismiss();
                                    gotoDeviceActivity(false);
                                })
                                .show();
                        break;
                    default:
                        ToastHelper.showToast(HttpErrorNo.getDeviceMsg(code, msg));
                        break;
                }
                // Runs for every failure code, so loading indicators never stay on after an error.
                notifyRefreshComplete();
            }

            @Override
            public void onSuccess(String music, OneFileType type, int total, int pages, int page, ArrayList<OneFile> fileList) {
                // Page 0 replaces the list and drops the selection; any later page is appended.
                if (page == 0) {
                    mFileList.clear();
                    mSelectedList.clear();
                }
                // An empty page leaves mPage unchanged, so the next load-more asks for the same
                // page again: with mPage = 0 and an empty page 1, the footer requests page 1 once
                // more.
                if (!EmptyUtils.isEmpty(fileList)) {
                    mFileList.addAll(fileList);
                    mPage = page;
                    mPages = pages;
                }
                notifyRefreshComplete();
            }
        });

        // Read on every load, so an order saved by the sort menu is applied to the reload that
        // follows it.
        mOrderType = FileOrderType.getType(mUserSettings.getFileOrderType());
        deviceApi.setPageNum(100);
        deviceApi.setUuid(mCurBackupUuid);
        // Only one filter is sent, artist or album, chosen by isArtist.
        if (isArtist) {
            deviceApi.setArtist(!EmptyUtils.isEmpty(artist) ? artist : "unknown");
        } else {
            deviceApi.setAlbumName(!EmptyUtils.isEmpty(albumName) ? albumName : "unknown");
        }
        deviceApi.setOrder(mOrderType.toString());
        deviceApi.list(page);
    }

    /**
     * Rows are checkable, and ibtn_select is registered as a child view so
     * mFileItemChildClickListener receives its taps.
     */
    private void initAdapter() {
        mListAdapter = new OneFileListAdapter(this, mLoginSession, mFileList, mSelectedList);
        mListAdapter.setCheckAble(true);
        mListAdapter.setOnItemClickListener(mFileItemClickListener);
        mListAdapter.setOnItemLongClickListener(mFileItemLongClickListener);
        mListAdapter.addChildClickViewIds(R.id.ibtn_select);
        mListAdapter.setOnItemChildClickListener(mFileItemChildClickListener);
        RecyclerView mRecyclerView = (RecyclerView) $(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new RecyclerLinearLayoutManager(this));
        mRecyclerView.setAdapter(mListAdapter);
    }

    private void initEmptyLayout() {
        // Starts hidden; notifyRefreshComplete decides between this view and the list.
        mEmptyLayout = (EmptyLayout) $(R.id.layout_empty, View.GONE);
        mEmptyLayout.setEmptyImage(R.drawable.empty_audio);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_audio);
    }

    private void initTitleLayout() {
        mTitleLayout = (TitleBackLayout) $(R.id.audio_title);
        String title;
        // An empty or "#" name gets the localized unknown-artist or unknown-album title, while the
        // request still sends "#" as given.
        if (isArtist) {
            title = !EmptyUtils.isEmpty(artist) && !"#".equals(artist) ? artist : getString(R.string.txt_unknow_artist);
        } else {
            title = !EmptyUtils.isEmpty(albumName) && !"#".equals(albumName) ? albumName : getString(R.string.txt_unknow_album);
        }
        mTitleLayout.setTitle(title);
        mTitleLayout.setLeftTextVisible(false);
        mTitleLayout.setTransBtnVisible(View.GONE);
        mTitleLayout.setUploadBtnVisible(View.GONE);
        mTitleLayout.setArrowVisible(View.GONE);
        mTitleLayout.addBackClickListener(view -> finish());
        // Title bar select-all and cancel both rewrite mSelectedList through doAll; cancel also
        // leaves select mode.
        mTitleLayout.setOnSelectListener(new TitleBackLayout.OnFileSelectListener() {
            @Override
            public void onSelect(boolean selectAll) {
                doAll(selectAll);
            }

            @Override
            public void onDismiss() {
                doAll(false);
                showSelectAndOperatePanel(false);
            }
        });
    }

    private void initView() {
        mPullRefreshLayout = (PullRefreshLayout) $(R.id.layout_recycler_view, View.VISIBLE);
        mRefreshHeaderView = (NormalHeaderView) $(R.id.pull_refresh_header);
        // Pulling down reloads page 0 after 350 ms.
        mRefreshHeaderView.setOnRefreshListener(view ->
                view.postDelayed(() -> {
                    getOneFileList(0);
                }, 350L));
        mRefreshFooterView = (NormalFooterView) $(R.id.pull_load_more_footer);
        mRefreshFooterView.setOnLoadListener(view ->
                view.postDelayed(() -> {
                    // Pages are zero-based, so the next page is requested only while mPage is
                    // below mPages - 1. With mPages = 3 this fetches pages 1 and 2, then shows the
                    // "all loaded" toast. mPage is advanced only when the page arrives.
                    setMultiModel(!mSelectedList.isEmpty(), 0);
                    if (mPage < mPages - 1) {
                        getOneFileList(mPage + 1);
                    } else {
                        ToastHelper.showToast(R.string.all_loaded);
                        mRefreshFooterView.stopLoad();
                    }
                }, 350L));
        ImageButton sortBtn = (ImageButton) $(R.id.ibtn_sort);
        sortBtn.setOnClickListener(this::showOrderPopView);

        initTitleLayout();
        // Empty Layout
        initEmptyLayout();
        // Adapter
        initAdapter();
        showSearchLayout();

        mManagePanel = (FileManagePanel) $(R.id.layout_operate_bottom_panel);
        mManagePanel.setOnOperateListener(mFileManageListener);
    }

    /**
     * Builds the three-item sort menu from the stored order and, on a tap, toggles direction,
     * saves the order and reloads.
     */
    private void showOrderPopView(View v) {
        int mSelectedColor = ContextCompat.getColor(this, R.color.color_EBB973);
        int mNormalColor = ContextCompat.getColor(this, R.color.color_271C0C);

        // Without settings from a first load, no menu is shown.
        if (mUserSettings == null) {
            return;
        }
        // 根据当前排序方式确定选中项
        switch (mUserSettings.getFileOrderType()) {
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
        List<MenuItem> mMenuItems = new ArrayList<>();

        // On the highlighted item an even stored value picks the sort_asc icon and an odd one
        // sort_desc: stored 3 highlights time with sort_desc.
        if (selectedSortId == 1) {
            mMenuItems.add(new MenuItem(mUserSettings.getFileOrderType() % 2 == 0 ? R.drawable.sort_asc :
                    R.drawable.sort_desc, 1, getString(R.string.title_cmd_name_sort), mSelectedColor, false, false));
        } else {
            mMenuItems.add(new MenuItem(R.drawable.icon_sort_none, 1, getString(R.string.title_cmd_name_sort), mNormalColor, false, false));
        }

        if (selectedSortId == 2) {
            mMenuItems.add(new MenuItem(mUserSettings.getFileOrderType() % 2 == 0 ? R.drawable.sort_asc : R.drawable.sort_desc, 2, getString(R.string.title_cmd_space_sort), mSelectedColor,  false, false));
        } else {
            mMenuItems.add(new MenuItem(R.drawable.icon_sort_none, 2, getString(R.string.title_cmd_space_sort), mNormalColor,  false, false));
        }

        if (selectedSortId == 3) {
            mMenuItems.add(new MenuItem(mUserSettings.getFileOrderType() % 2 == 0 ? R.drawable.sort_asc : R.drawable.sort_desc,
                    3, getString(R.string.title_cmd_time_sort), mSelectedColor, true, false, false, false));
        } else {
            mMenuItems.add(new MenuItem(R.drawable.icon_sort_none, 3, getString(R.string.title_cmd_time_sort), mNormalColor, true, false, false, false));
        }

        DropPopMenu dropPopMenu = new DropPopMenu(this);
        dropPopMenu.setTriangleIndicatorViewColor(0x0f000000);
        dropPopMenu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        dropPopMenu.setItemTextColor(0x0F271C0C);
        // Menu indexes 0, 1 and 2 mean name, size and time, matching ids 1 to 3.
        dropPopMenu.setOnItemClickListener((dropPopMenu1, menuView, index, itemId, menuItem) -> {
            selectedSortId = index + 1;
            FileOrderType fileOrderType = null;
            switch (index) {
                case 0:
                    // Tapping a field gives its ascending order unless that order is already
                    // active, in which case descending: from TIME_DESC, tapping time gives
                    // TIME_ASC, and tapping it again gives TIME_DESC.
                    fileOrderType = mOrderType == FileOrderType.NAME_ASC ? FileOrderType.NAME_DESC : FileOrderType.NAME_ASC;
                    break;
                case 1:
                    fileOrderType = mOrderType == FileOrderType.SIZE_ASC ? FileOrderType.SIZE_DESC : FileOrderType.SIZE_ASC;
                    break;
                case 2:
                    fileOrderType = mOrderType == FileOrderType.TIME_ASC ? FileOrderType.TIME_DESC : FileOrderType.TIME_ASC;
                    break;
            }
            mOrderType = fileOrderType;
            // The order is written to the settings object, the session and the database before
            // page 0 is requested, so getOneFileList reads the new value.
            mUserSettings.setFileOrderType(FileOrderType.getTypeInter(fileOrderType));
            LoginSession loginSession = LoginManage.getInstance().getLoginSession();
            loginSession.setUserSettings(mUserSettings);
            UserSettingDao.update(mUserSettings);
            getOneFileList(0);
        });
        dropPopMenu.setMenuList(mMenuItems);
        dropPopMenu.show(v);
        // Sets the window alpha back to full after the menu is shown.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1f;
        getWindow().setAttributes(params);
    }

    private void showSearchLayout() {
        RelativeLayout mSearchBar = (RelativeLayout) $(R.id.layout_search);
        mSearchBar.setVisibility(View.VISIBLE);
        ClearEditText mSearchEdit = (ClearEditText) $(R.id.search_edit);
        mSearchEdit.setHint(R.string.hint_search_audio);
        mSearchEdit.setOnClickListener(v -> {
            // The search screen gets the audio type, an empty search path and the current uuid.
            Intent intent = new Intent(AudioDbDetailActivity.this, SearchActivity.class);
            intent.putExtra("type", mFileType);
            intent.putExtra("mSearchPath","");
            intent.putExtra("uuid",mCurBackupUuid);
            startActivity(intent);
        });
    }
    /**
     * Shared end step for loads, failures and some manage actions: it syncs select mode, the empty
     * view, counts and list, and stops both refresh indicators.
     */
    private void notifyRefreshComplete() {
        // Select mode is left when nothing is selected or no rows remain, so the panel never shows
        // for an empty selection.
        if (mSelectedList.isEmpty() || mFileList.isEmpty()) {
            showSelectAndOperatePanel(false);
            mSelectedList.clear();
        }
        if (mFileList.isEmpty()) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mPullRefreshLayout.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mPullRefreshLayout.setVisibility(View.VISIBLE);
        }
        dismissLoading();

        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
        mListAdapter.notifyDataSetChanged();

        mRefreshFooterView.stopLoad();
        mRefreshHeaderView.stopRefresh();
    }

    /**
     * Does nothing when the adapter is already in the requested mode; entering adds
     * mFileList.get(position), so position must index an existing row.
     */
    private void setMultiModel(boolean multiSelect, int position) {
        if (mListAdapter.isSelectMode == multiSelect) {
            return;
        }
        if (multiSelect) {
            mSelectedList.add(mFileList.get(position));
            updateSelectAndManagePanel(false, false);
            showSelectAndOperatePanel(true);
            mListAdapter.setSelectMode(true);
        } else {
            showSelectAndOperatePanel(false);
            mListAdapter.setSelectMode(false);
        }
        mListAdapter.notifyDataSetChanged();
    }

    private void showSelectAndOperatePanel(boolean selectMode) {
        showSelectedView(selectMode);
    }

    /**
     * Updates the title counts and rebuilds the panel items; the two flags go to updatePanelItems
     * as its favor and more switches.
     */
    private void updateSelectAndManagePanel(boolean selectMore, boolean moreOperate) {
        updateSelectBar(mFileList.size(), mSelectedList.size());
        updateManageBar(mFileType, mSelectedList, selectMore, moreOperate);
    }

    private void updateSelectPosition() {
        updateSelectAndManagePanel(false, false);
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
    }

    private void updateSelectView() {
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
    }

    private final OnItemClickListener mFileItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(@NonNull BaseQuickAdapter arg0, @NonNull View v, int position) {
            // In select mode the selection follows the checkbox's state before toggling: a checked
            // box removes the row, an unchecked one adds it.
            if (mListAdapter.isSelectMode) {
                CheckBox mFileSelect = (CheckBox) $(v, R.id.cb_select);
                OneFile oneFile = mFileList.get(position);
                if (mFileSelect.isChecked()) {
                    mSelectedList.remove(oneFile);
                } else {
                    mSelectedList.add(oneFile);
                }
                mFileSelect.toggle();

                updateSelectPosition();
                mListAdapter.notifyDataSetChanged();
                updateSelectAndManagePanel(false, false);
            } else {
                // Outside select mode the whole list and the tapped position go to
                // FileUtils.openOneFile.
                FileUtils.openOneFile(mLoginSession, AudioDbDetailActivity.this, position, mFileList, mFileType);
            }
        }
    };

    private final OnItemLongClickListener mFileItemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(@NonNull BaseQuickAdapter baseQuickAdapter, @NonNull View v, int position) {
            // The first long press clears any old selection and enters select mode with the
            // pressed row; later long presses toggle rows like a tap.
            if (!mListAdapter.isSelectMode) {
                mSelectedList.clear();
                setMultiModel(true, position);
            } else {
                CheckBox mFileSelect = (CheckBox) $(v, R.id.cb_select);
                OneFile oneFile = mFileList.get(position);
                if (mFileSelect.isChecked()) {
                    mSelectedList.remove(oneFile);
                } else {
                    mSelectedList.add(oneFile);
                }
                mFileSelect.toggle();

                updateSelectPosition();
                mListAdapter.notifyDataSetChanged();
            }
            updateSelectView();
            updateSelectAndManagePanel(false, false);
            // Returns true to report the long press as handled.
            return true;
        }
    };

    private final OnItemChildClickListener mFileItemChildClickListener = new OnItemChildClickListener() {
        @Override
        public void onItemChildClick(@NotNull BaseQuickAdapter baseQuickAdapter, View view, int position) {
            boolean isMutileSelect = mListAdapter.isSelectMode;
            int id = view.getId();
            if (id == R.id.ibtn_select) {
                // In select mode the button toggles the row like a tap on the row does.
                if (isMutileSelect) {
                    CheckBox mFileSelect = (CheckBox) $(view, R.id.cb_select);
                    OneFile oneFile = mFileList.get(position);
                    if (mFileSelect.isChecked()) {
                        mSelectedList.remove(oneFile);
                    } else {
                        mSelectedList.add(oneFile);
                    }
                    mFileSelect.toggle();
                    updateSelectPosition();
                    mListAdapter.notifyDataSetChanged();
                } else {
                    // Outside select mode the button selects only this row and remembers its
                    // position for SELECT_MORE.
                    mSelectedList.clear();
                    OneFile oneFile = mFileList.get(position);
                    mSelectedList.add(oneFile);
                    selectPosition = position;
                    updateSelectAndManagePanel(true, true);
                }

                updateSelectView();
                // Runs last, so the panel ends with favor and more shown after a single pick and
                // hidden after a toggle in select mode.
                updateSelectAndManagePanel(!isMutileSelect, !isMutileSelect);
            }
        }
    };

    /**
     * 底部操作栏点击事件的监听器
     */
    private final FileManagePanel.OnFileManageListener mFileManageListener = new FileManagePanel.OnFileManageListener() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onClick(View v, ArrayList<?> fileList, FileManageAction action) {
            // Every panel action, including MORE and BACK, needs a non-empty file list.
            if (EmptyUtils.isEmpty(fileList)) {
                ToastHelper.showToast(R.string.tip_select_file);
                return;
            }

            // Completion callback: RENAME and DELETE reload at once behind a loading view, MOVE_IN
            // reloads after 3 s, ATTR does nothing, and other actions refresh the views and leave
            // select mode.
            OneFileManage operate = new OneFileManage(AudioDbDetailActivity.this, mLoginSession, false, (ret, message) -> {
                switch (action) {
                    case ATTR:
                        break;
                    case RENAME:
                    case DELETE:
                        showLoading(R.string.loading, true);
                        getOneFileList(0);
                        break;
                    case MOVE_IN:
                        new Handler().postDelayed(() -> getOneFileList(0), 3000L);
                        break;
                    default:
                        notifyRefreshComplete();
                        setMultiModel(false, 0);
                        break;
                }
            });
            // MORE, SELECT_MORE and BACK only change the panel; every other action is run by
            // OneFileManage on the given files.
            switch (action) {
                case MORE:
                    updateSelectAndManagePanel(false, true);
                    break;
                case SELECT_MORE:
                    // setMultiModel returns early when select mode is already on, so in that case
                    // the selection stays empty.
                    mSelectedList.clear();
                    setMultiModel(true, selectPosition);
                    break;
                case BACK:
                    updateSelectAndManagePanel(false, false);
                    break;
                default:
                    operate.manage(action, (ArrayList<OneFile>) fileList);
                    break;
            }
        }

        @Override
        public void onDismiss() {

        }
    };

    /**
     * Replaces the selection with all loaded rows, or with none, and refreshes the counts, list
     * and panel.
     */
    public void doAll(boolean selectAll) {
        mSelectedList.clear();
        if (selectAll) {
            mSelectedList.addAll(mFileList);
        }
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
        mListAdapter.notifyDataSetChanged();
        updateSelectAndManagePanel(false, false);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the title select view and clears the selection, next leaves select
        // mode, and only then closes the screen.
        if (mTitleLayout.isSelectView()) {
            mTitleLayout.showSelectedView(false, true);
            mSelectedList.clear();
        } else if (mListAdapter.isSelectMode) {
            showSelectAndOperatePanel(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_db_detail);
        Intent mIntent = getIntent();
        if (mIntent != null) {
            // Missing extras give isArtist = true and null strings.
            isArtist = mIntent.getBooleanExtra("isArtist",true);
            artist = mIntent.getStringExtra("artistName");
            albumName = mIntent.getStringExtra("albumName");
            mCurBackupUuid = mIntent.getStringExtra("uuid");
        }

        // 获取登录Session
        mLoginSession = LoginManage.getInstance().getLoginSession();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending token retries so that none runs after the screen is gone.
        mRetryHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen always exits select mode; the position argument is not read when
        // leaving.
        setMultiModel(false, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when nothing is loaded, so returning to the screen keeps the pages already
        // fetched.
        if (mFileList.isEmpty()) {
            showLoading(R.string.loading, true);
            getOneFileList(0);
        }
    }

    /**
     * Shows or hides the title select view and the manage panel together, and sets the adapter's
     * select mode to match.
     */
    public void showSelectedView(boolean show) {
        if (show) {
            mTitleLayout.showSelectedView(true);
            mManagePanel.setVisibility(View.VISIBLE);
            mManagePanel.showPanel(true);
        } else {
            mTitleLayout.showSelectedView(false, false);
            mManagePanel.setVisibility(View.GONE);
            mManagePanel.hidePanel(true, false);
        }
        mListAdapter.setSelectMode(show);
    }

    public void updateManageBar(OneFileType fileType, ArrayList<OneFile> selectedList, boolean isShowFavor, boolean isShowMore) {
        // The listener is attached again on every update before the items are rebuilt.
        mManagePanel.setOnOperateListener(mFileManageListener);
        mManagePanel.updatePanelItems(fileType, isShowFavor, isShowMore, selectedList);
    }

    public void updateSelectBar(int totalSize, int selectedSize) {
        mTitleLayout.updateCount(totalSize, selectedSize);
    }
}
