/*
 * Shows a paged list of database-indexed media files (picture or video type, taken from the
 * hosting MediaActivity) in a pull-to-refresh RecyclerView, and lets the user select items and run
 * file actions from a bottom FileManagePanel. getOneFileList fetches pages through
 * ListDbOneDeviceApi, and both of its result callbacks end in notifyRefreshComplete, which swaps
 * the empty view, stops the refresh indicators and syncs the selection bars. mFileList and
 * mSelectedList are handed to OneFileListAdapter, so the click listeners change mSelectedList in
 * place and then notify the adapter and refresh the title count and panel. setMultiModel turns
 * browse or select mode on and off, and onCreateView must run first because every listener relies
 * on mMainActivity and mAdapter being set there.
 */
package com.lenovo.smbedgeserver.ui.main.cloud.media;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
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

import org.jetbrains.annotations.NotNull;

public class MediaDbAllFragment extends Fragment {


    private static final String TAG = "MediaDbAllFragment";
    /**
     * Replaced in onCreateView by the activity's type. It also chooses the empty-state image and
     * text, which are set only for PICTURE and VIDEO.
     */
    private OneFileType mFileType = OneFileType.PICTURE;
    private PullRefreshLayout mPullRefreshLayout;
    private NormalHeaderView mRefreshHeaderView;
    private NormalFooterView mRefreshFooterView;
    /**
     * mPage is the last loaded 0-based page and mPages the page total from the server. Both change
     * only when a page returns at least one file. For example, with pages = 3, once page 2 loads,
     * 2 + 1 == 3 and load-more stops.
     */
    private int mPage = 0;
    private int mPages = 0;
    private EmptyLayout mEmptyLayout;
    private FileManagePanel mManagePanel;
    private MediaActivity mMainActivity;
    private LoginSession mLoginSession = null;
    private UserSettings mUserSettings = null;
    /**
     * Holds every loaded page in order. Both lists are final and shared with the adapter, so they
     * are cleared or appended to, never reassigned.
     */
    private final ArrayList<OneFile> mFileList = new ArrayList<>();
    private final ArrayList<OneFile> mSelectedList = new ArrayList<>();
    private OneFileListAdapter mAdapter;

