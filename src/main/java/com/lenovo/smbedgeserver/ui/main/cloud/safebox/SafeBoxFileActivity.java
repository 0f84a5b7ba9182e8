/*
 * Shows the contents of the safe-box area on the device as a browsable list: it loads one
 * directory at a time from the device, lets the user open files or descend into folders, and
 * manages single or multiple selections. Taps, long presses and the per-row select button all
 * change one shared selection list that the adapter draws from and that the bottom manage panel
 * acts on. Folder navigation keeps the current backslash-separated path in step with a stack of
 * title names. While the activity is resumed, a background thread posts a message every two
 * seconds so the main-thread handler can refresh the transfer badge.
 */
package com.lenovo.smbedgeserver.ui.main.cloud.safebox;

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
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.db.bean.UserSettings;
import com.lenovo.smbedgeserver.db.dao.UserSettingDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.OneFileManage;
import com.lenovo.smbedgeserver.model.TokenManage;
import com.lenovo.smbedgeserver.model.adapter.OneFileListAdapter;
import com.lenovo.smbedgeserver.model.deviceapi.api.file.ListDirOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.api.transfer.GetTaskListOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.FileOrderType;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.smbedgeserver.model.transfer.OtherTransferElement;
import com.lenovo.smbedgeserver.service.OneSpaceService;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.ui.main.cloud.SearchActivity;
import com.lenovo.smbedgeserver.ui.trans.boxtrans.BoxTransActivity;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.FastClickCheckUtil;
import com.lenovo.smbedgeserver.utils.FileUtils;
import com.lenovo.smbedgeserver.utils.NetCheckUtil;
import com.lenovo.smbedgeserver.widget.BadgeView;
import com.lenovo.smbedgeserver.widget.ClearEditText;
import com.lenovo.smbedgeserver.widget.EmptyLayout;
import com.lenovo.smbedgeserver.widget.FileManagePanel;
import com.lenovo.smbedgeserver.widget.RecyclerLinearLayoutManager;
import com.lenovo.smbedgeserver.widget.SelectManageTypeView;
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

