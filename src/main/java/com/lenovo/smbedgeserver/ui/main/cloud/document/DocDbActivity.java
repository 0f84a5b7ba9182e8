/*
 * Lists the document files stored on a device one page at a time, filtered by a document-type tab
 * and by backup user, and lets the user select files and run file operations on them.
 * getOneFileList builds a ListDbOneDeviceApi request from the current type filter, sort order,
 * backup uuid and page number. Its callback fills mFileList, and notifyRefreshComplete then syncs
 * the empty view, the counts and the refresh widgets. The item listeners, the manage panel
 * listener and the title's select-all callback all change mFileList and mSelectedList, which the
 * adapter also holds, so each change is followed by notifyDataSetChanged and a count update. A
 * background UiThread, started in onResume and stopped in onPause, posts a message every two
 * seconds so the main-thread handler can refresh the transfer badge.
 */
package com.lenovo.smbedgeserver.ui.main.cloud.document;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.db.bean.UserSettings;
import com.lenovo.smbedgeserver.db.dao.UserSettingDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.OneFileManage;
import com.lenovo.smbedgeserver.model.TokenManage;
import com.lenovo.smbedgeserver.model.adapter.OneFileListAdapter;
import com.lenovo.smbedgeserver.model.deviceapi.api.backup.GetBackUpUserListOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.api.file.ListDbOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.bean.backup.BackupUser;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.FileOrderType;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.TabEntityTrans;
import com.lenovo.smbedgeserver.service.OneSpaceService;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.ui.main.cloud.SearchActivity;
import com.lenovo.smbedgeserver.ui.trans.othertrans.TransActivity;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.FastClickCheckUtil;
import com.lenovo.smbedgeserver.utils.FileUtils;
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
import com.lenovo.smbedgeserver.widget.tablayout.CommonTabLayout;
import com.lenovo.smbedgeserver.widget.tablayout.listener.CustomTabEntity;
import com.lenovo.smbedgeserver.widget.tablayout.listener.OnTabSelectListener;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;
import com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The first load runs from onCreate through initView, initTabLayout and initType. onResume asks
 * for page 0 again whenever mFileList is still empty at that point.
 */
public class DocDbActivity extends MyBaseActivity {
    private static final String TAG = "DocDbActivity";
    private OneFileListAdapter mListAdapter;
    private TitleBackLayout mTitleLayout;
    private EmptyLayout mEmptyLayout;
    private PullRefreshLayout mPullRefreshLayout;
    private NormalHeaderView mRefreshHeaderView;
    private NormalFooterView mRefreshFooterView;

    private FileManagePanel mManagePanel;

    private SelectManageTypeView mSelectMangeTypeView;
    /**
     * The message code that UiThread sends and that handler matches before it refreshes the
     * transfer badge.
     */
    private static final int MSG_REFRESH_UI = 10;
    private BadgeView mTransferBadgeView;

    /**
     * The extension filter sent with every list request and handed to the search screen; initType
     * rewrites it in place for the selected tab.
     */
    private final ArrayList<String> mDocumentType = new ArrayList<>();
    /**
     * mPage is the last page index that loaded (0-based) and mPages is the page count the server
     * reported. Both change only when a non-empty page arrives. The footer loads more only while
     * mPage < mPages - 1: with pages = 3 and page 1 loaded, 1 < 2 and page 2 is requested; after
     * page 2, 2 < 2 is false and the all-loaded toast shows.
     */
    private int mPage = 0, mPages = 0;
    private final OneFileType mFileType = OneFileType.DOC;
    /**
     * getOneFileList overwrites this from the stored user settings before every request, so the
     * stored value decides the order that is sent.
     */
    private FileOrderType mOrderType = FileOrderType.TIME_DESC;
    /**
     * The same list object is given to the adapter, so in-place changes here show up after
     * notifyDataSetChanged. Page 0 replaces its contents and later pages append to it.
     */
    private final ArrayList<OneFile> mFileList = new ArrayList<>();
    /**
     * The files currently selected; it is passed to the adapter together with mFileList and is
     * what the manage panel operates on.
     */
    private final ArrayList<OneFile> mSelectedList = new ArrayList<>();

    /**
     * Taken from the session on the first getOneFileList call that has a session. showOrderPopView
     * reads it without a null check, so it relies on that call having happened.
     */
    private UserSettings mUserSettings = null;
    /**
     * An index into TAB_ITEM_TITLE and into the cases of initType.
     */
    public int mCurTabPosition = 0;


    /**
     * The tab titles in display order. Tab i is turned into a filter by case i of initType; the
     * sixth tab's filter there is "txt".
     */
    private final static int[] TAB_ITEM_TITLE = {
            R.string.item_type_all,
            R.string.document_type_doc,
            R.string.document_type_xls,
            R.string.document_type_ppt,
            R.string.document_type_pdf,
            R.string.document_type_other,
    };

