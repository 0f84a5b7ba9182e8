/*
 * Hosts the safe-box transfer screen: a tab layout whose upload, download and third fragments
 * share one frame, and a title bar whose action button opens a task-control dialog. Selecting a
 * tab stores mCurTabPosition, which BoxOtherFragment reads before starting its refresh thread, and
 * calls onResume on the chosen fragment and onPause on the others directly, so only the visible
 * tab keeps refreshing. The control dialog takes its entries from the upload or download fragment,
 * or four fixed entries on the third tab, and maps the chosen position to OneSpaceService box
 * upload or download calls. Touch events are passed to every registered MyTouchListener before
 * normal dispatch.
 */
package com.lenovo.smbedgeserver.ui.trans.boxtrans;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.db.dao.SafeBoxTransferDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.TabEntityTrans;
import com.lenovo.smbedgeserver.model.transfer.DownloadElement;
import com.lenovo.smbedgeserver.model.transfer.UploadElement;
import com.lenovo.smbedgeserver.service.OneSpaceService;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;
import com.lenovo.smbedgeserver.widget.tablayout.CommonTabLayout;
import com.lenovo.smbedgeserver.widget.tablayout.listener.CustomTabEntity;
import com.lenovo.smbedgeserver.widget.tablayout.listener.OnTabSelectListener;
import com.lenovo.smbedgeserver.widget.tools.dialog.baseDialog.DialogGravity;
import com.lenovo.smbedgeserver.widget.tools.dialog.baseDialog.ListItemGenerator;
import com.lenovo.smbedgeserver.widget.tools.dialog.taskManageDialog.TaskManageDialog;

import java.util.ArrayList;
import java.util.List;

public class BoxTransActivity extends MyBaseActivity {

