package com.lenovo.smbedgeserver.widget.popupview;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.model.serverapi.bean.AppUpdateInfo;

/**
 * Tells of a newer app version, shown when built. The left button (btn_dialog_left) puts it off:
 * "next time" after the check made at start (isAutoCheck), "cancel" after one the user asked for;
 * the right one (btn_dialog_right) asks to update. Either closes the popup and reaches the
 * listener with the button tapped.
 */
public class UpgradePopupView {
    private final Dialog mDialog;
    private View.OnClickListener mListener;

    public UpgradePopupView(Activity activity, AppUpdateInfo updateInfo, boolean isAutoCheck) {
        mDialog = new Dialog(activity, R.style.LenovoDialogTheme);
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_sys_upgrade, null);
        ((TextView) view.findViewById(R.id.txt_content)).setText(
                activity.getString(R.string.txt_upgrade_version, updateInfo.getVerNo()));
        Button leftBtn = view.findViewById(R.id.btn_dialog_left);
        leftBtn.setText(isAutoCheck ? R.string.upgrade_next_time : R.string.cancel);
        View.OnClickListener onClick = v -> {
            mDialog.dismiss();
            if (mListener != null) {
                mListener.onClick(v);
            }
        };
        leftBtn.setOnClickListener(onClick);
        view.findViewById(R.id.btn_dialog_right).setOnClickListener(onClick);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        mListener = listener;
    }
}