    /**
     * Filled by getBackupUser. In the backup user popup, row i + 2 shows entry i of this list.
     */
    private final ArrayList<BackupUser> mBackupUserList = new ArrayList<>();

    /**
     * In select mode a tap toggles the file in mSelectedList and refreshes counts and the panel.
     * Otherwise the file opens, with the whole list and the position handed to
     * FileUtils.openOneFile.
     */
    private final OnItemClickListener mFileItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(@NotNull BaseQuickAdapter<?, ?> adapter, @NotNull View view, int position) {
            if (mListAdapter.isSelectMode) {
                // The checkbox state before it is toggled decides between remove and add, so the
                // checkbox and mSelectedList flip together.
                CheckBox cbSelect = $(view, R.id.cb_select);
                OneFile file = mFileList.get(position);
                if (cbSelect.isChecked()) {
                    mSelectedList.remove(file);
                } else {
                    mSelectedList.add(file);
                }
                cbSelect.toggle();
                updateSelectPosition();
                mListAdapter.notifyDataSetChanged();
                updateSelectAndManagePanel(false, false);
            } else {
                FileUtils.openOneFile(mLoginSession, DocDbActivity.this, position, mFileList, mFileType);
            }


        }
    };

    /**
     * Outside select mode, a long press clears the selection and enters multi mode with the
     * pressed file as the first selected item. In select mode it toggles the file the same way a
     * tap does. Returning true consumes the event.
     */
    private final OnItemLongClickListener mFileItemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(@NotNull BaseQuickAdapter<?, ?> adapter, @NotNull View view, int position) {
            if (!mListAdapter.isSelectMode) {
                mSelectedList.clear();
                setMultiModel(true, position);
            } else {
                CheckBox cbSelect = $(view, R.id.cb_select);
                OneFile file = mFileList.get(position);

                if (cbSelect.isChecked()) {
                    mSelectedList.remove(file);
                } else {
                    mSelectedList.add(file);
                }
                cbSelect.toggle();
                updateSelectPosition();
                mListAdapter.notifyDataSetChanged();
            }
            updateSelectView();
            updateSelectAndManagePanel(false, false);
            return true;
        }
    };

    /**
     * Fires only for R.id.ibtn_select, the id registered in initAdapter. In select mode it toggles
     * the file. Otherwise it selects only that file, stores its position for a later SELECT_MORE,
     * and asks the panel to update with both flags set.
     */
    private final OnItemChildClickListener mFileItemChildClickListener = new OnItemChildClickListener() {
        @Override
        public void onItemChildClick(@NotNull BaseQuickAdapter<?, ?> adapter, View view, int position) {
            boolean multiMode = mListAdapter.isSelectMode;
            if (view.getId() == R.id.ibtn_select) {
                if (multiMode) {
                    CheckBox cbSelect = $(view, R.id.cb_select);

                    OneFile file = mFileList.get(position);

                    if (cbSelect.isChecked()) {
                        mSelectedList.remove(file);
                    } else {
                        mSelectedList.add(file);
                    }
                    cbSelect.toggle();
                    updateSelectPosition();
                    mListAdapter.notifyDataSetChanged();
                } else {
                    mSelectedList.clear();
                    OneFile file = mFileList.get(position);
                    mSelectedList.add(file);
                    // The SELECT_MORE action in mFileManageListener reads this to seed multi mode
                    // with the same file.
                    selectPosition = position;
                    updateSelectAndManagePanel(true, true);
                }
                updateSelectView();
                updateSelectAndManagePanel(false, false);
            }
        }
    };

    /**
     * An empty list shows a toast and does nothing else. MORE, SELECT_MORE and BACK only change
     * the panel or the selection. Every other action goes to OneFileManage, whose completion
     * callback reloads page 0 after DELETE and RENAME, reloads after 3000 ms after MOVE_IN, does
     * nothing after ATTR, and otherwise ends the refresh and leaves multi mode.
     */
    private final FileManagePanel.OnFileManageListener mFileManageListener = new FileManagePanel.OnFileManageListener() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onClick(View v, ArrayList<?> list, FileManageAction action) {
            if (EmptyUtils.isEmpty(list)) {
                ToastHelper.showToast(R.string.tip_select_file);
            } else {
                // The OneFileManage is built on every click, including MORE, SELECT_MORE and BACK,
                // but only the default branch below calls manage on it.
                OneFileManage manage = new OneFileManage(DocDbActivity.this, mLoginSession, false, (boolean isEnd, String result) -> {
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
                            notifyRefreshComplete();
                            setMultiModel(false, 0);
                            break;
                    }
                });
                switch (action) {
                    case MORE:
                        updateSelectAndManagePanel(false, true);
                        break;
                    case SELECT_MORE:
                        mSelectedList.clear();
                        // The selection is cleared first so that setMultiModel adds the file at
                        // selectPosition as the only selected item.
                        setMultiModel(true, selectPosition);
                        break;
                    case BACK:
                        updateSelectAndManagePanel(false, false);
                        break;
                    // The unchecked cast assumes the panel hands back OneFile items.
                    default:
                        //noinspection unchecked
                        manage.manage(action, (ArrayList<OneFile>) list);
                        break;
                }
            }
        }

        @Override
        public void onDismiss() {

        }
    };

    /**
     * An empty string when all devices are shown; otherwise the uuid of the chosen backup user. It
     * is sent with each list request and passed to search.
     */
    protected String mCurBackupUuid = "";

    /**
     * Shows the loading view and requests page 0 after a 350 ms delay.
     */
    private void autoPullToRefresh() {
        final Handler handler = new Handler();
        handler.postDelayed(() -> {
            showLoading(R.string.loading, true);
            getOneFileList(0);
        }, 350);
    }

    /**
     * Asks the device for backup users with the client list ["android"]. Users whose client name
     * is exactly "iOS" are dropped, and a deleted-user suffix is added to the display name of
     * users whose delete flag is 1. A failure only shows a toast, so the earlier list stays in
     * place.
     */
    private void getBackupUser() {
        ArrayList<String> clientList = new ArrayList<>();
        clientList.clear();
        clientList.add("android");

        GetBackUpUserListOneDeviceApi api = new GetBackUpUserListOneDeviceApi(mLoginSession);
        api.setOnRequestListener(new GetBackUpUserListOneDeviceApi.OnRequestListener() {
            @Override
            public void onStart(String url) {

            }

            @Override
            public void onSuccess(String url, ArrayList<BackupUser> namelist) {
                // The list is cleared only on success, so the popup rows always come from one
                // response.
                mBackupUserList.clear();
                if (!EmptyUtils.isEmpty(namelist)) {
                    for (BackupUser user : namelist) {
                        if (!"iOS".equals(user.getClientName())) {
                            if (user.getIsUserDelete() == 1) {
                                user.setDisplayName(user.getDisplayName() + getString(R.string.tips_user_delete));
                            }
                            mBackupUserList.add(user);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String url, int errno, String errmsg) {
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errno, errmsg));
            }
        });
        api.setClientList(clientList);
        api.getUserInfo();
    }

    /**
     * While a token refresh is needed, the call reschedules itself every 2000 ms and checks again
     * each time. After that, page 0 replaces mFileList and clears the selection, while a higher
     * page appends to the list.
     */
    private void getOneFileList(final int page) {
        if (isNeedRefreshToken()) {
            final Handler handler = new Handler();
            handler.postDelayed(() -> getOneFileList(page), 2000);
        } else {
            // Reads the session again because it may have been replaced while waiting for the
            // token. With no session the call ends the refresh and returns.
            mLoginSession = LoginManage.getInstance().getLoginSession();
            if (mLoginSession == null) {
                notifyRefreshComplete();
                return;
            }
            // Captured once. The order menu later changes this same object, so the changed order
            // is seen by every following request.
            if (null == mUserSettings) {
                mUserSettings = mLoginSession.getUserSettings();
            }

            ListDbOneDeviceApi listOneDeviceApi = new ListDbOneDeviceApi(mLoginSession, mFileType);
            listOneDeviceApi.setOnFileListListener(new ListDbOneDeviceApi.OnFileDBListListener() {
                @Override
                public void onStart(String url) {
                }

                @Override
                public void onSuccess(String url, OneFileType type, int total, int pages, int page, ArrayList<OneFile> list) {
                    // Clearing on page 0 keeps results from an earlier filter, order or user out
                    // of the new list. The selection is cleared with it because the old entries
                    // are gone.
                    if (page == 0) {
                        mFileList.clear();
                        mSelectedList.clear();
                    }
                    // An empty page leaves mPage and mPages as they were, so the footer's
                    // more-pages check does not move.
                    if (!EmptyUtils.isEmpty(list)) {
                        mFileList.addAll(list);
                        mPage = page;
                        mPages = pages;
                    }
                    notifyRefreshComplete();
                }

                @Override
                public void onFailure(String url, int errno, String errmsg) {
                    // Every branch ends with notifyRefreshComplete, so the loading view and
                    // refresh widgets stop even while a token retry is still pending. For 5001 and
                    // 5004, confirming the dialog calls gotoDeviceActivity(false).
                    switch (errno) {
                        // token expired: refresh it and retry
                        case -40001:
                            TokenManage.getInstance().refreshToken();
                            new Handler().postDelayed(() -> getOneFileList(page), 2000);
                            break;
                        case 5001:
                        case 5004:
                            new LenovoDialog.Builder(DocDbActivity.this)
                                    .title(R.string.tips)
                                    .content(R.string.request_connection_refused)
                                    .neutral(R.string.confirm)
                                    .onNeutral((dialog, which) -> {
                                        dialog.dismiss();
                                        gotoDeviceActivity(false);
                                    })
                                    .show();
                            break;
                        default:
                            ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errno, errmsg));
                            break;
                    }
                    notifyRefreshComplete();
                }
            });
            // The stored settings integer is turned back into an order on each call, and its
            // toString is what the request carries.
            mOrderType = FileOrderType.getType(mUserSettings.getFileOrderType());
            listOneDeviceApi.setDocumentType(mDocumentType);
            // Requests 100 files per page.
            listOneDeviceApi.setPageNum(100);
            listOneDeviceApi.setUuid(mCurBackupUuid);
            listOneDeviceApi.setOrder(mOrderType.toString());
            // Results come back through the listener set above, and page is echoed to onSuccess.
            listOneDeviceApi.list(page);
        }
    }


    /**
     * The adapter gets the activity's own mFileList and mSelectedList. Registering
     * R.id.ibtn_select as a child click view is what routes that button to
     * mFileItemChildClickListener.
     */
    private void initAdapter() {
        mListAdapter = new OneFileListAdapter(this, mLoginSession, mFileList, mSelectedList);
        mListAdapter.setCheckAble(true);
        mListAdapter.setOnItemClickListener(mFileItemClickListener);
        mListAdapter.setOnItemLongClickListener(mFileItemLongClickListener);
        mListAdapter.addChildClickViewIds(R.id.ibtn_select);
        mListAdapter.setOnItemChildClickListener(mFileItemChildClickListener);

        RecyclerView recyclerView = $(R.id.recycler_view);
        RecyclerLinearLayoutManager mLinearLayoutManager = new RecyclerLinearLayoutManager(
                this);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setAdapter(mListAdapter);
    }

    private void initEmptyLayout() {
        mEmptyLayout = $(R.id.layout_empty, View.GONE);
        mEmptyLayout.setEmptyImage(R.drawable.empty_doc);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_doc);
    }

    /**
     * Builds one tab per entry of TAB_ITEM_TITLE. The initType call made here, with the current
     * position, sets the filter and starts the first page-0 load.
     */
    private void initTabLayout() {
        final ArrayList<CustomTabEntity> tabs = new ArrayList<>();
        for (int itemTitle : TAB_ITEM_TITLE) {
            tabs.add(new TabEntityTrans(getString(itemTitle)));
        }
        CommonTabLayout mTabLayout = $(R.id.tab_layout);
        mTabLayout.setTabData(tabs);
        initType(mCurTabPosition);
        //tab监听
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // The new position is stored before initType runs, so the filter and
                // mCurTabPosition stay in step. Reselecting the current tab does not reload.
                mCurTabPosition = position;
                for (int i = 0; i < TAB_ITEM_TITLE.length; i++) {
                    if (i != position) {
                        initType(mCurTabPosition);
                    }
                }

            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    /**
     * A title tap opens the backup user popup, and upload opens SelectManageTypeView centred on
     * the title. The title's select listener selects all or none through doAll; on dismiss it
     * clears the selection and hides the select bar and panel.
     */
    private void initTitleLayout() {
        mTitleLayout = $(R.id.audio_title);
        mTitleLayout.setTitle(R.string.txt_all_device);
        mTitleLayout.setLeftTextVisible(false);
        mTitleLayout.setTransBtnVisible(View.VISIBLE);
        mTitleLayout.setTitleLineVisible(false);
        mTitleLayout.setUploadBtnVisible(View.VISIBLE);
        mTitleLayout.setArrowVisible(View.VISIBLE);
        mTitleLayout.addTitleClickListener(v -> {
            FastClickCheckUtil.check(v);
            showBackupUserPopView(mTitleLayout);
        });
        mTitleLayout.addBackClickListener(v -> finish());
        mTitleLayout.addTransClickListener(v -> startActivity(new Intent(DocDbActivity.this, TransActivity.class)));
        mTitleLayout.setOnUploadClickListener(v -> {
            FastClickCheckUtil.check(v);
            mSelectMangeTypeView = new SelectManageTypeView(this, "");
            mSelectMangeTypeView.showPopupCenter(mTitleLayout);
        });
        mTitleLayout.setOnSelectListener(new TitleBackLayout.OnFileSelectListener() {
            @Override
            public void onDismiss() {
                doAll(false);
                showSelectAndOperatePanel(false);
            }

            @Override
            public void onSelect(boolean select) {
                doAll(select);
            }
        });
    }

    /**
     * The badge is attached to the transfer button and stays hidden until refreshTransferList
     * finds transfers in progress.
     */
    private void initTransViews() {
        ImageView ibtnTransfer = $(R.id.ibtn_title_trans);
        mTransferBadgeView = new BadgeView(this);
        mTransferBadgeView.setText("0");
        mTransferBadgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
        mTransferBadgeView.setBadgeMargin(0, 0, 0, 0);
        mTransferBadgeView.setTargetView(ibtnTransfer);
        mTransferBadgeView.setTypeface(Typeface.DEFAULT);
        mTransferBadgeView.setVisibility(View.GONE);
    }

    /**
     * Maps a tab index to an extension list. For example, index 2 gives ["xls"] and index 0 gives
     * doc, txt, xls, pdf and ppt. An index outside 0 to 5 keeps the previous filter. Every call
     * shows the loading view and requests page 0.
     */
    private void initType(int mCurTabPosition) {
        switch (mCurTabPosition) {
            case 0:
                mDocumentType.clear();
                mDocumentType.add("doc");
                mDocumentType.add("txt");
                mDocumentType.add("xls");
                mDocumentType.add("pdf");
                mDocumentType.add("ppt");
                break;
            case 1:
                mDocumentType.clear();
                mDocumentType.add("doc");
                break;
            case 2:
                mDocumentType.clear();
                mDocumentType.add("xls");
                break;
            case 3:
                mDocumentType.clear();
                mDocumentType.add("ppt");
                break;
            case 4:
                mDocumentType.clear();
                mDocumentType.add("pdf");
                break;
            case 5:
                mDocumentType.clear();
                mDocumentType.add("txt");
                break;
        }
        showLoading(R.string.loading, true);
        getOneFileList(0);
    }

    /**
     * initTabLayout runs after the title, empty layout, adapter and refresh views are set up.
     * initType starts a load whose completion, notifyRefreshComplete, uses all of them, and that
     * completion runs at once when there is no session.
     */
    private void initView() {
        mManagePanel = $(R.id.layout_operate_bottom_panel);
        mManagePanel.setOnOperateListener(mFileManageListener);

        initTitleLayout();
        initEmptyLayout();
        initTransViews();
        initAdapter();
        mPullRefreshLayout = $(R.id.layout_recycler_view, View.VISIBLE);
        mRefreshHeaderView = $(R.id.pull_refresh_header);
        mRefreshHeaderView.setOnRefreshListener(view -> view.postDelayed(() -> {
            showLoading(R.string.loading, true);
            getOneFileList(0);
        }, 350));
        mRefreshFooterView = $(R.id.pull_load_more_footer);
        // After 350 ms the next page is requested if one is left. setMultiModel then returns at
        // once if the mode already matches. Otherwise it leaves select mode when nothing is
        // selected, or enters it and adds file 0 when something is selected but the adapter is not
        // in select mode.
        mRefreshFooterView.setOnLoadListener(v -> v.postDelayed(() -> {
            if (mPage < mPages - 1) {
                showLoading(R.string.loading, true);
                // mPage moves only when the next page arrives, so a page that did not load is
                // asked for again on the next load event.
                getOneFileList(mPage + 1);
                setMultiModel(!mSelectedList.isEmpty(), 0);
            } else {
                ToastHelper.showToast(R.string.all_loaded);
                mRefreshFooterView.stopLoad();
            }
        }, 350));
        // The sort button opens the order popup anchored to itself.
        ImageButton ibtnOrder = $(R.id.ibtn_sort, view -> showOrderPopView(view));
        initTabLayout();
        showSearchLayout();
    }

    /**
     * When nothing is selected, or the list is empty, the selection is cleared and the select bar
     * and panel are hidden. The empty view and the list are then shown alternately. With no user
     * settings yet, only the adapter is notified and the counts and the header and footer are left
     * as they are.
     */
    private void notifyRefreshComplete() {
        if (mSelectedList.isEmpty() || mFileList.isEmpty()) {
            mSelectedList.clear();
            showSelectAndOperatePanel(false);
        }

        if (mFileList.isEmpty()) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mPullRefreshLayout.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mPullRefreshLayout.setVisibility(View.VISIBLE);
        }

        dismissLoading();
        if (mUserSettings == null) {
            mListAdapter.notifyDataSetChanged();
        } else {
            mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
            mListAdapter.notifyDataSetChanged();
            mRefreshFooterView.stopLoad();
            mRefreshHeaderView.stopRefresh();
        }
    }

    /**
     * The no-argument Handler uses the looper of the thread that builds the activity. Because of
     * that, refreshTransferList runs there even though the messages come from UiThread.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_UI:
                    refreshTransferList();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private UiThread mThread = null;

    /**
     * Loops until stopped, sending MSG_REFRESH_UI and then sleeping 2000 ms. pauseThread makes it
     * wait on its own monitor until resumeThread calls notify. stopThread sets the flag and
     * interrupts the thread so that a sleep or wait ends early.
     */
    public class UiThread extends Thread {
        private boolean stop = false;
        private boolean pause = false;

        public void pauseThread() {
            pause = true;
        }

        public void resumeThread() {
            synchronized (this) {
                pause = false;
                notify();
            }
        }

        @Override
        public void run() {
            while (!stop) {
                // An interrupt during wait is caught, and the loop then sends one more message
                // before it checks stop again.
                if (pause) {
                    try {
                        synchronized (this) {
                            wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    Message msg = new Message();
                    msg.what = MSG_REFRESH_UI;
                    handler.sendMessage(msg);
                    // An interrupt during this sleep is caught as well, and the loop condition
                    // then sees stop.
                    sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void stopThread() {
            stop = true;
            this.interrupt();
        }
    }

    private void pauseRefreshUiThread() {
        if (mThread != null)
            mThread.pauseThread();
    }

    private void resumeRefreshUiThread() {
        if (mThread != null)
            mThread.resumeThread();
    }

    /**
     * A new thread starts only when none is alive, so repeated onResume calls do not run two
     * pollers.
     */
    private void startRefreshUiThread() {
        if (mThread == null || !mThread.isAlive()) {
            mThread = new UiThread();
            mThread.start();
        }
    }

    /**
     * Drops the reference after stopping, so the next startRefreshUiThread creates a fresh thread;
     * a finished Thread cannot be started again.
     */
    private void stopRefreshUiThread() {
        if (mThread != null) {
            mThread.stopThread();
            mThread = null;
        }
    }

    /**
     * true copies every loaded file into the selection and false empties it. The counts and the
     * panel are refreshed afterwards.
     */
    public void doAll(boolean select) {
        mSelectedList.clear();
        if (select) {
            mSelectedList.addAll(mFileList);
        }
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
        mListAdapter.notifyDataSetChanged();
        updateSelectAndManagePanel(false, false);
    }

    /**
     * Adds the download and upload list sizes for the badge text, capped at "99+". For example, 60
     * + 45 = 105 shows "99+", and a total of 0 hides the badge. When there is no service or no
     * upload list, the badge is left as it was.
     */
    private synchronized void refreshTransferList() {
        OneSpaceService service = MyApplication.getService();
        if (service != null) {
            if (service.getUploadList() == null) return;
            int downloadSize = service.getDownloadList().size();
            int uploadSize = service.getUploadList().size();
            int totalSize = downloadSize + uploadSize;
            if (totalSize > 0) {
                if (totalSize > 99) {
                    mTransferBadgeView.setText("99+");
                } else {
                    mTransferBadgeView.setText(String.valueOf(totalSize));
                }
                mTransferBadgeView.setVisibility(View.VISIBLE);
            } else {
                mTransferBadgeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns at once when the adapter is already in the requested mode, so entering twice never
     * adds the seed file twice. When entering, position must be a valid index into mFileList.
     */
    private void setMultiModel(boolean selectMode, int position) {
        if (mListAdapter.isSelectMode == selectMode) return;
        if (selectMode) {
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

    /**
     * Back first closes the title's select view, then leaves select mode, and only then falls
     * through to the default behaviour.
     */
    @Override
    public void onBackPressed() {
        if (mTitleLayout.isSelectView()) {
            mTitleLayout.showSelectedView(false, true);
            mSelectedList.clear();
        } else if (mListAdapter.isSelectMode) {
            showSelectAndOperatePanel(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_db);
        mLoginSession = LoginManage.getInstance().getLoginSession();
        // These colours mark the chosen entry (mainColor) and the others (textMainColor) in both
        // popup menus.
        mainColor = ContextCompat.getColor(this, R.color.color_EBB973);
        textMainColor = ContextCompat.getColor(this, R.color.color_271C0C);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsTracker.getInstance().trackPagePause("document_time");
        // Leaves select mode and stops badge polling while the screen is not visible.
        setMultiModel(false, 0);
        stopRefreshUiThread();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().trackPageResume("document_time");
        // Refreshes the backup users for the popup and restarts badge polling. Page 0 is requested
        // only when no files are loaded yet.
        getBackupUser();
        startRefreshUiThread();
        if (mFileList.isEmpty()) {
            showLoading(R.string.loading, true);
            getOneFileList(0);
        }
        mSelectedList.clear();
    }

    /**
     * Shows or hides the title select bar and the bottom manage panel together, then sets the
     * adapter's select mode to match.
     */
    public void showSelectedView(boolean show) {
        if (show) {
            mTitleLayout.showSelectedView(true);
            mManagePanel.setVisibility(View.VISIBLE);
            mManagePanel.showPanel(true);
        } else {
            mTitleLayout.showSelectedView(false, false);
            mManagePanel.setVisibility(View.GONE);
            mManagePanel.hidePanel(true, false);
        }
        mListAdapter.setSelectMode(show);
    }

    /**
     * The menu id of the current sort key: 1 is name, 2 is size and 3 is time, matching the rows
     * of the order popup.
     */
    private int selectedSortId;
    /**
     * The popup row of the chosen backup user. Row 1 is all devices and row i of 2 or more is
     * mBackupUserList entry i - 2.
     */
    private int selectedBackupUserId = 1;

    private int mainColor;
    private int textMainColor;

    /**
     * Pushes the current counts to the title and the current selection to the manage panel.
     */
    private void updateSelectAndManagePanel(boolean update, boolean noneState) {
        updateSelectBar(mFileList.size(), mSelectedList.size());
        updateManageBar(mFileType, mSelectedList, update, noneState);
    }

    public void updateSelectBar(final int all, final int selectNum) {
        mTitleLayout.updateCount(all, selectNum);
    }

    public void updateManageBar(OneFileType type, ArrayList<OneFile> select, boolean update, boolean selectMore) {
        // The listener is registered again on every update, just before the panel items are
        // rebuilt for the selection.
        mManagePanel.setOnOperateListener(mFileManageListener);
        mManagePanel.updatePanelItems(type, update, selectMore, select);
    }

    private int selectPosition;

    private void updateSelectPosition() {
        updateSelectAndManagePanel(false, false);
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
    }

    private void updateSelectView() {
        mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
    }

    private void showSelectAndOperatePanel(boolean show) {
        showSelectedView(show);
    }

    /**
     * A tap on the search field opens SearchActivity with the file type, an empty path, the
     * current backup uuid, the current extension filter and the client list ["android", "ios"].
     */
    private void showSearchLayout() {
        RelativeLayout search_layout = $(R.id.layout_search);
        search_layout.setVisibility(View.VISIBLE);
        ClearEditText editText = $(R.id.search_edit);
        editText.setHint(R.string.hint_search_doc);
        editText.setOnClickListener(v -> {
            ArrayList<String> clientList = new ArrayList<>();
            clientList.clear();
            clientList.add("android");
            clientList.add("ios");
            Intent intent = new Intent(DocDbActivity.this, SearchActivity.class);
            intent.putExtra("type", mFileType);
            intent.putExtra("mSearchPath", "");
            intent.putExtra("uuid", mCurBackupUuid);
            intent.putExtra("docTypeList", mDocumentType);
            intent.putExtra("client", clientList);
            startActivity(intent);
        });
    }

    /**
     * The stored order integer is paired into sort ids: 0 and 1 give name (1), 2 and 3 give time
     * (3), and 4 and 5 give size (2). The highlighted row shows sort_asc when the stored value is
     * even and sort_desc when it is odd. For example, a stored 3 highlights time with the
     * descending icon.
     */
    private void showOrderPopView(View anchor) {
        int type = mUserSettings.getFileOrderType();
        switch (type) {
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
        List<MenuItem> menuList = new ArrayList<>();
        MenuItem titleItem;
        if (selectedSortId == 1) {
            titleItem = new MenuItem(
                    mUserSettings.getFileOrderType() % 2 == 0 ?
                            R.drawable.sort_asc : R.drawable.sort_desc,
                    1,
                    getString(R.string.title_cmd_name_sort),
                    mainColor,
                    false, false);
            menuList.add(titleItem);
        } else {
            titleItem = new MenuItem(R.drawable.icon_sort_none,
                    1, getString(R.string.title_cmd_name_sort), textMainColor, false, false);
            menuList.add(titleItem);
        }

        if (selectedSortId == 2) {
            titleItem = new MenuItem(mUserSettings.getFileOrderType() % 2 == 0 ?
                    R.drawable.sort_asc : R.drawable.sort_desc,
                    2, getString(R.string.title_cmd_space_sort), mainColor, false, false);
            menuList.add(titleItem);
        } else {
            titleItem = new MenuItem(R.drawable.icon_sort_none,
                    2, getString(R.string.title_cmd_space_sort), textMainColor, false, false);
            menuList.add(titleItem);
        }

        if (selectedSortId == 3) {
            titleItem = new MenuItem(mUserSettings.getFileOrderType() % 2 == 0 ?
                    R.drawable.sort_asc : R.drawable.sort_desc,
                    3, getString(R.string.title_cmd_time_sort), mainColor, true, false, false, false);
            menuList.add(titleItem);
        } else {
            titleItem = new MenuItem(R.drawable.icon_sort_none,
                    3, getString(R.string.title_cmd_time_sort), textMainColor, true, false, false, false);
            menuList.add(titleItem);
        }
        DropPopMenu dropPopMenu = new DropPopMenu(this);
        dropPopMenu.setTriangleIndicatorViewColor(0x0F000000);
        dropPopMenu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        dropPopMenu.setItemTextColor(0x0F271C0C);
        // Picking a key flips its direction if it is already ascending and otherwise sets it
        // ascending. For example, TIME_DESC plus the time row gives TIME_ASC, and TIME_DESC plus
        // the name row gives NAME_ASC. The choice is saved to the settings object, the session and
        // the database, and page 0 is reloaded.
        dropPopMenu.setOnItemClickListener((parent, view, position, id, item) -> {
            selectedSortId = position + 1;
            switch (position) {
                case 0:
                    mOrderType = mOrderType == FileOrderType.NAME_ASC ? FileOrderType.NAME_DESC : FileOrderType.NAME_ASC;
                    break;
                case 1:
                    mOrderType = mOrderType == FileOrderType.SIZE_ASC ? FileOrderType.SIZE_DESC : FileOrderType.SIZE_ASC;
                    break;
                case 2:
                    mOrderType = mOrderType == FileOrderType.TIME_ASC ? FileOrderType.TIME_DESC : FileOrderType.TIME_ASC;
                    break;
                default:
                    mOrderType = null;
                    break;
            }
            mUserSettings.setFileOrderType(FileOrderType.getTypeInter(mOrderType));
            LoginManage.getInstance().getLoginSession().setUserSettings(mUserSettings);
            UserSettingDao.update(mUserSettings);
            getOneFileList(0);
        });
        dropPopMenu.setMenuList(menuList);
        dropPopMenu.show(anchor);

        // Sets the window alpha back to fully opaque after showing the menu.
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
    }

    /**
     * Builds size + 2 rows: row 0 is the header, row 1 is all devices, and rows 2 to size + 1 are
     * users. The last user row is built with a different seventh flag. The row equal to
     * selectedBackupUserId gets the confirm icon and mainColor. For example, with 3 users, rows 2
     * and 3 are middle rows and row 4 is user index 2.
     */
    private void showBackupUserPopView(View anchor) {
        List<MenuItem> menuList = new ArrayList<>();
        MenuItem backupUserItem;
        for (int i = 0; i <= mBackupUserList.size() + 1; i++) {
            if (i == 0) {
                backupUserItem = new MenuItem(R.drawable.icon_sort_none,
                        0,
                        getString(R.string.txt_select_check_device),
                        textMainColor, true, false, true, false);
                menuList.add(backupUserItem);
            } else if (i == 1) {
                if (selectedBackupUserId == i) {
                    backupUserItem = new MenuItem(R.drawable.icon_sort_confirm,
                            0,
                            getString(R.string.txt_all_device),
                            mainColor,
                            true, false, true, false);
                    menuList.add(backupUserItem);
                } else {
                    backupUserItem = new MenuItem(R.drawable.icon_sort_none,
                            0,
                            getString(R.string.txt_all_device),
                            textMainColor, true, false, true, false);
                    menuList.add(backupUserItem);
                }
            } else if (1 < i && i < mBackupUserList.size() + 1) {
                if (selectedBackupUserId == i) {
                    backupUserItem = new MenuItem(R.drawable.icon_sort_confirm, 0,
                            mBackupUserList.get(i - 2).getDisplayName(), mainColor, true, false, true, false);
                    menuList.add(backupUserItem);
                } else {
                    backupUserItem = new MenuItem(R.drawable.icon_sort_none, 0,
                            mBackupUserList.get(i - 2).getDisplayName(), textMainColor, true, false, true, false);
                    menuList.add(backupUserItem);
                }
            } else {
                if (selectedBackupUserId == i) {
                    backupUserItem = new MenuItem(R.drawable.icon_sort_confirm, 0,
                            mBackupUserList.get(i - 2).getDisplayName(), mainColor, true, false, false, false);
                    menuList.add(backupUserItem);
                } else {
                    backupUserItem = new MenuItem(R.drawable.icon_sort_none, 0,
                            mBackupUserList.get(i - 2).getDisplayName(), textMainColor, true, false, false, false);
                    menuList.add(backupUserItem);
                }
            }
        }
        DropPopMenu dropPopMenu = new DropPopMenu(this);
        dropPopMenu.setTriangleIndicatorViewColor(0x0F000000);
        dropPopMenu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        dropPopMenu.setItemTextColor(0x0F271C0C);
        // Tapping the header row keeps the earlier choice but still reloads. Row 1 clears the uuid
        // and shows the all-devices title. Row k of 2 or more switches to the uuid and name of
        // user k - 2. The title's select view is closed first.
        dropPopMenu.setOnItemClickListener((parent, view, position, id, item) -> {
            mTitleLayout.showSelectedView(false, true);
            if (position != 0) {
                selectedBackupUserId = position;
            }
            if (selectedBackupUserId != 0) {
                if (selectedBackupUserId != 1) {
                    mCurBackupUuid = mBackupUserList.get(selectedBackupUserId - 2).getUuid();
                    mTitleLayout.setTitle(mBackupUserList.get(selectedBackupUserId - 2).getDisplayName());
                } else {
                    mCurBackupUuid = "";
                    mTitleLayout.setTitle(R.string.txt_all_device);
                }
            }
            showLoading(R.string.loading, true);
            getOneFileList(0);
        });
        dropPopMenu.setMenuList(menuList, 12);
        dropPopMenu.show(anchor);

        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
    }
}
