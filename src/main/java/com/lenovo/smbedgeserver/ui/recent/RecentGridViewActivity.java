/*
 * Shows the current session's recent files in a four-column grid, loaded page by page from the
 * device with the intent's "tag", and lets the user select several files and act on them.
 * getOneFileList fetches a page and ends in notifyRefreshComplete, which redraws the grid and
 * switches between the grid and the empty view. Pull-down reloads page 0, and pull-up asks for the
 * next page until mPage reaches mPages - 1. mFileList and mSelectedList are read by the adapter,
 * the title bar counts and the bottom FileManagePanel. Panel actions run through OneFileManage,
 * and most of them reload the list when they finish.
 */
package com.lenovo.smbedgeserver.ui.recent;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.OneFileManage;
import com.lenovo.smbedgeserver.model.TokenManage;
import com.lenovo.smbedgeserver.model.adapter.RecentFileGridAdapter;
import com.lenovo.smbedgeserver.model.deviceapi.api.file.OperationFileOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.FileUtils;
import com.lenovo.smbedgeserver.widget.EmptyLayout;
import com.lenovo.smbedgeserver.widget.FileManagePanel;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;
import com.lenovo.smbedgeserver.widget.pullrefreshview.layout.PullRefreshLayout;
import com.lenovo.smbedgeserver.widget.refresh.NormalFooterView;
import com.lenovo.smbedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;
import com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.util.ArrayList;

/**
 * Des：最近文件（网格视图）
 */
public class RecentGridViewActivity extends MyBaseActivity {

    private static final String TAG = "RecentGridViewActivity";

    private TitleBackLayout mTitleLayout;
    private PullRefreshLayout mPullRefreshLayout;
    private RecentFileGridAdapter mGridAdapter;
    /**
     * Holds every page loaded so far; item click and long-press positions index straight into it.
     */
    private final ArrayList<OneFile> mFileList = new ArrayList<>(); // 最近文件列表
    /**
     * Files currently ticked in select mode; the adapter, the title counter and the panel items
     * are all updated from it.
     */
    private final ArrayList<OneFile> mSelectedList = new ArrayList<>();

    private FileManagePanel mManagePanel;
    private EmptyLayout mEmptyLayout;
    private LoginSession mLoginSession = null;
    /**
     * Posts the 2-second retries of getOneFileList; onDestroy clears it so no retry runs after the
     * activity is gone.
     */
    private final Handler mRetryHandler = new Handler();

    private NormalHeaderView mRefreshHeaderView;

    private NormalFooterView mRefreshFooterView;

    /**
     * mPage is the page index last stored from a response, and mPages is the total reported by the
     * server. With mPages = 3, load-more fetches page 2 while mPage is 1 and shows "all loaded"
     * once mPage is 2.
     */
    private int mPage = 0;
    private int mPages = 0;

    /**
     * Read from the "tag" intent extra and sent with every list request; it stays null when there
     * is no intent.
     */
    private String tag;

    /**
     * Fixed to PICTURE and passed both to the file opener and to the panel, which uses it to
     * choose its items.
     */
    private final OneFileType mFileType = OneFileType.PICTURE;

    // Item对象点击
    private final OnItemClickListener mFileItemClickListener = (adapter, view, position) -> {

        // The checkbox still shows the state before this tap, so a checked box means the file is
        // being unticked.
        if (mGridAdapter.isSelectMode) {
            CheckBox checkBox = (CheckBox) $(view, R.id.cb_select);
            OneFile oneFile = mFileList.get(position);

            if (checkBox.isChecked()) {
                mSelectedList.remove(oneFile);
            } else {
                mSelectedList.add(oneFile);
            }

            updateSelectPosition();
            mGridAdapter.notifyDataSetChanged();

            updateSelectAndManagePanel(false, false);
        } else {
            // The opener gets the whole list and the tapped index, not just one file.
            FileUtils.openOneFile(mLoginSession, this, position, mFileList, mFileType);
        }
    };

