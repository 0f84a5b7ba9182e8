/*
 * Shows the backup files on the device as a browsable directory tree, filtered to PC or phone
 * clients by the intent extra that onCreate reads. getOneFileList sends the current path to
 * ListDirOneDeviceApi, and its onSuccess callback refills mFileList and mNoDirFileList before
 * notifyRefreshComplete updates the views. The click listeners and backToParentDir share the
 * navigation state curPath, mTitleNameList with curTitleNameIndex, and dirLevel. The selection
 * lives in mSelectedList, which the adapter also holds; the row listeners, the title bar and
 * FileManagePanel use it to switch select mode on and off. While the activity is resumed, a
 * UiThread sends MSG_REFRESH_UI to handler every 2 seconds so the transfer badge stays current.
 */
package com.lenovo.smbedgeserver.ui.main.cloud.allbackup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.db.bean.UserSettings;
import com.lenovo.smbedgeserver.db.dao.UserSettingDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.OneFileManage;
import com.lenovo.smbedgeserver.model.TokenManage;
import com.lenovo.smbedgeserver.model.adapter.OneFileListAdapter;
import com.lenovo.smbedgeserver.model.deviceapi.api.file.ListDirOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.FileOrderType;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.smbedgeserver.service.OneSpaceService;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.ui.main.cloud.SearchActivity;
import com.lenovo.smbedgeserver.ui.trans.othertrans.TransActivity;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.FastClickCheckUtil;
import com.lenovo.smbedgeserver.utils.FileUtils;
import com.lenovo.smbedgeserver.utils.NetCheckUtil;
import com.lenovo.smbedgeserver.widget.BadgeView;
import com.lenovo.smbedgeserver.widget.ClearEditText;
import com.lenovo.smbedgeserver.widget.EmptyLayout;
import com.lenovo.smbedgeserver.widget.FileManagePanel;
import com.lenovo.smbedgeserver.widget.RecyclerLinearLayoutManager;
import com.lenovo.smbedgeserver.widget.SelectManageTypeView;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;
import com.lenovo.smbedgeserver.widget.popmenu.DropPopMenu;
import com.lenovo.smbedgeserver.widget.popmenu.MenuItem;
import com.lenovo.smbedgeserver.widget.pullrefreshview.layout.PullRefreshLayout;
import com.lenovo.smbedgeserver.widget.refresh.NormalFooterView;
import com.lenovo.smbedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;
import com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AllBackupFileActivity extends MyBaseActivity {
    /**
     * The only message that handler acts on; UiThread sends it on every pass of its loop.
     */
    private static final int MSG_REFRESH_UI = 10;
    private static final String TAG = "AllBackupFileActivity";
    private EmptyLayout mEmptyLayout;
    private OneFileListAdapter mListAdapter;
    private FileManagePanel mManagePanel;
    private PullRefreshLayout mPullRefreshLayout;
    private NormalFooterView mRefreshFooterView;
    private NormalHeaderView mRefreshHeaderView;
    private SelectManageTypeView mSelectMangeTypeView;
    private ImageView mSortBtn;
    private TitleBackLayout mTitleLayout;
    private BadgeView mTransferBadgeView;

    /**
     * 单选操作时所选项的位置
     */
    private int selectPosition;
    /*选中的排序项的Id*/
    private int selectedSortId;
    /**
     * An empty string marks the root; below the root, onSuccess replaces this with the server's
     * path and makes it end with a backslash.
     */
    public String curPath = "";//当前遍历的文件路径
    /**
     * A stack of title names: initTitleLayout pushes the root title at index 0, entering a folder
     * pushes its name, and backToParentDir pops it again.
     */
    private final ArrayList<String> mTitleNameList = new ArrayList<>();
    private int curTitleNameIndex = 0;//当前Title

    /**
     * Never reassigned and always ALL, so every branch that tests for ALL is taken.
     */
    private final OneFileType mFileType = OneFileType.ALL;
    /**
     * Overwritten from the stored user setting before each listing request, and toggled by the
     * sort menu.
     */
    private FileOrderType mOrderType = FileOrderType.TIME_DESC;
    /**
     * Holds only the non-directory entries of mFileList; it is the total used by the select
     * counters, because directories cannot be multi-selected from a row click.
     */
    private final ArrayList<OneFile> mNoDirFileList = new ArrayList<>();
    private final ArrayList<OneFile> mFileList = new ArrayList<>();
    /**
     * The adapter receives this same list object and draws each row's check state from it, so any
     * change here must be followed by notifyDataSetChanged.
     */
    private final ArrayList<OneFile> mSelectedList = new ArrayList<>();
    /**
     * Filled once in onCreate and then passed both to the listing API and to SearchActivity.
     */
    private final ArrayList<String> mClientList = new ArrayList<>();
    /**
     * Loaded from the session on the first listing; showOrderPopView reads it, so it needs a
     * listing to have run first.
     */
    private UserSettings mUserSettings = null;

    /**
     * true:Tab传过来的PC端
     * false:Tab传过来的手机端
     */
    private boolean isPcClient = false;
    /**
     * 当前的目录级别(根目录为0)
     */
    private int dirLevel = 0;

    /**
     * 主列表点击事件
     */
    private final OnItemClickListener mFileItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(@NotNull BaseQuickAdapter adapter, @NotNull View view, int position) {
            // In select mode the row's checkbox shows whether the file is in the selection, so a
            // checked box means remove and an unchecked box means add; directories are skipped
            // entirely.
            if (mListAdapter.isSelectMode) {//多选
                CheckBox checkBox = (CheckBox) $(view, R.id.cb_select);
                OneFile file = mFileList.get(position);
                if (!file.isDirectory()) {
                    if (checkBox.isChecked()) {
                        mSelectedList.remove(file);
                    } else {
                        mSelectedList.add(file);
                    }
                    updateSelectPosition();
                    mListAdapter.notifyDataSetChanged();
                    updateSelectAndManagePanel(false, false);
                }
            } else {
                OneFile file = mFileList.get(position);
                if (file.isDirectory()) {//子文件夹
                    // Entering a folder pushes its name, advances the title index and the level,
                    // and reloads after 350 ms; onSuccess later recalculates dirLevel from the
                    // server path.
                    curTitleNameIndex++;
                    curPath = file.getPath();
                    mTitleNameList.add(file.getName());
                    dirLevel++;
                    updateTitle(file.getName());
                    autoPullToRefresh();
                } else {
                    // A file outside select mode is opened by passing its position together with
                    // the whole current list and the file type.
                    FileUtils.openOneFile(mLoginSession, AllBackupFileActivity.this,
                            position, mFileList, mFileType);//打开文件
                }
            }
        }
    };

    /**
     * 主列表长按事件
     */
    private final OnItemLongClickListener mFileItemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(@NotNull BaseQuickAdapter adapter, @NotNull View view, int position) {
            // The long press does the same toggle as a row click while in select mode, again
            // skipping directories.
            if (mListAdapter.isSelectMode) {
                CheckBox checkBox = (CheckBox) $(view, R.id.cb_select);
                OneFile file = mFileList.get(position);
                if (!file.isDirectory()) {
                    if (checkBox.isChecked()) {
                        mSelectedList.remove(file);
                    } else {
                        mSelectedList.add(file);
                    }
                    updateSelectPosition();//更新每一个Item的背景
                    mListAdapter.notifyDataSetChanged();
                }
            } else {
                // Outside select mode a long press first clears the selection; on a file it then
                // enters select mode with that file as the only selected item, while on a
                // directory it only clears the selection.
                mSelectedList.clear();
                OneFile file = mFileList.get(position);
                if (!file.isDirectory()) {
                    setMultiModel(true, position);//多选事件
                }
            }

            // Both branches end by refreshing the panel items and the title counts.
            updateSelectView();
            updateSelectAndManagePanel(false, false);
            return true;
        }
    };

    /**
     * 主列表子点击事件
     */
    private final OnItemChildClickListener mFileItemChildClickListener = new OnItemChildClickListener() {
        @Override
        public void onItemChildClick(@NotNull BaseQuickAdapter adapter, View view, int position) {
            // Only the per-row select button is handled; initAdapter registers this id as the only
            // child view that is clickable.
            if (view.getId() == R.id.ibtn_select) {
                if (mListAdapter.isSelectMode) {
                    // Unlike the row click paths, this branch does not test isDirectory before it
                    // toggles the item.
                    CheckBox checkBox = (CheckBox) $(view, R.id.cb_select);
                    OneFile file = mFileList.get(position);
                    if (checkBox.isChecked()) {
                        mSelectedList.remove(file);
                    } else {
                        mSelectedList.add(file);
                    }
                    updateSelectPosition();
                    mListAdapter.notifyDataSetChanged();
                } else {
                    // Outside select mode the button selects just this item and remembers its
                    // position, so that a later SELECT_MORE can enter multi-select starting from
                    // it; the panel is then shown in its single-select form.
                    mSelectedList.clear();
                    OneFile file = mFileList.get(position);
                    mSelectedList.add(file);
                    selectPosition = position;
                    updateSelectAndManagePanel(true, true);
                }
                updateSelectView();
                updateSelectAndManagePanel(false, false);
            }
        }
    };

    /**
     * 文件管理面板的点击事件
     */
    private final FileManagePanel.OnFileManageListener mFileManageListener = new FileManagePanel.OnFileManageListener() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onClick(View v, ArrayList<?> items, FileManageAction action) {
            // With an empty item list nothing is done except the toast, and this holds for BACK
            // and MORE as well.
            if (EmptyUtils.isEmpty(items)) {
                ToastHelper.showToast(R.string.tip_select_file);
            } else {
                // A new manager is built on every click, but only the default branch below uses
                // it; its callback decides how to refresh based on the action that finished.
                OneFileManage manage = new OneFileManage(
                        AllBackupFileActivity.this,
                        mLoginSession,
                        isPcClient,
                        (errCode, errMsg) -> {
                            switch (action) {
                                // ATTR needs no refresh afterwards.
                                case ATTR:
                                    // 属性
                                    break;
                                // A rename or delete changes the names in the current folder, so
                                // the folder is reloaded at once.
                                case RENAME:// 重命名
                                case DELETE: // 删除
                                    //刷新界面，获取一下文件的名称
                                    getOneFileList(curPath);
                                    break;
                                // A paste reloads the folder only after 3000 ms instead of at
                                // once.
                                case MOVE_IN: //粘贴
                                    //延时刷新
                                    new Handler().postDelayed(() -> getOneFileList(curPath), 3000);
                                    break;
                                // Any other finished action stops the refresh indicators and
                                // leaves select mode.
                                default:
                                    notifyRefreshComplete();
                                    setMultiModel(false, 0);
                                    break;
                            }
                        });

                switch (action) {
                    case BACK:
                        // BACK and MORE only redraw the panel, with MORE passing true for single
                        // selection.
                        updateSelectAndManagePanel(false, false);
                        break;
                    case MORE:
                        updateSelectAndManagePanel(false, true);
                    break;
                    case SELECT_MORE:
                        // SELECT_MORE turns the single selection into multi-select, starting again
                        // from the item at selectPosition.
                        mSelectedList.clear();
                        setMultiModel(true, selectPosition);
                        break;
                    default: //批量操作
                        // Every other action runs on the items that the panel passed in, not
                        // directly on mSelectedList.
                        manage.manage(action, (ArrayList<OneFile>) items);
                        break;
                }
            }
        }

        @Override
        public void onDismiss() {

        }
    };
    /**
     * Created in startRefreshUiThread and set back to null in stopRefreshUiThread.
     */
    private UiThread mThread = null;

    /**
     * 刷新UI线程
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_UI:
                    refreshTransferList();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * @param curPath 当前所在目录的路径
     */
    private void backToParentDir(String curPath) {
        // The parent path is worked out from curPath; when it is empty or equal to the backup
        // root, the view goes back to the root title and level 0, and otherwise the top title is
        // popped.
        String curDirName;
        String parentPath = getParentPath(curPath);
        if ("".equals(parentPath) || "backup\\".equals(parentPath)) {
            curDirName = isPcClient ? getResources().getString(R.string.item_tool_pc_backup) :
                    getResources().getString(R.string.item_title_all);
            parentPath = "";
            dirLevel = 0;
        } else {
            // The entry is removed at the current index before the index is lowered, so the title
            // just below it becomes the one shown.
            mTitleNameList.remove(curTitleNameIndex);
            curTitleNameIndex--;
            dirLevel--;
            curDirName = mTitleNameList.get(curTitleNameIndex);
        }

        // The new path is assigned before the refresh is posted, because autoPullToRefresh reads
        // curPath when its delay ends.
        this.curPath = parentPath;
        updateTitle(curDirName);
        autoPullToRefresh();
    }

    /**
     * 获取文件列表
     *
     * @param path 文件路径
     */
    private void getOneFileList(String path) {
        // While isNeedRefreshToken() reports true the request is not sent; it is tried again every
        // 2000 ms.
        if (isNeedRefreshToken()) {
            handler.postDelayed(() -> getOneFileList(path), 2000);
        } else {
            if (mFileType == OneFileType.ALL) {
                // The session is read again for each request so that the API call uses the current
                // one, including after a token refresh.
                mLoginSession = LoginManage.getInstance().getLoginSession();
                if (mUserSettings == null) {
                    mUserSettings = mLoginSession.getUserSettings();
                }
                ListDirOneDeviceApi api = new ListDirOneDeviceApi(mLoginSession, path);
                // The listener has to be attached before list() is called at the end of this
                // branch.
                api.setOnFileListListener(new ListDirOneDeviceApi.OnFileListListener() {

                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                    @Override
                    public void onFailure(String reqPath, int errorNo, String strMsg) {
                        dismissLoading();
                        switch (errorNo) {
                            // For this error code the token is refreshed and the same path is
                            // requested again after 2000 ms.
                            case -40001:
                                TokenManage.getInstance().refreshToken();
                                handler.postDelayed(() -> getOneFileList(path), 2000);
                                break;

                            // These two codes show a blocking dialog that the user must
                            // acknowledge, and only while the activity is not destroyed;
                            // isDestroyed needs API 17, hence the annotation above.
                            case 5001:
                            case 5004:
                                if (!isDestroyed()) {
                                    new LenovoDialog.Builder(AllBackupFileActivity.this)
                                            .title(R.string.tips)
                                            .content(R.string.request_connection_refused)
                                            .neutral(R.string.know)
                                            .setCancelable(false)
                                            .setTouchCancelable(false)
                                            .onNeutral((dialog, which) -> dialog.dismiss())
                                            .show();
                                }
                                break;
                            default:
                                // Any other error code becomes a toast built from the code and the
                                // server message.
                                ToastHelper.showToast(
                                        HttpErrorNo.getDeviceMsg(errorNo, strMsg));
                                break;
                        }
                        // Every failure branch then hides the loading state and stops the pull
                        // indicators.
                        notifyRefreshComplete();
                    }

                    @Override
                    public void onStart(String reqPath) {

                        showLoading(R.string.loading, true);

                    }

                    /**
                     * 调用接口返回列表
                     * @param reqPath 参数
                     * @param curPath 文件路径
                     * @param fileList 返回列表
                     */
                    @Override
                    public void onSuccess(String reqPath, String curPath, ArrayList<OneFile> fileList) {
                        dismissLoading();
                        // Below the root, the path the server reports becomes curPath and the
                        // level is derived from it: "backup\win\photo" becomes
                        // "backup\win\photo\", which splits on single backslashes into three
                        // parts, so dirLevel is 2.
                        if (!"".equals(path)) {
                            AllBackupFileActivity.this.curPath = curPath;
                            if (!AllBackupFileActivity.this.curPath.endsWith("\\")) {
                                AllBackupFileActivity.this.curPath = AllBackupFileActivity.this.curPath + "\\"; // 增加一个反斜杠
                            }
                            String[] filePaths = AllBackupFileActivity.this.curPath.split("\\\\");
                            AllBackupFileActivity.this.dirLevel = filePaths.length - 1;
                        } else {
                            AllBackupFileActivity.this.dirLevel = 0;
                        }

                        // All three lists are cleared on each successful load, so any earlier
                        // selection is dropped.
                        mFileList.clear();
                        mSelectedList.clear();
                        mNoDirFileList.clear();
                        if (!EmptyUtils.isEmpty(fileList)) {
                            //如果是二级目录且是PC端，则修改名称
                            if ((dirLevel == 1) && isPcClient) {
                                for (OneFile file : fileList) {
                                    String uploadDirName = getResources().getString(R.string.file_manage_upload);
                                    String backupDirName = getResources().getString(R.string.txt_recent_backup);
                                    String myUploadDirName = getResources().getString(R.string.txt_my_upload);
                                    String myBackupDirName = getResources().getString(R.string.txt_my_backup);
                                    if (file.isDirectory() && uploadDirName.equals(file.getName())) { //上传
                                        file.setName(myUploadDirName);
                                        mFileList.add(file);
                                    } else if (file.isDirectory() && backupDirName.equals(file.getName())) { //备份
                                        file.setName(myBackupDirName);
                                        mFileList.add(file);
                                    } else {
                                        mFileList.add(file);
                                    }
                                }
                            } else {
                                mFileList.addAll(fileList);
                            }
                            // The file-only list is built after the renaming, from the final
                            // contents of mFileList.
                            for (OneFile file : mFileList) {
                                if (!file.isDirectory()) {
                                    mNoDirFileList.add(file);
                                }
                            }
                        } else { //列表为空
                            // Only the empty message is set here; notifyRefreshComplete is what
                            // shows the empty view.
                            initEmptyLayout();
                        }

                        notifyRefreshComplete();
                        // The sort button appears only from level 2 down, so it shows for the
                        // "backup\win\photo\" example above and is hidden at the root and at level
                        // 1.
                        if (dirLevel >= 2) { //二级及二级级以下目录可以显示排序按钮
                            mSortBtn.setVisibility(View.VISIBLE);
                        } else {
                            mSortBtn.setVisibility(View.GONE);
                        }

                    }
                });
                // mUserSettings cannot be null at this point because it is filled above, and the
                // stored integer decides the order the request asks for.
                mOrderType = FileOrderType.getType(mUserSettings.getFileOrderType());
                api.setOrder(mOrderType.toString());
                api.setClientList(mClientList);
                api.setDirType(true);
                api.list("all");
            } else {
                // Because mFileType is always ALL, this branch is not taken.
                dismissLoading();
            }
        }
    }

    /**
     * 得到目录的父目录，eg: \oneSpace\backup\win\photo\2000.jpg->\oneSpace\backup\win\photo\
     *
     * @param path 文件路径
     * @return 当前文件路径的上级路径
     */
    private String getParentPath(String path) {
        // The trailing backslash is stripped and everything up to the last remaining backslash is
        // kept: "a\b\c\" becomes "a\b\c", the last backslash is at index 3, and the result is
        // "a\b\". A path with no backslash gives "", which is the root.
        if (path.endsWith("\\")) { // 去掉最后一个反斜杠
            path = path.substring(0, path.length() - 1);
        }
        // 查找上一个反斜杠的位置
        int lastIndex = path.lastIndexOf("\\");
        // 返回到父目录的完整路径
        return path.substring(0, lastIndex + 1);
    }

    /**
     * 初始化Adapter
     */
    private void initAdapter() {
        // The adapter holds these same list objects, so later changes to them only need
        // notifyDataSetChanged.
        mListAdapter = new OneFileListAdapter(this,
                mLoginSession, mFileList, mSelectedList);
        /*勾选框enable=true*/
        mListAdapter.setCheckAble(true);
        mListAdapter.setOnItemClickListener(mFileItemClickListener);
        mListAdapter.setOnItemLongClickListener(mFileItemLongClickListener);
        // Without registering this id, taps on the per-row select button would not reach the child
        // click listener.
        mListAdapter.addChildClickViewIds(R.id.ibtn_select);
        mListAdapter.setOnItemChildClickListener(mFileItemChildClickListener);
        /*初始化*/
        RecyclerView recyclerView = (RecyclerView) $(R.id.recycler_view);
        recyclerView.setLayoutManager(new RecyclerLinearLayoutManager(this));
        recyclerView.setAdapter(mListAdapter);
    }

    /**
     * 初始化布局
     */
    private void initEmptyLayout() {
        //初始化布局
        mEmptyLayout = (EmptyLayout) $(R.id.layout_empty, View.GONE);
        // At the root the message depends on the client type; in any subfolder a generic
        // empty-list message is used.
        int emptyContentFormat;
        if (mFileType == OneFileType.ALL && curPath.equals("")) {
            emptyContentFormat = isPcClient ? R.string.txt_empty_pc_backup : R.string.txt_empty_phone_backup;
        } else {
            emptyContentFormat =  R.string.txt_empty_file_list;
        }
        mEmptyLayout.setEmptyImage(R.drawable.empty_filelist);
        mEmptyLayout.setEmptyContent(emptyContentFormat);
    }

    /**
     * 初始化Title(空间 | 文件传送 & 搜索 | 多选)
     */
    private void initTitleLayout() {
        //初始化
        mTitleLayout = (TitleBackLayout) $(R.id.all_file_title);
        // The title back arrow goes up one folder and closes the screen only when already at the
        // root.
        mTitleLayout.addBackClickListener(v -> {
            if (!tryBackToParentDir()) {
                finish();
            }
        });
        mTitleLayout.setLeftTextVisible(false);
        mTitleLayout.setTransBtnVisible(View.VISIBLE);
        mTitleLayout.setUploadBtnVisible(View.GONE);
        //更新标题名称
        String title;
        // The root title depends on the client type, and it is pushed as entry 0 of the title
        // stack.
        if (isPcClient) {
            title = getResources().getString(R.string.item_tool_pc_backup);
        } else
            title = getResources().getString(R.string.item_title_all);

        mTitleNameList.add(title);
        dirLevel = 0;
        updateTitle(title);
        // Opens the transfer screen.
        mTitleLayout.addTransClickListener(v -> {
            //空间 | 文件传送 按钮
            startActivity(new Intent(this, TransActivity.class));
        });
        //上传按钮，点击弹出popWindows
        mTitleLayout.setOnUploadClickListener(v -> {
            FastClickCheckUtil.check(v);
            mSelectMangeTypeView = new SelectManageTypeView(this, "");
            mSelectMangeTypeView.showPopupCenter(mTitleLayout);
        });
        //多选点击事件
        mTitleLayout.setOnSelectListener(new TitleBackLayout.OnFileSelectListener() {
            // Closing the title's select bar clears the selection and leaves select mode; the
            // other callback selects all files or none.
            @Override
            public void onDismiss() {
                doAll(false);
                showSelectAndOperatePanel(false);
            }

            @Override
            public void onSelect(boolean selectAll) {
                doAll(selectAll);
            }
        });
    }

    /**
     * 初始化文件传送按钮
     */
    private void initTransViews() {
        // The badge starts hidden and reading "0"; refreshTransferList sets its real count and
        // visibility.
        ImageView transBtn = (ImageView) $(R.id.ibtn_title_trans);
        mTransferBadgeView = new BadgeView(this);//空间 | 文件传输
        mTransferBadgeView.setText("0");//设置默认的个数
        mTransferBadgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);//显示在右上角
        mTransferBadgeView.setBadgeMargin(0, 0, 0, 0);//0:左、1:上、2:右、3:下
        mTransferBadgeView.setTargetView(transBtn);
        mTransferBadgeView.setTypeface(Typeface.DEFAULT);//字体
        mTransferBadgeView.setVisibility(View.GONE);
    }

    /**
     * 初始化View、事件、SwipeRefreshView
     */
    private void initView() {
        //初始化布局
        mPullRefreshLayout = (PullRefreshLayout) $(R.id.layout_recycler_view, View.VISIBLE);
        //头部下拉刷新控件
        mRefreshHeaderView = (NormalHeaderView) $(R.id.pull_refresh_header);
        // Pull-down reloads the current folder after a 350 ms delay.
        mRefreshHeaderView.setOnRefreshListener(v -> {
            v.postDelayed(() -> {
                getOneFileList(curPath);
            }, 350);
        });
        //尾部上拉加载控件
        mRefreshFooterView = (NormalFooterView) $(R.id.pull_load_more_footer);
        // The whole folder arrives in one response, so pull-up only shows the all-loaded toast and
        // stops the footer.
        mRefreshFooterView.setOnLoadListener(v -> {
            v.postDelayed(() -> {
                ToastHelper.showToast(R.string.all_loaded);
                mRefreshFooterView.stopLoad();
            }, 350);
        });

        //排序按钮
        mSortBtn = (ImageView) $(R.id.ibtn_sort, view -> showOrderPopView(view));
        // The title layout is set up before the adapter and the panel, since later updates write
        // titles and counts to it; initEmptyLayout must run before any notifyRefreshComplete uses
        // mEmptyLayout.
        initTitleLayout();//初始化Title(空间 | 文件传送 & 搜索 | 多选)

        initTransViews();//初始化空间 | 文件传送
        initEmptyLayout();//初始化Empty布局
        initAdapter();//初始化Adapter

        showSearchLayout();//搜索布局

        // The panel is assigned last, so nothing that touches mManagePanel may run before initView
        // has finished.
        mManagePanel = (FileManagePanel) $(R.id.layout_operate_bottom_panel);
        mManagePanel.setOnOperateListener(mFileManageListener);
    }

    /**
     * 返回上一级，更新Title，下拉刷新
     */
    @Override
    public void onBackPressed() {
        //批量选择模式下，取消批量选择
        if (mTitleLayout.isSelectView()) {
            // Back is handled in this order: close the title select bar, then leave select mode,
            // then go up a folder, and only at the root fall back to the default.
            mTitleLayout.showSelectedView(false, true);
            mSelectedList.clear();
        } else if (mListAdapter.isSelectMode) {//批量选择模式下，取消底部操作节目
            showSelectAndOperatePanel(false);
        } else if (!tryBackToParentDir()) {
            super.onBackPressed();
        }
    }

    /**
     * 更新以下内容：
     * 1、List为空时显示Empty布局、更新List数据
     * 2、隐藏后台loading、刷新SwipeRefresh
     * 3、文件夹个数、选中文件夹个数，显示TitleLayout
     * 4、刷新适配器
     */
    private void notifyRefreshComplete() {
        // An empty list shows the empty view in place of the refreshable list.
        if (mFileList.isEmpty()) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mPullRefreshLayout.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mPullRefreshLayout.setVisibility(View.VISIBLE);
        }
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
        mListAdapter.notifyDataSetChanged();
        // With nothing selected, select mode is left; with a selection, the selection is cleared
        // after the counts and rows have been drawn.
        if (mSelectedList.isEmpty()) {
            showSelectAndOperatePanel(false);
        } else {
            mSelectedList.clear();
        }

        dismissLoading();
        mRefreshFooterView.stopLoad();
        mRefreshHeaderView.stopRefresh();
    }

    //暂停刷新UI线程
    private void pauseRefreshUiThread() {
        if (mThread != null) {
            mThread.pauseThread();
        }
    }

    /**
     * 刷新FileTransferTitle
     */
    private synchronized void refreshTransferList() {
        // The badge shows the sum of the download and upload queue sizes, capped at display as
        // "99+": 60 downloads plus 50 uploads gives 110, shown as "99+". When the service or its
        // upload list is missing, the badge is left as it is.
        OneSpaceService service = MyApplication.getService();
        if (service != null && service.getUploadList() != null) {
            int size = service.getDownloadList().size() + service.getUploadList().size();
            if (size > 0) {
                if (size > 99) {
                    mTransferBadgeView.setText("99+");
                } else {
                    mTransferBadgeView.setText(String.valueOf(size));
                }
                mTransferBadgeView.setVisibility(View.VISIBLE);
            } else {
                mTransferBadgeView.setVisibility(View.GONE);
            }
        }
    }

    //恢复刷新UI线程
    private void resumeRefreshUiThread() {
        if (mThread != null) {
            mThread.resumeThread();
        }
    }

    /**
     * @param enable true:是多选模式，显示Title勾选框
     * @param position 选中的位置
     */
    private void setMultiModel(boolean enable, int position) {
        // Nothing happens when the mode is unchanged, so entering select mode a second time does
        // not add another item.
        if (mListAdapter.isSelectMode == enable) {
            return;
        }
        if (enable) {
            // Turning the mode on adds the item at position as the first selection.
            mSelectedList.add(mFileList.get(position));
            updateSelectAndManagePanel(false, false);
            showSelectAndOperatePanel(true);
            mListAdapter.setSelectMode(true);
        } else {
            showSelectAndOperatePanel(false);
            mListAdapter.setSelectMode(false);
        }
        mListAdapter.notifyDataSetChanged();
    }

    //创建排序的PopWindow
    private void showOrderPopView(View v) {
        int normalColor = ContextCompat.getColor(this, R.color.color_EBB973);
        int normalColor1 = ContextCompat.getColor(this, R.color.color_271C0C);

        // The stored order value is mapped to a menu id: 0 and 1 map to 1 (name item), 2 and 3 to
        // 3 (time item), 4 and 5 to 2 (space item); any other value keeps the previous
        // selectedSortId.
        int mOrderPosition = mUserSettings.getFileOrderType();
        switch (mOrderPosition) {
            case 0:
            case 1:
                selectedSortId = 1;
                break;
            case 2:
            case 3:
                selectedSortId = 3;
                break;
            case 4:
            case 5:
                selectedSortId = 2;
                break;
        }

        //排序菜单列表
        List<MenuItem> list = new ArrayList<>();
        // The active item gets the highlight color and an arrow icon, ascending for an even stored
        // value and descending for an odd one; the other items get the no-sort icon and the plain
        // color.
        if (selectedSortId == 1) {
            list.add(new MenuItem(mUserSettings.getFileOrderType() % 2 == 0 ?
                    R.drawable.sort_asc : R.drawable.sort_desc, 1, getString(R.string.title_cmd_name_sort), normalColor, false,
                    false));
        } else {
            list.add(new MenuItem(R.drawable.icon_sort_none, 1, getString(R.string.title_cmd_name_sort), normalColor1, false,
                    false));
        }

        if (selectedSortId == 2) {
            list.add(new MenuItem(mUserSettings.getFileOrderType() % 2 == 0 ?
                    R.drawable.sort_asc : R.drawable.sort_desc, 2, getString(R.string.title_cmd_space_sort), normalColor, false,
                    false));
        } else {
            list.add(new MenuItem(R.drawable.icon_sort_none, 2, getString(R.string.title_cmd_space_sort), normalColor1, false,
                    false));
        }

        if (selectedSortId == 3) {
            list.add(new MenuItem(
                    mUserSettings.getFileOrderType() % 2 == 0 ?
                            R.drawable.sort_asc : R.drawable.sort_desc, 3,
                    getString(R.string.title_cmd_time_sort), normalColor, true,
                    false, false, false));
        } else {
            list.add(new MenuItem(R.drawable.icon_sort_none, 3, getString(R.string.title_cmd_time_sort), normalColor1, true,
                    false, false, false));
        }

        DropPopMenu dropPopMenu = new DropPopMenu(this);
        dropPopMenu.setTriangleIndicatorViewColor(0x0F000000);//设置menu顶部三角指示的颜色
        dropPopMenu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        dropPopMenu.setItemTextColor(0x0F271C0C);//设置字体的颜色

        //更新列表数据：更新文字高亮以及修改倒三角图标
        dropPopMenu.setOnItemClickListener((itemView, menuView, position, id, item) -> {
            // Menu positions 0 to 2 become ids 1 to 3. Choosing an item toggles to descending only
            // when its ascending order is already active; otherwise it chooses ascending. From the
            // default TIME_DESC, a tap on time gives TIME_ASC and a second tap gives TIME_DESC.
            selectedSortId = position + 1;
            FileOrderType mOrderType= null;

            switch (position) {
                case 0://文件名
                    mOrderType = this.mOrderType == FileOrderType.NAME_ASC ? FileOrderType.NAME_DESC : FileOrderType.NAME_ASC;
                    break;
                case 1://文件大小
                    mOrderType = this.mOrderType == FileOrderType.SIZE_ASC ?
                            FileOrderType.SIZE_DESC : FileOrderType.SIZE_ASC;
                    break;
                case 2://创建时间：向下 -> 向上的倒三角
                    mOrderType = this.mOrderType == FileOrderType.TIME_ASC ?
                            FileOrderType.TIME_DESC : FileOrderType.TIME_ASC;
                    break;
            }
            this.mOrderType = mOrderType;
            // The new order is stored in the settings object, the session and the database before
            // the reload, because getOneFileList reads the order back from mUserSettings.
            mUserSettings.setFileOrderType(FileOrderType.getTypeInter(mOrderType));
            LoginManage.getInstance().getLoginSession().setUserSettings(mUserSettings);
            UserSettingDao.update(mUserSettings);

            getOneFileList(curPath);
        });
        dropPopMenu.setMenuList(list);
        dropPopMenu.show(v);

        // The window alpha is set back to fully opaque after the popup is shown.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 设置屏幕透明度0.0-1.0 1表示完全不透明，0为完全透明
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }

    /********************************* OnClick Event *********************************/

    /**
     * 展示搜索布局
     */
    private void showSearchLayout() {
        RelativeLayout siteLayout = (RelativeLayout) $(R.id.layout_search);
        siteLayout.setVisibility(View.VISIBLE);
        ClearEditText searchEt = (ClearEditText) $(R.id.search_edit);
        searchEt.setHint(R.string.hint_search_content);
        // Tapping the search field opens the search screen with the client type, the file type,
        // the current path and the client list.
        searchEt.setOnClickListener(v -> {
            //1、跳到搜素界面
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("isPcClient", isPcClient);
            intent.putExtra("type", mFileType);
            intent.putExtra("mSearchPath",curPath);
            intent.putStringArrayListExtra("client", mClientList);
            startActivity(intent);
        });
    }

    /**
     * 展示TitleLayout、Channel、ManagePanel
     *
     * @param isSelect true:是多选模式，显示Title勾选框
     */
    private void showSelectAndOperatePanel(boolean isSelect) {
        // Only forwards to showSelectedView.
        showSelectedView(isSelect);
    }

    //启动刷新UI的线程
    private void startRefreshUiThread() {
        // A new thread is made only when none exists or the old one has ended, because a Thread
        // cannot be started twice.
        if (mThread == null || !mThread.isAlive()) {
            mThread = new UiThread();
            mThread.start();
        }
    }

    //停止刷新UI的线程
    private void stopRefreshUiThread() {
        if (mThread != null) {
            // The thread is signalled to stop and dropped, so the next onResume starts a fresh
            // one.
            mThread.stopThread();
            mThread = null;
        }
    }

    /********************************* Other Event *********************************/

    /**
     * 返回上级目录
     *
     * @return true:回退成功
     */
    private boolean tryBackToParentDir() {
        //如果已经是在最上层了，根目录，不能继续返回
        if (EmptyUtils.isEmpty(curPath)) {
            // An empty path means the root, so there is nothing to go up to.
            return false;
        }
        if (mFileType == OneFileType.ALL) {//回退到全部文件界面
            backToParentDir(curPath);
            return true;
        }
        return false;
    }

    /**
     * 更新多选栏和ManagePanel
     *
     * @param switchMangeBar 传给ManagePanel的参数
     * @param isSingleSelect 传给ManagePanel的参数
     */
    private void updateSelectAndManagePanel(boolean switchMangeBar, boolean isSingleSelect) {
        //更新TitleLayout右上角多选按钮
        updateSelectBar(mNoDirFileList.size(), mSelectedList.size());
        //更新ManagePanel按钮
        updateManageBar(mFileType, mSelectedList, switchMangeBar, isSingleSelect);
    }

    /**
     * 更新 选中文件的个数
     */
    private void updateSelectPosition() {
        //更新TitleLayout右上角的多选按钮
        updateSelectAndManagePanel(false, false);
        //多选标题状态按钮
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
    }

    /**
     * 更新 文件管理选项
     */
    private void updateSelectView() {
        // The panel is redrawn with both flags false, and the title counts use the number of files
        // only.
        mManagePanel.updatePanelItems(mFileType, false, false, mSelectedList);
        mTitleLayout.updateCount(mNoDirFileList.size(), mSelectedList.size());
    }

    /**
     * @param isSelected true:选中所有
     */
    public void doAll(boolean isSelected) {
        // Select-all takes every non-directory entry; deselect leaves the list empty.
        mSelectedList.clear();
        if (isSelected) {
            for (OneFile file : mFileList) {
                if (!file.isDirectory()) {
                    mSelectedList.add(file);
                }
            }
        }
        //多选标题、ManagePanel
        mTitleLayout.updateCount(mNoDirFileList.size(), mSelectedList.size());
        mListAdapter.notifyDataSetChanged();
        updateSelectAndManagePanel(false, false);
    }

    /**
     * 下拉刷新
     */
    public void autoPullToRefresh() {
        // The reload always reads curPath when the 350 ms delay ends, not when it is posted.
        new Handler().postDelayed(() -> {
            getOneFileList(curPath);
        }, 350);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // "PcClient" limits the listing to the "win" client, and "PhoneClient" to "android"
            // and "ios"; a missing or other value leaves the client list empty and isPcClient
            // false.
            String backupClient = intent.getStringExtra("backupClient");
            if ("PcClient".equals(backupClient)) {
                isPcClient = true;
                mClientList.clear();
                mClientList.add("win");
            } else if ("PhoneClient".equals(backupClient)) {
                isPcClient = false;
                mClientList.clear();
                mClientList.add("android");
                mClientList.add("ios");
            }
        }
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.activity_all_file); /*布局*/

        // The session is needed before initView because the adapter is built with it.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        initView();
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears pending retries and badge messages on handler, so none of them run after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing leaves select mode and stops the badge thread.
        setMultiModel(false, 0);//取消多选模式
        stopRefreshUiThread();//停止刷新UI的线程
    }

    @Override
    public void onResume() {
        super.onResume();
        // The badge thread runs only between onResume and onPause.
        startRefreshUiThread();
        mSelectedList.clear();
        //网络错误
        if (!NetCheckUtil.isNetworkAvailable(this)) {
            ToastHelper.showToast(R.string.network_not_available);
            mEmptyLayout.setVisibility(View.VISIBLE);
            mPullRefreshLayout.setVisibility(View.GONE);
            return;
        }

        //List为空，展示等待动画并获取文件列表
        if (mFileList.isEmpty()) {
            showLoading(R.string.loading, true);
            getOneFileList(curPath);
        }
    }

    /**
     * @param show true:显示TitleLayout多选栏、ManagePanel
     */
    public void showSelectedView(boolean show) {
        // Showing the select view reveals the title select bar and the bottom panel; hiding it
        // removes both.
        if (show) {//配置多选图标界面、FileManagePanel
            mTitleLayout.showSelectedView(true);
            mManagePanel.setVisibility(View.VISIBLE);
            mManagePanel.showPanel(true);
        } else {
            mTitleLayout.showSelectedView(false, false);
            mManagePanel.setVisibility(View.GONE);
            mManagePanel.hidePanel(true, false);
        }

        // The adapter's mode always follows the panel, whichever branch ran.
        mListAdapter.setSelectMode(show);
    }

    /********************************* Getter & Setter *********************************/

    /**
     * @param type ManagePanel的类型
     * @param selectList 已选中的文件
     * @param show 传给ManagePanel的参数
     * @param isSingleSelect 传给ManagePanel的参数
     */
    public void updateManageBar(OneFileType type, ArrayList<OneFile> selectList,
                                boolean show, boolean isSingleSelect) {

        // The listener is attached again before each update, and the items are then rebuilt for
        // the given selection.
        mManagePanel.setOnOperateListener(mFileManageListener);
        mManagePanel.updatePanelItems(type, show, isSingleSelect, selectList);
    }

    /**
     * @param totalCount 文件总个数
     * @param selectCount 已选中的文件个数
     */
    public void updateSelectBar(int totalCount, int selectCount) {
        mTitleLayout.updateCount(totalCount, selectCount);
    }

    public void updateTitle(String name) {
        mTitleLayout.setTitle(name);
    }

    /********************************* UiThread *********************************/

    public class UiThread extends Thread {
        /**
         * Both flags are written by the activity and read in run; stop ends the loop, and pause
         * parks it on this object's monitor.
         */
        private boolean stop = false;
        private boolean pause = false;

        public void pauseThread() {
            this.pause = true;
        }

        public void resumeThread() {
            // The notify happens under the same monitor that run waits on, so a paused loop wakes
            // up and continues.
            synchronized (this) {
                this.pause = false;
                this.notify();
            }
        }

        @Override
        public void run() {
            while (!stop) {
                // When paused, the loop waits until resumeThread notifies it; an interrupt from
                // stopThread ends the wait with an exception, which is caught before the stop flag
                // is checked again.
                if (pause) {
                    try {
                        synchronized (this) {
                            this.wait();
                        }
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
                // Each pass posts one refresh message and then sleeps 2000 ms; an interrupt during
                // the sleep is caught and the loop checks the stop flag again.
                try {
                    Message msg = new Message();
                    msg.what = MSG_REFRESH_UI;
                    handler.sendMessage(msg);
                    Thread.sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void stopThread() {
            // The interrupt cuts short a sleep or wait in progress, so the loop sees the stop flag
            // without waiting up to 2000 ms.
            stop = true;
            interrupt();
        }
    }
}
