/*
 * Shows a paged list of recent files fetched from the device with OperationFileOneDeviceApi,
 * filtered by the "tag" extra from the launching intent. onCreate builds the views and requests
 * page 0. Pulling down reloads page 0 and pulling up requests the next page. A long press or the
 * row's select button starts a selection that the title bar, the adapter and the bottom
 * FileManagePanel all read. mFileList and mSelectedList are handed to the adapter and the panel,
 * and they are changed in place. The panel's actions go to OneFileManage, whose callback reloads
 * the list.
 */
package com.lenovo.smbedgeserver.ui.recent;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.OneFileManage;
import com.lenovo.smbedgeserver.model.TokenManage;
import com.lenovo.smbedgeserver.model.adapter.OneFileListAdapter;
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

import org.jetbrains.annotations.NotNull;

public class RecentListViewActivity extends MyBaseActivity {

    private static final String TAG = "RecentListViewActivity";

    private TitleBackLayout mTitleLayout;                     // 顶部标题栏
    private PullRefreshLayout mPullRefreshLayout;             // 下拉刷新布局
    private NormalHeaderView mRefreshHeaderView;              // 普通头部下拉刷新布局
    private NormalFooterView mRefreshFooterView;              // 普通尾部加载布局
    private OneFileListAdapter mListAdapter;                  // Recent文件列表适配器
    private FileManagePanel mManagePanel;                     // 文件操作面板
    private EmptyLayout mEmptyLayout;                         // 文件空布局视图
    /**
     * Set by a tap on a row's ibtn_select. SELECT_MORE later enters selection mode with the row at
     * this index selected.
     */
    private int selectPosition;
    /**
     * Both lists are passed to the adapter's constructor and are only ever cleared or added to,
     * never reassigned, so the adapter and the panel see every change.
     */
    private final ArrayList<OneFile> mFileList = new ArrayList<OneFile>();             // Recent文件列表集合
    private final ArrayList<OneFile> mSelectedList = new ArrayList<OneFile>();         // Recent文件选择集合
    private LoginSession mLoginSession = null;                            // 登录会话参数信息
    /**
     * Schedules the delayed retries of getOneFileList. onDestroy removes its callbacks so that no
     * retry runs after the activity is gone.
     */
    private final Handler mRetryHandler = new Handler();
    /**
     * Zero-based index of the last page asked for. Load-more raises it before sending the request,
     * and onFailure may step it back.
     */
    private int mPage = 0;                                                // 列表当前页面
    /**
     * Taken from the pageSize value of the last non-empty response. Load-more treats it as a page
     * count: with mPages = 3, mPage = 1 loads page 2, while mPage = 2 shows "all loaded".
     */
    private int mPages = 0;                                               // 列表总页面
    /**
     * Read from the intent and passed unchanged to list(page, tag); it is null when the extra is
     * absent.
     */
    private String tag;
    /**
     * Fixed value that is passed to the panel and to FileUtils.openOneFile for every item.
     */
    private final OneFileType mFileType = OneFileType.PICTURE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //初始化布局
        setContentView(R.layout.activity_recent_info);

        // Read before initView because initAdapter passes the session to the adapter's
        // constructor.
        mLoginSession = LoginManage.getInstance().getLoginSession();

        initView();

