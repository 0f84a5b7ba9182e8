/*
 * Shows the pictures or videos of one backup from the device database as a four-column grid
 * grouped under day headers, loaded 200 files per page with pull-to-refresh and load-more.
 * getOneFileList requests a page, and its listener appends the files to mFileList and
 * mCurrentPageList and then calls notifyRefreshComplete. That method turns the current page into
 * header and file sections in mGridPhotoSectionList, which the adapter renders. Clicks either open
 * a file or, in select mode, toggle it in two parallel selection lists (files and sections). The
 * bottom FileManagePanel acts on the selection and reloads the list when an action finishes.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.OneFileManage;
import com.lenovo.smbedgeserver.model.TokenManage;
import com.lenovo.smbedgeserver.model.adapter.OneGridPhotoAdapter;
import com.lenovo.smbedgeserver.model.deviceapi.api.file.ListDbOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.GridPhotoSection;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.FileUtils;
import com.lenovo.smbedgeserver.widget.EmptyLayout;
import com.lenovo.smbedgeserver.widget.FileManagePanel;
import com.lenovo.smbedgeserver.widget.pullrefreshview.layout.PullRefreshLayout;
import com.lenovo.smbedgeserver.widget.refresh.NormalFooterView;
import com.lenovo.smbedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;
import com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class MediaDbDayFragment extends Fragment {
    private static final String TAG = "MediaDbDayFragment";

    /**
     * Every file loaded since the last page-0 reload, in load order; the viewer opened on click
     * gets this whole list, and the select bar shows its size as the total.
     */
    private final ArrayList<OneFile> mFileList = new ArrayList<>();
    /**
     * Files currently selected, kept in step with mSelectedGridPhotoSectionList; both lists are
     * added to and removed from together.
     */
    private final ArrayList<OneFile> mSelectedList = new ArrayList<>();
    /**
     * Only the files from the most recent page response; notifyRefreshComplete builds sections
     * from this list alone, so earlier pages are never regrouped.
     */
    private final ArrayList<OneFile> mCurrentPageList = new ArrayList<>();
    /**
     * Backing list shared with the adapter, mixing day headers and file entries in display order.
     */
    private final ArrayList<GridPhotoSection> mGridPhotoSectionList = new ArrayList<>();
    private final ArrayList<GridPhotoSection> mSelectedGridPhotoSectionList = new ArrayList<>();

    /**
     * Index of the last page that returned files; load-more requests mPage + 1.
     */
    private int mPage = 0;
    /**
     * Total page count reported by the server with the last non-empty page.
     */
    private int mPages = 0;

    private OneFileType mFileType = OneFileType.PICTURE;
    private LoginSession mLoginSession = null;

    // Activity
    private MediaActivity mMainActivity;
    private PullRefreshLayout mPullRefreshLayout;
    private NormalHeaderView mRefreshHeaderView;
    private NormalFooterView mRefreshFooterView;
    private FileManagePanel mManagePanel;
    private OneGridPhotoAdapter mGridAdapter;
    private EmptyLayout mEmptyLayout;

    public MediaDbDayFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_db_day, container, false);
        mMainActivity = ((MediaActivity) getActivity());
        if (null != mMainActivity) {
            mFileType = mMainActivity.getFileType();
        }
        mLoginSession = LoginManage.getInstance().getLoginSession();
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        setMultiModel(false, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads page 0 when nothing is loaded or only one file is, so returning to the fragment
        // refetches a list that is empty or nearly so.
        if (mFileList.isEmpty() || (mFileList.size() == 1)) {
            mMainActivity.showLoading(R.string.loading, true);
            getOneFileList(0);
        }
    }

    private void initEmptyLayout(View view) {
        mEmptyLayout = (EmptyLayout) mMainActivity.$(view, R.id.layout_empty, View.GONE);
        switch (mFileType) {
            case PICTURE: {
                mEmptyLayout.setEmptyImage(R.drawable.empty_pic);
                mEmptyLayout.setEmptyContent(R.string.txt_empty_pic);
                break;
            }
            case VIDEO: {
                mEmptyLayout.setEmptyContent(R.string.txt_empty_video);
                mEmptyLayout.setEmptyImage(R.drawable.empty_video);
                break;
            }
            default:
                break;
        }
    }

    private void initView(View view) {
        mPullRefreshLayout = (PullRefreshLayout) mMainActivity.$(view, R.id.layout_recycler_view, View.VISIBLE);
        mRefreshHeaderView = (NormalHeaderView) mMainActivity.$(view, R.id.pull_refresh_header);
        // Pull-down waits 350 ms and then reloads from page 0, which clears all lists in the
        // response handler.
        mRefreshHeaderView.setOnRefreshListener(view1 -> view1.postDelayed(() -> getOneFileList(0), 350));
        mRefreshFooterView = (NormalFooterView) mMainActivity.$(view, R.id.pull_load_more_footer);
        mRefreshFooterView.setOnLoadListener(view1 -> view1.postDelayed(() -> {
            // Page indexes start at 0, so with mPages = 3 the last page is 2 and 2 + 1 == 3 stops
            // loading with a toast instead of requesting page 3.
            if (mPage + 1 == mPages) {
                ToastHelper.showToast(R.string.all_loaded);
                mRefreshFooterView.stopLoad();
            } else {
                // setMultiModel returns early when the mode already matches, so this only changes
                // anything when select mode is off with files selected, or on with none selected.
                setMultiModel(!mSelectedList.isEmpty(), 0);
                getOneFileList(mPage + 1);
            }
        }, 350));
        initEmptyLayout(view);
        mManagePanel = (FileManagePanel) mMainActivity.$(view, R.id.layout_operate_bottom_panel);
        initAdapter(view);
    }

    private void initAdapter(View view) {
        mGridAdapter = new OneGridPhotoAdapter(mMainActivity, mLoginSession, mGridPhotoSectionList, mSelectedGridPhotoSectionList);
        mGridAdapter.setOnItemClickListener(mFileItemClickListener);
        mGridAdapter.setOnItemLongClickListener(mFileItemLongClickListener);
        mGridAdapter.addChildClickViewIds(R.id.ibtn_select);
        mGridAdapter.setOnItemChildClickListener(mFileItemChildClickListener);
        mGridAdapter.setHasStableIds(true);

        RecyclerView recyclerView = (RecyclerView) mMainActivity.$(view, R.id.recycler_view);
        // Four columns; the adapter is expected to give header sections the full row width.
        recyclerView.setLayoutManager(new GridLayoutManager(mMainActivity, 4));
        recyclerView.setAdapter(mGridAdapter);
    }

    private final OnItemClickListener mFileItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, @NotNull View view, int position) {
            GridPhotoSection gridPhoto = (GridPhotoSection) adapter.getItem(position);
            // Headers are not files, so clicks on them are ignored.
            if (gridPhoto.isHeader()) {
                return;
            }
            if (mGridAdapter.isSelectMode) {
                // The checkbox inside the tapped cell gives the item's current state, so a click
                // toggles it: a checked item is removed from both selection lists, an unchecked
                // one is added.
                boolean res = ((CheckBox) mMainActivity.$(view, R.id.cb_select)).isChecked();
                OneFile file = gridPhoto.getOneFile();
                if (res) {
                    // true -> selected -> toUnselect
                    mSelectedList.remove(file);
                    mSelectedGridPhotoSectionList.remove(gridPhoto);
                } else {
                    // false -> unselected -> toSelect
                    mSelectedList.add(file);
                    mSelectedGridPhotoSectionList.add(gridPhoto);
                }
                mGridAdapter.notifyDataSetChanged();
                // Refreshes the count and panel items without showing the extra "more" actions.
                updateSelectAndManagePanel(false, false);
            } else {
                // The index is found by equality in mFileList, so the viewer starts at the tapped
                // file within every loaded page.
                FileUtils.openOneFile(mLoginSession, mMainActivity, mFileList.indexOf(gridPhoto.getOneFile()), mFileList, mFileType);
            }
        }
    };

    private final OnItemLongClickListener mFileItemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(BaseQuickAdapter adapter, @NonNull View view, int position) {
            GridPhotoSection gridPhoto = (GridPhotoSection) adapter.getItem(position);
            // Returning true consumes the long press on a header so no ordinary click follows.
            if (gridPhoto != null && gridPhoto.isHeader()) {
                return true;
            }
            if (!mGridAdapter.isSelectMode) {
                // Entering select mode starts a new file selection, and setMultiModel then adds
                // the pressed item as its first entry.
                mSelectedList.clear();
                setMultiModel(true, position);
            } else { // at selected mode only supplied item select or unselect operation
                boolean res = ((CheckBox) mMainActivity.$(view, R.id.cb_select)).isChecked();
                OneFile file = gridPhoto != null ? gridPhoto.getOneFile() : null;
                if (res) {
                    // true -> selected -> toUnselect
                    mSelectedList.remove(file);
                    mSelectedGridPhotoSectionList.remove(gridPhoto);
                } else {
                    // false -> unselected -> toSelect
                    mSelectedList.add(file);
                    mSelectedGridPhotoSectionList.add(gridPhoto);
                }
                mGridAdapter.notifyDataSetChanged();
            }
            updateSelectAndManagePanel(false, false);
            return true;
        }
    };

    private final OnItemChildClickListener mFileItemChildClickListener = new OnItemChildClickListener() {
        @Override
        public void onItemChildClick(@NotNull BaseQuickAdapter adapter, View view, int position) {
            int viewId = view.getId();
            // Only the select button inside a cell is registered as a child view, so other child
            // clicks fall through untouched.
            if (viewId == R.id.ibtn_select) {
                if (mGridAdapter.isSelectMode) {
                    boolean res = ((CheckBox) mMainActivity.$(view, R.id.cb_select)).isChecked();
                    if (res) {
                        // true -> selected -> toUnselect
                        mSelectedList.remove(mGridPhotoSectionList.get(position).getOneFile());
                        mSelectedGridPhotoSectionList.remove(mGridPhotoSectionList.get(position));
                    } else {
                        // false -> unselected -> toSelect
                        mSelectedList.add(mGridPhotoSectionList.get(position).getOneFile());
                        mSelectedGridPhotoSectionList.add(mGridPhotoSectionList.get(position));
                    }
                } else {
                    // Tapping the select button outside select mode enters it with this item
                    // selected.
                    setMultiModel(true, position);
                }
                mGridAdapter.notifyDataSetChanged();
                updateSelectAndManagePanel(false, false);
            }
        }
    };

    /**
     * Scratch lists filled on every panel action, splitting the selection by whether a file's uuid
     * equals Constants.getBackupPathId().
     */
    private final ArrayList<OneFile> mySelectedList = new ArrayList<>();
    private final ArrayList<OneFile> otherSelectedList = new ArrayList<>();

    private final FileManagePanel.OnFileManageListener mFileManageListener = new FileManagePanel.OnFileManageListener() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void onClick(View view, ArrayList<?> list, FileManageAction action) {
            mySelectedList.clear();
            otherSelectedList.clear();
            for (OneFile file : mSelectedList) {
                if (file.getUuid().equals(Constants.getBackupPathId()))
                    mySelectedList.add(file);
                else
                    otherSelectedList.add(file);

            }
            // The partition runs before this check, so with nothing selected both scratch lists
            // are left empty and only a toast is shown.
            if (EmptyUtils.isEmpty(mSelectedList)) {
                ToastHelper.showToast(R.string.tip_select_file);
                return;
            }
            // Completion callback run after OneFileManage finishes: delete and rename reload page
            // 0, attribute viewing leaves the list as is, move-in waits 3 seconds before
            // reloading, and any other action just leaves select mode.
            OneFileManage oneFileManage = new OneFileManage(mMainActivity, mLoginSession, false, (res, msg) -> {
                switch (action) {
                    case DELETE:
                    case RENAME:
                        getOneFileList(0);
                        break;
                    case ATTR:
                        break;
                    case MOVE_IN:
                        new Handler().postDelayed(() -> getOneFileList(0), 3000);
                        break;
                    default:
                        setMultiModel(false, 0);
                        break;
                }
            });

            switch (action) {
                // BACK and MORE only redraw the panel, MORE with its extra items; every other
                // action is passed with the panel's own list to OneFileManage.
                case BACK:
                    updateSelectAndManagePanel(false, false);
                    break;
                case MORE:
                    updateSelectAndManagePanel(false, true);
                    break;
                default:
                    oneFileManage.manage(action, (ArrayList<OneFile>) list);
                    break;
            }
        }

        @Override
        public void onDismiss() {
        }
    };

    private void notifyRefreshComplete() {
        // First pass: each distinct day string in the page gets the next section number in order
        // of first appearance. For days A, A, B, A the list becomes [A, B] and the sections are 0,
        // 0, 1, 0.
        int n = 0;
        ArrayList<String> days = new ArrayList<>();
        String fmtTimeline = mMainActivity.getResources().getString(R.string.fmt_time_line_day);
        for (OneFile file : mCurrentPageList) {
            // Pictures are grouped by getStTime and other types by getCtTime; both are in seconds,
            // hence the multiplication by 1000 for millisecond formatting.
            String time = FileUtils.formatTime(file.getCtTime() * 1000L, fmtTimeline);
            if(mFileType == OneFileType.PICTURE)
                time = FileUtils.formatTime(file.getStTime() * 1000L, fmtTimeline);
            if (!days.contains(time)) {
                days.add(time);
                file.setSection(n);
                n++;
            } else {
                file.setSection(days.indexOf(time));
            }
        }
        int size = days.size();
        for (int i = 0; i < size; i++) {
            // The first header is added when the grid is empty, or on a later page when its first
            // day differs from the last loaded file's day. Otherwise the first day's files follow
            // the last entry without a new header.
            GridPhotoSection last = mGridPhotoSectionList.isEmpty() ? null : mGridPhotoSectionList.get(mGridPhotoSectionList.size() - 1);
            // Header for the first day: added when the grid is empty, or for i == 0 when the last
            // loaded file falls on another day. Example: page 1 starts with day A while page 0
            // ended on day A, so no header is added and the new files continue that group.
            if (last == null || (i == 0 && !last.isHeader() && !days.get(0).equalsIgnoreCase(FileUtils.formatTime((mFileType == OneFileType.PICTURE ? last.getOneFile().getStTime() : last.getOneFile().getCtTime()) * 1000L, fmtTimeline)))) {
                mGridPhotoSectionList.add(new GridPhotoSection(days.get(i)));
            }
            // Second pass for day i: each file of section i is appended. When the last entry is a
            // file from another day than the file being checked, and a next day exists, the header
            // days[i + 1] is added first. With files a1, a2 (day A) and b1 (day B), i = 0 gives
            // [A, a1, a2, B] and i = 1 appends b1. This depends on each day's files being
            // adjacent, as the descending time order requested in getOneFileList gives.
            for (OneFile file : mCurrentPageList) {
                try {
                    if (mFileType.equals(OneFileType.VIDEO)) {
                        if (!mGridPhotoSectionList.get(mGridPhotoSectionList.size() - 1).isHeader() && !FileUtils.formatTime(mGridPhotoSectionList.get(mGridPhotoSectionList.size() - 1).getOneFile().getCtTime() * 1000L, fmtTimeline).equalsIgnoreCase(FileUtils.formatTime(file.getCtTime() * 1000L, fmtTimeline)) && (i + 1) <= days.size() - 1) {
                            mGridPhotoSectionList.add(new GridPhotoSection(days.get(i + 1)));  // add next title
                        }
                    } else {
                        if (!mGridPhotoSectionList.get(mGridPhotoSectionList.size() - 1).isHeader() && !FileUtils.formatTime(mGridPhotoSectionList.get(mGridPhotoSectionList.size() - 1).getOneFile().getStTime() * 1000L, fmtTimeline).equalsIgnoreCase(FileUtils.formatTime(file.getStTime() * 1000L, fmtTimeline)) && (i + 1) <= days.size() - 1) {
                            mGridPhotoSectionList.add(new GridPhotoSection(days.get(i + 1)));  // add next title
                        }
                    }
                }catch (NullPointerException npe){
                    npe.printStackTrace();
                }
                if (file.getSection() == i) {
                    mGridPhotoSectionList.add(new GridPhotoSection(file));
                }
            }
        }

        // If either selection list ended up empty, for example after a page-0 reload cleared them,
        // both are cleared and select mode and its panels are turned off so the two lists stay in
        // step.
        if (mSelectedList.isEmpty() || mSelectedGridPhotoSectionList.isEmpty()) {
            mSelectedList.clear();
            mSelectedGridPhotoSectionList.clear();
            setMultiModel(false, 0);
            showSelectAndOperatePanel(false);
        }

        // Shows the empty placeholder instead of the grid when no file is loaded at all, including
        // when the session was null.
        if (EmptyUtils.isEmpty(mFileList)) {
            mPullRefreshLayout.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mPullRefreshLayout.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
        }
        updateSelectBar(mFileList.size(), mSelectedList.size());
        mGridAdapter.notifyDataSetChanged();
        mMainActivity.dismissLoading();
        // Both spinners are stopped whichever gesture started the load, so this must run on
        // failure too.
        mRefreshFooterView.stopLoad();
        mRefreshHeaderView.stopRefresh();
    }

    /**
     * Select all copies every loaded file and every section, headers included, into the selection
     * lists; deselect all just empties them. The count uses mFileList, so headers do not inflate
     * the total.
     */
    public void doAll(boolean flag) {
        mSelectedList.clear();
        mSelectedGridPhotoSectionList.clear();
        if (flag) {
            mSelectedList.addAll(mFileList);
            mSelectedGridPhotoSectionList.addAll(mGridPhotoSectionList);
        }
        mGridAdapter.selectAllItem(flag);
        mGridAdapter.notifyDataSetChanged();
        mMainActivity.mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
        updateSelectAndManagePanel(false, false);
    }

    /**
     * Returns true when the back press was used to leave select mode, so the caller must not also
     * close the screen; false lets normal back handling continue.
     */
    public boolean onBackPressed() {
        if (mGridAdapter.isSelectMode) {
            mSelectedGridPhotoSectionList.clear();
            mSelectedList.clear();
            showSelectAndOperatePanel(false);
            setMultiModel(false, 0);
            return true;
        }
        return false;
    }

    /**
     * Waits 350 ms before reloading from page 0, matching the pull-to-refresh delay.
     */
    protected void autoPullToRefresh() {
        // Reloads from page 0, so the grid is rebuilt from an empty list.
        new Handler().postDelayed(() -> getOneFileList(0), 350);
    }

    protected void setDataClear() {
        mSelectedList.clear();
        mSelectedGridPhotoSectionList.clear();
    }

    /**
     * Returns false and does nothing when the adapter is already in the requested mode. Entering
     * select mode seeds both selection lists with the entry at pos, which must be a valid index
     * into mGridPhotoSectionList. Leaving it clears both lists.
     */
    public boolean setMultiModel(boolean _isSelectMode, int pos) {
        if (mGridAdapter.isSelectMode == _isSelectMode) {
            return false;
        }
        if (_isSelectMode) {
            updateSelectAndManagePanel(false, false);
            showSelectAndOperatePanel(true);
            mGridAdapter.setSelectMode(true);
            mSelectedList.add(mGridPhotoSectionList.get(pos).getOneFile());
            mSelectedGridPhotoSectionList.add(mGridPhotoSectionList.get(pos));
        } else {
            setDataClear();
            showSelectAndOperatePanel(false);
            mGridAdapter.setSelectMode(false);
        }
        mGridAdapter.notifyDataSetChanged();
        return true;
    }

    public void showSelectAndOperatePanel(boolean bShow) {
        if (bShow) {
            showManageBar(true);
            showSelectBar(true);
        } else {
            showManageBar(false);
            showSelectBar(false);
        }
    }

    public void showManageBar(boolean bShow) {
        if (bShow) {
            mManagePanel.showPanel(true);
        } else {
            mManagePanel.hidePanel(true, false);
        }
    }

    public void showSelectBar(boolean bShow) {
        mMainActivity.mTitleLayout.showSelectedView(bShow, false);
    }

    /**
     * @param bMore      show more item in FileManagePanel
     */
    public void updateManageBar(OneFileType type, ArrayList<OneFile> selectList, boolean bSelectAll, boolean bMore) {
        // The listener is reattached on each update, so panel actions always go to
        // mFileManageListener.
        mManagePanel.setOnOperateListener(mFileManageListener);
        mManagePanel.updatePanelItems(type, bSelectAll, bMore, selectList);
    }

    public void updateSelectBar(int total, int select) {
        mMainActivity.mTitleLayout.updateCount(total, select);
    }

    /**
     * Keeps the title count and the manage panel in sync with mSelectedList; called after every
     * selection change.
     */
    private void updateSelectAndManagePanel(boolean selectAll, boolean isShowMore) {
        updateSelectBar(mFileList.size(), mSelectedList.size());
        updateManageBar(mFileType, mSelectedList, selectAll, isShowMore);
    }

    void getOneFileList(int page) {
        // Skips the request when the fragment has no activity or the activity reports the refresh
        // as invalid.
        if (mMainActivity == null || mMainActivity.isInvalidRefresh())
            return;
        // Pause to refresh token when request filelist network.
        if (mMainActivity.isNeedRefreshToken()) {
            // While the token is being refreshed, the same page is retried every 2 seconds until
            // the activity no longer needs a refresh.
            new Handler().postDelayed(() -> getOneFileList(page), 2000);
            return;
        }
        mLoginSession = LoginManage.getInstance().getLoginSession();
        if (mLoginSession == null) {
            // Without a session an empty page is rendered, so the spinners stop and the empty view
            // appears if nothing was loaded before.
            mCurrentPageList.clear();
            notifyRefreshComplete();
            return;
        }
        ListDbOneDeviceApi api = new ListDbOneDeviceApi(mLoginSession, mFileType);
        api.setOnFileListListener(new ListDbOneDeviceApi.OnFileDBListListener() {
            @Override
            public void onStart(String path) {
            }

            @Override
            public void onSuccess(String order, OneFileType fileType, int pageSize, int pages, int page, ArrayList<OneFile> fileList) {
                // A page-0 response starts the list over, dropping all loaded files, sections and
                // selections before the new page is added.
                if (page == 0) {
                    mFileList.clear();
                    mCurrentPageList.clear();
                    mSelectedList.clear();
                    mGridPhotoSectionList.clear();
                    mSelectedGridPhotoSectionList.clear();
                }
                // An empty page adds nothing and leaves mPage and mPages unchanged.
                // notifyRefreshComplete still runs to stop the refresh spinners.
                mCurrentPageList.clear();
                if (!EmptyUtils.isEmpty(fileList)) {
                    mCurrentPageList.addAll(fileList);

                    mFileList.addAll(fileList);
                    mPage = page;
                    mPages = pages;
                }
                notifyRefreshComplete();
            }

            @Override
            public void onFailure(String path, int code, String msg) {
                // This page is the requested one, not a server value; a failed page-0 load still
                // clears the old list.
                if (page == 0) {
                    mFileList.clear();
                    mCurrentPageList.clear();
                    mSelectedList.clear();
                    mGridPhotoSectionList.clear();
                    mSelectedGridPhotoSectionList.clear();
                }
                mCurrentPageList.clear();
                notifyRefreshComplete();

                // This error code triggers a token refresh and a retry of the same page after 2
                // seconds, with no limit on retries.
                if (code == -40001) {
                    TokenManage.getInstance().refreshToken();
                    new Handler().postDelayed(() -> getOneFileList(page), 2000);
                } else if (code == 5001 || code == 5004) {
                    new LenovoDialog.Builder(mMainActivity)
                            .title(R.string.tips).content(R.string.request_connection_refused).neutral(R.string.know).setCancelable(false).setTouchCancelable(false)
                            .onNeutral((dialog, which) -> dialog.dismiss())
                            .show();
                } else {
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(code, msg));
                }
            }
        });
        // Pages hold up to 200 files; videos are ordered by cttime and others by sttime, both
        // descending, matching the times used for day grouping.
        api.setPageNum(200);
        if (mFileType.equals(OneFileType.VIDEO)) {
            api.setOrder("cttime_desc");
        } else {
            api.setOrder("sttime_desc");
        }
        // The list is limited to the backup whose uuid the activity holds, and page is the
        // zero-based index the callbacks echo back.
        api.setUuid(mMainActivity.mCurBackupUuid);
        api.list(page);
    }

}
