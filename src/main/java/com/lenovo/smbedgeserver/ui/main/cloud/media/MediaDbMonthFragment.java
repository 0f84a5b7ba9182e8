/*
 * Shows the MediaActivity's media files from a device's database listing in a four-column grid
 * grouped under month headers, loading 200 files per page. getOneFileList requests a page through
 * ListDbOneDeviceApi. On success the page is appended to mFileList and copied into
 * mCurrentPageList, and notifyRefreshComplete turns that page into header and file
 * GridPhotoSection entries appended to mGridPhotoSectionList, the list the grid adapter is built
 * over. Pulling down reloads page 0, which clears every list; pulling up asks for the next page
 * until mPage + 1 equals mPages. Selection is held in mSelectedList (files) and
 * mSelectedGridPhotoSectionList (grid entries), which the click listeners, setMultiModel and doAll
 * update together, and the bottom FileManagePanel is given mSelectedList. onCreateView must run
 * initView before any load, because the load callbacks use the views and adapter it creates.
 */
package com.lenovo.smbedgeserver.ui.main.cloud.media;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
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

public class MediaDbMonthFragment extends Fragment
{
    private final static String TAG = "MediaDbMonthFragment";

    private EmptyLayout mEmptyLayout;
    private PullRefreshLayout mPullRefreshLayout;
    private NormalHeaderView mRefreshHeaderView;
    private NormalFooterView mRefreshFooterView;
    private FileManagePanel mManagePanel;
    /**
     * Set in onCreateView from getActivity(); every other method uses it without a null check, so
     * they assume the fragment is attached to a MediaActivity.
     */
    private MediaActivity mMainActivity;

    /**
     * Every file loaded so far across all pages, in arrival order; it drives the title count, the
     * empty state and the index passed when opening a file.
     */
    private final ArrayList<OneFile> mFileList = new ArrayList<>();
    /**
     * Only the most recent page; notifyRefreshComplete builds grid entries from this list alone,
     * so entries from earlier pages stay in mGridPhotoSectionList untouched.
     */
    private final ArrayList<OneFile> mCurrentPageList = new ArrayList<>();
    private final ArrayList<OneFile> mSelectedList = new ArrayList<>();
    /**
     * Headers and files interleaved in grid order; adapter positions index this list directly, as
     * in onItemChildClick and setMultiModel.
     */
    private final ArrayList<GridPhotoSection> mGridPhotoSectionList = new ArrayList<>();
    private final ArrayList<GridPhotoSection> mSelectedGridPhotoSectionList = new ArrayList<>();

    private OneGridPhotoAdapter mGridAdapter;

    /**
     * Index of the last page that arrived with files, starting at 0; it is not changed by an empty
     * or failed page.
     */
    private int mPage = 0;
    /**
     * Page count reported by the last non-empty page; load-more stops once mPage + 1 equals it.
     */
    private int mPages = 0;

    /**
     * Replaced in onCreateView by the activity's type; PICTURE and VIDEO get special handling in
     * the empty layout, month labels and sort order.
     */
    private OneFileType mFileType = OneFileType.PICTURE_GRID;
    /**
     * Re-read from LoginManage at the start of every getOneFileList, so a request always uses the
     * session current at that moment.
     */
    private LoginSession mLoginSession = null;

    /**
     * Registers R.id.ibtn_select as the only child click id, which is the id onItemChildClick
     * filters on; the grid uses four columns.
     */
    private void initAdapter(View rootView)
    {
        mGridAdapter = new OneGridPhotoAdapter(mMainActivity, mLoginSession, mGridPhotoSectionList, mSelectedGridPhotoSectionList);
        mGridAdapter.setOnItemClickListener(mFileItemClickListener);
        mGridAdapter.setOnItemLongClickListener(mFileItemLongClickListener);
        mGridAdapter.addChildClickViewIds(R.id.ibtn_select);
        mGridAdapter.setOnItemChildClickListener(mFileItemChildClickListener);

        RecyclerView rv = mMainActivity.$(rootView, R.id.recycler_view);
        rv.setLayoutManager(new GridLayoutManager(mMainActivity, 4));
        rv.setAdapter(mGridAdapter);
    }

