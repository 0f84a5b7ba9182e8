/*
 * Lets the user browse a device's PC-share directory tree, select files in it and act on them.
 * Each load goes through ListDirOneDeviceApi, which refills mFileList, mNoDirFileList and
 * mSelectedList; the adapter, the title bar and the bottom manage panel all draw from those same
 * lists. Tapping a directory descends and sets curPath, and back climbs out through
 * backToParentDir. onCreate must build the views first; each onResume then reloads curPath and
 * starts UiThread, which posts a message every two seconds to update the transfer badge. onPause
 * leaves select mode, stops that thread and drops pending handler work.
 */
package com.lenovo.smbedgeserver.ui.main.cloud.pcshare;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.db.bean.UserSettings;
import com.lenovo.smbedgeserver.db.dao.UserSettingDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.OneFileManage;
import com.lenovo.smbedgeserver.model.TokenManage;
import com.lenovo.smbedgeserver.model.adapter.OneFileListAdapter;
import com.lenovo.smbedgeserver.model.deviceapi.api.file.ListDirOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.FileOrderType;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.smbedgeserver.service.OneSpaceService;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.ui.main.cloud.SearchActivity;
import com.lenovo.smbedgeserver.ui.trans.othertrans.TransActivity;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.FastClickCheckUtil;
import com.lenovo.smbedgeserver.utils.FileUtils;
import com.lenovo.smbedgeserver.widget.BadgeView;
import com.lenovo.smbedgeserver.widget.ClearEditText;
import com.lenovo.smbedgeserver.widget.EmptyLayout;
import com.lenovo.smbedgeserver.widget.FileManagePanel;
import com.lenovo.smbedgeserver.widget.RecyclerLinearLayoutManager;
import com.lenovo.smbedgeserver.widget.SelectManageTypeView;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;
import com.lenovo.smbedgeserver.widget.popmenu.DropPopMenu;
import com.lenovo.smbedgeserver.widget.popmenu.MenuItem;
import com.lenovo.smbedgeserver.widget.refresh.NormalFooterView;
import com.lenovo.smbedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;
import com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Navigation state lives in curPath, dirLevel and mRootPathList, and every load recomputes it. An
 * empty curPath means the top-level list.
 */
