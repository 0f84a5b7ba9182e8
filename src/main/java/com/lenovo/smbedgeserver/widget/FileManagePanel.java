/*
 * A bottom action bar that rebuilds its row of action views from FileManageItemGenerator whenever
 * the selection changes, for recent items, device files or phone files. The latest selection is
 * stored in mSelectedList. It is passed to OnFileManageListener with every action, whether the tap
 * comes from the bar, the single-file menu or FileMoreDialog. showPanel and hidePanel slide the
 * bar in and out, and hidePanel also reports onDismiss.
 */
package com.lenovo.smbedgeserver.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.FileManageItem;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.FileManageItemGenerator;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.MultipleRecent;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.smbedgeserver.model.phone.LocalFile;
import com.lenovo.smbedgeserver.model.phone.LocalFileType;
import com.lenovo.smbedgeserver.widget.tools.dialog.FileMoreDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The bar of actions under a list in select mode (download, delete, move...), made by
 * FileManageItemGenerator for the selection; disabled actions are greyed and do nothing. A tap
 * reaches OnFileManageListener.onClick with the selection and the action.
 * The two flags of updatePanelItems: (true, true) is a tap on one file's select button, which
 * opens a menu of the actions for that file and "select more" (SELECT_MORE); (false, true) follows
 * the MORE action, which opens rename and properties for a device file (FileMoreDialog, BACK when
 * it closes) or shows the further actions of a phone file.
 */
public class FileManagePanel extends LinearLayout {
    /**
     * Duration of the slide animations, in milliseconds.
     */
    private static final int ANIM_TIME = 200;
    private final LinearLayout mContainer;
    private OnFileManageListener mListener;
    /**
     * Uses a wildcard type because it holds MultipleRecent, OneFile or LocalFile lists, depending
     * on which overload ran last. It starts empty, so a tap before any update passes an empty list
     * rather than null.
     */
    private ArrayList<?> mSelectedList = new ArrayList<>();
    /**
     * Kept so a new single-file menu can close the previous one, and so hidePanel can close it.
     */
    private Dialog mSingleDialog;
    private FileMoreDialog mMoreDialog;

    public FileManagePanel(Context context) {
        this(context, null);
    }

