/*
 * Lets the user pick files on the phone and queue them for upload to one of three destinations: a
 * public folder, the safe box or the backup folder. onCreate reads the launch extras, builds the
 * views and loads the storage roots, then fills the list. For PRIVATE and SAFEBOX types,
 * getFileList browses folders one level at a time from curDir; other types are loaded by
 * LocalSortTask. mFileList and mSelectedList are shared with the adapter and changed in place. The
 * upload button resolves uploadPath from mCurPathIndex, checks the safe box pin first when needed,
 * and hands the selection to LocalFileManage, which closes the page on success.
 */
package com.lenovo.smbedgeserver.ui.local;

import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.adapter.LocalFileUploadAdapter;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.smbedgeserver.model.phone.LocalFile;
import com.lenovo.smbedgeserver.model.phone.LocalFileManage;
import com.lenovo.smbedgeserver.model.phone.LocalFileType;
import com.lenovo.smbedgeserver.model.phone.LocalSortTask;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerGetSafePinApi;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.ui.main.cloud.safebox.SafeBoxPwdActivity;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.SDCardUtils;
import com.lenovo.smbedgeserver.widget.EmptyLayout;
import com.lenovo.smbedgeserver.widget.RecyclerLinearLayoutManager;
import com.lenovo.smbedgeserver.widget.popmenu.MenuItem;
import com.lenovo.smbedgeserver.widget.popupview.ListPopupView;
import com.lenovo.smbedgeserver.widget.pullrefreshview.layout.BaseFooterView;
import com.lenovo.smbedgeserver.widget.pullrefreshview.layout.BaseHeaderView;
import com.lenovo.smbedgeserver.widget.refresh.NormalFooterView;
import com.lenovo.smbedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传文件：包括：云备份、公共上传目录、保险箱；
 * 私有、保险箱 2个类型按目录选文件
 * 根部有多个SD卡，需要先选择某个SD卡，进入目录
 */
public class UploadFileActivity extends MyBaseActivity implements View.OnClickListener {

    private static final String TAG = "UploadFileActivity";
    /**
     * The rows currently shown; the adapter holds this same instance, so every change here must be
     * followed by notifyDataSetChanged.
     */
    private final ArrayList<LocalFile> mFileList = new ArrayList<>();
    /**
     * Files chosen for upload, shared with the adapter for check state; item clicks and select-all
     * add only non-directory entries, and every reload clears it.
     */
    private final ArrayList<LocalFile> mSelectedList = new ArrayList<>();
    /**
     * Replaced in onCreate by the "localFileType" extra; decides between folder browsing and
     * sorted loading, and which empty-state art is shown.
     */
    public LocalFileType mFileType = LocalFileType.PRIVATE;
    private EmptyLayout mEmptyLayout;
    private NormalHeaderView mRefreshHeaderView;
    private NormalFooterView mRefreshFooterView;
    private LocalFileUploadAdapter mFileDbAdapter;
    private TextView mTitleTv;
    private Button mUploadBtn;
    private LinearLayout mUploadPathLayout;
    private TextView mSelectTv;
    /**
     * Recomputed by updateSelectAndManagePanel and read by the select control to decide whether to
     * clear or fill the selection.
     */
    private boolean isSelectAll = false;