        getOneFileList(0);
    }

    @Override
    public void onPause() {

        super.onPause();
        // Leaves selection mode when the activity is paused. The call does nothing if selection
        // mode is already off, and the position argument is only used when turning it on.
        setMultiModel(false, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending 2-second token retries posted by getOneFileList and onFailure.
        mRetryHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // Back unwinds one level at a time: first the title bar's select view, then selection
        // mode, and only then the activity finishes with RESULT_OK.
        if (mTitleLayout.isSelectView()) {
            mTitleLayout.showSelectedView(false, true);
            mSelectedList.clear();
        }else if(mListAdapter.isSelectMode) {
            showSelectAndOperatePanel(false);
        }else {
            // 结果需在结束页面前设置
            setResult(Activity.RESULT_OK,new Intent());
            super.onBackPressed();
        }
    }

    /**
     * 初始化Tool Bar
     */
    private void initTitleLayout() {
        mTitleLayout = (TitleBackLayout) $(R.id.layout_title);
        mRootView = mTitleLayout;

        // 添加返回点击监听事件
        mTitleLayout.addBackClickListener(v -> {
            setResult(Activity.RESULT_OK,new Intent());
            finish();
        });

        Intent intent = getIntent();
        if (intent != null) {
            // Both extras may be null. The title is shown, and the tag is kept for each list
            // request.
            String title = intent.getStringExtra("title");
            tag = intent.getStringExtra("tag");
            mTitleLayout.setTitle(title);
        }

        mTitleLayout.setOnSelectListener(new TitleBackLayout.OnFileSelectListener() {
            @Override
            public void onSelect(boolean isSelectAll) {
                doAll(isSelectAll);
            }

            @Override
            public void onDismiss() {
                // Dismissing the title bar's select view empties the selection before hiding the
                // panel.
                doAll(false);
                showSelectedView(false);
            }
        });
    }

    /**
     * 初始化控件视图
     */
    private void initView() {
        // 初始化Tool Bar
        initTitleLayout();

        //设置下拉刷新布局
        mPullRefreshLayout = (PullRefreshLayout) $(R.id.layout_recycler_view, View.VISIBLE);

        // 添加下拉刷新头部布局
        mRefreshHeaderView = (NormalHeaderView) $(R.id.pull_refresh_header);
        // A pull-down always reloads page 0 after a 350 ms delay. onSuccess then replaces the list
        // and clears the selection.
        mRefreshHeaderView.setOnRefreshListener(view ->
                view.postDelayed(() -> getOneFileList(0), 350));

        // 添加下拉加载尾部的局
        mRefreshFooterView = (NormalFooterView) $(R.id.pull_load_more_footer);
        mRefreshFooterView.setOnLoadListener(view ->
                view.postDelayed(() -> {
                    if (mPage < mPages - 1) {
                        // If select mode is on but nothing is selected, this turns select mode
                        // off. Otherwise it does nothing.
                        setMultiModel(mListAdapter.isSelectMode && !mSelectedList.isEmpty(), 0);
                        // The pre-increment makes mPage the page being requested. If the request
                        // fails, onFailure rolls it back.
                        getOneFileList(++mPage);
                    } else {
                        ToastHelper.showToast(R.string.all_loaded);
                        mRefreshFooterView.stopLoad();
                    }
                }, 350));

        // 添加文件操作面板监听事件
        mManagePanel = (FileManagePanel) $(R.id.layout_operate_bottom_panel);
        mManagePanel.setOnOperateListener(mFileManageListener);

        //初始化空布局
        mEmptyLayout = (EmptyLayout) $(R.id.layout_empty, View.GONE);

        // 初始化文件列表视图
        initAdapter();
    }

    /**
     * 初始化文件列表适配器
     */
    private void initAdapter() {

        mListAdapter = new OneFileListAdapter(this, mLoginSession, mFileList, mSelectedList);
        mListAdapter.setOnItemClickListener(mFileItemClickListener);
        mListAdapter.setOnItemLongClickListener(mFileItemLongClickListener);
        // Only child views registered here reach mFileItemChildClickListener.
        mListAdapter.addChildClickViewIds(R.id.ibtn_select);
        mListAdapter.setOnItemChildClickListener(mFileItemChildClickListener);
        // 初始化列表线性视图
        RecyclerView linearRecyclerView = (RecyclerView) $(R.id.recycler_view);
        // A grid with a span count of 1 lays the rows out in a single column.
        linearRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        linearRecyclerView.setAdapter(mListAdapter);
    }

    protected void autoPullToRefresh() {
        // A new Handler is used here, not mRetryHandler, so this reload is not removed in
        // onDestroy.
        new Handler().postDelayed(() -> getOneFileList(0),
                350);
    }

    /**
     * Returns early if the adapter is already in the requested mode. When turning the mode on, it
     * adds the item at selectPosition to mSelectedList without clearing it first, so callers clear
     * the list beforehand. The parameter shadows the field of the same name.
     */
    private void setMultiModel(boolean isSelectMode, int selectPosition) {
        if (mListAdapter.isSelectMode == isSelectMode) {
            return;
        }

        if (isSelectMode) {
            mSelectedList.add(mFileList.get(selectPosition));
            updateSelectAndManagePanel(false,false);
            showSelectAndOperatePanel(true);
            mListAdapter.setSelectMode(true);
        } else {
            showSelectAndOperatePanel(false);
            mListAdapter.setSelectMode(false);
        }

        getFileAdapter().notifyDataSetChanged();
    }

    /**
     * The panel is shown or hidden with showPanel or hidePanel. showSelectedView then also sets
     * the adapter's select mode, so the adapter's mode follows the panel.
     */
    private void showSelectAndOperatePanel(boolean isShow) {
        if(isShow) {
            mManagePanel.showPanel(true);
        }else {
            mManagePanel.hidePanel(false,true);
        }

        showSelectedView(isShow);
    }

    public void showSelectedView(boolean isShow) {
        if (isShow) {
            mTitleLayout.showSelectedView(true);
            mManagePanel.setVisibility(View.VISIBLE);
            mManagePanel.showPanel(true);
        } else {
            mTitleLayout.showSelectedView(false, false);
            mManagePanel.setVisibility(View.GONE);
            mManagePanel.hidePanel(true, false);
        }
        // Keeps isSelectMode on the adapter in step with what is shown. onBackPressed and
        // setMultiModel test this flag.
        mListAdapter.setSelectMode(isShow);
    }

    private void updateSelectView() {
        mManagePanel.updatePanelItems(mFileType,false,false,mSelectedList);

        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
    }

    private void updateSelectPosition() {
        updateSelectAndManagePanel(false,false);
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
    }

    /**
     * The operate listener is registered again on every update before the panel rebuilds its items
     * from mSelectedList.
     */
    private void updateSelectAndManagePanel(boolean isOnlyRefreshRed,boolean isRefresh) {
        mManagePanel.setOnOperateListener(mFileManageListener);
        mManagePanel.updatePanelItems(mFileType, isOnlyRefreshRed,isRefresh, mSelectedList);
    }

    /**
     * 全选
     */
    public void doAll(boolean isSelect) {
        // Select-all copies only the items loaded so far. Items on pages not yet fetched are not
        // selected.
        mSelectedList.clear();
        if (isSelect) {
            mSelectedList.addAll(mFileList);
        }
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
        updateSelectAndManagePanel(false, false);
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Runs after every success and every failure, including a failure that will be retried, so the
     * loading dialog and both refresh indicators always stop.
     */
    private void notifyRefreshComplete() {
        dismissLoading();
        mListAdapter.notifyDataSetChanged();
        mRefreshFooterView.stopLoad();
        mRefreshHeaderView.stopRefresh();
        // The panel and select view are hidden whenever nothing is selected. A page-0 reload
        // clears the selection, so it ends selection mode.
        if(mSelectedList.isEmpty()) {
            showSelectAndOperatePanel(false);
        }


        // The empty layout and the list swap places: for example, with 0 files the list is hidden
        // and the empty view shown.
        if (EmptyUtils.isEmpty(mFileList)) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mPullRefreshLayout.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mPullRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    public OneFileListAdapter getFileAdapter() {
        return mListAdapter;
    }


    /**
     * 获取One文件列表
     */
    private void getOneFileList(final int page) {
        // While isNeedRefreshToken reports true, no request is sent. The same page is re-requested
        // every 2 seconds instead.
        if (isNeedRefreshToken()) {
            mRetryHandler.postDelayed(() -> getOneFileList(page), 2000);
            return;
        }

        // The session is read again on every request. Without a session the method returns without
        // sending a request.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        if (mLoginSession == null) {
            return;
        }

        // A new API object, built with the session and 100, is created for each request, so each
        // request has its own listener.
        OperationFileOneDeviceApi mRecentFileApi = new OperationFileOneDeviceApi(mLoginSession, 100);
        mRecentFileApi.setOnRecentListListener(new OperationFileOneDeviceApi.OnRecentListListener() {
            @Override
            public void onStart(String doName) {
                showLoading(R.string.loading, true);
            }

            @Override
            public void onFailure(String doName, int errorNo, String strMsg) {
                // -40001 refreshes the token and retries the same page after 2 seconds. 5001 and
                // 5004 show a dialog the user must acknowledge. Any other code is shown as a toast
                // built from the error number and message.
                switch (errorNo) {
                    case -40001:
                        TokenManage.getInstance().refreshToken();
                        mRetryHandler.postDelayed(() -> getOneFileList(page), 2000);
                        break;
                    case 5001:
                    case 5004:
                        new LenovoDialog.Builder(RecentListViewActivity.this)
                                .title(R.string.tips)
                                .content(R.string.request_connection_refused)
                                .neutral(R.string.know)
                                .setCancelable(false)
                                .setTouchCancelable(false)
                                .onNeutral((dialog, which) -> dialog.dismiss())
                                .show();
                        break;
                    default:
                        ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
                }
                // A failed load-more that is not retried steps the page counter back, so the
                // same page is requested on the next load-more.
                if (errorNo != -40001 && page > 0 && mPage == page) {
                    // For example, load-more moved mPage from 1 to 2 and asked for page 2; after a
                    // failure mPage is 1 again. The mPage == page test leaves mPage alone once it
                    // no longer names the failed page.
                    mPage = page - 1;
                }
                notifyRefreshComplete();
            }

            @Override
            public void onSuccess(String doName, int totalSize, int pageSize, int page, ArrayList<OneFile> listInfo) {
                // Page 0 replaces the list and drops the selection. Any later page is appended.
                if (page == 0) {
                    mFileList.clear();
                    mSelectedList.clear();
                }
                // An empty result leaves mPage and mPages unchanged, so after an empty load-more
                // mPage keeps the value that ++mPage gave it.
                if (!EmptyUtils.isEmpty(listInfo)) {
                    mFileList.addAll(listInfo);
                    mPage = page;
                    mPages = pageSize;
                }
                notifyRefreshComplete();
            }
        });
        // Sends the request. The listener above receives onStart and then onFailure or onSuccess.
        mRecentFileApi.list(page,tag);
    }


    /**
     * 文件列表项目单击事件
     */
    private final OnItemClickListener mFileItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(@NotNull BaseQuickAdapter adapter, @NotNull View view, int position) {
            // 获取当前操作的文件对象
            if (mListAdapter.isSelectMode) {
                // The toggle direction comes from the row's checkbox state, not from whether
                // mSelectedList already contains the item.
                CheckBox checkBox = (CheckBox) $(view, R.id.cb_select);
                OneFile entity = mFileList.get(position);
                if (checkBox.isChecked()) {
                    mSelectedList.remove(entity);
                } else {
                    mSelectedList.add(entity);
                }

                updateSelectPosition();
                mListAdapter.notifyDataSetChanged();
                updateSelectAndManagePanel(false,false);
            } else {
                // 打开指定的每个文件
                FileUtils.openOneFile(mLoginSession, RecentListViewActivity.this,
                        position, mFileList, mFileType);
            }
        }
    };

    /**
     * 文件列表长按事件监听
     */
    private final OnItemLongClickListener mFileItemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(@NotNull BaseQuickAdapter adapter, @NotNull View view, int position) {

            // 获取长按的文件对象
            if (!mListAdapter.isSelectMode) {
                mSelectedList.clear();
                setMultiModel(true, position);
            } else {
                CheckBox checkBox = (CheckBox) $(view, R.id.cb_select);
                OneFile entity = mFileList.get(position);
                if (checkBox.isChecked()) {
                    mSelectedList.remove(entity);
                } else {
                    mSelectedList.add(entity);
                }

                updateSelectPosition();
                mListAdapter.notifyDataSetChanged();
            }

            updateSelectView();
            updateSelectAndManagePanel(false,false);

            return true;
        }
    };

    /**
     * 列表子视图选择列表监听事件
     */
    private final OnItemChildClickListener mFileItemChildClickListener = new OnItemChildClickListener() {
        @Override
        public void onItemChildClick(@NotNull BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()) {
                case R.id.ibtn_select:
                    if (!mListAdapter.isSelectMode) {
                        mSelectedList.clear();
                        OneFile entity = mFileList.get(position);
                        mSelectedList.add(entity);
                        selectPosition = position;
                        updateSelectAndManagePanel(true,true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 文件操作项目监听事件(复制、移动、剪切、粘贴、全选、反选等)
     */
    private final FileManagePanel.OnFileManageListener mFileManageListener = new FileManagePanel.OnFileManageListener() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void onClick(View v, ArrayList<?> fileList, final FileManageAction action) {
            // 获取要操作的文件对象集合
            @SuppressWarnings("unchecked")
            ArrayList<OneFile> operateList = (ArrayList<OneFile>) fileList;
            if (EmptyUtils.isEmpty(operateList)) {
                ToastHelper.showToast(R.string.tip_select_file);
                return;
            }

            // Once the operation finishes, the list reloads from page 0 after 350 ms, except after
            // ATTR.
            OneFileManage operateOneFileUtils = new OneFileManage(RecentListViewActivity.this
                    , mLoginSession, false, (isSuccess, result) -> {
                if (!action.equals(FileManageAction.ATTR)) {
                    autoPullToRefresh();
                }
            });

            switch (action) {
                case MORE:
                    updateSelectAndManagePanel(false, true);
                    // 更多操作
                    break;
                case SELECT_MORE:
                    mSelectedList.clear();
                    // setMultiModel ignores this call if selection mode is already on, which
                    // leaves mSelectedList empty.
                    setMultiModel(true, selectPosition);
                    break;
                case BACK:
                    updateSelectAndManagePanel(false, false);
                    break;
                default:
                    operateOneFileUtils.manage(action, operateList);
                    break;
            }
        }

        @Override
        public void onDismiss() {

        }
    };
}
