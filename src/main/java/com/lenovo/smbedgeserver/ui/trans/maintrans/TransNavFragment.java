/*
 * Builds the transfer tab inside the main screen: a title bar, a tab strip, and three child
 * fragments for upload, download and backup stacked in one frame with only the selected one
 * visible. Choosing a tab first writes its index into the host MainActivity's mTransIndex, then
 * shows that tab and calls onStart on it directly, while the hidden tabs get onPause. This
 * fragment's own onStart and onPause go only to the tab currently selected. The title bar's more
 * button opens a command dialog, and the chosen command is run by TransActivity.controlTasks
 * against the application's service.
 */
package com.lenovo.smbedgeserver.ui.trans.maintrans;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.TabEntityTrans;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.ui.trans.othertrans.TransActivity;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;
import com.lenovo.smbedgeserver.widget.tablayout.CommonTabLayout;
import com.lenovo.smbedgeserver.widget.tablayout.listener.CustomTabEntity;
import com.lenovo.smbedgeserver.widget.tablayout.listener.OnTabSelectListener;
import com.lenovo.smbedgeserver.widget.tools.dialog.baseDialog.DialogGravity;
import com.lenovo.smbedgeserver.widget.tools.dialog.baseDialog.ListItemGenerator;
import com.lenovo.smbedgeserver.widget.tools.dialog.taskManageDialog.TaskManageDialog;

import java.util.ArrayList;

/**
 * The main screen's transfer tab: upload, download and backup tabs as child fragments. It keeps
 * MainActivity.mTransIndex on the tab shown, and passes the start and pause MainActivity gives it
 * by hand on to that tab.
 */
