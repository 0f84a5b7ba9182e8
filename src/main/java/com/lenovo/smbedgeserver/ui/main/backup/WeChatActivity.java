/*
 * Shows WeChat files found on the phone by a background directory scan, filtered by type tabs, and
 * lets the user multi-select files and queue them for upload to a public share, the safe box or a
 * phone backup path. initViews creates one ScanningDirThread over four WeChat directories, and
 * loadFileList then getFileList starts each scan. The scan listener moves the results onto the UI
 * thread, where notifyRefreshComplete sorts them and, 350 ms later, allows the next scan.
 * mFileList and mSelectedList are handed to the adapter at construction, and every selection
 * change is followed by updateSelectPosition and a notifyDataSetChanged call. The upload button
 * acts on mCurPathIndex, and the safe box target first fetches the safe-box pin.
 */
package com.lenovo.smbedgeserver.ui.main.backup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.adapter.WechatFileListAdapter;
import com.lenovo.smbedgeserver.model.backup.wechat.ScanningDirThread;
import com.lenovo.smbedgeserver.model.comp.FileTimeComparator;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.TabEntityTrans;
import com.lenovo.smbedgeserver.model.phone.LocalFile;
import com.lenovo.smbedgeserver.model.phone.LocalFileManage;
import com.lenovo.smbedgeserver.model.phone.LocalFileType;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerGetSafePinApi;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.ui.main.cloud.safebox.SafeBoxPwdActivity;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.FileUtils;
import com.lenovo.smbedgeserver.widget.EmptyLayout;
import com.lenovo.smbedgeserver.widget.RecyclerLinearLayoutManager;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;
import com.lenovo.smbedgeserver.widget.popmenu.MenuItem;
import com.lenovo.smbedgeserver.widget.popupview.ListPopupView;
import com.lenovo.smbedgeserver.widget.refresh.NormalFooterView;
import com.lenovo.smbedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.smbedgeserver.widget.tablayout.CommonTabLayout;
import com.lenovo.smbedgeserver.widget.tablayout.listener.CustomTabEntity;
import com.lenovo.smbedgeserver.widget.tablayout.listener.OnTabSelectListener;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;

public class WeChatActivity extends MyBaseActivity {
    private static final String TAG = "WeChatActivity";
    private TitleBackLayout mTitleBackLayout;
    private CommonTabLayout mTabLayout;
    private EmptyLayout mEmptyLayout;
    private NormalHeaderView mRefreshHeaderView;
    private NormalFooterView mRefreshFooterView;
    private WechatFileListAdapter mListAdapter;

    /**
     * Type passed to the scan thread before each scan; changeTypeView sets it from the tab
     * position.
     */
    private LocalFileType mFileType = LocalFileType.WECHAT;
    /**
     * Latest scan results, replaced whole on each scan and sorted by FileTimeComparator; click
     * handlers index it with adapter positions.
     */
    private final ArrayList<LocalFile> mFileList = new ArrayList<>();
    /**
     * Files chosen for upload, passed as the upload set to LocalFileManage; its size decides
     * whether the bottom buttons are enabled.
     */
    private final ArrayList<LocalFile> mSelectedList = new ArrayList<>();
    /**
     * Gate allowing one scan at a time: getFileList clears it and notifyRefreshComplete sets it
     * again 350 ms after results arrive, so a scan that never reports blocks all later scans.
     */
    private boolean requestEnd = true;
    //是否从网盘
    private boolean isFromBoxPage;
    //是否从pc共享文件
    private boolean isFromPcSharePage;
    //选择路径页面
    private LinearLayout mUploadPathLayout;
    private Button mUploadToPathBtn;
    //上传目标路径
    private String uploadPath = Constants.getWechatOtherPath();
    //保存到public路径上
    private String mToPublicPath;
    private Button mUploadBtn;
    //扫描文件线程
    private ScanningDirThread mScanFileThread;