    private final OnItemClickListener mFileItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {

            // The checkbox still shows the state before this tap, so a checked box means the file
            // is already selected and gets removed. The adapter then redraws all checkboxes from
            // mSelectedList.
            if (mAdapter.isSelectMode) {
                CheckBox cb_select = (CheckBox) mMainActivity.$(view, R.id.cb_select);
                OneFile oneFile = mFileList.get(position);
                if (cb_select.isChecked()) {
                    mSelectedList.remove(oneFile);
                } else {
                    mSelectedList.add(oneFile);
                }
                mAdapter.notifyDataSetChanged();
                updateSelectAndManagePanel(false, false);
            } else {
                // Passes the whole list and the tapped index so the opened viewer can step through
                // the other loaded files.
                FileUtils.openOneFile(mLoginSession, mMainActivity, position, mFileList, mFileType);
            }
        }
    };

    private final OnItemLongClickListener mFileItemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(@NotNull BaseQuickAdapter adapter, @NotNull View view, int position) {
            // A long press outside select mode enters it with the pressed file preselected. Inside
            // select mode it toggles that file like a tap.
            if (!mAdapter.isSelectMode) {
                //多选
                mSelectedList.clear();
                setMultiModel(true, position);
            } else {
                CheckBox cbSelect = (CheckBox) mMainActivity.$(view, R.id.cb_select);
                OneFile oneFile = mFileList.get(position);
                if (cbSelect.isChecked()) {
                    mSelectedList.remove(oneFile);
                } else {
                    mSelectedList.add(oneFile);
                }
                mAdapter.notifyDataSetChanged();
            }
            updateSelectAndManagePanel(false, false);
            return true;
        }
    };
    /**
     * Remembered by the row's select button so a later SELECT_MORE action can enter select mode
     * with that file preselected.
     */
    private int selectPosition;
    private final OnItemChildClickListener mFileItemChildClickListener = new OnItemChildClickListener() {
        @Override
        public void onItemChildClick(@NotNull BaseQuickAdapter adapter, View view, int position) {
            // Outside select mode this button selects only its own file and opens the panel's more
            // view, without switching the adapter to select mode.
            if (view.getId() == R.id.ibtn_select) {
                if (mAdapter.isSelectMode) {
                    CheckBox cbSelect = (CheckBox) mMainActivity.$(view, R.id.cb_select);
                    OneFile oneFile = mFileList.get(position);
                    if (cbSelect.isChecked()) {
                        mSelectedList.remove(oneFile);
                    } else {
                        mSelectedList.add(oneFile);
                    }
                    mAdapter.notifyDataSetChanged();
                    updateSelectAndManagePanel(false, false);
                } else {
                    mSelectedList.clear();
                    OneFile oneFile = mFileList.get(position);
                    mSelectedList.add(oneFile);
                    selectPosition = position;
                    updateSelectAndManagePanel(true, true);
                }
            }
        }
    };
    private final FileManagePanel.OnFileManageListener mFileManageListener = new FileManagePanel.OnFileManageListener() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onClick(View view, ArrayList<?> arrayList, FileManageAction action) {
            // Every action, including SELECT_MORE, BACK and MORE, is refused with a toast when the
            // list passed by the panel is empty.
            if (EmptyUtils.isEmpty(arrayList)) {
                ToastHelper.showToast(R.string.tip_select_file);
                return;
            }

            // Runs when the file operation finishes. RENAME and DELETE reload page 0 at once,
            // MOVE_IN reloads after 3 s, ATTR leaves the list as it is, and any other action ends
            // the refresh state and leaves select mode.
            OneFileManage oneFileManage = new OneFileManage(mMainActivity, mLoginSession, false, (isSuccess, msg) -> {
                switch (action) {
                    case ATTR:
                        break;
                    case RENAME:
                    case DELETE:
                        getOneFileList(0);
                        break;
                    case MOVE_IN:
                        new Handler().postDelayed(() -> getOneFileList(0), 3 * 1000);
                        break;
                    default:
                        notifyRefreshComplete();
                        setMultiModel(false, 0);
                }

            });
            // SELECT_MORE, BACK and MORE only change the selection UI here. Every other action
            // goes to OneFileManage with the panel's list, which updateManageBar sets to
            // mSelectedList.
            switch (action) {
                case SELECT_MORE:
                    mSelectedList.clear();
                    setMultiModel(true, selectPosition);
                    break;
                case BACK:
                    updateSelectAndManagePanel(false, false);
                    break;
                case MORE:
                    updateSelectAndManagePanel(false, true);
                    break;
                default:
                    oneFileManage.manage(action, (ArrayList<OneFile>) arrayList);
            }
        }

        @Override
        public void onDismiss() {

        }
    };

    private void initAdapter(View view) {
        mAdapter = new OneFileListAdapter(mMainActivity, mLoginSession, mFileList, mSelectedList);
        mAdapter.setCheckAble(true);
        mAdapter.setOnItemClickListener(mFileItemClickListener);
        mAdapter.setOnItemLongClickListener(mFileItemLongClickListener);
        // Registering ibtn_select as a child click view is what routes its taps to
        // mFileItemChildClickListener instead of the row listener.
        mAdapter.addChildClickViewIds(R.id.ibtn_select);
        mAdapter.setOnItemChildClickListener(mFileItemChildClickListener);

        RecyclerView recyclerView = (RecyclerView) mMainActivity.$(view, R.id.recycler_view);
        recyclerView.setLayoutManager(new RecyclerLinearLayoutManager(mMainActivity));
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * If reading the session or its settings throws, the exception is printed and the fields stay
     * as they were. getOneFileList reads the session again on every call.
     */
    private void initLoginSession() {
        try {
            mLoginSession = LoginManage.getInstance().getLoginSession();
            mUserSettings = mLoginSession.getUserSettings();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void initViews(View view) {

        mPullRefreshLayout = (PullRefreshLayout) mMainActivity.$(view, R.id.layout_recycler_view, View.VISIBLE);
        mManagePanel = (FileManagePanel) mMainActivity.$(view, R.id.layout_operate_bottom_panel);
        mRefreshHeaderView = (NormalHeaderView) mMainActivity.$(view, R.id.pull_refresh_header);
        // Pull-down always reloads from page 0 after a 350 ms delay, which replaces the list and
        // clears the selection.
        mRefreshHeaderView.setOnRefreshListener((fullView) -> fullView.postDelayed(() -> getOneFileList(0), 350L));

        mRefreshFooterView = (NormalFooterView) mMainActivity.$(view, R.id.pull_load_more_footer);
        mRefreshFooterView.setOnLoadListener((fullView) -> fullView.postDelayed(() -> {
            // Once the last page is loaded, load-more shows "all loaded" and stops the footer
            // instead of asking for another page.
            if (mPage + 1 == mPages) {
                ToastHelper.showToast(R.string.all_loaded);
                mRefreshFooterView.stopLoad();
            } else {
                // Passes -1 so no file is added. Because setMultiModel returns early when the mode
                // is unchanged, this only has an effect when the mode and the selection disagree.
                setMultiModel(!mSelectedList.isEmpty(), -1);
                getOneFileList(mPage + 1);
            }
        }, 350L));
        mEmptyLayout = (EmptyLayout) mMainActivity.$(view, R.id.layout_empty);

        switch (mFileType) {
            case PICTURE:
                mEmptyLayout.setEmptyImage(R.drawable.empty_pic);
                mEmptyLayout.setEmptyContent(R.string.txt_empty_pic);
                break;

            case VIDEO:
                mEmptyLayout.setEmptyContent(R.string.txt_empty_video);
                mEmptyLayout.setEmptyImage(R.drawable.empty_video);
                break;
        }
        // Stays hidden until a load result decides between the empty view and the list.
        mEmptyLayout.setVisibility(View.GONE);

        initAdapter(view);
    }

    /**
     * Called after every load outcome: success, failure, or no login session. This keeps the
     * loading spinner and the pull indicators from being left running.
     */
    private void notifyRefreshComplete() {
        if (mFileList.isEmpty()) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mPullRefreshLayout.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mPullRefreshLayout.setVisibility(View.VISIBLE);
        }
        mMainActivity.dismissLoading();
        mRefreshFooterView.stopLoad();
        mRefreshHeaderView.stopRefresh();

        // An empty selection after a load leaves select mode and hides both the title select bar
        // and the manage panel.
        if (mSelectedList.isEmpty()) {
            setMultiModel(false, 0);
            showSelectAndOperatePanel(false);
        }
        updateSelectBar(mFileList.size(), mSelectedList.size());
        mAdapter.notifyDataSetChanged();
    }

    private void showManageBar(boolean show) {
        if (show) {
            mManagePanel.showPanel(true);
        } else {
            mManagePanel.hidePanel(true, false);
        }
    }

    private void showSelectAndOperatePanel(boolean show) {
        if (show) {
            showManageBar(true);
            showSelectBar(true);
        } else {
            showManageBar(false);
            showSelectBar(false);
            // Hiding the panels also drops the selection, so callers that hide them lose any
            // selected files.
            mSelectedList.clear();
        }
    }

    private void showSelectBar(boolean show) {
        mMainActivity.mTitleLayout.showSelectedView(show, false);
    }


    private void updateManageBar(OneFileType fileType, ArrayList<OneFile> selectList, boolean fullItem, boolean isMore) {
        // The listener is attached again on every update, so the panel always reports back to this
        // fragment.
        mManagePanel.setOnOperateListener(mFileManageListener);
        mManagePanel.updatePanelItems(fileType, fullItem, isMore, selectList);
    }

    private void updateSelectAndManagePanel(boolean isMore, boolean showMore) {
        updateSelectBar(mFileList.size(), mSelectedList.size());
        // isMore is passed on as the panel's fullItem flag and showMore as its isMore flag.
        updateManageBar(mFileType, mSelectedList, isMore, showMore);
    }

    private void updateSelectBar(int totalCount, int selectCount) {
        mMainActivity.mTitleLayout.updateCount(totalCount, selectCount);
    }

    /**
     * 全选 / 取消
     *
     * @param isAll
     */
    public void doAll(boolean isAll) {
        mAdapter.selectAllItem(isAll);
        mAdapter.notifyDataSetChanged();
        // The count is read after selectAllItem, so it shows whatever the adapter has put into or
        // removed from mSelectedList.
        mMainActivity.mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
        updateSelectAndManagePanel(false, false);
    }

    /**
     * Loads one page of the list (0-based, 100 items each). While the activity is waiting on a
     * token refresh it retries every 2 s, and it only ends the refresh when no login session exists.
     */
    protected void getOneFileList(int page) {
        if (mMainActivity.isNeedRefreshToken()) {
            new Handler().postDelayed(() -> getOneFileList(page), 2000);
        } else {
            // The session is read again on every call, so a retry after a token refresh uses the
            // current session.
            mLoginSession = LoginManage.getInstance().getLoginSession();
            if (mLoginSession == null) {
                notifyRefreshComplete();
                return;
            }

            ListDbOneDeviceApi listOneDeviceApi = new ListDbOneDeviceApi(mLoginSession, mFileType);
            listOneDeviceApi.setOnFileListListener(new ListDbOneDeviceApi.OnFileDBListListener() {

                @Override
                public void onStart(String url) {

                }

                @Override
                public void onSuccess(String url, OneFileType fileType, int page, int pages, int nPage, ArrayList<OneFile> fileList) {

                    // Page 0 means a full reload, so earlier pages and any selection are dropped.
                    // Later pages are appended.
                    if (nPage == 0) {
                        mFileList.clear();
                        mSelectedList.clear();
                    }

                    // An empty page leaves mPage and mPages unchanged, so the load-more check
                    // keeps the previous totals.
                    if (!EmptyUtils.isEmpty(fileList)) {
                        mFileList.addAll(fileList);
                        mPage = nPage;
                        mPages = pages;
                    }
                    notifyRefreshComplete();
                }

                @Override
                public void onFailure(String url, int errorNo, String strMsg) {
                    // For -40001 it asks TokenManage for a new token and retries the same page
                    // after 2 s. notifyRefreshComplete below still runs right away and stops the
                    // indicators while the retry waits.
                    if (errorNo == -40001) {
                        TokenManage.getInstance().refreshToken();
                        new Handler().postDelayed(() -> getOneFileList(page), 2000);
                    } else if (errorNo == 5001 || errorNo == 5004) {
                        // For 5001 or 5004 it shows a modal dialog with the connection-refused
                        // text, which only its button dismisses. Any other code is shown as a
                        // toast message from HttpErrorNo.
                        new LenovoDialog.Builder(mMainActivity)
                                .title(R.string.tips)
                                .content(R.string.request_connection_refused)
                                .neutral(R.string.know)
                                .setCancelable(false)
                                .setTouchCancelable(false)
                                .onNeutral((dialog, which) ->
                                        dialog.dismiss())
                                .show();
                    } else {
                        ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
                    }
                    notifyRefreshComplete();
                }

            });
            // The order type is read from mUserSettings after it is taken from the current session.
            mUserSettings = mLoginSession.getUserSettings();
            FileOrderType orderType = FileOrderType.getType(mUserSettings.getFileOrderType());
            // Pages hold 100 files, are filtered by the activity's current backup uuid and sorted
            // by the user's saved order type.
            listOneDeviceApi.setPageNum(100);
            listOneDeviceApi.setUuid(mMainActivity.mCurBackupUuid);
            listOneDeviceApi.setOrder(orderType.toString());
            listOneDeviceApi.list(page);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_db_all, container, false);

        // Runs before mMainActivity is set. initViews below uses mMainActivity without a null
        // check.
        initLoginSession();

        mMainActivity = (MediaActivity) getActivity();

        if (null != mMainActivity) {
            mFileType = mMainActivity.getFileType();
        }
        initViews(view);
        return view;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen always exits select mode, which also hides the panels and clears the
        // selection.
        setMultiModel(false, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the loading dialog and reloads page 0 when nothing, or only one file, has been
        // loaded yet.
        if (mFileList.isEmpty() || mFileList.size() == 1) {
            mMainActivity.showLoading(R.string.loading, true);
            getOneFileList(0);
        }
    }

    /**
     * select mode with true
     *
     * @param multiModel true:select mode false:normal mode.
     */
    public boolean setMultiModel(boolean multiModel, int position) {
        // Asking for the mode already active does nothing and returns false, so repeated calls
        // from load and refresh paths are harmless.
        if (mAdapter.isSelectMode == multiModel) {
            return false;
        }
        if (multiModel) {
            // A negative position enters select mode without preselecting a file.
            if (position >= 0) {
                mSelectedList.add(mFileList.get(position));
                mAdapter.notifyDataSetChanged();
            }
            updateSelectAndManagePanel(false, false);
            showSelectAndOperatePanel(true);
            // The adapter switches to select mode only after the bars and panel have been shown
            // for the current selection.
            mAdapter.setSelectMode(true);
        } else {
            showSelectAndOperatePanel(false);
            mAdapter.setSelectMode(false);
            mAdapter.notifyDataSetChanged();
        }
        return true;
    }

}
