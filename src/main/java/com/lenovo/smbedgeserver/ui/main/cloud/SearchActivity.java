/*
 * Runs a file search on the logged-in user's device and keeps a per-user history of the queries. A
 * query comes from the Enter key or from a tapped history tag. It is sent through
 * SearchOneDeviceApi together with the path, backup uuid, type and client filters read from the
 * launch intent. Each successful reply replaces mFileList, which is then sorted by name.
 * mSelectedList is shared by the adapter, the select panel and the manage panel, and it is cleared
 * whenever results arrive or the panels hide. onCreate must read the intent before initViews,
 * because history loading and searching depend on uid and those filters.
 */
package com.lenovo.smbedgeserver.ui.main.cloud;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.db.bean.SearchHistory;
import com.lenovo.smbedgeserver.db.dao.SearchHistoryDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.OneFileManage;
import com.lenovo.smbedgeserver.model.TokenManage;
import com.lenovo.smbedgeserver.model.adapter.OneFileListAdapter;
import com.lenovo.smbedgeserver.model.comp.OneFileNameComparator;
import com.lenovo.smbedgeserver.model.deviceapi.api.file.SearchOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.FileUtils;
import com.lenovo.smbedgeserver.utils.InputMethodUtils;
import com.lenovo.smbedgeserver.utils.Utils;
import com.lenovo.smbedgeserver.widget.ClearEditText;
import com.lenovo.smbedgeserver.widget.EmptyLayout;
import com.lenovo.smbedgeserver.widget.FileManagePanel;
import com.lenovo.smbedgeserver.widget.FileSelectPanel;
import com.lenovo.smbedgeserver.widget.RecyclerLinearLayoutManager;
import com.lenovo.smbedgeserver.widget.pullrefreshview.layout.PullRefreshLayout;
import com.lenovo.smbedgeserver.widget.refresh.NormalFooterView;
import com.lenovo.smbedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;
import com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 功能描述:搜索页
 */
public class SearchActivity extends MyBaseActivity {
    private final static String TAG = SearchActivity.class.getSimpleName();
    /**
     * User id taken from the login session in onCreate; every history read, insert and clear is
     * keyed by it.
     */
    private long uid;
    private OneFileListAdapter mListAdapter;
    private FileSelectPanel mSelectPanel;
    private FileManagePanel mManagePanel;

    private EmptyLayout mEmptyLayout;
    private PullRefreshLayout mPullRefreshLayout;
    private NormalHeaderView mRefreshHeaderView;
    private NormalFooterView mRefreshFooterView;
    /**
     * Defaults to SEARCH unless a "type" extra replaces it; it seeds the type filter and is handed
     * to the file opener and the manage panel.
     */
    private OneFileType mFileType = OneFileType.SEARCH;                  //文件类别
    /**
     * Type filter strings sent with each search. They come from the "docTypeList" extra, or else
     * the first search adds one type derived from mFileType, which stays for later searches.
     */
    private final ArrayList<String> mFileTypeList = new ArrayList<>();
    /**
     * Results of the latest successful search. The adapter is built with this list and it is only
     * cleared and refilled, never reassigned.
     */
    private final ArrayList<OneFile> mFileList = new ArrayList<>();
    /**
     * Carries delayed search retries; onDestroy removes all of its pending callbacks.
     */
    private final Handler mRetryHandler = new Handler();
    private LoginSession mLoginSession = null;
    private TextView mSearchResultTv;
    /**
     * Current query text, set by the Enter key or a history tap. While null or empty,
     * searchOneFile shows a prompt dialog instead of searching.
     */
    private String mSearchFilter = null;
    /**
     * Shared with the adapter and the manage panel, so additions and removals here are what those
     * views read.
     */
    protected ArrayList<OneFile> mSelectedList = new ArrayList<>();
    /**
     * Total count reported by the server; updateSearchNav shows any value above 200 as "200+".
     */
    private int mTotal = 0;
    /**
     * Search root, "/" unless the intent supplies a non-empty "mSearchPath".
     */
    private String mSearchPath = "/";
    /**
     * Replaced in onCreate by the "uuid" extra, so it is null when that extra is absent.
     */
    private String mCurBackupUuid = "";
    private ClearEditText searchEdit;
    private TextView clearAll;
    private TagFlowLayout mFlowLayout;
    /**
     * Kept parallel to historyContentList: index i in both lists refers to the same record, and
     * tag views use that to find the record to delete.
     */
    private final ArrayList<SearchHistory> historyList = new ArrayList<>();
    private final ArrayList<String> historyContentList = new ArrayList<>();
    private TagAdapter<String> mTagAdapter;
    private final ArrayList<String> mClientList = new ArrayList<>();
    /**
     * Set from the "isPcClient" extra and passed to OneFileManage for each manage action.
     */
    private boolean isPcClient = false;