    /**
     * Tab order must match the positions in changeTypeView: 0 all, 1 picture, 2 video, 3 document,
     * 4 other.
     */
    private static final int[] TAB_ITEM_TITLE = new int[]{
            R.string.item_type_all,
            R.string.file_type_pic,
            R.string.file_type_video,
            R.string.item_type_doc,
            R.string.document_type_other
    };
    /**
     * Every finished scan also empties mSelectedList. notifyRefreshComplete therefore finds no
     * selection and leaves multi-select mode. The list is filled and the UI work is done on the UI
     * thread with runOnUiThread.
     */
    private final ScanningDirThread.OnScanFileListener mScanListener = list -> {
        runOnUiThread(() -> {
            mFileList.clear();
            mSelectedList.clear();//扫描时，把选择列表也删除
            mFileList.addAll(list);
            notifyRefreshComplete();
        });
    };
    private CardView mManageLayout;
    public int mCurTabPosition = 0;
    /**
     * Upload target: 0 public share, 1 safe box, 2 phone backup. The same values are the MenuItem
     * ids in the path popup and the cases of the upload click. It defaults to 2 unless the entry
     * page forces 1 or 0.
     */
    protected int mCurPathIndex = 2;
    /**
     * The four WeChat directories the scan thread walks, filled once in initViews.
     */
    private final ArrayList<String> mPathList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_wechat);
        Intent intent = getIntent();
        if (intent != null) {
            //是否是从网盘进入
            isFromBoxPage = intent.getBooleanExtra("isFromBoxPage", false);
            // The extra key is isFromPublicPage even though the field is named for PC share.
            isFromPcSharePage = intent.getBooleanExtra("isFromPublicPage", false);
            mToPublicPath = intent.getStringExtra("publicToPath");
        }
        initViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes button state and the title count from the current selection each time the
        // activity comes back to the front.
        updateSelectPosition();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Rescans with the current file type when a new intent reaches the running activity.
        loadFileList();
    }

    //初始化视图
    private void initViews() {
        mTabLayout = (CommonTabLayout) $(R.id.tab_layout);
        initTitleLayout();
        initEmptyLayout();
        initAdapter();
        mUploadBtn = (Button) $(R.id.btn_upload_file);
        mUploadBtn.setOnClickListener(view -> {
            switch (mCurPathIndex) {
                case 0:
                    //备份到共享文件夹
                    uploadPath = EmptyUtils.isEmpty(mToPublicPath) ? "public\\" : mToPublicPath;
                    doUpload(LocalFileType.PUBLIC);
                    break;
                case 1:
                    //备份到保险箱
                    getBoxPin();
                    break;
                case 2:
                    //备份到手机备份路径
                    uploadPath = Constants.getOtherBackupPath();
                    doUpload(LocalFileType.PRIVATE);
                    break;
            }
        });
        mUploadToPathBtn = (Button) $(R.id.btn_upload_path);
        mUploadToPathBtn.setOnClickListener(view -> {
            showSelectPathPopView();
        });
        mUploadPathLayout = (LinearLayout) $(R.id.layout_upload_path);
        //根据不同的页面进入初始化不同布局
        if (isFromBoxPage) {
            mCurPathIndex = 1;
            //从网盘进入，备份到保险箱
            mUploadToPathBtn.setText(R.string.txt_upload_safebox);
            // The target is fixed by the entry page; updateSelectPosition never re-enables this
            // button in either fixed mode.
            setBtnEnable(false, mUploadToPathBtn);
        } else if (isFromPcSharePage) {
            mCurPathIndex = 0;
            //从PC共享文件进入，备份到共享文件
            mUploadToPathBtn.setText(R.string.txt_upload_public);
            setBtnEnable(false, mUploadToPathBtn);
        } else {
            //其他情况可选择路径
            mUploadToPathBtn.setClickable(true);
        }
        mRefreshHeaderView = (NormalHeaderView) $(R.id.pull_refresh_header);
        // Pull-to-refresh rescans after 350 ms, without a loading dialog; getFileList drops the
        // request while a scan is still running.
        mRefreshHeaderView.setOnRefreshListener(view -> view.postDelayed(
                this::getFileList, 350));
        mRefreshFooterView = (NormalFooterView) $(R.id.pull_load_more_footer);
        // Every file comes from one scan, so load-more only shows a toast and stops the footer.
        mRefreshFooterView.setOnLoadListener(view -> view.postDelayed(() -> {
            ToastHelper.showToast(R.string.all_loaded);
            mRefreshFooterView.stopLoad();
        }, 350));
        mManageLayout = (CardView) $(R.id.layout_upload_manage, View.GONE);
        //数据
        mPathList.add(Constants.WECHATPATH_WEIXIN);
        mPathList.add(Constants.WECHATPATH_WEIXIN_NEW);
        mPathList.add(Constants.WECHATPATH_DOWNLOAD);
        mPathList.add(Constants.WECHATPATH_DOWNLOAD_NEW);
        // One thread object is reused for every scan; getFileList changes its file type before
        // each run.
        mScanFileThread = new ScanningDirThread(mPathList, mScanListener, mFileType, false);
        setBtnEnable(true, mUploadBtn);
        setBtnEnable(true, mUploadToPathBtn);
        loadFileList();
        //二级菜单
        initTabLayout();
    }

    /**
     * 备份文件到网盘上
     * */
    private void doUpload(LocalFileType toType) {
        // On failure (code false) nothing changes and select mode stays. On success, select mode
        // is closed and the page finishes.
        LocalFileManage manage = new LocalFileManage(WeChatActivity.this, (code, result) -> {
            if (!code) {
                return;
            }
            ToastHelper.showToast(R.string.tip_add_upload_task_success);
            //任务添加完成后退出选择模式并关闭页面
            showSelectAndOperatePanel(false);
            setMultiModel(false, 0);
            mTitleBackLayout.showSelectedView(false, false);
            finish();
        });
        // The path must be set before manage() runs, because manage() uploads mSelectedList to it.
        manage.setUploadPath(uploadPath);
        manage.manage(toType, FileManageAction.UPLOAD, mSelectedList);
    }

    //初始化adapter
    private void initAdapter() {
        mListAdapter = new WechatFileListAdapter(this, false,
                mFileList, mSelectedList);
        RecyclerView recycleView = (RecyclerView) $(R.id.recycler_view);
        recycleView.setLayoutManager(new RecyclerLinearLayoutManager(this));
        recycleView.setAdapter(mListAdapter);

        //点击列表操作
        mListAdapter.setOnItemClickListener((adapter, view, position) -> {
            WechatFileListAdapter mFileAdapter = getFileAdapter();
            boolean isSelectMode = mFileAdapter.isSelectMode;
            //列表状态选择模式
            if (isSelectMode) {
                mTabLayout.setVisibility(View.GONE);
                //点击列表右侧选择框图标
                CheckBox mCheckBox = (CheckBox) $(view, R.id.cb_select);
                LocalFile file = mFileList.get(position);
                //已选中的点击则从选择列表中删除
                if (mCheckBox.isChecked()) {
                    mSelectedList.remove(file);
                } else {
                    mSelectedList.add(file);
                }
                updateSelectPosition();
                mFileAdapter.notifyDataSetChanged();
            } else {
                FileUtils.openLocalFile(this, position, mFileList);
            }
        });
        //长按选择操作
        mListAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            WechatFileListAdapter mFileAdapter = getFileAdapter();
            // A long press outside select mode starts a fresh selection holding only the pressed
            // row; inside select mode it toggles the row like a tap.
            if (!mFileAdapter.isSelectMode)//非列表选择模式
            {
                //文件选中列表清空
                mSelectedList.clear();
                //模式更改标志及布局展示
                mTabLayout.setVisibility(View.GONE);
                setMultiModel(true, position);
            } else {
                CheckBox mCheckBox = (CheckBox) $(view, R.id.cb_select);
                LocalFile file = mFileList.get(position);
                if (mCheckBox.isChecked()) {
                    mSelectedList.remove(file);
                } else {
                    mSelectedList.add(file);
                }
                mFileAdapter.notifyDataSetChanged();
            }
            // Runs after both branches so the buttons and count match the new selection.
            updateSelectPosition();
            return true;
        });
        mListAdapter.addChildClickViewIds(R.id.ibtn_select);
        // The select icon enters select mode with its row preselected. In select mode it toggles
        // by membership in mSelectedList rather than by checkbox state.
        mListAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            //点击最右侧选择图片
            if (view.getId() == R.id.ibtn_select) {
                WechatFileListAdapter mFileAdapter = getFileAdapter();
                boolean isSelectMode = mFileAdapter.isSelectMode;
                //进入多选模式
                if (!isSelectMode) {
                    mTabLayout.setVisibility(View.GONE);
                    setMultiModel(true, position);
                } else {
                    LocalFile file = mFileList.get(position);
                    if (mSelectedList.contains(file)) {
                        mSelectedList.remove(file);
                    } else {
                        mSelectedList.add(file);
                    }
                    mFileAdapter.notifyDataSetChanged();
                }
                updateSelectPosition();
            }
        });
    }

    //初始化列表布局
    private void initEmptyLayout() {
        // The empty view starts hidden; notifyRefreshComplete shows it when a scan returns
        // nothing.
        mEmptyLayout = (EmptyLayout) $(R.id.layout_empty, View.GONE);
        mEmptyLayout.setEmptyImage(R.drawable.empty_custom);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_wechat_all);
    }

    //初始化二级菜单（tab栏目）
    private void initTabLayout() {
        ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
        for (int tabItemType : TAB_ITEM_TITLE) {
            mTabEntities.add(new TabEntityTrans(getString(tabItemType)));
        }
        mTabLayout.setTabData(mTabEntities);
        // Applies tab 0 at startup, which sets the type and asks for a scan.
        changeTypeView(mCurTabPosition);
        //监听操作
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mCurTabPosition = position;
                // changeTypeView runs once for each other tab index, four times in all, with the
                // same type each time. Repeat scan requests are dropped by getFileList while
                // requestEnd is false.
                for (int i = 0; i < 5; i++) {
                    if (i != position) {
                        changeTypeView(mCurTabPosition);
                    }
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    //展示文件类型
    private void changeTypeView(int position) {
        // Each case sets mFileType before loadFileList so the scan uses the new type; a position
        // outside 0..4 changes nothing.
        switch (position) {
            case 0://all
                mFileType = LocalFileType.WECHAT;
                setEmptyContent(R.string.txt_empty_wechat_all);
                loadFileList();
                break;
            case 1://pic
                mFileType = LocalFileType.PICTURE;
                setEmptyContent(R.string.txt_empty_wechat_pic);
                loadFileList();
                break;
            case 2://video
                mFileType = LocalFileType.VIDEO;
                setEmptyContent(R.string.txt_empty_wechat_video);
                loadFileList();
                break;
            case 3://文档
                mFileType = LocalFileType.DOC;
                setEmptyContent(R.string.txt_empty_wechat_doc);
                loadFileList();
                break;
            case 4://更多
                mFileType = LocalFileType.OTHER;
                setEmptyContent(R.string.txt_empty_wechat_more);
                loadFileList();
                break;
        }
    }

    //选择路径弹出操作
    private void showSelectPathPopView() {
        ArrayList<MenuItem> mSelectPathList = new ArrayList<>();
        // The MenuItem ids become mCurPathIndex, so they must match the cases of the upload click.
        mSelectPathList.add(new MenuItem(0, getString(R.string.txt_upload_public)));
        mSelectPathList.add(new MenuItem(1, getString(R.string.txt_upload_safebox)));
        mSelectPathList.add(new MenuItem(2, getString(R.string.txt_upload_phone_backup)));

        new ListPopupView(this, mSelectPathList, mUploadPathLayout)
                .setOnItemClickListener(item -> {
                    int position = item.getItemId();
                    // Only records the target and relabels the button; the upload starts from the
                    // upload button.
                    mCurPathIndex = position;
                    switch (position) {
                        case 0:
                            //备份到共享文件夹
                            mUploadToPathBtn.setText(R.string.txt_upload_public);
                            break;
                        case 1:
                            //备份到保险箱
                            mUploadToPathBtn.setText(R.string.txt_upload_safebox);
                            break;
                        case 2:
                            //备份到手机备份路径
                            mUploadToPathBtn.setText(R.string.txt_upload_phone_backup);
                            break;
                    }
                });
    }

    //设置控件是否可用
    private void setBtnEnable(Boolean isEnable, Button button) {
        // A disabled button is also drawn at half alpha so it looks unavailable.
        if (isEnable) {
            button.setEnabled(true);
            button.setAlpha(1);//ui底部按钮显示为可用
        } else {
            button.setEnabled(false);
            button.setAlpha(0.5F);//ui底部按钮显示为不可用
        }
    }

    //初始化title布局
    private void initTitleLayout() {
        mTitleBackLayout = (TitleBackLayout) $(R.id.layout_title);
        mRootView = mTitleBackLayout;
        mTitleBackLayout.setOnClickBack(this);
        mTitleBackLayout.setTitle(R.string.backup_wechat_file);
        mTitleBackLayout.setTransBtnVisible(View.GONE);
        mTitleBackLayout.setTitleLineVisible(false);
        mTitleBackLayout.setOnSelectListener(new TitleBackLayout.OnFileSelectListener() {

            @Override
            public void onDismiss() {
                // Closing the selection bar clears the selection through doAll(false) before
                // hiding the panel.
                doAll(false);
                showSelectAndOperatePanel(false);
            }

            @Override
            public void onSelect(boolean isSelectAll) {
                doAll(isSelectAll);
            }
        });
    }

    public WechatFileListAdapter getFileAdapter() {
        return mListAdapter;
    }

    //设置空视图文字信息
    private void setEmptyContent(int resId) {
        mEmptyLayout.setEmptyContent(resId);
    }

    public void showSelectedView(boolean show) {
        if (show) {//展示顶部编辑状态
            mTitleBackLayout.showSelectedView(true);
        } else {//顶部非编辑状态
            mTitleBackLayout.showSelectedView(false, false);
        }
        //设置adapter的多选模式
        mListAdapter.setSelectMode(show);
    }

    //全选和取消全选
    public void doAll(boolean isSelectAll) {
        //不管是选择和选择为空都要清空之前的
        mSelectedList.clear();
        if (isSelectAll) {
            mSelectedList.addAll(mFileList);
        }
        //统一操作
        updateSelectPosition();
        mListAdapter.notifyDataSetChanged();
    }

    //根据选中数量更新按钮状态和计数
    private void updateSelectPosition() {
        // With nothing selected both buttons are disabled. The path button comes back only when
        // the entry page lets the user choose a target.
        if (mSelectedList.size() <= 0) {
            setBtnEnable(false, mUploadBtn);
            setBtnEnable(false, mUploadToPathBtn);
        } else {
            setBtnEnable(true, mUploadBtn);
            if (!isFromBoxPage && !isFromPcSharePage) {
                setBtnEnable(true, mUploadToPathBtn);
            }
        }
        // For example, 12 listed files with 3 selected calls updateCount(12, 3).
        mTitleBackLayout.updateCount(mFileList.size(), mSelectedList.size());
    }


    //上传文件获取safebox密码
    private void getBoxPin() {
        LoginSession ss = LoginManage.getInstance().getLoginSession();
        // With no login session the upload silently does nothing.
        if (ss == null)//防止登陆异常
        {
            return;
        }
        String session = ss.getSession();
        String sn = ss.getDevice().getSn();

        OneServerGetSafePinApi listener = new OneServerGetSafePinApi(session, sn);
        listener.setListener(new OneServerGetSafePinApi.OnSafePinListener() {
            @Override
            public void onStart(String uri) {

            }

            @Override
            public void onFailure(String uri, int errno, String message) {
                if (errno == -40004) {
                    //需要创建保险箱密码
                    Intent intent = new Intent(WeChatActivity.this, SafeBoxPwdActivity.class);
                    intent.putExtra("isInitialized", false);
                    intent.putExtra("salt", "needBuild");
                    intent.putExtra("fromWhere", "wechatupload");
                    startActivity(intent);
                } else {
                    ToastHelper.showToast(HttpErrorNo.getServerMsg(errno, message));
                }
            }

            @Override
            public void onSuccess(String uri, String safePin, String backupPin) {
                // An empty safe pin also opens pin setup, this time with salt "noPin". In neither
                // setup route does an upload start here.
                if (EmptyUtils.isEmpty(safePin)) {
                    Intent intent = new Intent(WeChatActivity.this, SafeBoxPwdActivity.class);
                    intent.putExtra("isInitialized", false);
                    intent.putExtra("salt", "noPin");
                    intent.putExtra("fromWhere", "wechatupload");
                    startActivity(intent);
                } else {
                    //准备合适的路径数据
                    uploadPath = Constants.getWechatOtherPath();
                    doUpload(LocalFileType.SAFEBOX);
                }
            }
        });
        // Starts the request; the outcome arrives only through the listener above.
        listener.getPin();
    }

    /**
     * 显示或隐藏底部操作栏
     * */
    private void showSelectAndOperatePanel(boolean show) {
        if (show) {
            mTabLayout.setVisibility(View.GONE);
            // Showing the panel clears the selection, so callers that preselect a row must add it
            // afterwards.
            mSelectedList.clear();
            mTitleBackLayout.showSelectedView(true);
            mManageLayout.setVisibility(View.VISIBLE);
        } else {
            mTabLayout.setVisibility(View.VISIBLE);
            mTitleBackLayout.showSelectedView(false, false);
            mManageLayout.setVisibility(View.GONE);
        }
        mListAdapter.setSelectMode(show);
    }

    //是否多选模式
    private void setMultiModel(boolean isMultiModel, int position) {
        // Returns early if the adapter is already in the requested mode, so the panel is not reset
        // and the selection not cleared.
        if (getFileAdapter().isSelectMode == isMultiModel) {
            return;
        }
        if (isMultiModel) {//进入编辑状态，直接选定当前长按的条目
            showSelectAndOperatePanel(true);
            mListAdapter.setSelectMode(true);
            // Added after showSelectAndOperatePanel(true), because that call clears mSelectedList.
            mSelectedList.add(mFileList.get(position));
        } else {
            showSelectAndOperatePanel(false);
            mListAdapter.setSelectMode(false);
        }
        getFileAdapter().notifyDataSetChanged();
    }

    private void loadFileList() {
        runOnUiThread(() -> {
            // The loading dialog is shown on the UI thread; the delayed step in
            // notifyRefreshComplete dismisses it.
            showLoading(R.string.loading, false);
        });
        getFileList();
    }

    private void getFileList() {
        // A scan starts only when the previous one has finished; otherwise the call does nothing.
        if (requestEnd) {
            requestEnd = false;
            if (mScanFileThread != null) {
                mScanFileThread.setFileType(mFileType);
                mScanFileThread.doScanFiles();
            }
        }
    }

    //加载数据后状态展示
    private void notifyRefreshComplete() {
        mRefreshFooterView.stopLoad();
        mRefreshHeaderView.stopRefresh();
        // The scan listener always clears the selection first, so after every scan this branch
        // runs and select mode closes.
        if (mSelectedList.isEmpty()) {
            setMultiModel(false, 0);
            showSelectAndOperatePanel(false);
        }
        mTitleBackLayout.updateCount(mFileList.size(), mSelectedList.size());
        // Sorts by FileTimeComparator only when the list is non-empty; an empty result shows the
        // empty view instead.
        synchronized (mFileList) {
            if (mFileList.isEmpty()) {
                mEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                mEmptyLayout.setVisibility(View.GONE);
                Collections.sort(mFileList, new FileTimeComparator());
            }
            // The Handler is created on the UI thread, so 350 ms later the dialog is dismissed,
            // the adapter refreshed and scanning allowed again there.
            new Handler().postDelayed(() -> {
                dismissLoading();
                mListAdapter.notifyDataSetChanged();
                requestEnd = true;
                if (mFileList.isEmpty()) {
                    mEmptyLayout.setVisibility(View.VISIBLE);
                } else {
                    mEmptyLayout.setVisibility(View.GONE);
                }
            }, 350);
        }
    }

    @Override
    public void onBackPressed() {
        // 如果当前已经显示了选中框的话，这优先消失选中框
        if (getFileAdapter().isSelectMode) {
            showSelectAndOperatePanel(false);
            return;
        }
        finish();
    }

}
