/*
 * Lets the user pick a phone photo album, tick pictures in a four-column grid and queue them for
 * upload to one of three targets: a public folder, the safe box or the picture backup path.
 * onResume loads the albums through MediaStoreHelper into the album list. Tapping an album copies
 * its photos into mFileList and swaps the list for the grid. Grid taps toggle entries in
 * mSelectedList, and the upload button dispatches on mCurPathIndex to doUpload, going through a
 * PIN lookup first for the safe box. The adapter renders the same two list instances the activity
 * edits, so edits are followed by notifyDataSetChanged and a panel refresh.
 */
package com.lenovo.smbedgeserver.ui.local;

import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.adapter.LocalFileUploadAdapter;
import com.lenovo.smbedgeserver.model.adapter.PhotoDirAdapter;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.smbedgeserver.model.phone.LocalFile;
import com.lenovo.smbedgeserver.model.phone.LocalFileManage;
import com.lenovo.smbedgeserver.model.phone.LocalFileType;
import com.lenovo.smbedgeserver.model.phone.PhotoDirectory;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerGetSafePinApi;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.ui.main.cloud.safebox.SafeBoxPwdActivity;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.MediaStoreHelper;
import com.lenovo.smbedgeserver.utils.Utils;
import com.lenovo.smbedgeserver.widget.EmptyLayout;
import com.lenovo.smbedgeserver.widget.RecyclerLinearLayoutManager;
import com.lenovo.smbedgeserver.widget.SpacesItemDecoration;
import com.lenovo.smbedgeserver.widget.popmenu.MenuItem;
import com.lenovo.smbedgeserver.widget.popupview.ListPopupView;
import com.lenovo.smbedgeserver.widget.pullrefreshview.layout.PullRefreshLayout;
import com.lenovo.smbedgeserver.widget.refresh.NormalFooterView;
import com.lenovo.smbedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class UploadPhotoActivity extends MyBaseActivity implements View.OnClickListener {
    private static final String TAG = "UploadPhotoActivity";

    /**
     * Replaced in onCreate by the "localFileType" extra whenever an intent is present.
     */
    public LocalFileType mFileType = LocalFileType.PICTURE;
    /**
     * Photos of the album currently open. The adapter holds this same instance, so it is cleared
     * and refilled in place and never reassigned.
     */
    private final ArrayList<LocalFile> mFileList = new ArrayList<>();
    /**
     * Photos picked for upload. The adapter reads it to draw check boxes, and doUpload hands it to
     * LocalFileManage.
     */
    private final ArrayList<LocalFile> mSelectedList = new ArrayList<>();
    /**
     * Albums returned by MediaStoreHelper. While it is empty, onResume reloads it.
     */
    private final List<PhotoDirectory> directories = new ArrayList<>();
    /**
     * Upload target: 0 public, 1 safe box, 2 picture backup. These match the MenuItem ids in
     * showSelectPathPopView and the cases in onClick. initViews changes it to 1 or 0 when the
     * screen was opened from the safe box or public page.
     */
    protected int mCurPathIndex = 2;
    private LocalFileUploadAdapter mFileAdapter;
    private PhotoDirAdapter mPhotoDirAdapter;
    /**
     * True when the selected count equals the file count. It decides whether tapping the select
     * text clears the selection or selects everything.
     */
    private boolean isSelectAll = false;
    private EmptyLayout mEmptyLayout;
    private PullRefreshLayout mGridLayout;
    private NormalHeaderView mRefreshHeaderView;
    private NormalFooterView mRefreshFooterView;
    private ImageView mArrowIv;
    private TextView mSelectTv;
    private TextView mDirNameTv;
    private CardView mManageLayout;
    private LinearLayout mUploadPathLayout;
    private Button mUploadBtn;
    private Button mUploadToPathBtn;
    private RecyclerView mDirListView;
    /**
     * Cover path of the chosen album. updateDirFiles finds the album by substring match on this
     * value.
     */
    private String mSelectedDirPath = Constants.PHONE_CAMERA_DIR;
    /**
     * Target folder passed in by the caller, used only for index 0. When empty, onClick falls back
     * to "public\\".
     */
    private String mToPublicPath;
    /**
     * Destination handed to LocalFileManage. It is reassigned by each upload branch just before
     * doUpload runs.
     */
    private String uploadPath;
    /**
     * Set from intent extras. Either flag locks the target button in initViews.
     */
    private boolean isFromBoxPage;
    private boolean isFromPcSharePage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_file_db);
        uploadPath = Constants.getPicBackupPath();
        Intent intent = getIntent();
        // Extras must be read before initViews, which consults isFromBoxPage and isFromPcSharePage
        // to fix the target. Reversing the order would make both flags still false at that point.
        if (intent != null) {
            mFileType = (LocalFileType) intent.getSerializableExtra("localFileType");
            isFromBoxPage = intent.getBooleanExtra("isFromBoxPage", false);
            isFromPcSharePage = intent.getBooleanExtra("isFromPublicPage", false);
            mToPublicPath = intent.getStringExtra("publicToPath");
        }
        initViews();
        // Runs after initViews because its showUploadLayout(false) call touches mManageLayout,
        // mSelectTv, mGridLayout and mArrowIv, which initViews assigns.
        initPhotoView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Albums load only while the list is empty, so returning from the safe box password screen
        // keeps the open album and its selection.
        if (EmptyUtils.isEmpty(directories)) {
            getPhotoDir();
        }
        // Disables the upload button when nothing is selected. That covers the first resume,
        // because initViews enabled it unconditionally.
        updateSelectPosition();
    }

    private void getPhotoDir() {
        showLoading(R.string.loading, true);
        Bundle bundle = new Bundle();
        // Options read by MediaStoreHelper when querying albums.
        bundle.putInt("backupType", 1);
        bundle.putBoolean("SHOW_GIF", false);
        MediaStoreHelper.getPhotoDirs(UploadPhotoActivity.this, bundle, dirs -> {
            // The query answers asynchronously. Once the activity is finishing, the callback
            // returns without touching views or lists.
            if (isFinishing()) {
                return;
            }
            dismissLoading();

            directories.clear();
            directories.addAll(dirs);
            mPhotoDirAdapter.notifyDataSetChanged();

            // Clears the grid data, since any previously shown photos belong to the album list
            // just replaced.
            mFileList.clear();
            mFileAdapter.notifyDataSetChanged();

            if (EmptyUtils.isEmpty(directories)) {
                mEmptyLayout.setVisibility(View.VISIBLE);
                mDirListView.setVisibility(View.GONE);
            } else {
                mEmptyLayout.setVisibility(View.GONE);
                mDirListView.setVisibility(View.VISIBLE);
            }
            // After a load the grid is hidden, leaving the album list, or the empty layout when no
            // albums came back.
            mGridLayout.setVisibility(View.GONE);
        });
    }

    private void initEmptyLayout() {
        mEmptyLayout = (EmptyLayout) $(R.id.layout_empty, View.GONE);

        mEmptyLayout.setEmptyImage(R.drawable.empty_pic);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_pic);
    }

    private void initAdapter() {

        mRefreshHeaderView = (NormalHeaderView) $(R.id.pull_refresh_header);
        // Pull-down refresh waits 350 ms, leaves select mode (a no-op if already off) and rebuilds
        // the grid from the cached directories. It does not query MediaStore again.
        mRefreshHeaderView.setOnRefreshListener(headerView -> {
            //模拟下拉刷新
            headerView.postDelayed(() -> {
                setMultiModel(false, 0);
                updateDirFiles();
            }, 350);
        });

        mRefreshFooterView = (NormalFooterView) $(R.id.pull_load_more_footer);
        // Load-more only toasts and stops the footer, because the whole album is already in
        // mFileList.
        mRefreshFooterView.setOnLoadListener(footerView -> {
            //模拟上拉加载
            footerView.postDelayed(() -> {
                ToastHelper.showToast(R.string.all_loaded);
                mRefreshFooterView.stopLoad();
            }, 350);
        });

        RecyclerView recyclerView = (RecyclerView) $(R.id.recycler_view);
        // The adapter gets the activity's own lists, so it sees every later add, remove and clear.
        mFileAdapter = new LocalFileUploadAdapter(R.layout.item_gridview_filelist, mFileList, mSelectedList, false);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.addItemDecoration(new SpacesItemDecoration(Utils.dipToPx(5.0F), Utils.dipToPx(5.0F)));
        recyclerView.setAdapter(mFileAdapter);
        // The check box is read before the list changes. Checked means the file was selected, so
        // it is removed; otherwise it is added. Then the adapter redraws and the panel and upload
        // button are updated.
        mFileAdapter.setOnItemClickListener((adapter, view, position) -> {
            mFileAdapter.setSelectMode(true);
            LocalFile file = mFileList.get(position);

            CheckBox ivChecked = (CheckBox) $(view, R.id.cb_select);
            if (ivChecked.isChecked()) {
                mSelectedList.remove(file);
            } else {
                mSelectedList.add(file);
            }
            updateSelectPosition();
            mFileAdapter.notifyDataSetChanged();
            updateSelectAndManagePanel();
        });
    }

    private void initPhotoView() {

        mPhotoDirAdapter = new PhotoDirAdapter(UploadPhotoActivity.this, directories, false);
        mDirListView = (RecyclerView) $(R.id.listview_photo_dir, View.VISIBLE);
        mDirListView.setLayoutManager(new RecyclerLinearLayoutManager(UploadPhotoActivity.this));
        mDirListView.setAdapter(mPhotoDirAdapter);

        // Records the album's cover path, fills mFileList from it and switches to the grid.
        // notifyRefreshComplete then empties mSelectedList, so picks never carry over between
        // albums.
        mPhotoDirAdapter.setOnItemClickListener((adapter, view, position) -> {
            PhotoDirectory photoDirectory = directories.get(position);
            mSelectedDirPath = photoDirectory.getCoverPath();
            updateDirFiles();

            showUploadLayout(Boolean.TRUE);

            notifyRefreshComplete();
            String itemName = photoDirectory.getName();//选中title的名称

            // Names longer than 20 characters are cut to their first 20 plus "...". A 25-character
            // name shows as 20 characters then "...", while a name of exactly 20 shows whole.
            if (!EmptyUtils.isEmpty(itemName) && itemName.length() > 20) {
                itemName = itemName.substring(0, 20) + "...";
            }
            mDirNameTv.setText(itemName);
        });

        // The screen starts on the album list with the manage panel hidden.
        showUploadLayout(Boolean.FALSE);

    }

    /**
     * true shows the grid, manage panel, select text and arrow, and hides the album list. false
     * reverses that and resets the title to the app name. INVISIBLE keeps the select text's space
     * in the title bar.
     */
    private void showUploadLayout(Boolean isFlag) {
        if (isFlag) {
            mManageLayout.setVisibility(View.VISIBLE);
            mSelectTv.setClickable(true);
            mSelectTv.setVisibility(View.VISIBLE);
            mDirListView.setVisibility(View.GONE);
            mGridLayout.setVisibility(View.VISIBLE);
            mArrowIv.setVisibility(View.VISIBLE);
        } else {
            mManageLayout.setVisibility(View.GONE);
            mSelectTv.setClickable(false);
            mSelectTv.setVisibility(View.INVISIBLE);
            mDirListView.setVisibility(View.VISIBLE);
            mGridLayout.setVisibility(View.GONE);

            mArrowIv.setVisibility(View.GONE);
            mDirNameTv.setText(R.string.app_name);
        }
    }

    private void initViews() {
        initEmptyLayout();
        initAdapter();

        mUploadPathLayout = (LinearLayout) $(R.id.layout_upload_path);
        mUploadBtn = (Button) $(R.id.btn_upload_file, this);
        mUploadToPathBtn = (Button) $(R.id.btn_upload_path, this);

        TextView mBackTv = (TextView) $(R.id.txt_cancel);
        mBackTv.setOnClickListener(this);

        // Opened from the safe box or public page, the target is fixed: index 1 or 0, button
        // disabled and arrow removed, so the path menu cannot be opened. Otherwise an arrow is
        // attached through a StateListDrawable whose empty state set matches every state.
        if (isFromBoxPage) {
            mCurPathIndex = 1;
            mUploadToPathBtn.setText(R.string.txt_upload_safebox);
            mUploadToPathBtn.setEnabled(false);
            mUploadToPathBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if (isFromPcSharePage) {
            mCurPathIndex = 0;
            mUploadToPathBtn.setText(R.string.txt_upload_public);
            mUploadToPathBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            mUploadToPathBtn.setEnabled(false);
        } else {
            mUploadToPathBtn.setClickable(true);
            StateListDrawable drawable2 = new StateListDrawable();
            drawable2.addState(new int[0], ContextCompat.getDrawable(this, R.drawable.icon_to_upload_path));
            mUploadToPathBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable2, null);
        }

        mGridLayout = (PullRefreshLayout) $(R.id.layout_pull_refresh);

        mDirNameTv = (TextView) $(R.id.txt_dir_name, this);

        mSelectTv = (TextView) $(R.id.txt_select, this);
        RelativeLayout titleLayout = (RelativeLayout) $(R.id.layout_title_name);
        titleLayout.setOnClickListener(this);
        mManageLayout = (CardView) $(R.id.layout_upload_manage, View.GONE);
        // Enabled here, but onResume's updateSelectPosition disables it again while the selection
        // is empty.
        setBtnEnable(Boolean.TRUE, mUploadBtn);
        mArrowIv = (ImageView) $(R.id.iv_right_arrow, View.VISIBLE);
    }

    private void notifyRefreshComplete() {
        // Each album load or refresh starts with no selection.
        mSelectedList.clear();

        mGridLayout.setVisibility(View.VISIBLE);
        // Shows the empty layout over the grid when the album has no photos.
        if (EmptyUtils.isEmpty(mFileList)) {
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
        }

        mFileAdapter.setSelectMode(true);
        mFileAdapter.notifyDataSetChanged();

        // Stops both pull indicators, since the refresh paths finish here.
        mRefreshHeaderView.stopRefresh();
        mRefreshFooterView.stopLoad();
        updateSelectAndManagePanel();
    }

    private void setBtnEnable(Boolean isEnable, Button mActionBtn) {
        if (isEnable) {
            mActionBtn.setEnabled(true);
            mActionBtn.setAlpha(1);
        } else {
            mActionBtn.setEnabled(false);
            // A disabled button is drawn at half opacity.
            mActionBtn.setAlpha(0.5f);
        }
    }

    /**
     * update selected view and manage panel
     */
    private void updateSelectAndManagePanel() {
        // Ten photos with ten selected shows "select none" and sets isSelectAll. Nine selected
        // shows "select all". With zero photos both sizes are 0, so the text also reads "select
        // none".
        if (mSelectedList.size() == mFileList.size()) {
            mSelectTv.setText(R.string.panel_select_none);
            isSelectAll = true;
        } else {
            mSelectTv.setText(R.string.panel_select_all);
            isSelectAll = false;
        }

        updateSelectPosition();
    }

    private void updateSelectPosition() {
        setBtnEnable(mSelectedList.size() > 0, mUploadBtn);
    }

    private void setMultiModel(boolean isMulti, int position) {
        // Asking for the mode already active returns without redrawing. Entering multi mode also
        // selects the photo at position.
        if (mFileAdapter.isSelectMode == isMulti) {
            return;
        }
        if (isMulti) {
            updateSelectAndManagePanel();
            mFileAdapter.setSelectMode(true);
            mSelectedList.add(mFileList.get(position));
        } else {
            mFileAdapter.setSelectMode(false);
        }
        mFileAdapter.notifyDataSetChanged();
    }

    private void updateDirFiles() {
        for (PhotoDirectory mDirectory : directories) {
            // Any album whose cover path contains mSelectedDirPath replaces mFileList, so with
            // several matches the last one wins. With no match, mFileList keeps its previous
            // contents.
            if (mDirectory.getCoverPath().contains(mSelectedDirPath)) {
                mFileList.clear();
                mFileList.addAll(mDirectory.getPhotos());
            }
        }
        // Also refreshes visibility, selection and indicators for the new content.
        notifyRefreshComplete();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_upload_path) {
            showSelectPathPopView();
        } else if (id == R.id.btn_upload_file) {
            switch (mCurPathIndex) {
                case 0:
                    uploadPath = EmptyUtils.isEmpty(mToPublicPath) ? "public\\" : mToPublicPath;
                    doUpload(LocalFileType.PUBLIC);
                    break;
                case 1:
                    //上传安全箱内容
                    getBoxPin();
                    break;
                case 2:
                    // Each case sets uploadPath just before uploading. Index 2 therefore restores
                    // the picture backup path set in onCreate.
                    uploadPath = Constants.getPicBackupPath();
                    doUpload(LocalFileType.PRIVATE);
                    break;
                default:
                    break;
            }
        } else if (id == R.id.txt_cancel) {
            finish();
        } else if (id == R.id.layout_title_name || id == R.id.txt_dir_name) {
            // Tapping the title returns from the grid to the album list.
            showUploadLayout(Boolean.FALSE);
        } else if (id == R.id.txt_select) {
            // Either way the list is cleared first, so select-all never duplicates entries already
            // selected.
            if (isSelectAll) {
                mSelectedList.clear();
            } else {
                mSelectedList.clear();
                mSelectedList.addAll(mFileList);
            }
            mFileAdapter.notifyDataSetChanged();
            updateSelectAndManagePanel();
        }
    }

    private void getBoxPin() {

        LoginSession session = LoginManage.getInstance().getLoginSession();
        // Without a login session the button silently does nothing.
        if (session == null) {
            return;
        }

        String sessions = session.getSession();
        String sn = session.getDevice().getSn();

        OneServerGetSafePinApi safePinApi = new OneServerGetSafePinApi(sessions, sn);
        safePinApi.setListener(new OneServerGetSafePinApi.OnSafePinListener() {
            @Override
            public void onStart(String url) {
                // 无需展示
            }

            @Override
            public void onSuccess(String url, String pin, String salt) {
                // An empty PIN sends the user to SafeBoxPwdActivity with salt "noPin" instead of
                // uploading. The user must tap upload again afterwards.
                if (EmptyUtils.isEmpty(pin)) {
                    Intent intent = new Intent(UploadPhotoActivity.this, SafeBoxPwdActivity.class);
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
            public void onFailure(String url, int errNo, String errMsg) {
                // Error -40004 opens SafeBoxPwdActivity with salt "needBuild". Any other error
                // shows the server message.
                if (errNo == -40004) {
                    Intent intent = new Intent(UploadPhotoActivity.this, SafeBoxPwdActivity.class);
                    intent.putExtra("isInitialized", false);
                    intent.putExtra("salt", "needBuild");
                    intent.putExtra("fromWhere", "safeBox");
                    startActivity(intent);
                } else {
                    ToastHelper.showToast(HttpErrorNo.getServerMsg(errNo, errMsg));
                }

            }
        });
        safePinApi.getPin();
    }

    private void showSelectPathPopView() {
        // Item ids 0, 1 and 2 become mCurPathIndex and must stay aligned with the cases in
        // onClick.
        ArrayList<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem(0, getString(R.string.txt_upload_public)));
        items.add(new MenuItem(1, getString(R.string.txt_upload_safebox)));
        items.add(new MenuItem(2, getString(R.string.txt_upload_phone_backup)));
        new ListPopupView(this, items, mUploadPathLayout)
                .setOnItemClickListener(item -> {
                    // Picking an item only changes the index and label. uploadPath is resolved
                    // later, when upload is tapped.
                    mCurPathIndex = item.getItemId();
                    switch (mCurPathIndex) {
                        case 0:
                            mUploadToPathBtn.setText(R.string.txt_upload_public);
                            break;
                        case 1:
                            mUploadToPathBtn.setText(R.string.txt_upload_safebox);
                            break;
                        case 2:
                            mUploadToPathBtn.setText(R.string.txt_upload_phone_backup);
                            break;
                        default:
                            break;
                    }
                });
    }

    private void doUpload(LocalFileType localFileType) {
        // The callback shows the success toast and closes the screen only when isSuccess is true.
        LocalFileManage uploadManage = new LocalFileManage(UploadPhotoActivity.this, (isSuccess, message) -> {
            if (!isSuccess) {
                return;
            }
            ToastHelper.showToast(R.string.tip_add_upload_task_success);
            // Leaves select mode before finish.
            setMultiModel(false, 0);
            finish();

        });
        // uploadPath must be set before manage runs; each caller assigns it immediately before
        // calling doUpload.
        uploadManage.setUploadPath(uploadPath);
        uploadManage.manage(localFileType, FileManageAction.UPLOAD, mSelectedList);
    }
}