public class TransNavFragment extends Fragment {
    /**
     * Titles in tab order: index 0 upload, 1 download, 2 backup. This order must match the
     * fragments added in initTabLayout and the tab checks in showControlTaskDialog.
     */
    private static final int[] TAB_ITEM_TITLE = new int[]{R.string.file_manage_upload, R.string.file_manage_download, R.string.nav_tab_backup};
    /**
     * The three tab fragments, made anew each time the view is created; a fragment's position in
     * this list is its tab index.
     */
    private final ArrayList<Fragment> mTabFragments = new ArrayList<>();
    private CommonTabLayout mTabLayout;
    private MainActivity mMainActivity;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_tansfer, container, false);
        // requireActivity throws if the fragment is not attached, and the cast requires the host
        // to be MainActivity.
        mMainActivity = (MainActivity) requireActivity();
        // A new view always starts on the upload tab, because initTabLayout hides every tab but
        // index 0, so the shared index is reset to match.
        mMainActivity.mTransIndex = 0;
        // Runs before the title bar's listener is set, so mTabLayout exists by the time
        // showControlTaskDialog can read it.
        initTabLayout(view);
        TitleBackLayout titleBack = view.findViewById(R.id.layout_title);
        titleBack.setShadowRadius(0);
        titleBack.setBackVisible(false);
        titleBack.setLeftTextVisible(false);
        titleBack.setUploadBtnVisible(View.GONE);
        titleBack.setTransBtnVisible(View.VISIBLE);
        titleBack.setTitleLineVisible(false);
        titleBack.setTransButtonRes(R.drawable.icon_trans_more);
        titleBack.setTransButtonDesc(R.string.text_desc_more_opt);
        titleBack.setTitle(R.string.title_cmd_trans);
        titleBack.addTransClickListener(v -> showControlTaskDialog());
        return view;
    }

    private void initTabLayout(View view) {
        ArrayList<CustomTabEntity> tabItems = new ArrayList<>();
        for (int title : TAB_ITEM_TITLE) {
            tabItems.add(new TabEntityTrans(getString(title)));
        }
        // Cleared so that a recreated view does not append a second set of fragments, which would
        // push the new tabs past indexes 0 to 2.
        mTabFragments.clear();
        mTabFragments.add(new UploadFragment());
        mTabFragments.add(new DownloadFragment());
        mTabFragments.add(new BackupFragment());
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Tab fragments left over from an earlier view, such as ones restored by the child
        // fragment manager, are removed in the same transaction. Without this, old and new tabs
        // would both sit in frame_layout_transfer.
        for (Fragment old : getChildFragmentManager().getFragments()) {
            if (old instanceof UploadFragment || old instanceof DownloadFragment || old instanceof BackupFragment) {
                transaction.remove(old);
            }
        }
        // All three tabs are added at once, and every tab but index 0 is hidden, so a later tab
        // switch only changes visibility and each tab keeps its state.
        for (int i = 0; i < mTabFragments.size(); i++) {
            transaction.add(R.id.frame_layout_transfer, mTabFragments.get(i));
            if (i != 0) {
                transaction.hide(mTabFragments.get(i));
            }
        }
        // Commits even if the host has already saved its state; a change made after that point is
        // not part of the saved state.
        transaction.commitAllowingStateLoss();
        mTabLayout = view.findViewById(R.id.tab_layout);
        mTabLayout.setTabData(tabItems);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Set first: each tab refreshes only while it is the one shown.
                mMainActivity.mTransIndex = position;
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                for (int i = 0; i < mTabFragments.size(); i++) {
                    if (i == position) {
                        transaction.show(mTabFragments.get(i));
                    } else {
                        transaction.hide(mTabFragments.get(i));
                        // Hiding alone does not move a fragment through its lifecycle, so each
                        // hidden tab is paused by a direct call.
                        mTabFragments.get(i).onPause();
                    }
                }
                transaction.commitAllowingStateLoss();
                // The shown tab gets onStart directly, and it runs after mTransIndex already
                // points at this tab.
                mTabFragments.get(position).onStart();
            }

            @Override
            public void onTabReselect(int position) {
                // Tapping the current tab again only keeps the index in step; visibility is
                // already correct.
                mMainActivity.mTransIndex = position;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Fragment current = getCurrentTab();
        // getCurrentTab is null until onCreateView has set mTabLayout. isAdded skips a tab whose
        // add transaction has not run yet.
        if (current != null && current.isAdded()) {
            current.onStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Fragment current = getCurrentTab();
        if (current != null && current.isAdded()) {
            current.onPause();
        }
    }

    private Fragment getCurrentTab() {
        // Maps the tab layout's current position to the fragment at that index.
        return mTabLayout == null ? null : mTabFragments.get(mTabLayout.getCurrentTab());
    }

    /**
     * The upload and download tabs offer their commands: 0 stop or continue all, 1 clear, 2 retry
     * the failed, 3 clear the failed; the backup tab shows them greyed.
     */
    private void showControlTaskDialog() {
        // Captured once, so the callback acts on the tab the dialog was opened for, even if the
        // user switches tabs before choosing.
        final int tab = mTabLayout.getCurrentTab();
        ArrayList<ListItemGenerator> cmdList = new ArrayList<>();
        if (tab == 0) {
            cmdList.addAll(((UploadFragment) mTabFragments.get(0)).getCmdList());
        } else if (tab == 1) {
            cmdList.addAll(((DownloadFragment) mTabFragments.get(1)).getCmdList());
        } else {
            for (int title : BaseNavFragment.TRANS_CONTROL_TITLE) {
                // The backup tab shows the same titles in grey, and picking one still reaches
                // controlTasks, which returns at once for tab 2.
                cmdList.add(new ListItemGenerator(getString(title), R.color.black30, false));
            }
        }
        new TaskManageDialog.Builder(mMainActivity)
                .itemsCuston(cmdList)
                .itemsGravity(DialogGravity.CENTER)
                .itemsCallback((dialog, itemView, position, text) -> {
                    dialog.dismiss();
                    // Whether position 0 pauses or continues comes from the first item's text: if
                    // it equals the string of TRANS_CONTROL_TITLE[0], isStop is true; any other
                    // text gives false.
                    boolean isStop = getString(BaseNavFragment.TRANS_CONTROL_TITLE[0]).equals(cmdList.get(0).getDisplayValue());
                    // The static method lets this screen and TransActivity share one
                    // implementation of the commands.
                    TransActivity.controlTasks(MyApplication.getService(), tab, position, isStop);
                })
                .neutral(R.string.cancel)
                .neutralColorRes(R.color.selector_orange_to_white)
                .onNeutral((dialog, which) -> dialog.dismiss())
                .show();
    }
}