    // Item对象长按监听
    private final OnItemLongClickListener mFileItemLongClickListener = (adapter, view, position) -> {
        // A long press outside select mode starts it with only the pressed file selected, because
        // the list is cleared and setMultiModel adds that item.
        if (!mGridAdapter.isSelectMode) {
            mSelectedList.clear();
            setMultiModel(true, position);
        } else {
            CompoundButton checkBox = (CheckBox) $(view, R.id.cb_select);
            OneFile oneFile = mFileList.get(position);

            if (checkBox.isChecked()) {
                mSelectedList.remove(oneFile);
            } else {
                mSelectedList.add(oneFile);
            }

            updateSelectPosition();
            mGridAdapter.notifyDataSetChanged();
        }

        // Runs in both branches so the title count and panel items match the new selection.
        updateSelectView();

        updateSelectAndManagePanel(false, false);
        return true;
    };

    /**
     * Item选择框点击
     */
    private final OnItemChildClickListener mFileItemChildClickListener = (adapter, view, position) -> {
        int viewId = view.getId();

        if (viewId == R.id.ibtn_select) {
            // The select button only enters select mode with this one file; once in select mode it
            // does nothing, and item clicks do the toggling.
            if (!mGridAdapter.isSelectMode) {
                mSelectedList.clear();
                showSelectedView(true);
                mSelectedList.add(mFileList.get(position));
                updateSelectView();
            }
        }
    };

    /**
     * 多选底部操作面板单击监听事件
     */
    private final FileManagePanel.OnFileManageListener mFileManageListener = new FileManagePanel.OnFileManageListener() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void onClick(View view, ArrayList<?> list, FileManageAction action) {
            // An action with nothing selected only shows a tip and builds no OneFileManage.
            if (EmptyUtils.isEmpty(list)) {
                ToastHelper.showToast(R.string.tip_select_file);
                return;
            }

            OneFileManage manage = new OneFileManage(RecentGridViewActivity.this, mLoginSession, false, (done, params) -> {
                // Every action except ATTR reloads from page 0 when done, because the other
                // actions may change the file list.
                if (!action.equals(FileManageAction.ATTR)) {
                    autoPullToRefresh();
                }
            });

            // MORE and BACK only switch the panel between its extra items and its main items;
            // every other action is run on the selected files.
            switch (action) {
                case MORE: {
                    updateSelectAndManagePanel(false, true);
                }
                break;

                case BACK: {
                    updateSelectAndManagePanel(false, false);
                }
                break;

                default: {
                    manage.manage(action, (ArrayList<OneFile>) list);
                }
                break;
            }
        }