    /**
     * The empty layout starts hidden. Only PICTURE and VIDEO set an image and text here; every
     * other type, including the default PICTURE_GRID, keeps what the layout already shows.
     */
    private void initEmptyLayout(View rootView)
    {
        mEmptyLayout = mMainActivity.$(rootView, R.id.layout_empty, View.GONE);

        switch (mFileType)
        {
            case PICTURE:
                mEmptyLayout.setEmptyImage(R.drawable.empty_pic);
                mEmptyLayout.setEmptyContent(R.string.txt_empty_pic);
                break;
            case VIDEO:
                mEmptyLayout.setEmptyContent(R.string.txt_empty_video);
                mEmptyLayout.setEmptyImage(R.drawable.empty_video);
                break;
            default:
                break;
        }
    }

    /**
     * Both refresh gestures wait 350 ms before requesting. The header always reloads page 0, while
     * the footer asks for the page after mPage.
     */
    private void initView(View rootView)
    {
        mPullRefreshLayout = mMainActivity.$(rootView, R.id.layout_recycler_view, View.VISIBLE);

        mRefreshHeaderView = mMainActivity.$(rootView, R.id.pull_refresh_header);
        mRefreshHeaderView.setOnRefreshListener(layout ->
            layout.postDelayed(() -> getOneFileList(0), 350));

        mRefreshFooterView = mMainActivity.$(rootView, R.id.pull_load_more_footer);
        mRefreshFooterView.setOnLoadListener(loadMore -> loadMore.postDelayed(() ->
        {
            // For example, with mPages 3 and mPage 2, 2 + 1 == 3, so no request is made: a toast
            // is shown and the footer animation is stopped by hand, since notifyRefreshComplete
            // will not run.
            if (mPage + 1 == mPages)
            {
                ToastHelper.showToast(R.string.all_loaded);
                mRefreshFooterView.stopLoad();
            }
            else
            {
                // Leaves select mode when nothing is selected; setMultiModel returns at once when
                // the mode already matches, so an active selection is kept.
                setMultiModel(!mSelectedList.isEmpty(), 0);
                // mPage is advanced only when the requested page arrives, so a failed request can
                // be retried.
                getOneFileList(mPage + 1);
            }
        }, 350));

        initEmptyLayout(rootView);

        mManagePanel = mMainActivity.$(rootView, R.id.layout_operate_bottom_panel);

        initAdapter(rootView);
    }

