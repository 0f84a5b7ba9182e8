/*
 * Lets the user browse files on the phone, starting at the login session's download path, or at
 * the SD card roots when there is no session. Each load rebuilds mFileList from the non-hidden
 * entries of curDir, sorts it with FileTimeComparator and redraws the adapter after a 350 ms
 * delay. The adapter and the select and manage panels share mFileList and mSelectedList, so every
 * change to either must be followed by an adapter notify and updateSelectAndManagePanel. Tapping a
 * directory moves into it and Back moves up one level; at rootPath Back finishes the activity.
 * Long press or the select button starts multi-select.
 */
package com.lenovo.smbedgeserver.ui.local;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.adapter.LocalFileListAdapter;
import com.lenovo.smbedgeserver.model.comp.FileTimeComparator;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.smbedgeserver.model.phone.LocalFile;
import com.lenovo.smbedgeserver.model.phone.LocalFileManage;
import com.lenovo.smbedgeserver.model.phone.LocalFileType;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.utils.EliLogLevel;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.FileUtils;
import com.lenovo.smbedgeserver.utils.LogUtils;
import com.lenovo.smbedgeserver.utils.SDCardUtils;
import com.lenovo.smbedgeserver.widget.EmptyLayout;
import com.lenovo.smbedgeserver.widget.FileManagePanel;
import com.lenovo.smbedgeserver.widget.FileSelectPanel;
import com.lenovo.smbedgeserver.widget.RecyclerLinearLayoutManager;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;
import com.lenovo.smbedgeserver.widget.pullrefreshview.layout.PullRefreshLayout;
import com.lenovo.smbedgeserver.widget.refresh.NormalFooterView;
import com.lenovo.smbedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalFilesActivity extends MyBaseActivity {
    private static final String TAG = "LocalFilesActivity";
    private EmptyLayout mEmptyLayout;
    private LocalFileListAdapter mListAdapter;
    private FileManagePanel mManagePanel;
    private PullRefreshLayout mPullRefreshLayout;
    private NormalFooterView mRefreshFooterView;
    private NormalHeaderView mRefreshHeaderView;
    private FileSelectPanel mSelectPanel;
    private TitleBackLayout mTitleLayout;
    /**
     * Row index saved by the select button; SELECT_MORE later passes it to setMultiModel, so it
     * must still be a valid index into mFileList.
     */
    private int selectPosition;
    /**
     * When null, getFileList lists mSdCardList instead of a directory; rootPath is the level at
     * which Back stops moving up and finishes the activity.
     */
    private File curDir = null;
    private String rootPath = null;
    public String curPath = null;
    /**
     * Starts empty and is only filled after the first getFileList call in onCreate, so an initial
     * load with a null curDir lists nothing until onResume loads again.
     */
    private ArrayList<File> mSdCardList = new ArrayList<>();
    private final List<String> mBackupList = new ArrayList<>();
    public LocalFileType mFileType = LocalFileType.DOWNLOAD;
    /**
     * The adapter holds these same two list instances, so they are cleared and refilled in place
     * and never reassigned.
     */
    private final ArrayList<LocalFile> mFileList = new ArrayList<>();
    private final ArrayList<LocalFile> mSelectedList = new ArrayList<>();
    /**
     * Reloads on both success and failure, so the list matches the disk after any file operation.
     */
    private final LocalFileManage.OnManageCallback mFileManageCallback = (success, msg) -> autoPullToRefresh();
    private final FileSelectPanel.OnFileSelectListener mFileSelectListener = new FileSelectPanel.OnFileSelectListener() {
        @Override
        public void onDismiss() {
            LocalFilesActivity.this.setMultiModel(false, 0);
        }

        @Override
        public void onSelect(boolean cancel) {
            // Refreshing both bars after the adapter change keeps the selected count on the top
            // panel current.
            LocalFilesActivity.this.getFileAdapter().selectAllItem(cancel);
            LocalFilesActivity.this.getFileAdapter().notifyDataSetChanged();
            LocalFilesActivity.this.updateSelectAndManagePanel(false, false);
        }
    };
    private final FileManagePanel.OnFileManageListener mFileManageListener = new FileManagePanel.OnFileManageListener() {
        @Override
        public void onDismiss() {
        }

        @Override
        public void onClick(View view, ArrayList<?> selectList, FileManageAction action) {
            // Built on every click, including SELECT_MORE and BACK, which never use it.
            LocalFileManage manage = new LocalFileManage(LocalFilesActivity.this, LocalFilesActivity.this.mFileManageCallback);
            switch (action) {
                // Clearing first matters because setMultiModel adds the row at selectPosition, so
                // the selection ends up with exactly that one file.
                case SELECT_MORE:
                    LocalFilesActivity.this.mSelectedList.clear();
                    LocalFilesActivity.this.setMultiModel(true, LocalFilesActivity.this.selectPosition);
                    return;
                case BACK:
                    LocalFilesActivity.this.updateSelectAndManagePanel(false, false);
                    return;
                default:
                    // The cast is unchecked; it holds only because this activity passes
                    // mSelectedList, a list of LocalFile, to the panel.
                    manage.manage(LocalFilesActivity.this.mFileType, action, (ArrayList<LocalFile>) selectList);
                    return;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back is handled in order: leave select mode, then move up a directory, and finish only
        // when neither applies.
        if (getFileAdapter().isSelectMode) {
            showSelectAndOperatePanel(false);
        } else if (!tryBackToParentDir()) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Because this is an override, every exit runs the slide animation, including the finish
        // inside directBackParentDir.
        overridePendingTransition(R.anim.slide_nav_in_from_left, R.anim.slide_nav_out_to_right);
    }

    private boolean tryBackToParentDir() {
        File file = this.curDir;
        if (file == null) {
            return false;
        }
        // Compares the absolute path with rootPath, so reaching the root ends navigation instead
        // of moving above it.
        if (file.getAbsolutePath().equals(this.rootPath)) {
            return false;
        }
        directBackParentDir(this.curDir);
        return true;
    }

    private void initViews() {
        this.mPullRefreshLayout = (PullRefreshLayout) $(R.id.layout_recycler_view, 0);
        NormalHeaderView normalHeaderView = (NormalHeaderView) $(R.id.pull_refresh_header);
        this.mRefreshHeaderView = normalHeaderView;
        // After pull-to-refresh, the list waits 350 ms, leaves select mode and reloads curDir.
        normalHeaderView.setOnRefreshListener(view -> view.postDelayed(() -> {
            setMultiModel(false, 0);
            getFileList(this.curDir);
        }, 350L));
        NormalFooterView normalFooterView = (NormalFooterView) $(R.id.pull_load_more_footer);
        this.mRefreshFooterView = normalFooterView;
        // There is no paging: loading more always reports that everything is loaded and stops the
        // footer.
        normalFooterView.setOnLoadListener(view -> view.postDelayed(() -> {
            ToastHelper.showToast(R.string.all_loaded);
            this.mRefreshFooterView.stopLoad();
        }, 350L));
        initTitleLayout();
        initEmptyLayout();
        initAdapter();
        this.mSelectPanel = (FileSelectPanel) $(R.id.layout_select_top_panel);
        this.mManagePanel = (FileManagePanel) $(R.id.layout_operate_bottom_panel);
    }

    private void initTitleLayout() {
        TitleBackLayout titleBackLayout = (TitleBackLayout) $(R.id.layout_title);
        this.mTitleLayout = titleBackLayout;
        titleBackLayout.setTitle(R.string.item_tool_download);
        this.mTitleLayout.setTransBtnVisible(8);
        this.mTitleLayout.setLeftTextVisible(false);
        this.mTitleLayout.setOnClickBack(this);
    }

    private void initEmptyLayout() {
        EmptyLayout emptyLayout = (EmptyLayout) $(R.id.layout_empty, 8);
        this.mEmptyLayout = emptyLayout;
        emptyLayout.setEmptyImage(R.drawable.empty_download);
        this.mEmptyLayout.setEmptyContent(R.string.txt_empty_download);
    }

    private void initAdapter() {
        // The adapter receives the shared lists, so it renders whatever mFileList and
        // mSelectedList hold when notified.
        this.mListAdapter = new LocalFileListAdapter(this, false, this.mFileList, this.mSelectedList);
        RecyclerView recycler = (RecyclerView) $(R.id.recycler_view);
        recycler.setLayoutManager(new RecyclerLinearLayoutManager(this));
        recycler.setAdapter(this.mListAdapter);
        this.mListAdapter.setOnItemClickListener((adapter, view, position) -> onFileItemClick(adapter, view, position));
        this.mListAdapter.setOnItemLongClickListener((adapter, view, position) -> onFileItemLongClick(adapter, view, position));
        this.mListAdapter.addChildClickViewIds(R.id.ibtn_select);
        this.mListAdapter.setOnItemChildClickListener((adapter, view, position) -> onFileItemChildClick(adapter, view, position));
    }

    private void onFileItemClick(BaseQuickAdapter adapter, View view, int position) {
        // In select mode a tap toggles the row's checkbox and membership in mSelectedList instead
        // of opening the file.
        if (getFileAdapter().isSelectMode) {
            CheckBox cb = (CheckBox) $(view, R.id.cb_select);
            LocalFile file = this.mFileList.get(position);
            if (cb.isChecked()) {
                this.mSelectedList.remove(file);
            } else {
                this.mSelectedList.add(file);
            }
            cb.toggle();
            getFileAdapter().notifyDataSetChanged();
            updateSelectAndManagePanel(false, false);
            return;
        }
        LocalFile file2 = this.mFileList.get(position);
        if (file2.isDirectory()) {
            // When the list shows SD card roots, the parent of the chosen card becomes rootPath;
            // Back then goes up from the card to that parent and finishes there.
            if (this.curDir == null) {
                this.rootPath = file2.getFile().getParent();
            }
            this.curDir = file2.getFile();
            updateTitle(file2.getName());
            autoPullToRefresh();
            return;
        }
        // Files are opened by position in mFileList, so the list must not be re-sorted between the
        // tap and this call.
        FileUtils.openLocalFile(this, position, this.mFileList);
    }

    private boolean onFileItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        if (getFileAdapter().isSelectMode) {
            CheckBox cb = (CheckBox) $(view, R.id.cb_select);
            LocalFile file = this.mFileList.get(position);
            if (cb.isChecked()) {
                this.mSelectedList.remove(file);
            } else {
                this.mSelectedList.add(file);
            }
            cb.toggle();
            getFileAdapter().notifyDataSetChanged();
        } else {
            // Entering multi-select starts from an empty selection and seeds it with the
            // long-pressed row.
            this.mSelectedList.clear();
            setMultiModel(true, position);
        }
        updateSelectAndManagePanel(false, false);
        return true;
    }

    private void onFileItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "initAdapter: =========================================");
        if (view.getId() == R.id.ibtn_select) {
            // Outside select mode the button selects only this row and shows the manage panel for
            // it; inside select mode it toggles the row like a tap does.
            if (!this.mListAdapter.isSelectMode) {
                this.mSelectedList.clear();
                this.mSelectedList.add(this.mFileList.get(position));
                this.selectPosition = position;
                updateSelectAndManagePanel(true, true);
            } else {
                CheckBox cb = (CheckBox) $(view, R.id.cb_select);
                LocalFile file = this.mFileList.get(position);
                if (cb.isChecked()) {
                    this.mSelectedList.remove(file);
                } else {
                    this.mSelectedList.add(file);
                }
                cb.toggle();
                this.mListAdapter.notifyDataSetChanged();
            }
            updateSelectAndManagePanel(false, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_file);
        initViews();
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        if (loginSession != null) {
            // With a session, both the root and the starting directory are the download path;
            // without one they stay null and the SD card list is used.
            this.rootPath = loginSession.getDownloadPath();
            this.curDir = new File(this.rootPath);
        }
        getFileList(this.curDir);
        ArrayList<File> sDCardList = SDCardUtils.getSDCardList();
        this.mSdCardList = sDCardList;
        if (EmptyUtils.isEmpty(sDCardList)) {
            ToastHelper.showToast(R.string.tips_no_sd_card);
        }
    }

    private void directBackParentDir(File rootDir) {
        // curDir moves up before the root check, so when the activity finishes it does so from the
        // parent directory.
        this.curDir = rootDir.getParentFile();
        String oldPath = rootDir.getPath();
        this.curPath = getParentPath(oldPath);
        // getPath is compared here, while tryBackToParentDir compares getAbsolutePath; the two
        // checks give the same result for absolute paths.
        if (oldPath.equals(this.rootPath)) {
            finish();
            return;
        }
        // getParentPath keeps a trailing separator, so the root check appends "/". For example,
        // curPath "/a/b/" splits into "", "a" and "b", and the title becomes "b".
        String title = this.curPath.equals(this.rootPath + "/") ? getResources().getString(R.string.item_tool_download) : this.curPath.split("/")[this.curPath.split("/").length - 1];
        updateTitle(title);
        autoPullToRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty list triggers a reload here; this also covers the first load when the SD card
        // list was not yet known in onCreate.
        if (EmptyUtils.isEmpty(this.mFileList)) {
            setMultiModel(false, 0);
            getFileList(this.curDir);
        }
    }

    private void getFileList(File dir) {
        this.mFileList.clear();
        if (dir == null) {
            // Without a current directory the SD card roots are listed
            for (File sdCard : this.mSdCardList) {
                this.mFileList.add(new LocalFile(sdCard));
            }
        } else {
            // Hidden entries are filtered out. listFiles returns null when dir is not a readable
            // directory, which leaves the list empty and shows the empty layout.
            File[] files = dir.listFiles(pathname -> !pathname.isHidden());
            if (files != null) {
                this.mBackupList.clear();
                String backupPath = null;
                if (LoginManage.getInstance().isLogin()) {
                    backupPath = LoginManage.getInstance().getLoginSession().getDownloadPath();
                }
                for (File file : files) {
                    LocalFile localFile = new LocalFile(file);
                    localFile.setIsBackupDir(isBackupDirectory(file));
                    // Flagged only when logged in and the absolute path exactly equals the session
                    // download path.
                    localFile.setIsDownloadDir(backupPath != null && file.getAbsolutePath().equals(backupPath));
                    this.mFileList.add(localFile);
                }
            }
        }
        notifyRefreshComplete();
    }

    public boolean isBackupDirectory(File dir) {
        List<String> list = this.mBackupList;
        if (list != null) {
            for (String backupDir : list) {
                // Matching uses exact getPath string equality, so a path written differently, with
                // a trailing separator for example, does not match.
                if (backupDir.equals(dir.getPath())) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private String getParentPath(String path) {
        String sparator = File.separator;
        // Removing one trailing separator first ensures lastIndexOf finds the parent boundary. For
        // example, "/a/b/c/" becomes "/a/b/c", the index is 4, and the result is "/a/b/", which
        // keeps the separator.
        if (path.endsWith(sparator)) {
            path = path.substring(0, path.length() - 1);
        }
        int index = path.lastIndexOf(sparator);
        return path.substring(0, sparator.length() + index);
    }

    private void autoPullToRefresh() {
        // The reload is deferred by 350 ms on the main looper and also leaves select mode, which
        // clears any selection.
        new Handler().postDelayed(() -> {
            setMultiModel(false, 0);
            getFileList(this.curDir);
        }, 350L);
    }

    private void notifyRefreshComplete() {
        dismissLoading();
        this.mRefreshFooterView.stopLoad();
        this.mRefreshHeaderView.stopRefresh();
        // The sort runs immediately, but the adapter is only notified in the delayed block, so the
        // data and the view can briefly differ.
        Collections.sort(this.mFileList, new FileTimeComparator());
        // 0 is View.VISIBLE and 8 is View.GONE; an empty list swaps the refresh layout for the
        // empty layout.
        new Handler().postDelayed(() -> {
            this.mListAdapter.notifyDataSetChanged();
            if (this.mFileList.isEmpty()) {
                this.mEmptyLayout.setVisibility(0);
                this.mPullRefreshLayout.setVisibility(8);
                return;
            }
            this.mEmptyLayout.setVisibility(8);
            this.mPullRefreshLayout.setVisibility(0);
        }, 350L);
    }

    private void setMultiModel(boolean multi, int position) {
        if (multi) {
            // Callers clear mSelectedList first; position must be a valid index into mFileList or
            // get throws.
            this.mSelectedList.add(this.mFileList.get(position));
            updateSelectAndManagePanel(false, false);
            showSelectAndOperatePanel(true);
            this.mListAdapter.setSelectMode(true);
        } else {
            showSelectAndOperatePanel(false);
            this.mListAdapter.setSelectMode(false);
        }
        getFileAdapter().notifyDataSetChanged();
    }

    private void showSelectAndOperatePanel(boolean isShow) {
        if (isShow) {
            this.mSelectPanel.setVisibility(0);
            this.mManagePanel.setVisibility(0);
        } else {
            this.mSelectPanel.setVisibility(8);
            this.mManagePanel.setVisibility(8);
            // Hiding the panels always discards the selection, so no selection carries over after
            // select mode ends.
            this.mSelectedList.clear();
        }
        this.mListAdapter.setSelectMode(isShow);
    }

    private void updateSelectAndManagePanel(boolean show, boolean selectAll) {
        // The select bar gets total and selected counts; the manage bar gets the selected items,
        // so its actions match the current selection.
        updateSelectBar(this.mFileList.size(), this.mSelectedList.size(), this.mFileSelectListener);
        updateManageBar(this.mFileType, this.mSelectedList, show, selectAll, this.mFileManageListener);
    }

    public void updateSelectBar(int totalSize, int selectSize, FileSelectPanel.OnFileSelectListener listener) {
        this.mSelectPanel.setOnSelectListener(listener);
        this.mSelectPanel.updateCount(totalSize, selectSize);
    }

    public void updateManageBar(LocalFileType fileType, ArrayList<LocalFile> selectedList, boolean isAfterSelect, boolean isFirstSelect, FileManagePanel.OnFileManageListener listener) {
        this.mManagePanel.setOnOperateListener(listener);
        this.mManagePanel.updatePanelItems(fileType, isAfterSelect, isFirstSelect, selectedList);
    }

    public void updateTitle(String title) {
        this.mTitleLayout.setTitle(title);
    }

    public LocalFileListAdapter getFileAdapter() {
        return this.mListAdapter;
    }
}
