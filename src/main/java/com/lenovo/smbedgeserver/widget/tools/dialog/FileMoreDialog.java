/*
 * Shows a dialog anchored to the bottom of the screen with file actions for a set of files. It
 * reports the chosen action to a listener that the caller supplies. The constructor copies the
 * list, inflates the layout, wires the rows in initData, then wraps the view in a Dialog that
 * showPopupBottom displays. The attribute and rename rows dismiss the dialog and then call
 * onItemClick with the matching FileManageAction, and the cancel row only dismisses. With a null
 * listener no rows are wired, but back or an outside touch still closes the dialog.
 */
package com.lenovo.smbedgeserver.widget.tools.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.smbedgeserver.widget.tools.widget.SmartTextView;

import java.util.ArrayList;

public class FileMoreDialog implements  View.OnClickListener {

    private final Dialog mDialog;
    private final View view;
    private final FileMoreDialog.OnActionClickListener mClickListener;
    /**
     * The dialog keeps its own list, so adding to or removing from the caller's list later does
     * not change it. Only element 0 is ever read.
     */
    private  final ArrayList<OneFile> mFileList = new ArrayList();

    public FileMoreDialog(Context context, final ArrayList<OneFile> fileList, DialogInterface.OnDismissListener dismissListener, OnActionClickListener on) {

        LayoutInflater lf = LayoutInflater.from(context);
        view = lf.inflate(R.layout.dialog_file_manage_more, null);
        mClickListener = on;
        mFileList.clear();
        mFileList.addAll(fileList);

        // initData only touches the inflated view, so it can run before mDialog is assigned.
        initData();

        mDialog = new Dialog(context,R.style.LenovoDialogTheme);
        mDialog.setContentView(view);
        Window dialogWindow = mDialog.getWindow();

        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Sets margins of 20 pixels on the left and right. setMargins does nothing unless the
        // view's layout params are margin params.
        setMargins(view,20,0,20,0);
        if (dismissListener!=null){
            mDialog.setOnDismissListener(dismissListener);
        }
    }
    /**
     * Wires the rows only when a listener was given. In that case the list must not be empty,
     * because get(0) is read.
     */
    private void initData() {
        if (mClickListener != null) {
            SmartTextView tvCancel =  view.findViewById(R.id.tv_menu_cancel);
            tvCancel.setOnClickListener((e)->{
                if (mClickListener != null) {
                    dismiss();
                }
            });
            AppCompatTextView tvRename =  view.findViewById(R.id.tv_menu_rename);
            AppCompatTextView tvAttr =  view.findViewById(R.id.tv_menu_detail_info);
            tvRename.setText(R.string.file_manage_rename);
            tvAttr.setText(R.string.file_manage_attr);
            LinearLayout layout_rename =  view.findViewById(R.id.layout_rename);
            LinearLayout layout_attr =  view.findViewById(R.id.layout_file_attr);
            layout_rename.setOnClickListener(this);
            layout_attr.setOnClickListener(this);
            layout_rename.setVisibility(View.VISIBLE);
            layout_attr.setVisibility(View.VISIBLE);
            // Rename is only offered for files under the backup path
            OneFile oneFile = mFileList.get(0);
            // Example: if the first path contains the backup path id, rename stays visible. Any
            // other path hides rename, and the attribute row stays visible in both cases.
            if(!oneFile.getPath().contains(Constants.getBackupPathId())){
                layout_rename.setVisibility(View.GONE);
            }else {
                layout_rename.setVisibility(View.VISIBLE);
            }
        }
    }

    private static void setMargins ( View v,int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        FileManageAction funName=null;
        int id = v.getId();
        // Both actions request dismissal before notifying the listener. Clicks from any other view
        // are ignored.
        if (id == R.id.layout_file_attr) {
            funName = FileManageAction.ATTR;
            if (mClickListener != null) {
                dismiss();
                mClickListener.onItemClick(v, funName);
            }
        } else if (id == R.id.layout_rename) {
            funName = FileManageAction.RENAME;
            if (mClickListener != null) {
                dismiss();
                mClickListener.onItemClick(v, funName);
            }
        }
    }

    public void showPopupBottom() {
        mDialog.show();
    }

    public interface OnActionClickListener {
        void onItemClick(View v, FileManageAction action);
    }
}
