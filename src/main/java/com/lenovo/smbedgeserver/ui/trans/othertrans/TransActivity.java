/*
 * Shows the same three transfer tabs as a standalone screen: onCreate sets the layout, takes the
 * application's OneSpaceService, then builds the tabs and the title bar. The fragments and the
 * frame id are handed to the tab layout through setTabData. The select listener updates
 * mTransIndex and then calls onStart on the chosen tab and onPause on the others. The title's more
 * button opens a command dialog whose choice goes to the static controlTasks, which the main
 * screen's transfer tab calls as well. Every touch is also passed to the registered
 * MyTouchListeners before normal dispatch.
 */
package com.lenovo.smbedgeserver.ui.trans.othertrans;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.TabEntityTrans;
import com.lenovo.smbedgeserver.model.transfer.BaseTransferElement;
import com.lenovo.smbedgeserver.model.transfer.TransferState;
import com.lenovo.smbedgeserver.service.OneSpaceService;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;
import com.lenovo.smbedgeserver.widget.tablayout.CommonTabLayout;
import com.lenovo.smbedgeserver.widget.tablayout.listener.CustomTabEntity;
import com.lenovo.smbedgeserver.widget.tablayout.listener.OnTabSelectListener;
import com.lenovo.smbedgeserver.widget.tools.dialog.baseDialog.DialogGravity;
import com.lenovo.smbedgeserver.widget.tools.dialog.baseDialog.ListItemGenerator;
import com.lenovo.smbedgeserver.widget.tools.dialog.taskManageDialog.TaskManageDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The transfer screen the browsers open: upload, download and backup tabs. The tab index,
 * TAB_ITEM_TITLE and mTabFragments share one order, and mTransIndex tells the tabs which one
 * shows.
 */