public class PcShareDirActivity extends MyBaseActivity {
    private static final String TAG = "PcShareDirActivity";
    /**
     * Null until a login session supplies it, either in onCreate or lazily in getOneFileList; it
     * holds the persisted sort order read on each load.
     */
    private UserSettings mUserSettings = null;
    private final OneFileType mFileType = OneFileType.PCSHARE;
    private LoginSession mLoginSession;
    private OneFileListAdapter mListAdapter;
    /**
     * The adapter holds this same instance, so clearing or filling it and then calling
     * notifyDataSetChanged is how the list on screen changes.
     */
    private final ArrayList<OneFile> mFileList = new ArrayList<>();
    /**
     * Only the non-directory entries of mFileList. Its size is the total shown in the selection
     * count, because select-all and the item click never select directories.
     */
    private final ArrayList<OneFile> mNoDirFileList = new ArrayList<>();
    /**
     * Shared with the adapter, which draws the check boxes from it, and with the manage panel,
     * which builds its actions from it.
     */
    private final ArrayList<OneFile> mSelectedList = new ArrayList<>();
    /**
     * Paths of the top-level entries. They are filled on a root load or on the first descent, and
     * backToParentDir uses them to recognise a return to the top level.
     */
    private final ArrayList<String> mRootPathList = new ArrayList<>();
    private FileManagePanel mManagePanel;
    private EmptyLayout mEmptyLayout;
    private TitleBackLayout mTitleLayout;
    private NormalHeaderView mRefreshHeaderView;
    private NormalFooterView mRefreshFooterView;
    /**
     * Menu id of the highlighted sort field: 1 name, 2 size, 3 time, in the order the menu items
     * are built.
     */
    private int selectedSortId;
    private int mainColor;
    private int textMainColor;
    /**
     * After a successful non-root load this always ends with a backslash, because onSuccess
     * appends one.
     */
    public String curPath = "";
    private FileOrderType mOrderType = FileOrderType.NAME_ASC;
    private SelectManageTypeView mSelectMangeTypeView;
    /**
     * Set when the selection icon is tapped outside select mode; SELECT_MORE later starts
     * multi-select from this row.
     */
    private int selectPosition;
    /**
     * 0 at the top level. A non-root load sets it to the number of backslash-separated segments of
     * curPath minus one.
     */
    private int dirLevel = 0;
    /**
     * Set on each descent and read again in backToParentDir to decide whether the upload button
     * stays hidden.
     */
    boolean isNotMyPublicDir = false;
    private final OnItemClickListener mFileItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(@NotNull BaseQuickAdapter adapter, @NotNull View view, int position) {
            // In select mode a tap toggles only files; tapping a directory just redraws the list.
            if (mListAdapter.isSelectMode) {
                CheckBox cb_select = (CheckBox) $(view, R.id.cb_select);
                OneFile oneFile = mFileList.get(position);
                // The box still shows the state from before this tap, because the redraw happens
                // after, so a checked box means the file is removed.
                boolean isChecked = cb_select.isChecked();
                if (!oneFile.isDirectory()) {
                    if (isChecked) {
                        mSelectedList.remove(oneFile);
                    } else {
                        mSelectedList.add(oneFile);
                    }
                    updateSelectPosition();
                }
                mListAdapter.notifyDataSetChanged();

            } else {
                final OneFile oneFile = mFileList.get(position);
                if (oneFile.isDirectory()) {
                    String uid = mLoginSession.getUserInfo().getUid().toString();
                    // && binds tighter than ||, so this is "PC share" OR "public and owned by
                    // another uid".
                    isNotMyPublicDir = oneFile.isPcShare() || oneFile.isPublicFile() && !oneFile.getUid().equals(uid);
                    if (isNotMyPublicDir) {
                        mTitleLayout.setUploadBtnVisible(View.GONE);
                    } else {
                        mTitleLayout.setUploadBtnVisible(View.VISIBLE);
                    }
                    mTitleLayout.setTransBtnVisible(View.VISIBLE);
                    curPath = oneFile.getPath();
                    // 文件夹，向下一级目录
                    if (EmptyUtils.isEmpty(mRootPathList)) {
                        for(OneFile file : mFileList){
                            mRootPathList.add(file.getPath());
                        }
                    }
                    // This is only a provisional depth; the reload triggered below recomputes
                    // dirLevel from the path the server returns.
                    dirLevel = dirLevel + 1;
                    updateTitle(oneFile.getName());
                    autoPullToRefresh();
                } else {//文件打开
                    // The whole list and the position are passed along, not just the tapped file.
                    FileUtils.openOneFile(mLoginSession,PcShareDirActivity.this,position,mFileList,mFileType);
                }
            }

        }
    };
    private final OnItemLongClickListener mFileItemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(@NotNull BaseQuickAdapter adapter, @NotNull View view, int position) {
            // Outside select mode a long press on a file starts multi-select with that file as the
            // only selection. A long press on a directory clears the selection but does not enter
            // select mode.
            if (!mListAdapter.isSelectMode) {
                mSelectedList.clear();
                OneFile oneFile = mFileList.get(position);
                if (!oneFile.isDirectory()) {//文件长按
                    setMultiModel(true, position);
                }
            } else {
                CheckBox cb_select = (CheckBox) $(view, R.id.cb_select);
                OneFile oneFile = mFileList.get(position);
                boolean isChecked = cb_select.isChecked();
                if (!oneFile.isDirectory()) {
                    if (isChecked) {
                        mSelectedList.remove(oneFile);
                    } else {
                        mSelectedList.add(oneFile);
                    }
                    updateSelectPosition();
                }
                mListAdapter.notifyDataSetChanged();

            }
            // Runs for both branches, so the title count and the panel always match mSelectedList
            // after a long press.
            updateSelectView();
            updateSelectAndManagePanel(false, false);
            return true;
        }
    };
    private final OnItemChildClickListener mFileItemChildClickListener = new OnItemChildClickListener() {
        @Override
        public void onItemChildClick(@NotNull BaseQuickAdapter adapter, View view, int position) {
            // Unlike the row tap, the icon toggles directories as well while in select mode.
            if (view.getId() == R.id.ibtn_select) {//icon选择
                if (mListAdapter.isSelectMode) {
                    CheckBox cb_select = (CheckBox) $(view, R.id.cb_select);
                    OneFile oneFile = mFileList.get(position);
                    if (cb_select.isChecked()) {
                        mSelectedList.remove(oneFile);
                    } else {
                        mSelectedList.add(oneFile);
                    }
                    updateSelectPosition();
                    mListAdapter.notifyDataSetChanged();
                } else {
                    // Outside select mode the icon selects exactly this one entry and opens the
                    // panel in single-item mode. It remembers the row so SELECT_MORE can widen the
                    // selection from it.
                    mSelectedList.clear();
                    OneFile oneFile = mFileList.get(position);
                    mSelectedList.add(oneFile);
                    selectPosition = position;
                    updateSelectAndManagePanel(true, true);
                }
                updateSelectView();
            }
        }
    };
    private final FileManagePanel.OnFileManageListener mFileManageListener = new FileManagePanel.OnFileManageListener() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void onClick(View view, ArrayList<?> selectedList, final FileManageAction action) {
            // An empty selection only shows a toast. Otherwise a fresh OneFileManage is built per
            // click, and its callback reloads the directory after every action except ATTR.
            if (EmptyUtils.isEmpty(selectedList)) {
                ToastHelper.showToast(R.string.tip_select_file);
            } else {
                final OneFileManage manage = new OneFileManage(PcShareDirActivity.this, mLoginSession, false, (success, errorMsg) -> {
                    if (!action.equals(FileManageAction.ATTR)) {
                        autoPullToRefresh();
                    }
                });
                switch (action) {
                    case SELECT_MORE:
                        mSelectedList.clear();
                        // Clears the selection first, because setMultiModel seeds it with the row
                        // at selectPosition.
                        setMultiModel(true, selectPosition);
                        break;
                    case BACK:
                        updateSelectAndManagePanel(false, false);
                        break;
                    default:
                        // The panel is fed mSelectedList, so the elements are OneFile entries.
                        manage.manage(action, (ArrayList<OneFile>) selectedList);
                        break;
                }
            }

        }

        @Override
        public void onDismiss() {

        }
    };
    /**
     * Null whenever no refresh thread is running; startRefreshUiThread and stopRefreshUiThread
     * keep it that way.
     */
    private UiThread mThread = null;
    private BadgeView mTransferBadgeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc_share);
        // The session can be null here. In that case mUserSettings stays null and getOneFileList
        // fetches it later.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        if(mLoginSession !=null){
            mUserSettings = mLoginSession.getUserSettings();
        }
        mainColor = ContextCompat.getColor(PcShareDirActivity.this, R.color.color_EBB973);
        textMainColor = ContextCompat.getColor(PcShareDirActivity.this, R.color.color_271C0C);
        // Must come after setContentView, since every init step looks views up in that layout.
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //返回时重置选择列表
        setMultiModel(false, 0);
        // The thread stops here and is recreated in onResume, so no refresh ticks run while the
        // screen is hidden. Pending retries go too; onResume loads again.
        stopRefreshUiThread();
        // This also drops MSG_REFRESH_UI messages still queued by the stopped thread.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from search, transfers or a file viewer shows the
        // current contents of curPath.
        getOneFileList(curPath);
        startRefreshUiThread();
    }

    /**
     * The field is initialised during construction on the main thread, so handleMessage and every
     * runnable posted here run on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    refreshTransferList();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Same value as the case label in handler, which is why badge messages reach
     * refreshTransferList.
     */
    private static final int MSG_REFRESH_UI = 10;

    private void startRefreshUiThread() {
        // Creates a thread only when none is running, so repeated resumes never start two refresh
        // loops.
        if (mThread == null || !mThread.isAlive()) {
            mThread = new UiThread();
            mThread.start();
        }
    }

    private void pauseRefreshUiThread() {
        if (mThread != null) {
            // Only sets the flag; the loop blocks in wait() when it next checks it, which can be
            // up to one two-second sleep later.
            mThread.pauseThread();
        }
    }

    private void resumeRefreshUiThread() {
        if (mThread != null) {
            // Clears the flag and calls notify under the thread's own monitor, which is the object
            // run() waits on.
            mThread.resumeThread();
        }
    }

    private void stopRefreshUiThread() {
        if (mThread != null) {
            // The interrupt cuts short a sleep or wait, and dropping the reference lets
            // startRefreshUiThread create a new thread later.
            mThread.stopThread();
            mThread = null;
        }
    }

    private synchronized void refreshTransferList() {
        OneSpaceService service = MyApplication.getService();
        // Returns without touching the badge when the service or its upload list is missing.
        if (service == null || service.getUploadList() == null) {
            return;
        }

        int downloadCount = service.getDownloadList().size();
        int uploadCount = service.getUploadList().size();
        int taskCount = downloadCount + uploadCount;

        // Downloads and uploads are counted together and the text is capped. For example, 3 + 4
        // shows "7", 60 + 45 shows "99+", and 0 hides the badge.
        if (taskCount > 0) {
            if (taskCount > 99) {
                mTransferBadgeView.setText("99+");
            } else {
                mTransferBadgeView.setText(String.valueOf(taskCount));
            }
            mTransferBadgeView.setVisibility(View.VISIBLE);
        } else {
            mTransferBadgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Loops until stopThread, sending one refresh message and then sleeping 2000 ms, so the badge
     * updates about every two seconds on the UI thread.
     */
    public class UiThread extends Thread {
        private boolean stop = false;
        private boolean pause = false;

        public void stopThread() {
            stop = true;
            interrupt();
        }

        public void pauseThread() {
            pause = true;
        }

        public void resumeThread() {
            synchronized (this) {
                pause = false;
                notify();
            }
        }

        @Override
        public void run() {
            while (!stop) {
                // When paused it waits once per loop pass. After resumeThread or an interrupt it
                // still sends one message before checking the flags again.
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
                    Message msg = new Message();
                    msg.what = MSG_REFRESH_UI;
                    handler.sendMessage(msg);
                    sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initViews() {
        // refreshView
        mRefreshHeaderView = (NormalHeaderView) $(R.id.pull_refresh_header);
        // Pull-down reloads curPath after 350 ms. Pull-up only shows "all loaded", because each
        // load fetches the whole directory in one request.
        mRefreshHeaderView.setOnRefreshListener(view -> view.postDelayed(() -> {
            getOneFileList(curPath);
        }, 350));
        mRefreshFooterView = (NormalFooterView) $(R.id.pull_load_more_footer);
        mRefreshFooterView.setOnLoadListener(view -> view.postDelayed(() -> {
            ToastHelper.showToast(R.string.all_loaded);
            mRefreshFooterView.stopLoad();
        }, 350));
        mManagePanel = (FileManagePanel) $(R.id.layout_operate_bottom_panel);
        mManagePanel.setOnOperateListener(mFileManageListener);
        // Order matters: initEmptyLayout must run before initAdapter, which installs mEmptyLayout
        // as the adapter's empty view.
        initTitleLayout();
        initEmptyLayout();
        initTransViews();
        initAdapter();
        showSearchLayout();

    }

    private void initEmptyLayout() {
        mEmptyLayout = new EmptyLayout(this);
        // Picks the empty-list text by depth: one text inside a folder, another at the top level.
        // onSuccess calls this again so the text matches the depth just computed.
        if(dirLevel >=1){
            mEmptyLayout.setEmptyContent(R.string.txt_empty_file_list);
        }else{
            mEmptyLayout.setEmptyContent(R.string.txt_empty_pc_share);
        }
        mEmptyLayout.setEmptyImage(R.drawable.empty_filelist);
    }

    private void initTitleLayout() {
        mTitleLayout = (TitleBackLayout) $(R.id.cloud_title);
        mTitleLayout.setTitle(getString(R.string.item_type_public));
        mRootView = mTitleLayout;
        mTitleLayout.setLeftTextVisible(false);
        mTitleLayout.setUploadBtnVisible(View.VISIBLE);
        mTitleLayout.setTransBtnVisible(View.VISIBLE);
        mTitleLayout.setSortBtnVisible(View.VISIBLE);
        // Back in the title bar climbs one directory level and only closes the screen when already
        // at the top level.
        mTitleLayout.addBackClickListener(view -> {
            if(!tryBackToParentDir()){
                finish();
            };
        });
        addUploadClickListener();
        addTransClickListener();
        addSortClickListener();
        mTitleLayout.setOnSelectListener(new TitleBackLayout.OnFileSelectListener() {
            @Override
            public void onSelect(boolean selectedAll) {
                doAll(selectedAll);
            }

            // Closing the selection header clears every selection before hiding the header and the
            // panel.
            @Override
            public void onDismiss() {
                doAll(false);
                showSelectedView(false);
            }
        });
    }

    /**
     * Keeps three things in step: the title's select header, the bottom panel, and the adapter's
     * select mode.
     */
    public void showSelectedView(boolean show) {
        // 选择中 ，顶部展示返回和全选的布局，底部展示批量操作工具栏
        if (show) {
            mTitleLayout.showSelectedView(show);
            mManagePanel.setVisibility(View.VISIBLE);
            mManagePanel.showPanel(true);
        } else {
            mTitleLayout.showSelectedView(show, false);
            mManagePanel.setVisibility(View.GONE);
            mManagePanel.hidePanel(true, false);
        }
        mListAdapter.setSelectMode(show);
    }

    private void initTransViews() {
        ImageView mTransIv = (ImageView) $(R.id.ibtn_title_trans);
        // The badge starts hidden; refreshTransferList shows it once tasks exist.
        mTransferBadgeView = new BadgeView(this);
        mTransferBadgeView.setText("0");
        mTransferBadgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
        mTransferBadgeView.setBadgeMargin(0, 0, 0, 0);
        mTransferBadgeView.setTargetView(mTransIv);
        mTransferBadgeView.setTypeface(Typeface.DEFAULT);
        mTransferBadgeView.setVisibility(View.GONE);
    }

    private void showSearchLayout() {
        // The search field works as a button: it opens SearchActivity scoped to this file type and
        // the current folder.
        ClearEditText mSearchEdit = (ClearEditText) $(R.id.search_edit, view -> {
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("type", mFileType);
            intent.putExtra("mSearchPath",curPath);
            startActivity(intent);
        });
        mSearchEdit.setHint(R.string.hint_search_content);
    }

    private void addTransClickListener() {
        mTitleLayout.addTransClickListener(view -> {
            FastClickCheckUtil.check(view);
            startActivity(new Intent(this, TransActivity.class));
        });
    }

    private void addSortClickListener() {
        mTitleLayout.addSortClickListener(view -> {
            FastClickCheckUtil.check(view);
            this.showNewOrderPopView(view);
        });
    }

    private void showNewOrderPopView(View view) {
        // Maps the stored order value to a menu id: 0/1 give name (1), 2/3 give time (3), 4/5 give
        // size (2). Any other value keeps the previous id.
        int fileOrderType = mUserSettings.getFileOrderType();
        if (fileOrderType == 0 || fileOrderType == 1) {
            selectedSortId = 1;
        } else if (fileOrderType == 2 || fileOrderType == 3) {
            selectedSortId = 3;
        } else if (fileOrderType == 4 || fileOrderType == 5) {
            selectedSortId = 2;
        }

        //内容
        MenuItem item = null;
        List<MenuItem> menuItem = new ArrayList<>();
        if (selectedSortId == 1) {
            // An even stored value shows the ascending arrow and an odd one the descending arrow.
            // The active field is drawn in mainColor and the others in textMainColor.
            item = new MenuItem(mUserSettings.getFileOrderType() % 2 == 0 ? R.drawable.sort_asc : R.drawable.sort_desc, 1, getString(R.string.title_cmd_name_sort), mainColor, false, false);
            menuItem.add(item);
        } else {
            item = new MenuItem(R.drawable.icon_sort_none, 1, getString(R.string.title_cmd_name_sort), textMainColor, false, false);
            menuItem.add(item);
        }

        if (selectedSortId == 2) {
            item = new MenuItem(mUserSettings.getFileOrderType() % 2 == 0 ? R.drawable.sort_asc : R.drawable.sort_desc, 2, getString(R.string.title_cmd_space_sort), mainColor, false, false);
            menuItem.add(item);
        } else {
            item = new MenuItem(R.drawable.icon_sort_none, 2, getString(R.string.title_cmd_space_sort), textMainColor, false, false);
            menuItem.add(item);
        }

        if (selectedSortId == 3) {
            item = new MenuItem(mUserSettings.getFileOrderType() % 2 == 0 ? R.drawable.sort_asc : R.drawable.sort_desc, 3, getString(R.string.tv_time), mainColor, false, false);
            menuItem.add(item);
        } else {
            item = new MenuItem(R.drawable.icon_sort_none, 3, getString(R.string.tv_time), textMainColor, false, false);
            menuItem.add(item);
        }

        DropPopMenu mDropMenu = new DropPopMenu(this);
        mDropMenu.setTriangleIndicatorViewColor(0x0F000000);
        mDropMenu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        mDropMenu.setItemTextColor(0x0F271C0C);
        mDropMenu.setOnItemClickListener((parent, view1, position, id, mi) -> {
            // Positions 0, 1 and 2 match the order the items were added: name, size, time.
            selectedSortId = position + 1;
            FileOrderType type = null;
            // Tapping the field that is already ascending makes it descending; any other state
            // goes to ascending. For example NAME_ASC gives NAME_DESC, and NAME_DESC or SIZE_DESC
            // followed by a name tap gives NAME_ASC. The inner ternary always yields the DESC
            // value, because mOrderType is already the ASC value there.
            switch (position) {
                case 0:
                    type = FileOrderType.NAME_ASC;
                    if (mOrderType == FileOrderType.NAME_ASC) {
                        type = mOrderType == FileOrderType.NAME_DESC ? FileOrderType.NAME_ASC : FileOrderType.NAME_DESC;
                    }
                    break;
                case 1:
                    type = FileOrderType.SIZE_ASC;
                    if (mOrderType == FileOrderType.SIZE_ASC) {
                        type = mOrderType == FileOrderType.SIZE_DESC ? FileOrderType.SIZE_ASC : FileOrderType.SIZE_DESC;
                    }
                    break;
                case 2:
                    type = FileOrderType.TIME_ASC;
                    if (mOrderType == FileOrderType.TIME_ASC) {
                        type = mOrderType == FileOrderType.TIME_DESC ? FileOrderType.TIME_ASC : FileOrderType.TIME_DESC;
                    }
                    break;
            }
            mOrderType = type;
            // The new order is saved to the settings object, the session and the database before
            // the reload, because getOneFileList reads the order back from mUserSettings.
            mUserSettings.setFileOrderType(FileOrderType.getTypeInter(type));
            LoginSession loginSession = LoginManage.getInstance().getLoginSession();
            loginSession.setUserSettings(mUserSettings);
            UserSettingDao.update(mUserSettings);
            getOneFileList(curPath);
        });
        mDropMenu.setMenuList(menuItem);
        mDropMenu.show(view);

        // Resets the window alpha to fully opaque after the menu is shown.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }

    private void addUploadClickListener() {
        mTitleLayout.setOnUploadClickListener(view -> {
            FastClickCheckUtil.check(view);
            // A new popup is built for each click with the current folder. A successful new-folder
            // result reloads the list.
            mSelectMangeTypeView = new SelectManageTypeView(this, curPath);
            mSelectMangeTypeView.setOnNewFolderBuildListener(result->{
                if(result){
                    autoPullToRefresh();
                }
            });
            mSelectMangeTypeView.showPopupCenter(mTitleLayout);
        });
    }


    private void getOneFileList(String path) {
        //在收到已经过期的错误时，去调用刷新token接口，并暂停其他请求重试
        if (isNeedRefreshToken()) {
            // The retry captures the same path and is posted on handler, so onPause's
            // removeCallbacksAndMessages cancels it.
            handler.postDelayed(() -> getOneFileList(path), 2000);
            return;
        }
        if (mFileType == OneFileType.PCSHARE) {
            // Re-reads the session on every load, so a session replaced by a token refresh is used
            // for the request.
            mLoginSession = LoginManage.getInstance().getLoginSession();
            if (mUserSettings==null) {
                //拿用户设置
                mUserSettings = mLoginSession.getUserSettings();
            }
            ListDirOneDeviceApi api = new ListDirOneDeviceApi(mLoginSession, path);
            api.setOnFileListListener(new ListDirOneDeviceApi.OnFileListListener() {

                @Override
                public void onStart(String url) {
                    showLoading(R.string.loading, true);
                }

                @Override
                public void onSuccess(String url, String curPath, ArrayList<OneFile> list) {
                    dismissLoading();
                    // An empty path means the top-level list. Otherwise the server's path is
                    // adopted with a trailing backslash, and its segments give the depth. For
                    // example "A\B\C" becomes "A\B\C\", split gives [A, B, C] because split drops
                    // the trailing empty string, and dirLevel becomes 2.
                    if (!"".equals(path)) {
                        PcShareDirActivity.this.curPath = curPath;
                        if (!PcShareDirActivity.this.curPath.endsWith("\\")) {
                            PcShareDirActivity.this.curPath += "\\";
                        }
                        // The Java literal "\\\\" is the regex \\, which matches one literal
                        // backslash.
                        String[] paths = PcShareDirActivity.this.curPath.split("\\\\");
                        dirLevel = paths.length -1;
                    }else{
                        // A root load resets the depth and rebuilds mRootPathList from this result
                        // below.
                        dirLevel =0;
                        mRootPathList.clear();
                    }
                    // All three lists are cleared together, so no selection survives a reload,
                    // even when the new list is empty.
                    mFileList.clear();
                    mSelectedList.clear();
                    mNoDirFileList.clear();
                    if (!EmptyUtils.isEmpty(list)) {
                        mFileList.addAll(list);
                        if("".equals(path)){
                            for(OneFile file : mFileList){
                                mRootPathList.add(file.getPath());
                            }
                        }
                        for(OneFile oneFile : mFileList){
                            if(!oneFile.isDirectory()){
                                mNoDirFileList.add(oneFile);
                            }
                        }
                    }else{
                        // Rebuilt so the empty message matches the dirLevel just set.
                        initEmptyLayout();
                    }
                    mListAdapter.setEmptyView(mEmptyLayout);
                    notifyRefreshComplete();
                }

                @Override
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                public void onFailure(String failureUrl, int errorNo, String strMsg) {
                    // -40001 refreshes the token and retries after two seconds. 5001 and 5004 show
                    // a modal dialog, but only while the activity is not destroyed. Any other code
                    // shows the text HttpErrorNo gives for it. Each path ends the refresh
                    // animation.
                    switch (errorNo) {
                        case -40001:
                            //刷新token
                            TokenManage.getInstance().refreshToken();
                            //间隔两秒后重试该请求
                            handler.postDelayed(() -> getOneFileList(path), 2000);
                            break;
                        case 5001:
                        case 5004:
                            if (!isDestroyed()) {
                                new LenovoDialog.Builder(PcShareDirActivity.this)
                                        .title(R.string.tips)
                                        .content(R.string.request_connection_refused)
                                        .neutral(R.string.know)
                                        .setCancelable(false)
                                        .setTouchCancelable(false)
                                        .onNeutral((dialog, which) -> {
                                            dialog.dismiss();
                                        }).show();
                            }
                            break;
                        default:
                            ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
                    }
                    notifyRefreshComplete();
                }
            });
            // The order is taken from the stored settings on every load, so a change made in the
            // sort menu applies to this request.
            FileOrderType type = FileOrderType.getType(mUserSettings.getFileOrderType());
            mOrderType = type;
            api.setOrder(mOrderType.toString());
            api.setDirType(true);
            ArrayList<Integer> areaList = new ArrayList<>();
            areaList.add(1);
            areaList.add(8);
            api.setAreaList(areaList);
            // The request starts here; results arrive through the listener set above.
            api.list("all");
        } else {
            dismissLoading();
        }
    }

    private void notifyRefreshComplete() {
        dismissLoading();
        // Without user settings only the list is redrawn. The refresh animations and select mode
        // are left as they are.
        if (mUserSettings == null) {
            mListAdapter.notifyDataSetChanged();
            return;
        }
        mListAdapter.notifyDataSetChanged();
        mRefreshFooterView.stopLoad();
        mRefreshHeaderView.stopRefresh();
        // Each completed load leaves select mode, which matches the selection list cleared in
        // onSuccess.
        showSelectAndOperatePanel(false);
    }

    public void autoPullToRefresh() {
        // Uses a new Handler rather than the handler field, so onPause does not cancel this
        // delayed load. curPath is read when the runnable runs, not when it is posted.
        new Handler().postDelayed(() -> getOneFileList(curPath), 350);
    }

    private void showSelectAndOperatePanel(boolean show) {
        if (show) {
            // showSelectedView below sets the panel's visibility and the adapter mode as well.
            mManagePanel.showPanel(true);
        } else {
            mManagePanel.hidePanel(true, false);
        }
        showSelectedView(show);
    }

    private void setMultiModel(boolean isMulti, int selectPos) {
        // Does nothing when already in the requested mode, so a call from onPause outside select
        // mode is a no-op. On entry the row at selectPos is added to the selection; the callers
        // clear it first.
        if (mListAdapter.isSelectMode == isMulti) return;
        if (isMulti) {
            mSelectedList.add(mFileList.get(selectPos));
            updateSelectAndManagePanel(false, false);
            showSelectAndOperatePanel(true);
            mListAdapter.setSelectMode(true);
        } else {
            showSelectAndOperatePanel(false);
            mListAdapter.setSelectMode(false);
        }
        mListAdapter.notifyDataSetChanged();
    }

    private void initAdapter() {
        // The adapter receives the activity's own list instances, so it stays in step without any
        // copying.
        mListAdapter = new OneFileListAdapter(this, mLoginSession, mFileList, mSelectedList);
        mListAdapter.setCheckAble(true);
        mListAdapter.setOnItemClickListener(mFileItemClickListener);
        mListAdapter.setOnItemLongClickListener(mFileItemLongClickListener);
        mListAdapter.addChildClickViewIds(R.id.ibtn_select);
        mListAdapter.setOnItemChildClickListener(mFileItemChildClickListener);
        RecyclerView mRecyclerView = (RecyclerView) $(R.id.recycler_view);
        RecyclerLinearLayoutManager layoutManager = new RecyclerLinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mListAdapter);
        mListAdapter.setEmptyView(mEmptyLayout);
    }

    private void updateSelectAndManagePanel(boolean isSingleFileMulti, boolean isSingleFile) {
        // Re-registers the listener before rebuilding the panel's items from the current
        // selection. The flags choose the single-item layouts.
        mManagePanel.setOnOperateListener(mFileManageListener);
        mManagePanel.updatePanelItems(mFileType, isSingleFileMulti, isSingleFile, mSelectedList);
    }

    private void updateSelectPosition() {
        updateSelectAndManagePanel(false, false);
        // The title count is "selected out of files in this folder". For example, 5 files with 2
        // checked gives updateCount(5, 2).
        mTitleLayout.updateCount(mNoDirFileList.size(),mSelectedList.size());
    }

    private void updateSelectView() {
        // Same refresh as updateSelectPosition, except the panel listener is not re-registered.
        mManagePanel.updatePanelItems(mFileType, false, false, mSelectedList);
        mTitleLayout.updateCount(mNoDirFileList.size(),mSelectedList.size());
    }

    @Override
    public void onBackPressed() {
        // Back first closes the title's selection header and clears the selection. Next it leaves
        // select mode. Only then does it climb a directory level, and it closes the screen only at
        // the top level.
        if(mTitleLayout.isSelectView()){
            mTitleLayout.showSelectedView(false,true);
            mSelectedList.clear();
            return;
        }
        if (mListAdapter.isSelectMode) {
            showSelectAndOperatePanel(false);
        } else {
            if(!tryBackToParentDir()){
                finish();
            };
        }
    }

    /**
     * 尝试返回当前路径的上级目录
     * @return false表示上级目录不存在，true则表示上级目录存在，并执行了返回上级的操作
     */
    private boolean tryBackToParentDir() {
        // An empty curPath is the top level, so there is no parent to return to.
        if(EmptyUtils.isEmpty(curPath)){
            return false;
        }else{
            backToParentDir(curPath);
            return true;
        }
    }

    public void updateTitle(String name) {
        mTitleLayout.setTitle(name);
    }

    public void doAll(boolean isAll) {
        mSelectedList.clear();
        if (isAll) {
            // Clears first, then adds every non-directory entry, iterating over a copy of
            // mFileList. With isAll false the selection stays empty.
            ArrayList<OneFile> temp = new ArrayList<>(mFileList);
            for (OneFile file : temp) {
                if (!file.isDirectory()) {
                    mSelectedList.add(file);
                }
            }
        }
        mTitleLayout.updateCount(mNoDirFileList.size(),mSelectedList.size());
        mListAdapter.notifyDataSetChanged();
        updateSelectAndManagePanel(false, false);
    }

    public static String getShowTitle(String title) {
        // Removes every "#digits#" run. For example "Docs#12#" becomes "Docs" and "a#1#b#22#"
        // becomes "ab".
        String regex = "#(\\d{1,})#";
        return title.replaceAll(regex, "");
    }

    /**
     * 修改当前目录，回到上一级目录
     * @param currentPath 当前目录的绝对路径
     */
    private void backToParentDir(String currentPath) {
        // The parent path is computed before the root check. The root branch then overwrites it
        // with "" so the top-level list is loaded.
        curPath = getParentPath(currentPath);
        String title;
        // An entry of the top-level list goes straight back to the top level instead of to its
        // parent path. This match accepts currentPath with or without its trailing backslash.
        if(mRootPathList.contains(currentPath) || (currentPath.endsWith("\\")
                && mRootPathList.contains(currentPath.substring(0, currentPath.length() - 1)))) {
            title = getResources().getString(R.string.item_type_public);
            mTitleLayout.setTransBtnVisible(View.VISIBLE);
            curPath = "";
            dirLevel = 0;
        }else {
            // Below the top level the depth drops by one, and the title is the last segment of the
            // parent path. For example a parent "A\B\" splits to [A, B] and gives the title "B".
            dirLevel = dirLevel - 1;
            mTitleLayout.setTransBtnVisible(View.VISIBLE);
            String[] names = curPath.split("\\\\");
            title = getShowTitle(names[names.length -1]);
        }
        // The upload button stays hidden after climbing only while still below the top level and
        // the last folder entered was flagged by isNotMyPublicDir.
        if(dirLevel !=0 && isNotMyPublicDir){
            mTitleLayout.setUploadBtnVisible(View.GONE);
        }else{
            mTitleLayout.setUploadBtnVisible(View.VISIBLE);
        }
        updateTitle(title);
        // Reloads the new curPath after 350 ms; that load recomputes dirLevel and mRootPathList.
        autoPullToRefresh();
    }

    /**
     * 根据当前路径获取上级目录路径
     * @param path 当前路径的绝对路径
     */
    private String getParentPath(String path) {
        // Strips one trailing backslash, then keeps everything up to and including the last
        // backslash. For example "A\B\C\" gives "A\B\". A path with no backslash gives "", because
        // lastIndexOf returns -1 and substring(0, 0) is empty, which means the top level.
        if(path.endsWith("\\")){
            path = path.substring(0,path.length()-1);
        }
        return path.substring(0, path.lastIndexOf("\\") + 1);
    }


}
