/*
 * Shows the device's audio media-database entries as a paged, pull-to-refresh list, with single
 * and multi-select and a bottom manage panel. onResume, pull-down and pull-up call getOneFileList,
 * which requests a page through ListDbOneDeviceApi. Page 0 replaces mFileList and later pages
 * append to it, then notifyRefreshComplete syncs the empty view, loading dialog, refresh widgets
 * and selection bars. mFileList and mSelectedList are handed to OneFileListAdapter, and the click
 * listeners change mSelectedList and then redraw the adapter and panels. The host must be an
 * AudioDbActivity, since its title layout, view lookup and loading dialog are used throughout.
 */
package com.lenovo.smbedgeserver.ui.main.cloud.audio;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.db.bean.UserSettings;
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
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.FileUtils;
import com.lenovo.smbedgeserver.widget.EmptyLayout;
import com.lenovo.smbedgeserver.widget.FileManagePanel;
import com.lenovo.smbedgeserver.widget.RecyclerLinearLayoutManager;
import com.lenovo.smbedgeserver.widget.pullrefreshview.layout.PullRefreshLayout;
import com.lenovo.smbedgeserver.widget.refresh.NormalFooterView;
import com.lenovo.smbedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;
import com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.util.ArrayList;

/**
 * @description: 全部数据
 */