    /**
     * Turns the newest page into grid entries, then syncs the selection state, empty state, title
     * count and refresh animations. The first pass gives each file a section number equal to the
     * position of its month label in timeList, in first-seen order. For months Mar, Mar, Feb the
     * labels are [Mar, Feb] and the sections are 0, 0, 1. Times are multiplied by 1000 before
     * formatting with the fmt month pattern. PICTURE uses stTime; every other type uses ctTime.
     */
    private void notifyRefreshComplete()
    {
        ArrayList<String> timeList = new ArrayList<>();
        String fmt = mMainActivity.getResources().getString(R.string.fmt_time_line_month);

        int section = 0;
        OneFile of;
        String timeStr;
        for (OneFile file : mCurrentPageList)
        {
            of = file;
            timeStr = FileUtils.formatTime(of.getCtTime() * 1000, fmt);
            if (mFileType == OneFileType.PICTURE)
            {
                timeStr = FileUtils.formatTime(of.getStTime() * 1000, fmt);
            }

            if (!timeList.contains(timeStr))
            {
                timeList.add(timeStr);
                of.setSection(section);
                section++;
            }
            else
            {
                of.setSection(timeList.indexOf(timeStr));
            }
        }

        // The second pass walks the page once per month label and appends that label's files in
        // page order. A header is added when the list is empty, when the previous page ended in a
        // month other than this page's first label, or when the last entry is a file
        // whose month differs from the current file; that header takes the next label. For A, A, B
        // the result is header A, f1, f2, header B, f3.
        for (int i = 0, size = timeList.size(); i < size; i++)
        {
            GridPhotoSection last = mGridPhotoSectionList.isEmpty() ? null : mGridPhotoSectionList.get(mGridPhotoSectionList.size() - 1);
            if (last == null || (i == 0 && !last.isHeader() && !timeList.get(0).equals(FileUtils.formatTime((mFileType == OneFileType.PICTURE ? last.getOneFile().getStTime() : last.getOneFile().getCtTime()) * 1000, fmt))))
            {
                mGridPhotoSectionList.add(new GridPhotoSection(timeList.get(i)));
            }
            for (OneFile file : mCurrentPageList)
            {
                // A NullPointerException thrown while checking for a month change is only printed;
                // the section test below still places the file, but the header for the next label
                // may be skipped.
                try
                {
                    if (mFileType.equals(OneFileType.VIDEO))
                    {
                        if (!mGridPhotoSectionList.get(mGridPhotoSectionList.size() - 1).isHeader()
                                && !FileUtils.formatTime(mGridPhotoSectionList.get(mGridPhotoSectionList.size() - 1).getOneFile().getCtTime() * 1000, fmt).equals(FileUtils.formatTime(file.getCtTime() * 1000, fmt)))
                        {
                            // A header for the next label is only added if such a label exists.
                            // With labels [A, B], a change seen while i is 1 adds nothing.
                            if (i + 1 <= (timeList.size() - 1))
                            {
                                mGridPhotoSectionList.add(new GridPhotoSection(timeList.get(i + 1)));
                            }
                        }
                    }
                    else
                    {
                        if (!mGridPhotoSectionList.get(mGridPhotoSectionList.size() - 1).isHeader()
                                && !FileUtils.formatTime(mGridPhotoSectionList.get(mGridPhotoSectionList.size() - 1).getOneFile().getStTime() * 1000, fmt).equals(FileUtils.formatTime(file.getStTime() * 1000, fmt)))
                        {
                            if (i + 1 <= (timeList.size() - 1))
                            {
                                mGridPhotoSectionList.add(new GridPhotoSection(timeList.get(i + 1)));
                            }
                        }
                    }
                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                }
                // A file is appended only on the pass for its own section, so each file appears
                // exactly once per call.
                if (file.getSection() == i)
                {
                    GridPhotoSection mSection = new GridPhotoSection(file);
                    mGridPhotoSectionList.add(mSection);
                }
            }
        }

        // A page-0 success clears mSelectedList, so a pull-down always ends here and leaves select
        // mode. A load-more with an active selection keeps select mode.
        if (mSelectedList.isEmpty() || mSelectedGridPhotoSectionList.isEmpty())
        {
            mSelectedList.clear();
            mSelectedGridPhotoSectionList.clear();
            setMultiModel(false, 0);
            showSelectAndOperatePanel(false);
        }

        // Uses mFileList, not the current page, so an empty later page still leaves the grid
        // visible while earlier files exist.
        if (EmptyUtils.isEmpty(mFileList))
        {
            mPullRefreshLayout.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            mPullRefreshLayout.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
        }

        updateSelectBar(mFileList.size(), mSelectedList.size());

        // Ends the loading dialog and both refresh animations, whichever of them started this
        // load.
        mGridAdapter.notifyDataSetChanged();
        mMainActivity.dismissLoading();
        mRefreshFooterView.stopLoad();
        mRefreshHeaderView.stopRefresh();
    }

    private final OnItemClickListener mFileItemClickListener = new OnItemClickListener()
    {
        // Taps on headers are ignored. In select mode the checkbox state read before the redraw
        // decides the toggle: checked means remove, unchecked means add, to both selection lists
        // together. Outside select mode the file opens at its index in mFileList, with the whole
        // loaded list passed along.
        @Override
        public void onItemClick(BaseQuickAdapter adapter, @NotNull View view, int position)
        {
            GridPhotoSection gridPhotoSection = (GridPhotoSection) adapter.getItem(position);
            if (gridPhotoSection.isHeader())
            {
                return;
            }

            if (mGridAdapter.isSelectMode)
            {
                CheckBox cb = mMainActivity.$(view, R.id.cb_select);
                boolean isChecked = cb.isChecked();
                OneFile item = gridPhotoSection.getOneFile();
                if (isChecked)
                {
                    mSelectedList.remove(item);
                    mSelectedGridPhotoSectionList.remove(gridPhotoSection);
                }
                else
                {
                    mSelectedList.add(item);
                    mSelectedGridPhotoSectionList.add(gridPhotoSection);
                }

                mGridAdapter.notifyDataSetChanged();
                updateSelectAndManagePanel(false, false);
            }
            else
            {
                FileUtils.openOneFile(mLoginSession, mMainActivity, mFileList.indexOf(gridPhotoSection.getOneFile()), mFileList, mFileType);
            }
        }
    };