    /**
     * Reassigned in onClick or after the pin check, right before each upload, to match the chosen
     * target.
     */
    private String uploadPath;//上传目录
    /**
     * Null means the root level, where the storage roots themselves are listed instead of a
     * folder's children.
     */
    private File curDir = null;
    /**
     * Filled in onCreate; used both as the root-level entries and as the points where going back
     * stops stepping up.
     */
    private ArrayList<File> mSdCardList = new ArrayList<>();
    /**
     * Also receives the popup MenuItem id, so ids 0 to 2 must stay in step with the switch in
     * onClick.
     */
    protected int mCurPathIndex = 2;// 上传目标：0 公共目录，1 保险箱，2 备份
    /**
     * Either flag fixes the destination and disables the path chooser in initViews.
     */
    private boolean isFromBoxPage;
    private boolean isFromPcSharePage;
    private String mToPublicPath;
    private int textMainColor;
    private Button mUploadToPathBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_file_db);
        Intent argIntent = getIntent();
        if (argIntent != null) {
            mFileType = (LocalFileType) argIntent.getSerializableExtra("localFileType");
            isFromBoxPage = argIntent.getBooleanExtra("isFromBoxPage", false);
            isFromPcSharePage = argIntent.getBooleanExtra("isFromPublicPage", false);
            mToPublicPath = argIntent.getStringExtra("publicToPath");
        }
        textMainColor = ContextCompat.getColor(this, R.color.color_271C0C);
        // Default destination before any target is chosen; onClick overwrites it per target.
        uploadPath = Constants.getOtherBackupPath();
        // Views and the adapter must exist before the first load, because notifyRefreshComplete
        // touches the adapter, empty layout and refresh views.
        initViews();
        // Loaded before listing, since the root listing with curDir null reads this list.
        mSdCardList = SDCardUtils.getSDCardList();
        getSortFileList();
    }

    private void initViews() {
        mUploadBtn = (Button) $(R.id.btn_upload_file, this);
        mUploadToPathBtn = (Button) $(R.id.btn_upload_path, this);
        mUploadPathLayout = (LinearLayout) $(R.id.layout_upload_path);
        // Launching from the safe box or public share page pins the target index, sets its label,
        // disables the button and removes its arrow.
        if (isFromBoxPage) {
            mCurPathIndex = 1;
            mUploadToPathBtn.setText(R.string.txt_upload_safebox);
            mUploadToPathBtn.setEnabled(false);
            mUploadToPathBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if (isFromPcSharePage) {
            mCurPathIndex = 0;
            mUploadToPathBtn.setText(R.string.txt_upload_public);
            mUploadToPathBtn.setEnabled(false);
            mUploadToPathBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            mUploadToPathBtn.setClickable(true);
            StateListDrawable stateListDrawable = new StateListDrawable();
            // An empty state array matches every state, so the arrow icon shows whether the button
            // is pressed or not.
            stateListDrawable.addState(new int[]{}, ContextCompat.getDrawable(this, R.drawable.icon_to_upload_path));
            mUploadToPathBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, stateListDrawable, null);
        }
        initEmptyLayout();
        initAdapter();
        TextView cancelText = (TextView) $(R.id.txt_cancel);
        cancelText.setOnClickListener(this);
        mSelectTv = (TextView) $(R.id.txt_select, this);
        // Enabled here, but updateSelectAndManagePanel and onResume recompute it from
        // mSelectedList, so an empty selection disables it.
        setBtnEnable(true, mUploadBtn);
        mTitleTv = (TextView) $(R.id.txt_dir_name);
        TextView title = (TextView) $(R.id.txt_title, View.VISIBLE);
        title.setText(getString(R.string.title_select_file));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-evaluates the upload button each time the page returns to the foreground.
        updateSelectPosition();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_upload_path) {
            showSelectPathPopView();
        } else if (viewId == R.id.btn_upload_file) {
            switch (mCurPathIndex) {
                case 0:
                    // An explicit "publicToPath" extra wins; otherwise the fixed "public\\" path
                    // is used.
                    uploadPath = EmptyUtils.isEmpty(mToPublicPath) ? "public\\" : mToPublicPath;
                    doUpload(LocalFileType.PUBLIC);
                    break;
                case 1:
                    // Safe box uploads wait for the pin lookup; getBoxPin decides whether to
                    // upload or open the password page.
                    getBoxPin();
                    break;
                case 2:
                    uploadPath = Constants.getOtherBackupPath();
                    doUpload(LocalFileType.PRIVATE);
                    break;
            }
        } else if (viewId == R.id.txt_cancel) {
            finish();
        } else if (viewId == R.id.txt_select) {
            // Filling adds only files, e.g. a list of 2 folders and 3 files selects 3, which then
            // matches the count in updateSelectAndManagePanel and flips the label.
            if (isSelectAll) {
                mSelectedList.clear();
            } else {
                mSelectedList.clear();
                for (LocalFile file : mFileList) {
                    if (!file.isDirectory()) {
                        mSelectedList.add(file);
                    }
                }
            }
            mFileDbAdapter.notifyDataSetChanged();
            updateSelectAndManagePanel();
        }
    }

    @Override
    public void onBackPressed() {
        // Only folder-browsing types step up a level; at the root curDir is null, so
        // tryBackToParentDir returns false and the default back behaviour runs.
        if ((mFileType == LocalFileType.PRIVATE
                || mFileType == LocalFileType.SAFEBOX) && tryBackToParentDir()) {
            return;
        }
        super.onBackPressed();
    }

    private void initEmptyLayout() {
        mEmptyLayout = (EmptyLayout) $(R.id.layout_empty, View.GONE);
        switch (mFileType) {
            case AUDIO:
                mEmptyLayout.setEmptyImage(R.drawable.empty_audio);
                mEmptyLayout.setEmptyContent(R.string.txt_empty_audio);
                break;
            case VIDEO:
                mEmptyLayout.setEmptyImage(R.drawable.empty_video);
                mEmptyLayout.setEmptyContent(R.string.txt_empty_video);
                break;
            case DOC:
                mEmptyLayout.setEmptyImage(R.drawable.empty_doc);
                mEmptyLayout.setEmptyContent(R.string.txt_empty_doc);
                break;
            default:
                mEmptyLayout.setEmptyImage(R.drawable.empty_filelist);
                mEmptyLayout.setEmptyContent(R.string.txt_empty_file_list);
                break;
        }
    }

    private void initAdapter() {
        mRefreshHeaderView = (NormalHeaderView) $(R.id.pull_refresh_header);
        // After a 350 ms delay the pull-down resets the mode and reloads the list for the current
        // curDir.
        mRefreshHeaderView.setOnRefreshListener((BaseHeaderView layout) -> layout.postDelayed(() -> {
            setMultiModel(false, 0);
            getSortFileList();
        }, 350));
        mRefreshFooterView = (NormalFooterView) $(R.id.pull_load_more_footer);
        // No paging exists, so pulling up always reports everything loaded and stops the footer.
        mRefreshFooterView.setOnLoadListener((BaseFooterView layout) -> layout.postDelayed(() -> {
            ToastHelper.showToast(R.string.all_loaded);
            mRefreshFooterView.stopLoad();
        }, 350));

        RecyclerView lvFile = (RecyclerView) $(R.id.recycler_view);
        // The adapter gets the very lists this class mutates, so it reflects selection changes
        // after notifyDataSetChanged.
        mFileDbAdapter = new LocalFileUploadAdapter(R.layout.item_listview_filelist, mFileList, mSelectedList, true);
        RecyclerLinearLayoutManager linearLayoutManager = new RecyclerLinearLayoutManager(this);
        lvFile.setLayoutManager(linearLayoutManager);
        lvFile.setAdapter(mFileDbAdapter);
        // A folder row navigates: curDir and the title change, and autoPullToRefresh triggers the
        // header listener that reloads. A file row toggles selection based on the checkbox's
        // current state, which must mirror mSelectedList.
        mFileDbAdapter.setOnItemClickListener((adapter, view, position) -> {
            mFileDbAdapter.setSelectMode(true);
            LocalFile file = mFileList.get(position);
            if (file.isDirectory()) {
                curDir = file.getFile();
                updateTitle(file.getName());
                autoPullToRefresh();
            } else {
                CheckBox checkBox = (CheckBox) $(view, R.id.cb_select);
                if (checkBox.isChecked()) {
                    mSelectedList.remove(file);
                } else {
                    mSelectedList.add(file);
                }
                updateSelectPosition();
                mFileDbAdapter.notifyDataSetChanged();
                updateSelectAndManagePanel();
            }
        });
    }

    /**
     * Returns early when the adapter is already in the requested mode; entering multi mode also
     * selects the row at position.
     */
    private void setMultiModel(boolean isMulti, int position) {
        if (mFileDbAdapter.isSelectMode == isMulti) {
            return;
        }
        if (isMulti) {
            updateSelectAndManagePanel();
            mFileDbAdapter.setSelectMode(true);
            mSelectedList.add(mFileList.get(position));
        } else {
            mFileDbAdapter.setSelectMode(true);
        }
        mFileDbAdapter.notifyDataSetChanged();
    }


    private void updateTitle(String title) {
        mTitleTv.setText(title);
    }

    /**
     * Reports true only when a folder-browsing type is inside a folder, in which case it has
     * already navigated up.
     */
    private boolean tryBackToParentDir() {
        if (mFileType == LocalFileType.PRIVATE || mFileType == LocalFileType.SAFEBOX) {
            if (curDir != null) {
                backToParentDir(curDir);
                return true;
            }
        }
        return false;
    }

    /**
     * If the folder is one of the storage roots, returns to the root listing titled with the app
     * name; otherwise moves to the parent, e.g. /storage/emulated/0/DCIM goes to
     * /storage/emulated/0 titled "0".
     */
    private void backToParentDir(final File file) {
        for (File sdCardPath : mSdCardList) {
            if (file.equals(sdCardPath)) {
                curDir = null;
                updateTitle(getString(R.string.app_name));
                autoPullToRefresh();
                return;
            }
        }
        curDir = file.getParentFile();
        updateTitle(curDir.getName());
        autoPullToRefresh();
    }

    /**
     * Runs synchronously on the calling thread; null lists the storage roots, otherwise the
     * folder's non-hidden children in the order listFiles returns them.
     */
    private void getFileList(File dir) {
        mFileList.clear();
        if (dir == null) {
            for (File file : mSdCardList) {
                mFileList.add(new LocalFile(file));
            }
        } else {
            File[] files = dir.listFiles(pathname -> !pathname.isHidden());
            // listFiles returns null when the folder cannot be read, which leaves the list empty
            // and shows the empty layout.
            if (files != null) {
                for (File file : files) {
                    LocalFile localFile = new LocalFile(file);
                    mFileList.add(localFile);
                }
            }
        }
        notifyRefreshComplete();
    }

    /**
     * Folder types load synchronously; other types load in the background, showing a loading
     * dialog from onStart until onComplete replaces the list.
     */
    private void getSortFileList() {
        if (mFileType == LocalFileType.PRIVATE || mFileType == LocalFileType.SAFEBOX) {
            getFileList(curDir);
        } else {
            LocalSortTask sortTask = new LocalSortTask(this,
                    mFileType, null, new LocalSortTask.onLocalSortListener() {
                @Override
                public void onStart(LocalFileType type) {
                    showLoading(R.string.loading, true);
                }

                @Override
                public void onComplete(LocalFileType type, List<LocalFile> list, List<String> pathList) {
                    mFileList.clear();
                    mFileList.addAll(list);
                    notifyRefreshComplete();
                    dismissLoading();
                }
            });
            sortTask.execute(0);
        }
    }

    /**
     * Clears the selection because old entries may not exist in the new list, then toggles the
     * empty layout, stops both refresh animations and recomputes the select label and upload
     * button.
     */
    private void notifyRefreshComplete() {
        mSelectedList.clear();
        mFileDbAdapter.setSelectMode(true);
        mFileDbAdapter.notifyDataSetChanged();
        if (EmptyUtils.isEmpty(mFileList)) {
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
        }
        mRefreshHeaderView.stopRefresh();
        mRefreshFooterView.stopLoad();
        updateSelectAndManagePanel();
    }

    private void autoPullToRefresh() {
        // The 350 ms delay here plus the 350 ms in the header listener means a reload starts about
        // 700 ms after navigation.
        new Handler().postDelayed(() -> mRefreshHeaderView.startRefresh(), 350);
    }

    private void updateSelectAndManagePanel() {
        // The label switches to select-none only when the selected count equals the listed file
        // count and the list holds at least one file.
        int fileCount = 0;
        // Folders are excluded from the count, so a list of 2 folders and 3 selected files counts
        // as fully selected.
        for (LocalFile file : mFileList) {
            if (!file.isDirectory()) {
                fileCount++;
            }
        }
        if (fileCount > 0 && (mSelectedList.size() == fileCount)) {
            mSelectTv.setText(R.string.panel_select_none);
            isSelectAll = true;
        } else {
            mSelectTv.setText(R.string.panel_select_all);
            isSelectAll = false;
        }
        updateSelectPosition();
    }

    private void updateSelectPosition() {
        // The upload button is enabled only while at least one file is selected.
        setBtnEnable(mSelectedList.size() > 0, mUploadBtn);
    }

    /**
     * The chosen item id becomes mCurPathIndex and only the label changes; the actual path is
     * resolved when upload is pressed.
     */
    private void showSelectPathPopView() {
        ArrayList<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem(0, getString(R.string.txt_upload_public)));
        items.add(new MenuItem(1, getString(R.string.txt_upload_safebox)));
        items.add(new MenuItem(2, getString(R.string.txt_upload_phone_backup)));
        ListPopupView pathView = new ListPopupView(this,
                items, mUploadPathLayout);
        pathView.setOnItemClickListener(menuItem -> {
            int menuId = menuItem.getItemId();
            mCurPathIndex = menuId;
            switch (menuId) {
                case 0:
                    mUploadToPathBtn.setText(R.string.txt_upload_public);
                    break;
                case 1:
                    mUploadToPathBtn.setText(R.string.txt_upload_safebox);
                    break;
                case 2:
                    mUploadToPathBtn.setText(R.string.txt_upload_phone_backup);
                    break;
            }
        });
    }

    /**
     * Disabled buttons are shown at half opacity so the state is visible.
     */
    private void setBtnEnable(Boolean enable, Button button) {
        if (enable) {
            button.setEnabled(true);
            button.setAlpha(1f);
        } else {
            button.setEnabled(false);
            button.setAlpha(0.5f);
        }
    }

    /**
     * Without a login session nothing happens. The request uses the session token and the device
     * serial, and the result decides between opening the password page and uploading.
     */
    private void getBoxPin() {
        LoginSession session = LoginManage.getInstance().getLoginSession();
        if (session == null) return;
        String envelopeToken = session.getSession();
        String sn = session.getDevice().getSn();
        OneServerGetSafePinApi getSafePinApi = new OneServerGetSafePinApi(envelopeToken, sn);
        getSafePinApi.setListener(new OneServerGetSafePinApi.OnSafePinListener() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(String tag, String salt, String pin) {
                // An empty salt means no pin is set, so the password page opens with "noPin" and
                // no upload happens.
                if (EmptyUtils.isEmpty(salt)) {
                    Intent intent = new Intent(UploadFileActivity.this, SafeBoxPwdActivity.class);
                    intent.putExtra("isInitialized", false);
                    intent.putExtra("salt", "noPin");
                    intent.putExtra("fromWhere", "safeBox");
                    startActivity(intent);
                } else {
                    uploadPath = Constants.getSafeOtherPath();
                    doUpload(LocalFileType.SAFEBOX);
                }
            }

            @Override
            public void onFailure(String tag, int errorNo, String errorMsg) {
                // Error -40004 opens the password page with "needBuild"; any other error is shown
                // as a toast built by HttpErrorNo.
                if (errorNo == -40004) {
                    Intent intent = new Intent(UploadFileActivity.this, SafeBoxPwdActivity.class);
                    intent.putExtra("isInitialized", false);
                    intent.putExtra("salt", "needBuild");
                    intent.putExtra("fromWhere", "safeBox");
                    startActivity(intent);
                } else {
                    ToastHelper.showToast(HttpErrorNo.getServerMsg(errorNo, errorMsg));
                }
            }
        });
        // The listener is attached before the request starts so no callback is missed.
        getSafePinApi.getPin();
    }

    /**
     * The type passed in reflects the chosen destination, not mFileType, and the current
     * mSelectedList is handed over as the files to upload.
     */
    private void doUpload(LocalFileType fromFileType) {
        // The callback shows the success toast and closes the page only when isManageSuccess is
        // true.
        LocalFileManage manage = new LocalFileManage(this, (isManageSuccess, path) -> {
            if (isManageSuccess) {
                ToastHelper.showToast(R.string.tip_add_upload_task_success);
                setMultiModel(false, 0);
                finish();
            }
        });
        // The path must be set before manage is called, since manage starts the upload with the
        // manager's current settings.
        manage.setUploadPath(uploadPath);
        manage.manage(fromFileType, FileManageAction.UPLOAD, mSelectedList);
    }
}