    /**
     * 加载历史记录
     *
     * @param uid uid
     */
    private void getHistoryList(long uid) {
        // Rebuilds both history lists from the DAO on every call, so a deletion or insertion is
        // shown by calling this again.
        historyList.clear();
        historyContentList.clear();
        List<SearchHistory> list = SearchHistoryDao.getAll(uid);
        historyList.addAll(list);
        if (historyList.size() > 0) {
            mFlowLayout.setVisibility(View.VISIBLE);
            clearAll.setVisibility(View.VISIBLE);
            // The clear-all listener is re-registered on each reload; clearing reloads, which then
            // takes the empty branch and hides the tag area.
            clearAll.setOnClickListener(v -> {
                SearchHistoryDao.clear(uid);
                getHistoryList(uid);
            });
            for (SearchHistory searchHistory : historyList) {
                historyContentList.add(searchHistory.getContent());
            }
        } else {
            clearAll.setVisibility(View.GONE);
            mFlowLayout.setVisibility(View.GONE);
        }
        // Notified in both branches so the tag views match the possibly emptied list.
        mTagAdapter.notifyDataChanged();
    }

    private void initAdapter() {
        // Both the result list and the selection list are handed to the adapter, which reads them
        // for rows and check states.
        mListAdapter = new OneFileListAdapter(this, mLoginSession, mFileList, mSelectedList);
        mListAdapter.setCheckAble(true);
        RecyclerView rv = $(R.id.recycler_view);
        rv.setLayoutManager(new RecyclerLinearLayoutManager(this));
        rv.setAdapter(mListAdapter);
        mListAdapter.setOnItemClickListener((adapter, view, position) -> {
            // In select mode a tap toggles membership based on the checkbox state before the
            // toggle: a checked row is removed, an unchecked one added. For example, tapping an
            // unchecked third row adds mFileList.get(2) and checks it.
            if (mListAdapter.isSelectMode) {
                CheckBox cb = $(view, R.id.cb_select);
                OneFile item = mFileList.get(position);
                if (cb.isChecked()) {
                    mSelectedList.remove(item);
                } else {
                    mSelectedList.add(item);
                }
                cb.toggle();
                mListAdapter.notifyDataSetChanged();
                updateSelectAndManagePanel(false, false);
            } else {
                // Outside select mode the tap opens the file, passing the whole result list and
                // the tapped position.
                FileUtils.openOneFile(mLoginSession, SearchActivity.this, position, mFileList, mFileType);
            }
        });

        mListAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            // A long press outside select mode drops any earlier selection and enters select mode
            // with the pressed row preselected; inside select mode it toggles the row like a tap.
            if (!mListAdapter.isSelectMode) {
                mSelectedList.clear();
                setMultiModel(true, position);
            } else {
                CheckBox cb = $(view, R.id.cb_select);
                OneFile item = mFileList.get(position);
                if (cb.isChecked()) {
                    mSelectedList.remove(item);
                } else {
                    mSelectedList.add(item);
                }
                cb.toggle();
                mListAdapter.notifyDataSetChanged();
            }
            // 刷新菜单状态
            updateSelectAndManagePanel(false, false);
            updateSelectAndManagePanel(false, false);
            // Returns true to mark the long press as handled.
            return true;
        });

        mListAdapter.addChildClickViewIds(R.id.ibtn_select);
        mListAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            final int id = view.getId();
            if (id == R.id.ibtn_select) {
                // Outside select mode the row button selects only this row without entering select
                // mode. It stores the position for a later SELECT_MORE and refreshes the manage
                // panel with both flags set.
                if (!mListAdapter.isSelectMode) {
                    mSelectedList.clear();
                    OneFile item = mFileList.get(position);
                    mSelectedList.add(item);
                    //记录选中的位置关系
                    this.selectPosition = position;
                    updateSelectAndManagePanel(true, true);
                } else {
                    // In select mode the row button toggles the row the same way a tap does.
                    CheckBox cb = $(view, R.id.cb_select);
                    OneFile item = mFileList.get(position);
                    if (cb.isChecked()) {
                        mSelectedList.remove(item);
                    } else {
                        mSelectedList.add(item);
                    }
                    cb.toggle();
                    mListAdapter.notifyDataSetChanged();
                    // 刷新菜单状态
                    updateSelectAndManagePanel(false, false);
                }
            }
        });
    }

    private void initEmptyLayout() {
        mEmptyLayout = $(R.id.layout_empty, View.GONE);
        mEmptyLayout.setEmptyImage(R.drawable.empty_doc);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_search_no_result);
    }

    private void initViews() {
        searchEdit = $(R.id.search_edit);
        clearAll = $(R.id.search_clear);
        mFlowLayout = $(R.id.search_flow_layout);
        // Builds one chip per history string; a chip's position indexes both parallel history
        // lists.
        mTagAdapter = new TagAdapter<String>(historyContentList) {
            @Override
            public View getView(FlowLayout parent, int position, String content) {
                TextView tv = (TextView)
                        LayoutInflater.from(SearchActivity.this)
                                .inflate(R.layout.item_search_history, mFlowLayout, false);
                tv.setText(content);
                tv.setOnLongClickListener(v -> {
                    // Long-pressing a chip deletes that record and reloads the tags.
                    SearchHistoryDao.delete(historyList.get(position));
                    getHistoryList(uid);
                    return true;
                });
                // Tapping a chip fills the edit box and searches directly, without inserting the
                // query into history again.
                tv.setOnClickListener(view -> {
                    mSearchFilter = historyContentList.get(position);
                    searchEdit.setText(mSearchFilter);
                    searchOneFile();
                });
                return tv;
            }
        };
        mFlowLayout.setAdapter(mTagAdapter);
        // Must run after mTagAdapter exists, because getHistoryList calls notifyDataChanged on it.
        getHistoryList(uid);
        // PullRefreshLayout
        mPullRefreshLayout = $(R.id.layout_recycler_view, View.VISIBLE);

        mRefreshHeaderView = $(R.id.pull_refresh_header);
        // Pull-to-refresh re-runs the current query after a 350 ms delay.
        mRefreshHeaderView.setOnRefreshListener(view -> view.postDelayed(this::searchOneFile, 350));

        mRefreshFooterView = $(R.id.pull_load_more_footer);
        // Load-more requests nothing further; after 350 ms it shows the all-loaded toast and stops
        // the footer.
        mRefreshFooterView.setOnLoadListener(view -> view.postDelayed(() -> {
            ToastHelper.showToast(R.string.all_loaded);
            mRefreshFooterView.stopLoad();
        }, 350));

        initEmptyLayout();
        initAdapter();

        // SelectPanel
        mSelectPanel = $(R.id.layout_select_top_panel);

        // ManagePanel
        mManagePanel = $(R.id.layout_operate_bottom_panel);
        mManagePanel.setOnOperateListener(mFileManageListener);

        // Exit
        final Button cancelView = $(R.id.button_cancel);
        cancelView.setOnClickListener(v -> finish());
        mRootView = cancelView;

        mSearchResultTv = $(R.id.tv_search_count, View.GONE);
        // The adapter is put into search-result mode before the search input is shown.
        mListAdapter.setSearchResult(true);
        showSearchLayout();
    }

    /**
     * Called after every search outcome, including the empty-query path. It also hides the panels,
     * which clears the selection.
     */
    private void notifyRefreshComplete() {
        // notify adapter
        mListAdapter.notifyDataSetChanged();
        Collections.sort(mFileList, new OneFileNameComparator());
        // Stop RefreshLayout
        mRefreshFooterView.stopLoad();
        mRefreshHeaderView.stopRefresh();
        // 隐藏选择选项
        showSelectAndOperatePanel(false);
    }

    private void searchOneFile() {
        // While a token refresh is pending, the search is postponed by 2 s and checked again,
        // without calling the API.
        if (isNeedRefreshToken()) {
            mRetryHandler.postDelayed(this::searchOneFile, 2000);
            return;
        }
        // A new API object and listener are created for each search, so every callback reads the
        // activity's current fields.
        final SearchOneDeviceApi mSearchApi = new SearchOneDeviceApi(mLoginSession);
        mSearchApi.setOnFileListListener(new SearchOneDeviceApi.OnSearchFileListener() {
            @Override
            public void onFailure(String tag, int errCode, String errMsg) {
                dismissLoading();
                // For error code -40001 a token refresh is requested and the search is retried
                // after 2 s; any other code shows a toast built from the code and message.
                if (errCode == -40001) {
                    TokenManage.getInstance().refreshToken();
                    mRetryHandler.postDelayed(SearchActivity.this::searchOneFile, 2000);
                } else {
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errCode, errMsg));
                }
                // Runs in both failure branches so the refresh indicators never stay spinning.
                notifyRefreshComplete();
            }

            @Override
            public void onStart(String tag) {
                showLoading(R.string.searching_file);
            }

            @Override
            public void onSuccess(String tag, int totalCount, int totalPages, int nowIndex, ArrayList<OneFile> fileList) {
                dismissLoading();
                // Success replaces the previous results and clears the selection; a null or empty
                // list leaves mFileList empty, which updateSearchNav shows as the empty layout.
                mTotal = totalCount;
                mFileList.clear();
                mSelectedList.clear();
                if (!EmptyUtils.isEmpty(fileList)) {
                    mFileList.addAll(fileList);
                }
                //搜索结果头部布局
                updateSearchNav();
                // Keywords split from the query are passed to the adapter along with the new rows.
                String[] keywords = Utils.searchKeywords(mSearchFilter);
                mListAdapter.setSearchFilter(keywords);
                notifyRefreshComplete();
            }
        });
        // The listener is attached first, but an empty query returns here before any request is
        // made, so only the dialog appears.
        if (EmptyUtils.isEmpty(mSearchFilter)) {
            notifyRefreshComplete();
            showSearchEmptyDialog();
            return;
        } else {
            mSearchApi.setPath(mSearchPath);
        }
        mSearchApi.setUuid(mCurBackupUuid);
        // Adds a single derived type only when no filter exists yet; the list is then non-empty,
        // so later searches reuse it.
        if (EmptyUtils.isEmpty(mFileTypeList)) {
            mFileTypeList.add(OneFileType.getSearchType(mFileType));
        }
        mSearchApi.search(mFileTypeList, mClientList, mSearchFilter);
    }

    private void setMultiModel(boolean isMultiModel, int selectPosition) {
        // Does nothing when already in the requested mode, so repeated calls are harmless. When
        // leaving, the position argument is ignored, which is why callers pass 0.
        if (mListAdapter.isSelectMode == isMultiModel) {
            return;
        }
        if (isMultiModel) {
            // When entering, selectPosition must be a valid index into mFileList.
            OneFile mOneFile = mFileList.get(selectPosition);
            mSelectedList.add(mOneFile);
            // 刷新菜单状态
            updateSelectAndManagePanel(false, false);
            // 显示多个选择/操作面板
            showSelectAndOperatePanel(true);
            mListAdapter.setSelectMode(true);
        } else {
            showSelectAndOperatePanel(false);
            mListAdapter.setSelectMode(false);
        }
        mListAdapter.notifyDataSetChanged();
    }

    private void showSearchEmptyDialog() {
        new LenovoDialog.Builder(SearchActivity.this)
                .title(R.string.tips)
                .content(R.string.search_please_input_content)
                .neutral(R.string.know)
                .setCancelable(false)
                .setTouchCancelable(false)
                .onNeutral((dialog, action) -> dialog.dismiss())
                .show();
    }

    private void showSearchLayout() {
        searchEdit.setHint(R.string.search_please_input_content);
        searchEdit.requestFocus();
        // The keyboard is shown after a 200 ms delay, following the focus request.
        InputMethodUtils.showKeyboard(this, searchEdit, 200);
        searchEdit.setOnKeyListener((v, keyCode, event) -> {
            // Acts only on the key-up of Enter, so a single press triggers one search.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                mSearchFilter = String.valueOf(searchEdit.getText());
                InputMethodUtils.hideKeyboard(SearchActivity.this);
                if (EmptyUtils.isEmpty(mSearchFilter)) {
                    showSearchEmptyDialog();
                } else if (mSearchFilter.length() > 256) {
                    ToastHelper.showToast(R.string.search_please_input_more);
                } else {
                    // A valid query is saved with the current time, the tags are reloaded, and
                    // then the search runs.
                    SearchHistoryDao.insert(new SearchHistory(uid, mSearchFilter, System.currentTimeMillis()));
                    getHistoryList(uid);
                    searchOneFile();
                }
            }
            // Returns false so the edit box still gets its default key handling.
            return false;
        });
    }

    /**
     * 显示选择和操作面板
     *
     * @param show 显示
     */
    private void showSelectAndOperatePanel(boolean show) {
        if (show) {
            mSelectPanel.showPanel(true);
            mManagePanel.showPanel(true);
        } else {
            // Hiding also clears mSelectedList, so the selection is lost whenever the panels hide,
            // including after each refresh.
            mSelectPanel.hidePanel(true);
            // 自动隐藏ManagePanel和MorePanel
            mManagePanel.hidePanel(true, true);
            // 清除已经选择的OneFile
            mSelectedList.clear();
        }
    }

    private void updateSearchNav() {
        mSearchResultTv.setVisibility(View.VISIBLE);
        String format = getResources().getString(R.string.search_result);
        // For example, a total of 350 displays as "200+" and 42 displays as "42".
        String s = mTotal > 200 ? "200+" : String.valueOf(mTotal);
        String searchResult = String.format(format, s);
        mSearchResultTv.setText(searchResult);
        // Shows either the empty layout or the list, never both.
        if (mFileList.isEmpty()) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mPullRefreshLayout.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mPullRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新全选菜单和操作菜单状态
     *
     * @param selectLastPosition 选择上一个位置
     * @param isMore             是否更多
     */
    private void updateSelectAndManagePanel(boolean selectLastPosition, boolean isMore) {
        //全选
        mSelectPanel.setOnSelectListener(mFileSelectListener);
        // The panel count uses all loaded results as the total and the current selection size as
        // the count.
        mSelectPanel.updateCount(mFileList.size(), mSelectedList.size());
        //选择按钮
        mManagePanel.updatePanelItems(mFileType, selectLastPosition, isMore, mSelectedList);
    }

    // 全选/全部取消接口（此处两个按钮只有一个显示）
    private final FileSelectPanel.OnFileSelectListener mFileSelectListener = new FileSelectPanel.OnFileSelectListener() {
        @Override
        public void onSelect(boolean isSelectAll) {
            // Selecting or clearing all is left to the adapter, which holds the shared selection
            // list; the panels are then redrawn.
            mListAdapter.selectAllItem(isSelectAll);
            mListAdapter.notifyDataSetChanged();
            updateSelectAndManagePanel(false, false);
        }

        @Override
        public void onDismiss() {
            // Dismissing the select panel leaves select mode.
            setMultiModel(false, 0);
        }
    };

    /**
     * Row position last chosen with the row select button; SELECT_MORE uses it to preselect that
     * row.
     */
    private int selectPosition;
    // 菜单栏操作接口
    private final FileManagePanel.OnFileManageListener mFileManageListener = new FileManagePanel.OnFileManageListener() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onClick(View view, ArrayList<?> selectFileList, FileManageAction action) {
            // An empty selection only shows a hint toast and stops.
            if (EmptyUtils.isEmpty(selectFileList)) {
                ToastHelper.showToast(R.string.tip_select_file);
                return;
            }
            // The callback runs after a manage action. ATTR does nothing, DELETE and RENAME
            // re-search at once, MOVE_IN re-searches after 3 s, and all other actions finish the
            // refresh and leave select mode.
            final OneFileManage mFileManage = new OneFileManage(SearchActivity.this, mLoginSession, isPcClient, (isSuccess, message) -> {
                switch (action) {
                    case ATTR:
                        break;
                    case DELETE:
                    case RENAME:
                        searchOneFile();
                        break;
                    case MOVE_IN:
                        new Handler().postDelayed(() -> searchOneFile(), 3000);
                        break;
                    default:
                        notifyRefreshComplete();
                        setMultiModel(false, 0);
                        break;
                }
            });
            //多个选择、收藏、编辑
            switch (action) {
                // SELECT_MORE restarts the selection in select mode, starting from the remembered
                // row.
                case SELECT_MORE:
                    mSelectedList.clear();
                    setMultiModel(true, selectPosition);
                    break;
                case MORE:
                    // MORE and BACK only redraw the manage panel, with isMore true or false.
                    updateSelectAndManagePanel(false, true);
                    break;
                case BACK:
                    updateSelectAndManagePanel(false, false);
                    break;
                default:
                    // 文件管理
                    mFileManage.manage(action, (ArrayList<OneFile>) selectFileList);
                    break;
            }
        }

        @Override
        public void onDismiss() {


        }
    };


    /**
     * 自动触发刷新
     */
    public void autoPullToRefresh() {
        // Triggers the same 350 ms delayed search as pull-to-refresh.
        new Handler().postDelayed(this::searchOneFile, 350);
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the slide-out animation each time the screen closes, including from the cancel
        // button.
        overridePendingTransition(R.anim.slide_nav_in_from_left, R.anim.slide_nav_out_to_right);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves select mode; only a back press outside select mode closes the screen.
        if (mListAdapter.isSelectMode) {
            setMultiModel(false, 0);
            this.mSelectedList.clear();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // data
        mLoginSession = LoginManage.getInstance().getLoginSession();
        // uid must be read before initViews, which loads the history with it.
        uid = mLoginSession.getUserInfo().getUid();
        Intent intent = getIntent();
        if (intent != null) {
            // The type extra is optional; without it mFileType keeps its SEARCH default.
            OneFileType serializableExtra = (OneFileType) intent.getSerializableExtra("type");
            if (serializableExtra != null) {
                mFileType = serializableExtra;
            }

            ImmersionBar.with(this)
                    .statusBarDarkFont(true)
                    .statusBarColor(R.color.white)
                    .navigationBarDarkIcon(true)
                    .navigationBarColor(R.color.transparent)
                    .init();

            // Each filter extra is applied only when present, so absent extras keep the defaults.
            if (intent.hasExtra("docTypeList")) {
                mFileTypeList.clear();
                mFileTypeList.addAll(intent.getStringArrayListExtra("docTypeList"));
            }
            if (intent.hasExtra("isPcClient")) {
                //设备
                isPcClient = intent.getBooleanExtra("isPcClient", false);
            }
            if (intent.hasExtra("client")) {
                //设备
                mClientList.clear();
                mClientList.addAll(intent.getStringArrayListExtra("client"));
            }
            mCurBackupUuid = intent.getStringExtra("uuid");
            String tempSearchPath = intent.getStringExtra("mSearchPath");
            if (!EmptyUtils.isEmpty(tempSearchPath)) {
                mSearchPath = tempSearchPath;
            }
        }

        initViews();
        // Logs a search event each time the screen is created.
        AnalyticsTracker.getInstance().trackEvent("appaction", "search");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending retries so no search runs after the screen is destroyed.
        mRetryHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 显示文件多选列表
     *
     * @param show boolean
     */
    public void showSelectedView(boolean show) {
        // Unlike showSelectAndOperatePanel, this also switches the manage panel's visibility;
        // hiding clears the selection as well.
        if (show) {
            mSelectPanel.showPanel(true);
            mManagePanel.setVisibility(View.VISIBLE);
            mManagePanel.showPanel(true);
        } else {
            mSelectPanel.hidePanel(true);
            mManagePanel.setVisibility(View.GONE);
            mSelectedList.clear();
            mManagePanel.hidePanel(true, false);
        }
    }
}