    private final OnItemLongClickListener mFileItemLongClickListener = new OnItemLongClickListener()
    {
        // A long press on a header is consumed with no effect. Outside select mode it clears the
        // file selection and enters select mode with this item selected. Inside select mode it
        // toggles like a tap. It returns true in every case, marking the press as handled.
        @Override
        public boolean onItemLongClick(BaseQuickAdapter adapter, @NotNull View view, int position)
        {
            GridPhotoSection gridPhotoSection = (GridPhotoSection) adapter.getItem(position);
            if (gridPhotoSection != null && gridPhotoSection.isHeader())
            {
                return true;
            }

            if (!mGridAdapter.isSelectMode)
            {
                mSelectedList.clear();
                setMultiModel(true, position);
            }
            else
            {
                CheckBox cb = mMainActivity.$(view, R.id.cb_select);
                boolean isChecked = cb.isChecked();
                OneFile item = null;
                if (gridPhotoSection != null)
                {
                    item = gridPhotoSection.getOneFile();
                }

                if (isChecked)
                {
                    mSelectedList.remove(item);
                    mSelectedGridPhotoSectionList.remove(gridPhotoSection);
                }
                else
                {
                    mSelectedList.add(item);
                    mSelectedGridPhotoSectionList.add(gridPhotoSection);
                }

                mGridAdapter.notifyDataSetChanged();
            }

            updateSelectAndManagePanel(false, false);

            return true;
        }
    };

    private final OnItemChildClickListener mFileItemChildClickListener = new OnItemChildClickListener()
    {
        @Override
        public void onItemChildClick(@NotNull BaseQuickAdapter adapter, View view, int position)
        {
            if (view.getId() == R.id.ibtn_select)
            {
                if (mGridAdapter.isSelectMode)
                {
                    CheckBox cb = mMainActivity.$(view, R.id.cb_select);
                    boolean isChecked = cb.isChecked();

                    if (isChecked)
                    {
                        mSelectedList.remove(mGridPhotoSectionList.get(position).getOneFile());
                        mSelectedGridPhotoSectionList.remove(mGridPhotoSectionList.get(position));
                    }
                    else
                    {
                        mSelectedList.add(mGridPhotoSectionList.get(position).getOneFile());
                        mSelectedGridPhotoSectionList.add(mGridPhotoSectionList.get(position));
                    }
                }
                else
                {
                    // entering select mode already selects the item at this position
                    setMultiModel(true, position);
                }

                mGridAdapter.notifyDataSetChanged();
                updateSelectAndManagePanel(false, false);
            }
        }
    };

    /**
     * The title count compares all loaded files against the selected files. mDoAll and mFromMore
     * are passed through to the panel; only the MORE action passes mFromMore as true.
     */
    private void updateSelectAndManagePanel(boolean mDoAll, boolean mFromMore)
    {
        updateSelectBar(mFileList.size(), mSelectedList.size());
        updateManageBar(mFileType, mSelectedList, mDoAll, mFromMore);
    }

    /**
     * Reloads page mPage after 350 ms; the lists are cleared first only when that page is 0.
     */
    protected void autoPullToRefresh()
    {
        new Handler().postDelayed(() -> getOneFileList(mPage), 350);
    }

    /**
     * Selecting all copies every loaded file and every grid entry, headers included, into the
     * selection lists; deselecting leaves both lists empty.
     */
    public void doAll(boolean selected)
    {
        mSelectedList.clear();
        mSelectedGridPhotoSectionList.clear();
        if (selected)
        {
            mSelectedList.addAll(mFileList);
            mSelectedGridPhotoSectionList.addAll(mGridPhotoSectionList);
        }

        mGridAdapter.selectAllItem(selected);
        mGridAdapter.notifyDataSetChanged();
        mMainActivity.mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
        updateSelectAndManagePanel(false, false);
    }