public class SafeBoxFileActivity extends MyBaseActivity {
    private static final String TAG = "SafeBoxFileActivity";
    /**
     * Current directory on the device; starts at the safe root and is replaced by the parent path
     * the server returns after each successful listing of a non-empty path.
     */
    public String curPath = Constants.getSafeRootPath();
    /**
     * Stack of titles, one per folder level, with the safe-box title at index 0; it is kept in
     * step with curTitleNameIndex.
     */
    private final ArrayList<String> mTitleNameList = new ArrayList<>();
    /**
     * Index of the current folder's title in mTitleNameList; it is incremented on entering a
     * folder and decremented on backing out.
     */
    int curTitleNameIndex = 0;
    private PullRefreshLayout mPullRefreshLayout;
    private NormalHeaderView mRefreshHeaderView;
    private NormalFooterView mRefreshFooterView;
    private TitleBackLayout mTitleLayout;
    private EmptyLayout mEmptyLayout;
    private final OneFileType mFileType = OneFileType.SAFEBOX;
    private OneFileListAdapter mListAdapter;
    private FileOrderType mOrderType = FileOrderType.TIME_DESC;
    /**
     * Rows of the current directory; the adapter is built over this same list, so it must be
     * changed in place and followed by a notifyDataSetChanged call.
     */
    private final ArrayList<OneFile> mFileList = new ArrayList<>();
    /**
     * Selected rows; the adapter also receives this list and uses it to draw check marks, and the
     * manage panel gets it as its item list.
     */
    private final ArrayList<OneFile> mSelectedList = new ArrayList<>();
    /**
     * Loaded from the login session on the first listing and kept after that; it holds the stored
     * sort order.
     */
    private UserSettings mUserSettings = null;
    private ImageView mSortBtn; //搜索状态下的排序按钮
    private FileManagePanel mManagePanel;
    /**
     * Plain tap: in select mode it toggles the row's selection, otherwise it opens a folder or a
     * file.
     */
    private final OnItemClickListener mFileItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(@NotNull BaseQuickAdapter<?, ?> adapter, @NotNull View view, int position) {
            if (mListAdapter.isSelectMode) {
                CheckBox checkBox = $(view, R.id.cb_select);
                OneFile curFile = mFileList.get(position);
                // The checkbox still shows the state from before this tap, so a checked box means
                // the file is already selected and must be removed.
                if (checkBox.isChecked()) {
                    mSelectedList.remove(curFile);
                } else {
                    mSelectedList.add(curFile);
                }
                updateSelectPosition();
                mListAdapter.notifyDataSetChanged();
                updateSelectAndManagePanel(false, false);
            } else {
                OneFile oneFile = mFileList.get(position);
                // Entering a folder pushes its name as a title and raises the index before the
                // reload, so backToParentDir can later pop the same entry.
                if (oneFile.isDirectory()) {
                    curTitleNameIndex++;
                    curPath = oneFile.getPath();
                    mTitleNameList.add(oneFile.getName());
                    updateTitle(oneFile.getName());
                    autoPullToRefresh();
                } else {
                    // Files open with the whole list and the tapped position, which lets the
                    // viewer page through the sibling files.
                    FileUtils.openOneFile(mLoginSession, SafeBoxFileActivity.this, position, mFileList, mFileType);
                }
            }
        }
    };
    /**
     * Long press: in select mode it toggles like a tap; otherwise it clears the selection and
     * starts multi-select on that file. It always consumes the event.
     */
    private final OnItemLongClickListener mFileItemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(@NotNull BaseQuickAdapter<?, ?> adapter, @NotNull View view, int position) {
            if (mListAdapter.isSelectMode) {
                CheckBox checkBox = $(view, R.id.cb_select);
                OneFile curFile = mFileList.get(position);
                if (checkBox.isChecked()) {
                    mSelectedList.remove(curFile);
                } else {
                    mSelectedList.add(curFile);
                }
                updateSelectPosition();
                mListAdapter.notifyDataSetChanged();
            } else {
                // Only a file can start multi-select; on a folder the selection just stays empty
                // and the counts are refreshed below.
                mSelectedList.clear();
                //文件夹无法进入多选模式
                if (!mFileList.get(position).isDirectory()) {
                    setMultiModel(true, position);
                }
            }
            updateSelectView();
            updateSelectAndManagePanel(false, false);
            return true;
        }
    };
    /**
     * Row of the last single selection made with the select button; SELECT_MORE starts
     * multi-select from this row.
     */
    private int selectPosition;
    /**
     * The per-row select button: in select mode it toggles that row; otherwise it makes that one
     * file the whole selection and opens the manage panel for it.
     */
    private final OnItemChildClickListener mFileItemChildClickListener = new OnItemChildClickListener() {
        @Override
        public void onItemChildClick(@NotNull BaseQuickAdapter<?, ?> adapter, View view, int position) {
            if (view.getId() == R.id.ibtn_select) {
                if (mListAdapter.isSelectMode) {
                    CheckBox checkBox = $(view, R.id.cb_select);
                    OneFile curFile = mFileList.get(position);
                    if (checkBox.isChecked()) {
                        mSelectedList.remove(curFile);
                    } else {
                        mSelectedList.add(curFile);
                    }
                    updateSelectPosition();
                    mListAdapter.notifyDataSetChanged();
                } else {
                    // A single file is selected without turning on select mode, so the panel can
                    // act on one item; the panel is refreshed again just below with both flags
                    // false.
                    mSelectedList.clear();
                    OneFile oneFile = mFileList.get(position);
                    mSelectedList.add(oneFile);
                    selectPosition = position;
                    updateSelectAndManagePanel(true, true);
                }
                updateSelectView();
                updateSelectAndManagePanel(false, false);
            }
        }
    };
    /**
     * Handles the manage panel buttons, passing real file operations to OneFileManage and choosing
     * what to reload once each one finishes.
     */
    private final FileManagePanel.OnFileManageListener mFileManageListener = new FileManagePanel.OnFileManageListener() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onClick(View view, ArrayList<?> selectedItemList, FileManageAction action) {
            // With nothing selected no operation runs and only a hint is shown.
            if (EmptyUtils.isEmpty(selectedItemList)) {
                ToastHelper.showToast(R.string.tip_select_file);
            } else {
                // The callback decides the follow-up per action: download leaves multi-select,
                // rename and delete reload the directory, move-out reloads three seconds later,
                // attribute does nothing, and any other action leaves multi-select.
                final OneFileManage oneFileManage = new OneFileManage(SafeBoxFileActivity.this, mLoginSession, false, (is_success, msg) -> {
                    switch (action) {
                        case DOWNLOAD:
                            mSelectedList.clear();
                            notifyRefreshComplete();
                            setMultiModel(false, 0);
                            break;
                        case RENAME:
                        case DELETE:
                            getOneFileList(curPath);
                            break;
                        case MOVE_OUT:
                            new Handler().postDelayed(() -> getOneFileList(curPath), 3 * 1000);
                            break;
                        case ATTR:
                            break;
                        case BACK:
                        default:
                            notifyRefreshComplete();
                            setMultiModel(false, 0);
                            break;
                    }
                });
                // SELECT_MORE and BACK are handled here and never reach oneFileManage; every other
                // action is passed on with the panel's list.
                switch (action) {
                    case SELECT_MORE:
                        mSelectedList.clear();
                        // The list is cleared first because setMultiModel adds the file at
                        // selectPosition itself, so the selection starts with exactly that file.
                        setMultiModel(true, selectPosition);
                        break;
                    case BACK:
                        updateSelectAndManagePanel(false, false);
                        break;
                    default:
                        oneFileManage.manage(action, (ArrayList<OneFile>) selectedItemList);
                        break;
                }
            }
        }

        @Override
        public void onDismiss() {
        }
    };

    /**
     * Reloads the current directory after 350 ms.
     */
    public void autoPullToRefresh() {
        //自动下拉刷新
        new Handler().postDelayed(() -> {
            getOneFileList(curPath);
        }, 350);
    }

    /**
     * Moves one folder level up from the given path, updates the title and reloads.
     */
    private void backToParentDir(String path) {
        // If the parent is the safe root, the title comes from the resource string and curPath is
        // set to the root constant itself.
        curPath = getParentPath(path);
        String title;
        if (Constants.getSafeRootPath().equals(curPath)) {
            title = getResources().getString(R.string.item_type_safe);
            curPath = Constants.getSafeRootPath();
        } else {
            // Pops the title of the folder being left; the title one index lower belongs to the
            // parent.
            mTitleNameList.remove(curTitleNameIndex);
            curTitleNameIndex--;
            title = mTitleNameList.get(curTitleNameIndex);
        }
        updateTitle(title);
        autoPullToRefresh();
    }

    private SelectManageTypeView mSelectMangeTypeView;

    /**
     * Sets up the title bar buttons: back, transfer list, the create/upload popup and the
     * select-all bar.
     */
    private void initTitleLayout() {
        mTitleLayout = $(R.id.all_file_title);
        mTitleLayout.setLeftTextVisible(false);
        mTitleLayout.setTransBtnVisible(View.VISIBLE);
        mTitleLayout.setTransButtonRes(R.drawable.nav_right_switch);
        mTitleLayout.setTransButtonDesc(R.string.text_desc_trans_opt);
        mTitleLayout.setUploadBtnVisible(View.VISIBLE);
        mTitleLayout.setUploadButtonRes(R.drawable.icon_add);
        mTitleLayout.setUploadButtonDesc(R.string.text_desc_upload_opt);
        mTitleNameList.add(getResources().getString(R.string.item_type_safe));
        updateTitle(getResources().getString(R.string.item_type_safe));
        //后退
        mTitleLayout.addBackClickListener(v -> {
            // tryBackToParentDir returns true only at the safe root; deeper down it moves up a
            // level instead, so the activity closes only from the root.
            if (tryBackToParentDir()) {
                SafeBoxFileActivity.this.finish();
            }
        });
        mTitleLayout.addTransClickListener(v -> {
            // 防止快速点击
            FastClickCheckUtil.check(v);
            startActivity(new Intent(this, BoxTransActivity.class));
        });
        //多选新建
        mTitleLayout.setOnUploadClickListener(v -> {
            mSelectMangeTypeView = new SelectManageTypeView(this, "");
            mSelectMangeTypeView.showPopupCenter(mTitleLayout);
        });
        // Select all ticks every loaded row; dismissing the bar clears the selection and hides the
        // select and manage views.
        mTitleLayout.setOnSelectListener(new TitleBackLayout.OnFileSelectListener() {
            @Override
            public void onSelect(boolean checkedAll) {
                doAll(checkedAll);
            }

            @Override
            public void onDismiss() {
                doAll(false);
                showSelectAndOperatePanel(false);
            }
        });
    }

    /**
     * Lists one directory through ListDirOneDeviceApi and replaces mFileList and mSelectedList
     * with the result.
     */
    private void getOneFileList(final String path) {
        // While a token refresh is due, the call is tried again every two seconds until
        // isNeedRefreshToken returns false.
        if (isNeedRefreshToken()) {
            handler.postDelayed(() -> getOneFileList(path), 2 * 1000);
            return;
        }
        if (mFileType != OneFileType.SAFEBOX) {
            dismissLoading();
            return;
        }
        // The session is read again on each call so a refreshed token is used.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        if (mUserSettings == null) {
            mUserSettings = mLoginSession.getUserSettings();
        }
        // The listener is registered before list is called, so onStart can show the loading
        // indicator.
        ListDirOneDeviceApi listDirOneDeviceApi = new ListDirOneDeviceApi(mLoginSession, path);
        listDirOneDeviceApi.setOnFileListListener(new ListDirOneDeviceApi.OnFileListListener() {
            @Override
            public void onStart(String request) {
                SafeBoxFileActivity.this.showLoading(R.string.loading, true);
            }

            @Override
            public void onSuccess(String request, String parentDirPath, ArrayList<OneFile> fileList) {
                SafeBoxFileActivity.this.dismissLoading();
                // For the empty path the current path is kept; otherwise the server's parent path
                // becomes the current path.
                if (!"".equals(path)) {
                    curPath = parentDirPath;
                }
                // The selection is cleared along with the rows, because the old entries may not be
                // in the new listing.
                mFileList.clear();
                mSelectedList.clear();
                if (!EmptyUtils.isEmpty(fileList)) {
                    mFileList.addAll(fileList);
                    //this curPath 包括 /BACKUP/ ，都显示传输备份按钮
                    String firstPath = mFileList.get(0).getPath();
                    // The transfer button is hidden when the first entry's path lacks the backup
                    // id and either ends with a backslash or belongs to a file; otherwise it is
                    // shown.
                    if (!firstPath.contains(Constants.getBackupPathId())
                            && (firstPath.endsWith("\\") || !mFileList.get(0).isDirectory())) {
                        mTitleLayout.setTransBtnVisible(View.GONE);
                    } else {
                        mTitleLayout.setTransBtnVisible(View.VISIBLE);
                    }
                } else {
                    // An empty result rebuilds the empty view, so the root shows the safe-box text
                    // and a subfolder shows the general empty text.
                    initEmptyLayout();
                }
                notifyRefreshComplete();
            }

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onFailure(String request, int errorNo, String errorMsg) {
                SafeBoxFileActivity.this.dismissLoading();
                switch (errorNo) {
                    case 5001:
                    case 5004:
                        // The dialog is shown only while the activity is alive, because the reply
                        // can arrive after it has been destroyed.
                        if (!SafeBoxFileActivity.this.isDestroyed()) {
                            new LenovoDialog.Builder(SafeBoxFileActivity.this)
                                    .title(R.string.tips)
                                    .content(R.string.request_connection_refused)
                                    .neutral(R.string.know)
                                    .setCancelable(false)
                                    .setTouchCancelable(false)
                                    .onNeutral((dialog, action) -> dialog.dismiss())
                                    .show();
                        }
                        break;
                    // On an expired token the token is refreshed and the same path is requested
                    // again two seconds later through handler; onDestroy removes that retry.
                    case -40001:
                        //token失效，重新获取token并重新请求
                        TokenManage.getInstance().refreshToken();
                        handler.postDelayed(() -> SafeBoxFileActivity.this.getOneFileList(path), 2 * 1000);
                        break;
                    default:
                        ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, errorMsg));
                        break;
                }
                notifyRefreshComplete();
            }
        });
        // The sort order comes from the stored settings, and the directory listing is requested in
        // that order.
        mOrderType = FileOrderType.getType(mUserSettings.getFileOrderType());
        listDirOneDeviceApi.setOrder(mOrderType.toString());
        listDirOneDeviceApi.setDirType(true);
        listDirOneDeviceApi.setArea(2);
        listDirOneDeviceApi.list("all");
    }

    /**
     * Returns the parent directory with its trailing backslash. For example, "A\b\c\" loses its
     * last backslash to become "A\b\c", and the cut after the last remaining backslash gives
     * "A\b\". A path with no backslash gives "".
     */
    private String getParentPath(String path) {
        if (path.endsWith("\\")) {
            path = path.substring(0, path.length() - 1);
        }
        int k = path.lastIndexOf("\\");
        return path.substring(0, k + 1);
    }

    private void initAdapter() {
        // The adapter gets the same file and selection lists this activity changes in place.
        mListAdapter = new OneFileListAdapter(this, mLoginSession, mFileList, mSelectedList);
        mListAdapter.setCheckAble(true);
        mListAdapter.setOnItemClickListener(mFileItemClickListener);
        mListAdapter.setOnItemLongClickListener(mFileItemLongClickListener);
        // The select button has to be registered as a child click view, otherwise
        // mFileItemChildClickListener is not called for it.
        mListAdapter.addChildClickViewIds(R.id.ibtn_select);
        mListAdapter.setOnItemChildClickListener(mFileItemChildClickListener);
        RecyclerView recyclerView = $(R.id.recycler_view);
        recyclerView.setLayoutManager(new RecyclerLinearLayoutManager(this));
        recyclerView.setAdapter(mListAdapter);
    }

    /**
     * Picks the empty-state text: the safe-box message at the safe root and the general empty
     * message elsewhere. The layout starts hidden.
     */
    private void initEmptyLayout() {
        mEmptyLayout = $(R.id.layout_empty, View.GONE);
        // The safe-box text is used only when curPath equals the safe root; every other case uses
        // the general empty text.
        int dOResId = mFileType == OneFileType.SAFEBOX ? (curPath.equals(Constants.getSafeRootPath()) ? R.string.txt_empty_safe_box : R.string.txt_empty_file_list) : R.string.txt_empty_file_list;
        mEmptyLayout.setEmptyImage(R.drawable.empty_filelist);
        mEmptyLayout.setEmptyContent(dOResId);
    }


    /**
     * Finds the views and wires their listeners. The order matters: initTitleLayout must run
     * before initEmptyLayout and initAdapter, since notifyRefreshComplete needs both the title bar
     * and the adapter.
     */
    private void initView() {
        mPullRefreshLayout = $(R.id.layout_recycler_view, View.VISIBLE);
        mRefreshHeaderView = $(R.id.pull_refresh_header);
        // Pulling down reloads the current directory after 350 ms.
        mRefreshHeaderView.setOnRefreshListener(view -> {
            view.postDelayed(() -> getOneFileList(curPath), 350);
        });
        mRefreshFooterView = $(R.id.pull_load_more_footer);
        // One listing returns the whole directory, so load-more never fetches anything; it shows
        // the all-loaded toast and stops the footer.
        mRefreshFooterView.setOnLoadListener(view -> view.postDelayed(() -> {
            //数据全部加载完毕不显示footerview
            ToastHelper.showToast(R.string.all_loaded);
            mRefreshFooterView.stopLoad();
        }, 350));
        // The sort button opens the sort menu through showOrderPopView.
        mSortBtn = $(R.id.ibtn_sort, this::showOrderPopView);
        initTitleLayout();
        initEmptyLayout();
        initAdapter();
        showSearchLayout();
        mManagePanel = $(R.id.layout_operate_bottom_panel);
        mManagePanel.setOnOperateListener(mFileManageListener);
    }

    /**
     * Finishes a load: it shows the empty view or the list, updates the counts, redraws, hides the
     * panels when nothing is selected and stops the loading and refresh indicators.
     */
    private void notifyRefreshComplete() {
        if (mFileList.isEmpty()) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mPullRefreshLayout.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mPullRefreshLayout.setVisibility(View.VISIBLE);
        }
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
        mListAdapter.notifyDataSetChanged();
        if (mSelectedList.isEmpty()) {
            showSelectAndOperatePanel(false);
        }
        dismissLoading();
        mRefreshFooterView.stopLoad();
        mRefreshHeaderView.stopRefresh();
    }

    private void pauseRefreshUiThread() {
        if (mThread != null) {
            mThread.pauseThread();
        }
    }

    private void resumeRefreshUiThread() {
        if (mThread != null) {
            mThread.resumeThread();
        }
    }

    /**
     * Turns multi-select on or off; a call that asks for the current state does nothing.
     */
    private void setMultiModel(boolean isMultiSelectMode, int position) {
        if (mListAdapter.isSelectMode == isMultiSelectMode) {
            return;
        }
        if (isMultiSelectMode) {
            // Starting multi-select pre-selects the file at the given position. Leaving it never
            // reads the position, so onPause can pass 0 even when the list is empty.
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

    /**
     * Menu row highlighted as the current sort: 1 is name, 2 is size, 3 is time.
     */
    private int selectedSortId;

    /**
     * Builds the three-row sort menu from the stored order and, on a pick, toggles the direction
     * or switches the key, saves the choice and reloads.
     */
    private void showOrderPopView(View view) {
        @ColorInt int textColorSelectedId = ContextCompat.getColor(this, R.color.color_EBB973);
        @ColorInt int textColorNormalId = ContextCompat.getColor(this, R.color.color_271C0C);
        // Maps the stored order to a row: types 0 and 1 give the name row, 2 and 3 the time row, 4
        // and 5 the size row. Any other value leaves the row from the last call.
        int type = mUserSettings.getFileOrderType();
        switch (type) {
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
        List<MenuItem> menuItems = new ArrayList<>();
        if (selectedSortId == 1) {
            // The current row shows a direction icon: an odd stored type gets the descending icon
            // and an even one the ascending icon. The other rows get a neutral icon.
            menuItems.add(new MenuItem((mUserSettings.getFileOrderType() % 2) != 0 ? R.drawable.sort_desc : R.drawable.sort_asc, 1, getString(R.string.title_cmd_name_sort), textColorSelectedId, false, false));
        } else {
            menuItems.add(new MenuItem(R.drawable.icon_sort_none, 1, getString(R.string.title_cmd_name_sort), textColorNormalId, false, false));
        }
        if (selectedSortId == 2) {
            menuItems.add(new MenuItem((mUserSettings.getFileOrderType() % 2) != 0 ? R.drawable.sort_desc : R.drawable.sort_asc, 2, getString(R.string.title_cmd_space_sort), textColorSelectedId, false, false));
        } else {
            menuItems.add(new MenuItem(R.drawable.icon_sort_none, 2, getString(R.string.title_cmd_space_sort), textColorNormalId, false, false));
        }
        if (selectedSortId == 3) {
            menuItems.add(new MenuItem((mUserSettings.getFileOrderType() % 2) != 0 ? R.drawable.sort_desc : R.drawable.sort_asc, 3, getString(R.string.title_cmd_time_sort), textColorSelectedId, true, false, false, false));
        } else {
            menuItems.add(new MenuItem(R.drawable.icon_sort_none, 3, getString(R.string.title_cmd_time_sort), textColorNormalId, true, false, false, false));
        }

        DropPopMenu dropPopMenu = new DropPopMenu(this);
        dropPopMenu.setTriangleIndicatorViewColor(0x0f000000);
        dropPopMenu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        dropPopMenu.setItemTextColor(0xf271C0C);
        dropPopMenu.setOnItemClickListener((parent, view1, position, id, menuItem) -> {
            // Positions 0, 1 and 2 match menu ids 1, 2 and 3.
            selectedSortId = position + 1;
            FileOrderType type1 = null;
            // Picking the key that is already ascending switches it to descending; any other pick
            // gives that key ascending. For example, with TIME_DESC, a tap on time gives TIME_ASC
            // and a second tap gives TIME_DESC.
            switch (position) {
                case 0:
                    type1 = mOrderType == FileOrderType.NAME_ASC ? FileOrderType.NAME_DESC : FileOrderType.NAME_ASC;
                    break;
                case 1:
                    type1 = mOrderType == FileOrderType.SIZE_ASC ? FileOrderType.SIZE_DESC : FileOrderType.SIZE_ASC;
                    break;
                case 2:
                    type1 = mOrderType == FileOrderType.TIME_ASC ? FileOrderType.TIME_DESC : FileOrderType.TIME_ASC;
                    break;
            }
            mOrderType = type1;
            //持久化到数据库
            mUserSettings.setFileOrderType(FileOrderType.getTypeInter(type1));
            // The new order is written to the session settings and the database, so the next
            // listing and later sessions use it.
            LoginManage.getInstance().getLoginSession().setUserSettings(mUserSettings);
            UserSettingDao.update(mUserSettings);
            getOneFileList(curPath);
        });
        dropPopMenu.setMenuList(menuItems);
        dropPopMenu.show(view);

        //窗口保持不透明
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Sets the window alpha back to fully opaque after the menu is shown.
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
    }

    /**
     * Hides the search bar but still wires its field to open SearchActivity with the file type and
     * the current path.
     */
    private void showSearchLayout() {
        ((RelativeLayout) $(R.id.layout_search)).setVisibility(View.GONE);
        ClearEditText searchEdit = $(R.id.search_edit);
        searchEdit.setHint(R.string.hint_search_content);
        searchEdit.setOnClickListener(view -> {
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("type", mFileType);
            intent.putExtra("mSearchPath", curPath);
            startActivity(intent);
        });
    }

    private void showSelectAndOperatePanel(boolean bool) {
        showSelectedView(bool);
    }

    /**
     * Starts the badge polling thread unless a live one is already running.
     */
    private void startRefreshUiThread() {
        if (null == mThread || !mThread.isAlive()) {
            mThread = new UiThread();
            mThread.start();
        }
    }

    /**
     * Sets the stop flag, interrupts the thread and drops the reference, so the next onResume
     * starts a new thread.
     */
    private void stopRefreshUiThread() {
        if (null != mThread) {
            mThread.stopThread();
            mThread = null;
        }
    }

    /**
     * Returns true when the caller should leave the screen, which is at the safe root; otherwise
     * it moves up one level and returns false.
     */
    private boolean tryBackToParentDir() {
        String safeRootPath = Constants.getSafeRootPath();
        if (safeRootPath.equals(curPath)) {
            return true;
        }
        if (mFileType == OneFileType.SAFEBOX) {
            backToParentDir(curPath);
            return false;
        }
        return true;
    }

    /**
     * Updates the count in the title bar and rebuilds the manage panel for the current selection.
     */
    private void updateSelectAndManagePanel(boolean animate, boolean immediate) {
        updateSelectBar(mFileList.size(), mSelectedList.size());
        updateManageBar(mFileType, mSelectedList, animate, immediate);
    }

    private void updateSelectPosition() {
        updateSelectAndManagePanel(false, false);
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
    }

    private void updateSelectView() {
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
    }


    /**
     * Task count from the last completed device request in getOtherTaskList; it is 0 after a
     * failure.
     */
    private int otherTransformCount = 0;


    /**
     * 全选或者全不选
     */
    public void doAll(boolean allSelected) {
        // The list is cleared first, so a true argument selects every loaded row once, with no
        // duplicates.
        mSelectedList.clear();
        //是否选中
        if (allSelected) {
            mSelectedList.addAll(mFileList);
        }
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * The back key goes through three steps in turn: it closes an open select-all bar and clears
     * the selection, or it leaves select mode, or it goes up a folder. It finishes the activity
     * only at the safe root.
     */
    @Override
    public void onBackPressed() {
        if (mTitleLayout.isSelectView()) { //已经显示了全选布局，点击手机返回键，取消布局显示
            mTitleLayout.showSelectedView(false, true);
            mSelectedList.clear();
        } else if (mListAdapter.isSelectMode) {
            showSelectAndOperatePanel(false);
        } else if (tryBackToParentDir()) {
            finish();
            super.onBackPressed();
        }
    }


    /**
     * mLoginSession must be set before initView, because initAdapter gives it to the adapter;
     * initTransViews needs the title layout that initView inflates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_box_file);
        mLoginSession = LoginManage.getInstance().getLoginSession();
        initView();
        initTransViews();
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending token retry and refresh message posted through handler.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Stops badge polling and leaves multi-select whenever the screen is covered.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopRefreshUiThread();
        //关闭多选状态
        setMultiModel(false, 0);
    }

    /**
     * Without a network it shows only the empty view. Otherwise it starts badge polling and loads
     * the directory only when no rows are held, so coming back from another screen keeps the
     * folder and its scroll.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!NetCheckUtil.isNetworkAvailable(this)) {
            ToastHelper.showToast(R.string.network_not_available);
            mEmptyLayout.setVisibility(View.VISIBLE);
            mPullRefreshLayout.setVisibility(View.GONE);
        } else {
            startRefreshUiThread();
            if (mFileList.isEmpty()) {
                showLoading(R.string.loading, true);
                getOneFileList(curPath);
            }
        }
    }

    /**
     * Shows or hides the select bar and the bottom panel together and sets the adapter's select
     * mode to match.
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

    /**
     * The listener is set again before each refresh, and the two flags are passed straight through
     * to updatePanelItems.
     */
    public void updateManageBar(OneFileType type, ArrayList<OneFile> itemList, boolean mIsLandscape, boolean fromPos3) {
        mManagePanel.setOnOperateListener(mFileManageListener);
        mManagePanel.updatePanelItems(type, mIsLandscape, fromPos3, itemList);
    }

    public void updateSelectBar(int total, int selected) {
        mTitleLayout.updateCount(total, selected);
    }

    /**
     * Puts a badge on the title bar's transfer button; it stays hidden until refreshTransferList
     * finds active tasks.
     */
    private void initTransViews() {
        ImageView mTransferBtn = $(R.id.ibtn_title_trans);
        mTransferBadgeView = new BadgeView(this);
        mTransferBadgeView.setText("0");
        mTransferBadgeView.setBadgeGravity(Gravity.END | Gravity.TOP);
        mTransferBadgeView.setBadgeMargin(25, 0, 0, 25);
        mTransferBadgeView.setTargetView(mTransferBtn);
        mTransferBadgeView.setTypeface(Typeface.DEFAULT);
        mTransferBadgeView.setVisibility(View.GONE);
    }

    /**
     * The sort button is shown only when the title equals one of the five category names
     * (pictures, audio, video, documents, other) and is hidden for any other title.
     */
    public void updateTitle(String name) {
        if (name.equals(getResources().getString(R.string.file_type_pic)) ||
                name.equals(getResources().getString(R.string.file_type_audio)) ||
                name.equals(getResources().getString(R.string.file_type_video)) ||
                name.equals(getResources().getString(R.string.item_type_doc)) ||
                name.equals(getResources().getString(R.string.upload_type_other))) {
            mSortBtn.setVisibility(View.VISIBLE);
        } else {
            mSortBtn.setVisibility(View.GONE);
        }
        mTitleLayout.setTitle(name);
    }

    //////////////////////////////////////////////////////////////////////////
    private UiThread mThread = null;
    /**
     * Message code the polling thread sends to handler to ask for a badge refresh.
     */
    private static final int MSG_REFRESH_UI = 10;

    /**
     * Background loop that asks the main thread every two seconds to refresh the transfer badge,
     * so no UI work runs on it.
     */
    public class UiThread extends Thread {
        private boolean stop = false;
        private boolean pause = false;

        /**
         * Takes effect at the next pass of the loop, which then waits until resumeThread calls
         * notify.
         */
        void pauseThread() {
            pause = true;
        }

        void resumeThread() {
            synchronized (this) {
                pause = false;
                notify();
            }
        }

        @Override
        public void run() {
            while (!stop) {
                // While paused the thread blocks on its own monitor, the same one resumeThread
                // notifies.
                if (pause) {
                    try {
                        synchronized (this) {
                            wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The refresh runs on the main thread through handler; this thread only posts the
                // message and sleeps.
                try {
                    Message msg = new Message();
                    msg.what = MSG_REFRESH_UI;
                    handler.sendMessage(msg);
                    Thread.sleep(1000 * 2); // 每2秒发送界面刷新消息
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * The interrupt ends a sleep or wait early; the exception is caught, and the loop exits on
         * its next stop check.
         */
        public void stopThread() {
            stop = true;
            interrupt();
        }
    }

    /**
     * Runs on the thread that created the activity, so refreshTransferList can change the badge
     * view.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_UI) {
                // 获取正在传输的文件列表
                refreshTransferList();
            }
            super.handleMessage(msg);
        }
    };
    private BadgeView mTransferBadgeView;

    /**
     * Adds up the box download and upload queues and the device's other transfer tasks and shows
     * the sum on the badge. For example, 120 shows "99+", 5 shows "5", and 0 hides the badge.
     */
    private synchronized void refreshTransferList() {
        OneSpaceService service = MyApplication.getService();
        // The service can be missing or not ready, and in that case the badge is left as it is.
        if (null == service || null == service.getUploadList()) {
            return;
        }
        //链路传输总数
        getOtherTaskList();
        // otherTransformCount may hold the result of an earlier poll, because the request started
        // just above reports back through its listener.
        int mTransingCount = service.getBoxDownloadList().size() + service.getBoxUploadList().size() + otherTransformCount;
        if (mTransingCount > 0) {
            if (mTransingCount > 99) {
                mTransferBadgeView.setText("99+");
            } else {
                mTransferBadgeView.setText(String.valueOf(mTransingCount));
            }
            mTransferBadgeView.setVisibility(View.VISIBLE);
        } else {
            mTransferBadgeView.setVisibility(View.GONE);
        }
    }

    //获取【链路传输】任务数
    private void getOtherTaskList() {
        // Without a session no request is made, and the last stored count stays in use.
        if (mLoginSession == null) {
            return;
        }
        GetTaskListOneDeviceApi mGetTaskListOneDeviceApi = new GetTaskListOneDeviceApi(mLoginSession);
        mGetTaskListOneDeviceApi.setOnTaskLisListener(new GetTaskListOneDeviceApi.OnTaskLisListener() {
            @Override
            public void onStart(String request) {

            }

            @Override
            public void onSuccess(String request, int count, List<OtherTransferElement> otherTransferElements) {
                // The device's count replaces the stored value and is read on the next badge
                // refresh.
                otherTransformCount = count;
            }

            @Override
            public void onFailure(String request, int errorNo, String errorMsg) {
                otherTransformCount = 0;
            }
        });
        mGetTaskListOneDeviceApi.getCount(1);
    }
}