    private static final String TAG = "BoxTransActivity";
    /**
     * The title order must match the fragment order in initTabLayout; index 2 is BoxOtherFragment,
     * which only starts refreshing when mCurTabPosition equals 2.
     */
    private static final int[] TAB_ITEM_TITLE = new int[]{R.string.file_manage_upload, R.string.file_manage_download, R.string.title_trans_move};
    /**
     * Entry 0's text is also the test for pause versus continue: the first dialog entry is
     * compared with it when the user picks position 0.
     */
    private static final int[] TRANS_CONTROL_TITLE = new int[]{R.string.stop_transfer_tasks, R.string.clear_transfer_tasks, R.string.retry_failed_tasks, R.string.clear_failed_tasks};
    private CommonTabLayout mTabLayout;
    private OneSpaceService mTransferService = null;
    private final ArrayList<Fragment> mTabFragments = new ArrayList<>();
    /**
     * Read by BoxOtherFragment; it starts at 0, so that fragment does not start its refresh thread
     * while another tab is shown.
     */
    public int mCurTabPosition = 0;
    /**
     * Listeners are kept in registration order; registering the same listener twice delivers each
     * event to it twice, and unregistering removes one copy.
     */
    private final ArrayList<MyTouchListener> myTouchListeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tansfer);
        mTransferService = MyApplication.getService();
        initView();
    }


    private void initTabLayout() {
        ArrayList<CustomTabEntity> tabItems = new ArrayList<>();
        for (int title : TAB_ITEM_TITLE) {
            tabItems.add(new TabEntityTrans(getString(title)));
        }
        // Fragments are added in the same order as TAB_ITEM_TITLE, and setTabData places them in
        // the frame_layout_transfer container.
        mTabFragments.add(new BoxUploadFragment());
        mTabFragments.add(new BoxDownloadFragment());
        mTabFragments.add(new BoxOtherFragment());
        mTabLayout = findViewById(R.id.tab_layout);
        mTabLayout.setTabData(tabItems, this, R.id.frame_layout_transfer, mTabFragments);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Set before the fragment's onResume so that BoxOtherFragment's resume path sees
                // position 2 when it starts its thread.
                mCurTabPosition = position;
                // Resumes the chosen fragment and pauses each other one by calling their lifecycle
                // methods directly, which pauses or resumes their refresh work.
                mTabFragments.get(position).onResume();
                for (int i = 0; i < mTabFragments.size(); i++) {
                    if (i != position) {
                        mTabFragments.get(i).onPause();
                    }
                }
            }

            @Override
            public void onTabReselect(int position) {
                // Reselecting the current tab only records the position; no fragment is resumed or
                // paused.
                mCurTabPosition = position;
            }
        });
    }

    private void initTitleLayout() {
        TitleBackLayout titleBack = findViewById(R.id.layout_title);
        titleBack.setShadowRadius(0);
        titleBack.addBackClickListener(view -> BoxTransActivity.this.finish());
        titleBack.setLeftTextVisible(false);
        titleBack.setUploadBtnVisible(View.GONE);
        titleBack.setTransBtnVisible(View.VISIBLE);
        titleBack.setTitleLineVisible(false);
        titleBack.setTransButtonRes(R.drawable.icon_trans_more);
        titleBack.setTransButtonDesc(R.string.text_desc_more_opt);
        titleBack.setTitle(R.string.title_cmd_safebox_trans);
        titleBack.addTransClickListener(view -> showControlTaskDialog());

    }

    private void initView() {
        initTabLayout();
        initTitleLayout();
    }

    private void showControlTaskDialog() {
        // The tab is read when the dialog opens and captured as final, so the callback acts on
        // that tab even if the user switches tabs before choosing.
        final int selectTabPosition = mTabLayout.getCurrentTab();
        ArrayList<ListItemGenerator> cmdList = new ArrayList<>();
        switch (selectTabPosition) {
            case 0:
                // The casts depend on the fragment order set in initTabLayout: index 0 upload,
                // index 1 download.
                cmdList.addAll(((BoxUploadFragment) mTabFragments.get(0)).getCmdList());
                break;
            case 1:
                cmdList.addAll(((BoxDownloadFragment) mTabFragments.get(1)).getCmdList());
                break;
            default:
                // Every tab other than 0 and 1 gets these four fixed entries, and the callback's
                // default branch does nothing with them.
                cmdList.add(new ListItemGenerator(getString(TRANS_CONTROL_TITLE[0]), R.color.black30, false));
                cmdList.add(new ListItemGenerator(getString(TRANS_CONTROL_TITLE[1]), R.color.black30, false));
                cmdList.add(new ListItemGenerator(getString(TRANS_CONTROL_TITLE[2]), R.color.black30, false));
                cmdList.add(new ListItemGenerator(getString(TRANS_CONTROL_TITLE[3]), R.color.black30, false));
                break;
        }
        new TaskManageDialog.Builder(this)
                .itemsCuston(cmdList)
                .itemsGravity(DialogGravity.CENTER)
                .itemsCallback((dialog, itemView, position, text) -> {
                    dialog.dismiss();
                    switch (selectTabPosition) {
                        case 0:
                            if (position == 0) {
                                // When the first entry reads as the stop text the box uploads are
                                // paused; any other text at position 0 continues them.
                                if (getString(TRANS_CONTROL_TITLE[0]).equals(cmdList.get(0).getDisplayValue())) {
                                    mTransferService.pauseBoxUpload();
                                } else {
                                    mTransferService.continueBoxUpload();
                                }
                            } else if (position == 1) {
                                mTransferService.clearBoxUpload();
                            } else if (position == 2) {
                                mTransferService.retryBoxUpload();
                            } else {
                                // Position 3 clears failed uploads; the service's upload list is
                                // fetched first so their saved records can be removed afterwards.
                                final List<UploadElement> transfersTemp = mTransferService.getBoxUploadList();
                                LoginSession loginSession = LoginManage.getInstance().getLoginSession();
                                // With no tasks or no login session only the service list is
                                // cleared and no records are removed.
                                if (EmptyUtils.isEmpty(transfersTemp) || loginSession == null) {
                                    mTransferService.clearBoxErrorUpload();
                                    break;
                                }
                                final long uuid = loginSession.getUserInfo().getUid();
                                final String deviceSn = loginSession.getDevice().getSn();
                                // The Handler uses the main looper, and clearBoxErrorUpload below
                                // runs at once, so record removal happens 2000 ms after the clear
                                // has been requested.
                                new Handler().postDelayed(() -> {
                                    for (UploadElement transferElement : transfersTemp) {
                                        if (transferElement == null) {
                                            continue;
                                        }
                                        // Each record is keyed by user id, device serial number,
                                        // source path and destination path.
                                        SafeBoxTransferDao.remove(uuid, deviceSn, transferElement.getSrcPath(), transferElement.getToPath());
                                    }
                                }, 2000);
                                mTransferService.clearBoxErrorUpload();
                            }
                            break;
                        case 1:
                            if (position == 0) {
                                if (getString(TRANS_CONTROL_TITLE[0]).equals(cmdList.get(0).getDisplayValue())) {
                                    mTransferService.pauseBoxDownload();
                                } else {
                                    mTransferService.continueBoxDownload();
                                }
                            } else if (position == 1) {
                                mTransferService.clearBoxDownload();
                            } else if (position == 2) {
                                mTransferService.retryBoxDownload();
                            } else {
                                final List<DownloadElement> transfersTemp = mTransferService.getBoxDownloadList();
                                LoginSession loginSession = LoginManage.getInstance().getLoginSession();
                                // Mirrors the upload branch with the test inverted: records are
                                // removed only when there are tasks and a session, and
                                // clearBoxErrorDownload runs in either case.
                                if (!EmptyUtils.isEmpty(transfersTemp) && loginSession != null) {
                                    final long uuid = loginSession.getUserInfo().getUid();
                                    final String deviceSn = loginSession.getDevice().getSn();
                                    new Handler().postDelayed(() -> {
                                        for (DownloadElement transferElement : transfersTemp) {
                                            if (transferElement == null) {
                                                continue;
                                            }
                                            SafeBoxTransferDao.remove(uuid, deviceSn, transferElement.getSrcPath(), transferElement.getToPath());
                                        }
                                    }, 2000);

                                }
                                mTransferService.clearBoxErrorDownload();
                            }
                            break;
                        default:

                            // Choices made on the third tab make no service call.
                            break;
                    }
                })
                .neutral(R.string.cancel)
                .neutralColorRes(R.color.selector_orange_to_white)
                .onNeutral((dialog, which) -> dialog.dismiss())
                .show();
    }

    // 实现Activity的dispatchTouchEvent方法监听触屏事件，分发给实现MyTouchListener接口的子Fragment，
    // 对接到的触屏事件处理。
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {// 父Activity的dispatchTouchEvent
        // 将touch的动作分发给实现MyTouchListener接口的监听器
        for (MyTouchListener listener : myTouchListeners) {
            // Every listener sees each event before normal dispatch, and their return values are
            // ignored, so a listener cannot consume an event.
            listener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);// 通知系统处理其他onTouch事件
    }

    // 定义接口，子Fragment为了接收父Activity的触屏事件，需要实现该接口
    public interface MyTouchListener {
        boolean onTouchEvent(MotionEvent ev);
    }

    // 提供给子Fragment的注册方法，子Fragment需要调用此方法将自己绑定到父Activity的touch事件处理
    public void registerMyTouchListener(MyTouchListener listener) {
        myTouchListeners.add(listener);
    }

    // 提供给子Fragment的反注册方法，子Fragment需要在不用的时候调用此方法解除绑定
    public void unRegisterMyTouchListener(MyTouchListener listener) {
        myTouchListeners.remove(listener);
    }
}