    /* 文件管理回调接口 */
    private final FileManagePanel.OnFileManageListener mFileManageListener = new FileManagePanel.OnFileManageListener()
    {
        // An empty list only shows a toast. BACK and MORE only redraw the panel, with MORE passing
        // fromMore as true. Other actions go to OneFileManage, whose callback ignores success and
        // msg. MOVE_IN then reloads page 0 after 3 seconds, RENAME and DELETE reload it at once,
        // ATTR does nothing, and any other action leaves select mode.
        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void onClick(View view, ArrayList<?> list, FileManageAction action)
        {
            if (EmptyUtils.isEmpty(list))
            {
                ToastHelper.showToast(R.string.tip_select_file);
            }
            else
            {
                OneFileManage manage = new OneFileManage(mMainActivity, mLoginSession, false, (success, msg) ->
                {
                    switch (action)
                    {
                        case MOVE_IN:
                            new Handler().postDelayed(() -> getOneFileList(0), 3000);
                            break;
                        case ATTR:
                            break;
                        case RENAME:
                        case DELETE:
                            getOneFileList(0);
                            break;
                        default:
                            setMultiModel(false, 0);
                            break;
                    }
                });

                switch (action)
                {
                    case BACK:
                        updateSelectAndManagePanel(false, false);
                        break;
                    case MORE:
                        updateSelectAndManagePanel(false, true);
                        break;
                    default:
                        manage.manage(action, (ArrayList<OneFile>) list);
                        break;
                }
            }
        }

        @Override
        public void onDismiss()
        {
        }
    };

    public void updateSelectBar(int total, int selected)
    {
        mMainActivity.mTitleLayout.updateCount(total, selected);
    }

    public void updateManageBar(OneFileType fileType, ArrayList<OneFile> list, boolean doAll, boolean fromMore)
    {
        mManagePanel.setOnOperateListener(mFileManageListener);
        mManagePanel.updatePanelItems(fileType, doAll, fromMore, list);
    }

    public void showManageBar(boolean isShow)
    {
        if (isShow)
        {
            mManagePanel.showPanel(true);
        }
        else
        {
            mManagePanel.hidePanel(true, false);
        }
    }

    public void showSelectBar(boolean isShow)
    {
        mMainActivity.mTitleLayout.showSelectedView(isShow, false);
    }

    /**
     * Shows or hides the bottom panel and the title's selection view together, so the two never
     * disagree.
     */
    public void showSelectAndOperatePanel(boolean isShow)
    {
        showManageBar(isShow);
        showSelectBar(isShow);
    }