public class AudioDbAllFragment extends Fragment {
    private final OneFileType mFileType = OneFileType.AUDIO;
    /**
     * Index of the last page that returned items; pages are zero-based.
     */
    private int mPage = 0;
    /**
     * Total page count from the last non-empty response; the load-more footer compares it with
     * mPage + 1.
     */
    private int mPages = 0;
    private LoginSession mLoginSession = null;
    private UserSettings mUserSettings = null;
    /**
     * Adapter数据源
     */
    private final ArrayList<OneFile> mFileList = new ArrayList<>();
    /**
     * 选中集合
     */
    private final ArrayList<OneFile> mSelectedList = new ArrayList<>();
    /**
     * Posts delayed retries of getOneFileList; onDestroyView removes all of its pending callbacks.
     */
    private final Handler mRetryHandler = new Handler();
    private OneFileListAdapter mAdapter;
    private AudioDbActivity mAudioDbActivity;
    /**
     * Row whose select button was tapped outside select mode; SELECT_MORE reopens multi-select
     * with this row checked.
     */
    private int selectPosition;
    private PullRefreshLayout mPullRefreshLayout;
    private NormalHeaderView mRefreshHeaderView;
    private NormalFooterView mRefreshFooterView;
    private EmptyLayout mEmptyLayout;
    private FileManagePanel mManagePanel;
    /**
     * RecyclerView 项单击事件响应
     */
    private final OnItemClickListener mFileItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
            /*
              根据当前是否是选择模式,执行不同的操作.
             */
            if (mAdapter.isSelectMode) {
                // 选择模式,更新UI
                CompoundButton checkBox = (CheckBox) mAudioDbActivity.$(view, R.id.cb_select);
                // Whether to add or remove is decided by the row's checkbox as currently drawn, so
                // it relies on that checkbox matching mSelectedList.
                OneFile currentFile = mFileList.get(position);
                if (checkBox.isChecked()) {
                    // 原本是选中,需要取消选中
                    mSelectedList.remove(currentFile);
                } else {
                    // 原本没有选中,添加
                    mSelectedList.add(currentFile);
                }
                // Redraws every row so the checkbox reflects the updated selection.
                mAdapter.notifyDataSetChanged();
                // 更新选择栏
                updateSelectAndManagePanel(false, false);
            } else {
                // 非选择模式,打开文件
                FileUtils.openOneFile(mLoginSession, mAudioDbActivity, position, mFileList, mFileType);
            }
        }
    };
    /**
     * RecyclerView 项长按事件响应
     */
    private final OnItemLongClickListener mFileItemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
            /*
              根据当前是否是选择模式,执行不同的操作.
             */
            if (!mAdapter.isSelectMode) {
                // 非选择模式
                // 1,清空mSelectedList
                mSelectedList.clear();
                // 2,进入选择模式
                setMultiModel(true, position);
            } else {
                // 选择模式,更新UI
                CompoundButton checkBox = (CheckBox) mAudioDbActivity.$(view, R.id.cb_select);
                OneFile currentFile = mFileList.get(position);
                if (checkBox.isChecked()) {
                    // 原本是选中,需要取消选中
                    mSelectedList.remove(currentFile);
                } else {
                    // 原本没有选中,添加
                    mSelectedList.add(currentFile);
                }
                // Full redraw, so the toggled row's checkbox follows mSelectedList.
                mAdapter.notifyDataSetChanged();
            }
            // 更新选择栏
            updateSelectAndManagePanel(false, false);
            // 返回true,表示事件被消费.
            return true;
        }
    };
    /**
     * RecyclerView 子视图单击事件响应
     */
    private final OnItemChildClickListener mFileItemChildClickListener = new OnItemChildClickListener() {
        @Override
        public void onItemChildClick(@NonNull BaseQuickAdapter adapter, View view, int position) {
            // Only ibtn_select is registered as a child click id in initAdapter, but the id is
            // still checked here.
            if (view.getId() == R.id.ibtn_select) {
                if (mAdapter.isSelectMode) {
                    // 选择模式,更新UI
                    CompoundButton checkBox = (CheckBox) mAudioDbActivity.$(view, R.id.cb_select);
                    OneFile currentFile = mFileList.get(position);
                    if (checkBox.isChecked()) {
                        // 原本是选中,需要取消选中
                        mSelectedList.remove(currentFile);
                    } else {
                        // 原本没有选中,添加
                        mSelectedList.add(currentFile);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    //单击选择按钮 下标
                    mSelectedList.clear();
                    // Outside select mode the tapped file becomes the only selection and the panel
                    // opens animated with its extra items, while the adapter stays out of select
                    // mode.
                    OneFile currentFile = mFileList.get(position);
                    // 原本没有选中,添加
                    mSelectedList.add(currentFile);
                    selectPosition = position;
                    updateSelectAndManagePanel(true, true);
                    return;
                }
                // Runs only in select mode; the single-file update above returns before it.
                updateSelectAndManagePanel(false, false);
            }
        }
    };
    /**
     * 管理面板监听接口的实现
     */
    private final FileManagePanel.OnFileManageListener mFileManageListener = new FileManagePanel.OnFileManageListener() {
        @SuppressLint("NewApi")
        @Override
        public void onClick(View v, ArrayList<?> selectedList, FileManageAction manageAction) {
            // With nothing selected only a toast shows; no action runs, not even MORE or BACK.
            if (EmptyUtils.isEmpty(selectedList)) {
                ToastHelper.showToast(R.string.tip_select_file);
            } else {
                // 文件管理器,删除,重命名....
                OneFileManage oneFileManage = new OneFileManage(mAudioDbActivity, mLoginSession, false, (result, message) -> {
                    switch (manageAction) {
                        case MOVE_IN:
                            // This Handler is not mRetryHandler, so onDestroyView does not remove
                            // this delayed reload.
                            new Handler().postDelayed(() -> {
                                AudioDbAllFragment.this.getOneFileList(0);
                            }, 3000);
                            break;
                        case ATTR:
                            break;
                        case RENAME:
                        case DELETE:
                            mAudioDbActivity.showLoading(R.string.loading, true);
                            AudioDbAllFragment.this.getOneFileList(0);
                            break;
                        default:
                            notifyRefreshComplete();
                            setMultiModel(false, 0);
                            break;
                    }
                });
                // MORE, SELECT_MORE and BACK only change the panel or the selection mode; every
                // other action goes to OneFileManage with the selected list cast to OneFile items.
                switch (manageAction) {
                    case MORE:
                        updateSelectAndManagePanel(false, true);
                        break;
                    case SELECT_MORE:
                        // 进入多选模式
                        mSelectedList.clear();
                        // The selection is emptied first, then setMultiModel checks the row saved
                        // from the last select-button tap.
                        setMultiModel(true, selectPosition);
                        break;
                    case BACK:
                        updateSelectAndManagePanel(false, false);
                        break;
                    default:
                        oneFileManage.manage(manageAction, (ArrayList<OneFile>) selectedList);
                        break;
                }
            }
        }

        @Override
        public void onDismiss() {
        }
    };

    /**
     * 初始化适配器
     *
     * @param fragmentView fragmentView
     */
    private void initAdapter(View fragmentView) {
        // 第二步,实例化Adapter并给RecyclerView设置数据源
        mAdapter = new OneFileListAdapter(mAudioDbActivity, mLoginSession, mFileList, mSelectedList);
        mAdapter.setCheckAble(true);
        // 第三步,给Adapter设置条目点击监听
        mAdapter.setOnItemClickListener(mFileItemClickListener);
        mAdapter.setOnItemLongClickListener(mFileItemLongClickListener);
        // BaseQuickAdapter delivers child clicks only for registered ids, so without this the
        // select-button listener never fires.
        mAdapter.addChildClickViewIds(R.id.ibtn_select);
        mAdapter.setOnItemChildClickListener(mFileItemChildClickListener);
        RecyclerView recyclerView = (RecyclerView) mAudioDbActivity.$(fragmentView, R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new RecyclerLinearLayoutManager(mAudioDbActivity);
        recyclerView.setLayoutManager(layoutManager);
        // 第一步,给RecyclerView设置Adapter(Presenter)
        recyclerView.setAdapter(mAdapter);
    }

    private void initLoginSession() {
        // Exceptions, such as a missing session, are printed and swallowed and leave the fields
        // null; getOneFileList reads the session again before each request.
        try {
            mLoginSession = LoginManage.getInstance().getLoginSession();
            mUserSettings = mLoginSession.getUserSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews(View fragmentView) {
        mPullRefreshLayout = (PullRefreshLayout) mAudioDbActivity.$(fragmentView, R.id.layout_recycler_view, View.VISIBLE);
        mManagePanel = (FileManagePanel) mAudioDbActivity.$(fragmentView, R.id.layout_operate_bottom_panel);

        mRefreshHeaderView = (NormalHeaderView) mAudioDbActivity.$(fragmentView, R.id.pull_refresh_header);
        // 下拉刷新
        mRefreshHeaderView.setOnRefreshListener(view -> {
            // After a 350 ms delay, page 0 is requested, which replaces the whole list on success.
            view.postDelayed(() -> {
                mAudioDbActivity.showLoading(R.string.loading, true);
                // 重新加载数据源
                getOneFileList(0);
            }, 350);
        });
        mRefreshFooterView = (NormalFooterView) mAudioDbActivity.$(fragmentView, R.id.pull_load_more_footer);
        // 上拉加载
        mRefreshFooterView.setOnLoadListener(view -> {
            view.postDelayed(() -> {
                // Pages are zero-based: with mPages 3 and mPage 2, 2 + 1 == 3, so the footer stops
                // with "all loaded"; with mPage 1 it requests page 2.
                if (mPage + 1 == mPages) {
                    ToastHelper.showToast(R.string.all_loaded);
                    mRefreshFooterView.stopLoad();
                } else {
                    // If files are selected, select mode stays or turns on; if it was off, row 0
                    // is added to the selection. If nothing is selected, select mode is left.
                    boolean status = !mSelectedList.isEmpty();
                    setMultiModel(status, 0);
                    mAudioDbActivity.showLoading(R.string.loading, true);
                    getOneFileList(mPage + 1);
                }
            }, 350);
        });

        mEmptyLayout = (EmptyLayout) mAudioDbActivity.$(fragmentView, R.id.layout_empty);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_audio);
        mEmptyLayout.setEmptyImage(R.drawable.empty_audio);
        mEmptyLayout.setVisibility(View.GONE);

        // 初始化适配器
        initAdapter(fragmentView);
    }

    /**
     * 通知刷新完成
     */
    private void notifyRefreshComplete() {
        // Exactly one of the empty layout and the list is shown, depending on whether any file is
        // loaded.
        boolean isEmpty = mFileList.isEmpty();
        mEmptyLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        mPullRefreshLayout.setVisibility(!isEmpty ? View.VISIBLE : View.GONE);
        mAudioDbActivity.dismissLoading();
        mRefreshFooterView.stopLoad();
        mRefreshHeaderView.stopRefresh();
        // With nothing selected, select mode and both bars close; a kept selection leaves them
        // open across the refresh.
        if (mSelectedList.isEmpty()) {
            setMultiModel(false, 0);
            showSelectAndOperatePanel(false);
        }
        // Counts are refreshed even when the bars stay hidden, so the title shows the new list
        // size.
        updateSelectBar(mFileList.size(), mSelectedList.size());
        mAdapter.notifyDataSetChanged();
    }

    private void showManageBar(boolean state) {
        if (state) {
            mManagePanel.showPanel(true);
        } else {
            mManagePanel.hidePanel(true, false);
        }
    }

    /**
     * Shows or hides the manage panel and title select bar together.
     */
    private void showSelectAndOperatePanel(boolean state) {
        if (state) {
            showManageBar(true);
            showSelectBar(true);
        } else {
            showManageBar(false);
            showSelectBar(false);
            // Every path that hides the bars through here also drops the selection.
            mSelectedList.clear();
        }
    }

    private void showSelectBar(boolean state) {
        // 显示或隐藏ActionBar
        mAudioDbActivity.mTitleLayout.showSelectedView(state, false);
    }

    /**
     * 更新管理栏
     *
     * @param fileType     fileType
     * @param selectedList selectedList
     * @param isAnim       isAnim
     * @param isShowMore   isShowMore
     */
    private void updateManageBar(OneFileType fileType, ArrayList<OneFile> selectedList, boolean isAnim, boolean isShowMore) {
        // The listener is set again on each update before the panel items are rebuilt.
        mManagePanel.setOnOperateListener(mFileManageListener);
        mManagePanel.updatePanelItems(fileType, isAnim, isShowMore, selectedList);
    }

    /**
     * @param isAnim   isAnim
     * @param showMore showMore
     */
    private void updateSelectAndManagePanel(boolean isAnim, boolean showMore) {
        // Pushes the current list and selection sizes to the title bar, then rebuilds the manage
        // panel for audio with the live selection.
        updateSelectBar(mFileList.size(), mSelectedList.size());
        updateManageBar(mFileType, mSelectedList, isAnim, showMore);
    }

    /**
     * @param allCount    allCount
     * @param selectCount selectCount
     */
    private void updateSelectBar(int allCount, int selectCount) {
        mAudioDbActivity.mTitleLayout.updateCount(allCount, selectCount);

    }

    /**
     * 全选
     */
    public void doAll(boolean isSelectAll) {
        // The adapter does the select-all itself; the counts below are read from mSelectedList
        // afterwards.
        mAdapter.selectAllItem(isSelectAll);
        mAdapter.notifyDataSetChanged();
        // The title count is also updated again inside updateSelectAndManagePanel.
        mAudioDbActivity.mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
        updateSelectAndManagePanel(false, false);
    }

    /**
     * 获得音乐db首页数据
     */
    protected void getOneFileList(int page) {
        // While a token refresh is pending, the same page is tried again every 2 seconds until the
        // activity no longer needs a refresh.
        if (mAudioDbActivity.isNeedRefreshToken()) {
            mRetryHandler.postDelayed(() -> {
                getOneFileList(page);
            }, 2000);
        } else {
            // Read again on each request so a session created after a login or token refresh is
            // picked up.
            mLoginSession = LoginManage.getInstance().getLoginSession();
            // With no session it stops the loading dialog and refresh header, then returns.
            if (mLoginSession == null) {
                notifyRefreshComplete();
                return;
            }
            ListDbOneDeviceApi listFileDeviceApi = new ListDbOneDeviceApi(mLoginSession, mFileType);

            listFileDeviceApi.setOnFileListListener(new ListDbOneDeviceApi.OnFileDBListListener() {
                @Override
                public void onStart(String msg) {
                }

                @Override
                public void onFailure(String tag, int errorNo, String strMsg) {
                    // Results are dropped once the view is destroyed or the activity is finishing,
                    // since handling them touches views.
                    if (getView() == null || mAudioDbActivity.isFinishing()) {
                        return;
                    }
                    switch (errorNo) {
                        // A -40001 error refreshes the token and retries the same page 2 seconds
                        // later; 5001 and 5004 show a modal dialog; other codes show a toast with
                        // the device message. notifyRefreshComplete runs in every case, including
                        // while a retry is pending.
                        case -40001:
                            // token 过期,刷新后重试
                            TokenManage.getInstance().refreshToken();
                            mRetryHandler.postDelayed(() -> {
                                getOneFileList(page);
                            }, 2000);
                            break;
                        case 5001:
                        case 5004:
                            new LenovoDialog.Builder(mAudioDbActivity)
                                    .title(R.string.tips)
                                    .content(R.string.request_connection_refused)
                                    .neutral(R.string.know)
                                    .setCancelable(false)
                                    .setTouchCancelable(false)
                                    .onNeutral((dialog, which) -> {
                                        dialog.dismiss();
                                    })
                                    .show();
                            break;
                        default:
                            ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
                            break;
                    }
                    notifyRefreshComplete();
                }

                @Override
                public void onSuccess(String tag, OneFileType fileType, int total, int pages, int page, ArrayList<OneFile> serverList) {
                    // Page 0 is a full reload, so the old items and selection go; later pages
                    // append.
                    if (page == 0) {
                        mFileList.clear();
                        // 清空选中集合
                        mSelectedList.clear();
                    }
                    // An empty page leaves mPage and mPages unchanged, so the footer check keeps
                    // the previous values.
                    if (!EmptyUtils.isEmpty(serverList)) {
                        // 添加数据
                        mFileList.addAll(serverList);
                        mPage = page;
                        mPages = pages;
                    }
                    // 通知刷新完成
                    notifyRefreshComplete();
                }
            });

            mUserSettings = mLoginSession.getUserSettings();
            // 第一步：获取文件排序规则
            FileOrderType fileOrderType = FileOrderType.getType(mUserSettings.getFileOrderType());
            // Requests 100 items per page.
            listFileDeviceApi.setPageNum(100);
            // The activity's current backup uuid is sent with the request.
            listFileDeviceApi.setUuid(mAudioDbActivity.mCurBackupUuid);
            listFileDeviceApi.setOrder(fileOrderType.toString());
            // 第二步：向后台发送列表请求
            listFileDeviceApi.list(page);
        }
    }

    /*
     * @param inflater inflater
     * @param container container
     * @param savedInstanceState savedInstanceState
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_media_db_all, container, false);
        initLoginSession();
        // The cast needs an AudioDbActivity host; initViews comes after it because every view
        // lookup goes through that activity.
        mAudioDbActivity = (AudioDbActivity) getActivity();
        initViews(fragmentView);
        return fragmentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen exits select mode, which also clears the selection.
        setMultiModel(false, 0);
    }

    @Override
    public void onDestroyView() {
        // Pending token retries are removed so they cannot reload after the views are gone.
        mRetryHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when nothing is loaded yet, so coming back keeps the pages already fetched.
        if (mFileList.isEmpty()) {
            mAudioDbActivity.showLoading(R.string.loading, true);
            getOneFileList(0);
        }
    }

    /**
     * @param isMultiModel isMultiModel
     *                     if state == true, 以当前position为基础开启选择模式并且选中当前条目
     *                     else 关闭选择模式，同时清空选择的条目
     * @return 如果执行了设置 返回true，否则返回false；
     */
    public boolean setMultiModel(boolean isMultiModel, int position) {
        // Returns false and does nothing when the mode already matches, so repeated calls never
        // add the same row twice.
        if (mAdapter.isSelectMode == isMultiModel) return false;
        if (isMultiModel) {
            // A negative position opens select mode with no row checked.
            if (position >= 0) {
                mSelectedList.add(mFileList.get(position));
                mAdapter.notifyDataSetChanged();
            }
            // Counts and panel items are updated before the bars are shown and the adapter is
            // switched.
            updateSelectAndManagePanel(false, false);
            showSelectAndOperatePanel(true);
            mAdapter.setSelectMode(true);
        } else {
            // The selection is cleared by the panel hide before the redraw, so every row comes
            // back unchecked.
            showSelectAndOperatePanel(false);
            mAdapter.setSelectMode(false);
            mAdapter.notifyDataSetChanged();
        }
        return true;
    }
}