        @Override
        public void onDismiss() {

        }
    };


    private void getOneFileList(int page) {
        // While a token refresh is needed the call is retried every 2 seconds, with no limit on
        // attempts.
        if (isNeedRefreshToken()) {
            mRetryHandler.postDelayed(() -> getOneFileList(page), 2000);

            return;
        }

        // The session is read again on each call; if there is none, no request is made and no
        // loading dialog is shown.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        if (mLoginSession == null) return;

        OperationFileOneDeviceApi operationFileOneDeviceApi = new OperationFileOneDeviceApi(mLoginSession, 100);
        operationFileOneDeviceApi.setOnRecentListListener(new OperationFileOneDeviceApi.OnRecentListListener() {
            @Override
            public void onFailure(String host, int code, String message) {
                // An expired token triggers a refresh and a retry of the same page 2 seconds
                // later.
                if (code == -40001){
                    TokenManage.getInstance().refreshToken();
                    mRetryHandler.postDelayed(() -> getOneFileList(page), 2000);
                }else if(code == 5001 || code == 5004){
                    new LenovoDialog.Builder(RecentGridViewActivity.this)
                            .title(R.string.tips)
                            .content(R.string.request_connection_refused)
                            .neutral(R.string.know)
                            .setCancelable(false)
                            .setTouchCancelable(false)
                            .onNeutral((dialog1, which) -> dialog1.dismiss())
                            .show();
                }else {
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(code, message));
                }

                // Undoes the increment made by load-more for failures other than the token case.
                // For example, mPage 1 becomes 2, page 2 fails, and mPage returns to 1 so the next
                // pull-up asks for page 2 again.
                if (code != -40001 && page > 0 && page == mPage) mPage = page - 1;

                notifyRefreshComplete();
            }

            @Override
            public void onStart(String url) {
                showLoading(R.string.loading, true);
            }

            @Override
            public void onSuccess(String url, int page, int pages, int number, ArrayList<OneFile> list) {
                // A response with number 0 clears both lists, so a reload replaces the grid
                // instead of adding to it.
                if (number == 0) {
                    mFileList.clear();
                    mSelectedList.clear();
                }

                // An empty page leaves mPage and mPages as they were, so paging state only moves
                // when files arrive.
                if (!EmptyUtils.isEmpty(list)) {
                    mFileList.addAll(list);

                    mPage = number;
                    mPages = pages;
                }

                notifyRefreshComplete();
            }
        });
        operationFileOneDeviceApi.list(page, tag);
    }


    private void initAdapter() {
        mGridAdapter = new RecentFileGridAdapter(this, mFileList, mSelectedList, mLoginSession);
        mGridAdapter.setOnItemClickListener(mFileItemClickListener);
        mGridAdapter.setOnItemLongClickListener(mFileItemLongClickListener);
        // The select button must be registered here for the child click listener to receive its
        // clicks.
        mGridAdapter.addChildClickViewIds(R.id.ibtn_select);
        mGridAdapter.setOnItemChildClickListener(mFileItemChildClickListener);

        RecyclerView recyclerView = (RecyclerView) $(R.id.recycler_view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(mGridAdapter);
    }

    private void initTitleLayout() {
        mTitleLayout = (TitleBackLayout) $(R.id.layout_title);
        // The title bar is stored as the root view used by the base activity.
        mRootView = mTitleLayout;

        // 返回点击事件
        mTitleLayout.addBackClickListener(v -> {
            // The back arrow returns RESULT_OK with an empty intent, the same as the system back
            // path.
            setResult(RESULT_OK, new Intent());
            finish();
        });


        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("title");
            tag = intent.getStringExtra("tag");

            mTitleLayout.setTitle(title);
        }

        // TopBar全选和反选切换事件
        mTitleLayout.setOnSelectListener(new TitleBackLayout.OnFileSelectListener() {
            @Override
            public void onDismiss() {
                doAll(false);
                showSelectedView(false);
            }

            @Override
            public void onSelect(boolean isSelected) {
                doAll(isSelected);
            }
        });
    }

    private void initView() {
        initTitleLayout();

        mPullRefreshLayout = (PullRefreshLayout) $(R.id.layout_recycler_view, View.VISIBLE);

        // 下拉刷新监听事件
        mRefreshHeaderView = (NormalHeaderView) $(R.id.pull_refresh_header);
        // Pull-down always reloads from page 0 after a 350 ms delay.
        mRefreshHeaderView.setOnRefreshListener(baseRefreshView ->
                baseRefreshView.postDelayed(() ->
                                getOneFileList(0)
                        , 350));
        // 上拉加载更多监听事件
        mRefreshFooterView = (NormalFooterView) $(R.id.pull_load_more_footer);
        mRefreshFooterView.setOnLoadListener(baseRefreshView ->
                baseRefreshView.postDelayed(() -> {
                    // Loads more only while pages remain; otherwise it stops the footer so it does
                    // not spin forever.
                    if (mPage < mPages - 1) {
                        // Keeps select mode only if something is selected; with an empty selection
                        // select mode is left before the next page arrives.
                        setMultiModel(!mSelectedList.isEmpty(), 0);
                        // mPage is raised before the request, and onFailure lowers it again if
                        // that page fails.
                        getOneFileList(++mPage);

                    } else {
                        ToastHelper.showToast(R.string.all_loaded);
                        mRefreshFooterView.stopLoad();
                    }

                }, 350));

        mManagePanel = (FileManagePanel) $(R.id.layout_operate_bottom_panel);
        mManagePanel.setOnOperateListener(mFileManageListener);

        mEmptyLayout = (EmptyLayout) $(R.id.layout_empty, View.GONE);

        initAdapter();
    }

    /**
     * Runs after both success and failure, so the loading dialog and the pull indicators always
     * stop.
     */
    private void notifyRefreshComplete() {
        dismissLoading();

        mGridAdapter.notifyDataSetChanged();

        mRefreshFooterView.stopLoad();
        mRefreshHeaderView.stopRefresh();

        // With no file selected the panel and select view are hidden, which also turns off select
        // mode in the adapter.
        if (mSelectedList.isEmpty()) {
            showSelectAndOperatePanel(false);
        }

        if (EmptyUtils.isEmpty(mFileList)) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mPullRefreshLayout.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mPullRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setMultiModel(boolean isSelect, int position) {
        // Asking for the mode already in force does nothing, so repeated calls from onPause or
        // load-more cause no side effects.
        if (mGridAdapter.isSelectMode == isSelect) return;

        if (isSelect) {
            updateSelectAndManagePanel(false, false);
            showSelectAndOperatePanel(true);

            mGridAdapter.setSelectMode(true);

            // Entering select mode adds the file at the given position; the long-press path
            // cleared the list first, so this file is the only one selected.
            mSelectedList.add(mFileList.get(position));
        } else {
            showSelectAndOperatePanel(false);
            mGridAdapter.setSelectMode(false);
        }

        getFileAdapter().notifyDataSetChanged();
    }

    /**
     * 显示或隐藏编辑管理操作面板
     */
    private void showSelectAndOperatePanel(boolean isShow) {
        // Hiding goes through showSelectedView(false), which also clears mSelectedList.
        if (isShow) {
            mManagePanel.showPanel(true);
        } else {
            mManagePanel.hidePanel(false, true);
        }

        showSelectedView(isShow);
    }

    // 更新顶栏选择类型及需要显示的管理功能
    private void updateSelectAndManagePanel(boolean isAll, boolean isMore) {
        // The listener is set again before each item update, so the panel always reports to this
        // activity.
        mManagePanel.setOnOperateListener(mFileManageListener);
        mManagePanel.updatePanelItems(mFileType, isAll, isMore, mSelectedList);
    }

    // 更新选中的项
    private void updateSelectPosition() {
        // 更新顶栏选择类型及需要显示的管理功能
        updateSelectAndManagePanel(false, false);
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
    }

    /**
     * Unlike updateSelectPosition, this does not set the listener again before updating the panel
     * items.
     */
    private void updateSelectView() {
        // 更新顶栏选择类型及需要显示的管理功能
        mManagePanel.updatePanelItems(mFileType, false, false, mSelectedList);
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
    }

    protected void autoPullToRefresh() {
        // Reloads page 0 after the same 350 ms delay as a pull-down, once a file action has
        // finished.
        new Handler().postDelayed(() ->
                getOneFileList(0)
                , 350);
    }

    /**
     * 全部切换
     *
     * @param isDoAll 是否全选
     */
    public void doAll(boolean isDoAll) {
        // Clearing first means select-all never adds duplicates and select-none leaves the list
        // empty.
        mSelectedList.clear();

        if (isDoAll) {
            mSelectedList.addAll(mFileList);
        }

        // 更新FileItem状态
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
        updateSelectAndManagePanel(false, false);
        mGridAdapter.notifyDataSetChanged();

    }

    public RecentFileGridAdapter getFileAdapter() {
        return mGridAdapter;
    }

    @Override
    public void onBackPressed() {
        // Back works in steps: first it closes the title bar's select view and clears the
        // selection, then it leaves select mode, and only after that does it finish the activity.
        if (mTitleLayout.isSelectView()) {
            // 取消全部选择
            mTitleLayout.showSelectedView(false, true);
            mSelectedList.clear();
            return;

        } else if (mGridAdapter.isSelectMode) {
            // 退出选择模式
            showSelectAndOperatePanel(false);
            return;
        }

        // 结果须在结束页面前设置
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_info);

        // The session must be read before initView, because the adapter built there receives it.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        initView();
        getOneFileList(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen always exits select mode.
        setMultiModel(false, 0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Any selection is dropped when the screen comes back.
        mSelectedList.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending token retry so getOneFileList does not run on a destroyed activity.
        mRetryHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 显示/隐藏多选视图
     */
    public void showSelectedView(boolean isShow) {
        if (isShow) {
            mTitleLayout.showSelectedView(true);

            mManagePanel.setVisibility(View.VISIBLE);
            mManagePanel.showPanel(true);
        } else {
            // Hiding the select view always empties the selection, and the adapter's mode follows
            // isShow below.
            mSelectedList.clear();
            mTitleLayout.showSelectedView(false, false);

            mManagePanel.setVisibility(View.GONE);
            mManagePanel.hidePanel(true, false);
        }

        mGridAdapter.setSelectMode(isShow);
    }
}