    /**
     * Returns false and changes nothing when the mode already matches, true when it switches.
     * Entering refreshes the panels before the entry at position is added, so callers that enter
     * this mode call updateSelectAndManagePanel again afterwards to show the right count. position
     * must be a valid index into mGridPhotoSectionList. Leaving clears both selection lists.
     */
    public boolean setMultiModel(boolean isMultiModel, int position)
    {
        if (mGridAdapter.isSelectMode == isMultiModel)
        {
            return false;
        }

        if (isMultiModel)
        {
            updateSelectAndManagePanel(false, false);
            showSelectAndOperatePanel(true);

            mGridAdapter.setSelectMode(true);

            mSelectedList.add(mGridPhotoSectionList.get(position).getOneFile());
            mSelectedGridPhotoSectionList.add(mGridPhotoSectionList.get(position));
        }
        else
        {
            setDataClear();
            showSelectAndOperatePanel(false);
            mGridAdapter.setSelectMode(false);
        }

        mGridAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Clears only the selections; the select mode and panels are left as they are.
     */
    protected void setDataClear()
    {
        mSelectedList.clear();
        mSelectedGridPhotoSectionList.clear();
    }

    /**
     * Returns true when back was used to leave select mode, and false otherwise so the activity
     * handles back itself.
     */
    public boolean onBackPressed()
    {
        boolean onBack = false;

        if (mGridAdapter.isSelectMode)
        {
            mSelectedGridPhotoSectionList.clear();
            mSelectedList.clear();
            showSelectAndOperatePanel(false);
            mGridAdapter.setSelectMode(false);
            mGridAdapter.notifyDataSetChanged();
            onBack = true;
        }

        return onBack;
    }

    /**
     * While the activity reports that the token needs refreshing, the same page is retried every 2
     * seconds with no limit.
     */
    void getOneFileList(int page)
    {
        if (mMainActivity.isNeedRefreshToken())
        {
            new Handler().postDelayed(() -> getOneFileList(page), 2000);
            return;
        }

        mLoginSession = LoginManage.getInstance().getLoginSession();
        // Without a session nothing is requested, and the refresh ends with no new page.
        if (mLoginSession == null)
        {
            mCurrentPageList.clear();
            notifyRefreshComplete();
            return;
        }

        ListDbOneDeviceApi listDbOneDeviceApi = new ListDbOneDeviceApi(mLoginSession,mFileType);
        listDbOneDeviceApi.setOnFileListListener(new ListDbOneDeviceApi.OnFileDBListListener()
        {
            @Override
            public void onStart(String tag)
            {
            }

            @Override
            public void onSuccess(String tag, OneFileType type, int pageSize, int pages, int page, ArrayList<OneFile> fileList)
            {
                // A page-0 result restarts the listing, clearing files, grid entries and
                // selections before this page is appended.
                if (page == 0)
                {
                    mFileList.clear();
                    mCurrentPageList.clear();
                    mSelectedList.clear();
                    mGridPhotoSectionList.clear();
                    mSelectedGridPhotoSectionList.clear();
                }

                mCurrentPageList.clear();
                if (!EmptyUtils.isEmpty(fileList))
                {
                    mCurrentPageList.addAll(fileList);
                    mFileList.addAll(fileList);
                    // mPage and mPages move only when files arrived, so an empty page leaves
                    // load-more pointing at the same next page.
                    mPage = page;
                    mPages = pages;
                }
                notifyRefreshComplete();
            }

            @Override
            public void onFailure(String tag, int error, String msg)
            {
                // On failure no new entries are built; notifyRefreshComplete still runs so the
                // animations stop and, after a page-0 failure, the empty state shows.
                mCurrentPageList.clear();
                if (page == 0)
                {
                    mFileList.clear();
                    mCurrentPageList.clear();
                    mSelectedList.clear();
                    mGridPhotoSectionList.clear();
                    mSelectedGridPhotoSectionList.clear();
                }

                notifyRefreshComplete();
                // Error -40001 starts a token refresh and retries the same page after 2 seconds,
                // repeating for as long as that error returns. Errors 5001 and 5004 show a dialog
                // that can only be closed with its button; any other error is shown as a toast.
                if (error==-40001){
                    TokenManage.getInstance().refreshToken();
                    new Handler().postDelayed(() -> getOneFileList(page), 2000);
                } else if (error == 5001 || error==5004){
                    new LenovoDialog.Builder(mMainActivity)
                            .title(R.string.tips)
                            .content(R.string.request_connection_refused)
                            .neutral(R.string.know)
                            .setCancelable(false)
                            .setTouchCancelable(false)
                            .onNeutral((dialog, action) -> dialog.dismiss())
                            .show();
                }else {
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(error, msg));
                }
            }
        });
        // Asks for 200 files per page for the backup in the activity's mCurBackupUuid. Video is
        // ordered by the cttime key and every other type by sttime, the same time fields the month
        // labels use for VIDEO and PICTURE.
        listDbOneDeviceApi.setPageNum(200);
        listDbOneDeviceApi.setUuid(mMainActivity.mCurBackupUuid);
        if (mFileType.equals(OneFileType.VIDEO)){
            listDbOneDeviceApi.setOrder("cttime_desc");
        }else {
            listDbOneDeviceApi.setOrder("sttime_desc");
        }
        listDbOneDeviceApi.list(page);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * The file type is taken from the activity before initView, so the empty layout setup sees the
     * real type.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_media_db_day, container, false);
        mMainActivity = (MediaActivity) getActivity();
        if (null != mMainActivity)
        {
            mFileType = mMainActivity.getFileType();
        }
        mLoginSession = LoginManage.getInstance().getLoginSession();
        initView(rootView);
        return rootView;
    }

    /**
     * Loads page 0 behind a loading dialog only when no file or exactly one file is loaded; with
     * 150 files already loaded, resuming sends no request.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (mFileList.isEmpty() || mFileList.size() == 1)
        {
            mMainActivity.showLoading(R.string.loading, true);
            getOneFileList(0);
        }
    }

    /**
     * Leaving the screen always ends select mode and drops the selection; when not selecting, this
     * does nothing.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        setMultiModel(false,0);
    }
}