    public FileManagePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_file_manage, this, true);
        mContainer = findViewById(R.id.layout_root_manage);
    }

    public void setOnOperateListener(OnFileManageListener listener) {
        mListener = listener;
    }

    /**
     * Recent items never open a menu; only the bar is refilled.
     */
    public void updatePanelItems(ArrayList<MultipleRecent> selectedList) {
        mSelectedList = selectedList;
        fillItems(mContainer, FileManageItemGenerator.generate(selectedList), null);
    }

    public void updatePanelItems(OneFileType fileType, boolean isSingle, boolean isMore, ArrayList<OneFile> selectedList) {
        mSelectedList = selectedList;
        // The same items fill the bar and, for a single-file tap, the menu, so both offer the same
        // actions.
        ArrayList<FileManageItem> items = FileManageItemGenerator.generate(fileType, selectedList);
        fillItems(mContainer, items, null);
        if (isSingle && isMore) {
            showSingleDialog(items);
        } else if (isMore && !selectedList.isEmpty()) {
            // Closing the dialog reports BACK with the panel itself as the view. Actions chosen
            // inside the dialog are forwarded with their own view.
            mMoreDialog = new FileMoreDialog(getContext(), selectedList,
                    dialog -> notifyAction(this, FileManageAction.BACK),
                    (v, action) -> notifyAction(v, action));
            mMoreDialog.showPopupBottom();
        }
    }

    public void updatePanelItems(LocalFileType fileType, boolean isSingle, boolean isMore, ArrayList<LocalFile> selectedList) {
        mSelectedList = selectedList;
        // For phone files, MORE without single replaces the bar's items with generateMore's
        // further actions instead of opening a dialog. Every other flag pair uses generate.
        ArrayList<FileManageItem> items = isMore && !isSingle
                ? FileManageItemGenerator.generateMore(fileType, selectedList)
                : FileManageItemGenerator.generate(fileType, selectedList);
        fillItems(mContainer, items, null);
        if (isSingle && isMore) {
            showSingleDialog(items);
        }
    }

    /**
     * Fills a row with one view for each item; with a dialog, a tap closes it first.
     */
    private void fillItems(LinearLayout row, List<FileManageItem> items, Dialog dialog) {
        // Old views are removed first, so refilling never adds to the previous items.
        row.removeAllViews();
        for (FileManageItem item : items) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_gridview_manage, row, false);
            ((ImageView) itemView.findViewById(R.id.iv_icon)).setImageResource(item.getNormalIcon());
            ((TextView) itemView.findViewById(R.id.txt_name)).setText(item.getTextId());
            // Disabled items get no click listener and 40% alpha, so they look greyed and a tap
            // does nothing.
            itemView.setEnabled(!item.isDisable());
            itemView.setAlpha(item.isDisable() ? 0.4f : 1f);
            if (!item.isDisable()) {
                itemView.setOnClickListener(v -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    notifyAction(v, item.getAction());
                });
            }
            // Width 0 with weight 1 gives each item an equal share of the row; for example, four
            // items each take a quarter.
            row.addView(itemView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /**
     * Does nothing when no listener is set.
     */
    private void notifyAction(View view, FileManageAction action) {
        if (mListener != null) {
            mListener.onClick(view, mSelectedList, action);
        }
    }

    private void showSingleDialog(ArrayList<FileManageItem> items) {
        // Only one single-file menu is shown at a time; the previous one is closed before a new
        // one is built.
        if (mSingleDialog != null && mSingleDialog.isShowing()) {
            mSingleDialog.dismiss();
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_file_manage_select_more, null);
        Dialog dialog = new Dialog(getContext(), R.style.LenovoDialogTheme);
        // The items are copied so the extra entry stays out of the caller's list.
        List<FileManageItem> all = new ArrayList<>(items);
        // The SELECT_MORE entry uses one drawable for both icon arguments. Its tap closes the menu
        // and reaches the listener like any other action.
        all.add(new FileManageItem(0, R.drawable.file_edit_icon_select_more, R.drawable.file_edit_icon_select_more,
                R.string.file_manage_select_more, FileManageAction.SELECT_MORE));
        fillItems(view.findViewById(R.id.layout_manage), all, dialog);
        view.findViewById(R.id.tv_menu_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        // The window attributes are set after setContentView and before show, so the menu spans
        // the full width, sits at the bottom and slides with BottomAnimStyle.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.BottomAnimStyle;
        dialog.getWindow().setAttributes(lp);
        mSingleDialog = dialog;
        dialog.show();
    }

    public void showPanel(boolean isAnim) {
        // Does nothing when the bar is already visible, so repeated calls do not restart the
        // animation.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            if (isAnim) {
                // Slides up from getHeight() pixels below back into place over ANIM_TIME.
                TranslateAnimation anim = new TranslateAnimation(0, 0, getHeight(), 0);
                anim.setDuration(ANIM_TIME);
                startAnimation(anim);
            }
        }
    }

    /**
     * @param isHideMore also closes the menus opened by updatePanelItems
     */
    public void hidePanel(boolean isAnim, boolean isHideMore) {
        if (isHideMore) {
            if (mSingleDialog != null && mSingleDialog.isShowing()) {
                mSingleDialog.dismiss();
            }
            if (mMoreDialog != null) {
                mMoreDialog.dismiss();
            }
        }
        // onDismiss fires only when the bar was visible, so hiding a panel that is already hidden
        // reports nothing.
        if (getVisibility() == VISIBLE) {
            if (isAnim) {
                TranslateAnimation anim = new TranslateAnimation(0, 0, 0, getHeight());
                anim.setDuration(ANIM_TIME);
                startAnimation(anim);
            }
            setVisibility(GONE);
            if (mListener != null) {
                mListener.onDismiss();
            }
        }
    }

    public interface OnFileManageListener {
        /**
         * selectedList is the list stored by the last updatePanelItems call, so a caller casts it
         * according to the overload it used.
         */
        void onClick(View view, ArrayList<?> selectedList, FileManageAction action);

        void onDismiss();
    }
}