public class TransActivity extends MyBaseActivity {
    /**
     * Index order shared with mTabFragments and with the tab numbers controlTasks expects (0
     * upload, 1 download, 2 backup).
     */
    private static final int[] TAB_ITEM_TITLE = new int[]{R.string.file_manage_upload, R.string.file_manage_download, R.string.nav_tab_backup};
    private CommonTabLayout mTabLayout;
    /**
     * Taken once in onCreate and passed to controlTasks when a dialog item is chosen.
     */
    private OneSpaceService mTransferService;
    private final ArrayList<Fragment> mTabFragments = new ArrayList<>();
    /**
     * Public so the tab fragments can read which tab is showing; it starts at 0, the first tab.
     */
    public int mTransIndex = 0;
    /**
     * Touch listeners registered from outside; each one receives every touch event dispatched to
     * this activity.
     */
    private final ArrayList<MyTouchListener> myTouchListeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tansfer);
        mTransferService = MyApplication.getService();
        initTabLayout();
        initTitleLayout();
    }

    private void initTabLayout() {
        ArrayList<CustomTabEntity> tabItems = new ArrayList<>();
        for (int title : TAB_ITEM_TITLE) {
            tabItems.add(new TabEntityTrans(getString(title)));
        }
        mTabFragments.add(new UploadFragment());
        mTabFragments.add(new DownloadFragment());
        mTabFragments.add(new BackupFragment());
        mTabLayout = findViewById(R.id.tab_layout);
        // The tab layout gets the titles, this activity, the frame id and the fragment list
        // together; list order is tab order.
        mTabLayout.setTabData(tabItems, this, R.id.frame_layout_transfer, mTabFragments);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Set first: each tab refreshes only while it is the one shown.
                mTransIndex = position;
                // Here the new tab's onStart runs before the other tabs are paused, the reverse of
                // the order in TransNavFragment.
                mTabFragments.get(position).onStart();
                for (int i = 0; i < mTabFragments.size(); i++) {
                    if (i != position) {
                        mTabFragments.get(i).onPause();
                    }
                }
            }

            @Override
            public void onTabReselect(int position) {
                mTransIndex = position;
            }
        });
    }

    private void initTitleLayout() {
        TitleBackLayout titleBack = findViewById(R.id.layout_title);
        titleBack.setShadowRadius(0);
        // Back closes this screen.
        titleBack.addBackClickListener(view -> finish());
        titleBack.setLeftTextVisible(false);
        titleBack.setUploadBtnVisible(View.GONE);
        titleBack.setTransBtnVisible(View.VISIBLE);
        titleBack.setTitleLineVisible(false);
        titleBack.setTransButtonRes(R.drawable.icon_trans_more);
        titleBack.setTransButtonDesc(R.string.text_desc_more_opt);
        titleBack.setTitle(R.string.title_cmd_trans);
        titleBack.addTransClickListener(view -> showControlTaskDialog());
    }

    /**
     * The upload and download tabs offer their commands: 0 stop or continue all, 1 clear, 2 retry
     * the failed, 3 clear the failed; the backup tab shows them greyed.
     */
    private void showControlTaskDialog() {
        // Captured once, so a tab switch made while the dialog is open does not change which queue
        // the command acts on.
        final int tab = mTabLayout.getCurrentTab();
        ArrayList<ListItemGenerator> cmdList = new ArrayList<>();
        if (tab == 0) {
            cmdList.addAll(((UploadFragment) mTabFragments.get(0)).getCmdList());
        } else if (tab == 1) {
            cmdList.addAll(((DownloadFragment) mTabFragments.get(1)).getCmdList());
        } else {
            for (int title : BaseNavFragment.TRANS_CONTROL_TITLE) {
                // Backup has no commands of its own; the four titles appear greyed, and
                // controlTasks ignores tab 2.
                cmdList.add(new ListItemGenerator(getString(title), R.color.black30, false));
            }
        }
        new TaskManageDialog.Builder(this)
                .itemsCuston(cmdList)
                .itemsGravity(DialogGravity.CENTER)
                .itemsCallback((dialog, itemView, position, text) -> {
                    dialog.dismiss();
                    // When the first item's text equals the string of TRANS_CONTROL_TITLE[0],
                    // position 0 means pause; any other text means continue.
                    boolean isStop = getString(BaseNavFragment.TRANS_CONTROL_TITLE[0]).equals(cmdList.get(0).getDisplayValue());
                    controlTasks(mTransferService, tab, position, isStop);
                })
                .neutral(R.string.cancel)
                .neutralColorRes(R.color.selector_orange_to_white)
                .onNeutral((dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Runs a command of the upload (tab 0) or download (tab 1) tab's menu: 0 pauses or continues
     * all, 1 cancels all, 2 continues the failed, 3 cancels the failed. The records of the
     * cancelled transfers go too. The main screen's transfer tab runs its menu here as well.
     */
    public static void controlTasks(OneSpaceService service, int tab, int position, boolean isStop) {
        // Tab 2 (backup) and any higher index return with no effect.
        if (tab > 1) {
            return;
        }
        boolean isDownload = tab == 1;
        // Position 0 acts on the whole queue through one service call and returns before the
        // per-element loop. For example, tab 1 with isStop false calls continueDownload().
        if (position == 0) {
            if (isDownload && isStop) {
                service.pauseDownload();
            } else if (isDownload) {
                service.continueDownload();
            } else if (isStop) {
                service.pauseUpload();
            } else {
                service.continueUpload();
            }
            return;
        }
        // If there is no session, transfers are still cancelled, but their history records are not
        // removed.
        LoginSession session = LoginManage.getInstance().getLoginSession();
        List<? extends BaseTransferElement> elements = isDownload ? service.getDownloadList() : service.getUploadList();
        // The loop runs over a copy of the list, so any change the cancel calls make to the
        // service's list does not disturb the iteration.
        for (BaseTransferElement element : new ArrayList<>(elements)) {
            boolean isFailed = element.getState() == TransferState.FAILED;
            // Position 1 cancels every element whatever its state, and position 3 cancels only
            // FAILED ones. Each cancel is keyed by the element's source path.
            if (position == 1 || (position == 3 && isFailed)) {
                if (isDownload) {
                    service.cancelDownload(element.getSrcPath());
                } else {
                    service.cancelUpload(element.getSrcPath());
                }
                // The history record is matched by the user's uid, the device's getSn() value, and
                // the element's source and target paths.
                if (session != null) {
                    TransferHistoryDao.remove(session.getUserInfo().getUid(), session.getDevice().getSn(),
                            element.getSrcPath(), element.getToPath());
                }
            } else if (position == 2 && isFailed) {
                if (isDownload) {
                    service.continueDownload(element.getSrcPath());
                } else {
                    service.continueUpload(element.getSrcPath());
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every registered listener sees the event before normal dispatch. Their return values are
        // ignored, so a listener cannot consume the event.
        for (MyTouchListener listener : myTouchListeners) {
            listener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface MyTouchListener {
        boolean onTouchEvent(MotionEvent ev);
    }

    public void registerMyTouchListener(MyTouchListener listener) {
        // There is no duplicate check, so a listener registered twice receives each event twice.
        myTouchListeners.add(listener);
    }

    public void unRegisterMyTouchListener(MyTouchListener listener) {
        // Removes only the first matching entry.
        myTouchListeners.remove(listener);
    }
}
