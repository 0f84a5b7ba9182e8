/*
 * Keeps at most one loading Dialog in a lazily created shared instance. Every public show overload
 * calls the private show with defaults: -1 for no icon and -1 for no timeout. That method first
 * dismisses the current dialog, then builds, records and shows the new one. A timeout is posted on
 * the main looper and checks that the same dialog is still recorded, so a later show or dismiss is
 * not undone by an earlier timer.
 */
package com.lenovo.smbedgeserver.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.smbedgeserver.R;

/**
 * The app's one loading dialog: a message under a loading image. Showing it again replaces the
 * dialog that is showing. A timeout above 0 (milliseconds) dismisses it by itself.
 */
public class LoadingView {
    private static LoadingView instance;
    /**
     * Bound to the main looper, so the timeout runs on the UI thread whichever thread called show.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Dialog mDialog;

    public static synchronized LoadingView getInstance() {
        if (instance == null) {
            instance = new LoadingView();
        }
        return instance;
    }

    public void show(Context context) {
        show(context, R.string.loading);
    }

    public void show(Context context, int msgResId) {
        show(context, msgResId, -1, false, false, -1, null);
    }

    public void show(Context context, int msgResId, boolean touchOutsideCancelable) {
        // One flag drives both the back key and touches outside the dialog.
        show(context, msgResId, -1, touchOutsideCancelable, touchOutsideCancelable, -1, null);
    }

    public void show(Context context, int msgResId, int iconResId, int timeout, boolean backKeyCancelable) {
        show(context, msgResId, iconResId, backKeyCancelable, false, timeout, null);
    }

    public void show(Context context, int msgResId, int timeout, DialogInterface.OnDismissListener listener) {
        show(context, msgResId, -1, false, false, timeout, listener);
    }

    public void show(Context context, int msgResId, int iconResId, boolean backKeyCancelable, int timeout,
                     DialogInterface.OnDismissListener listener) {
        show(context, msgResId, iconResId, backKeyCancelable, false, timeout, listener);
    }

    private void show(Context context, int msgResId, int iconResId, boolean backKeyCancelable,
                      boolean touchOutsideCancelable, int timeout, DialogInterface.OnDismissListener listener) {
        // Only one dialog is ever recorded; the old dialog's dismiss listener still fires when it
        // closes here.
        dismiss();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_loading, null);
        TextView tipTv = view.findViewById(R.id.txt_tips);
        tipTv.setText(msgResId);
        // A value of 0 or below keeps the layout's own image, so the -1 passed by the overloads
        // changes nothing.
        if (iconResId > 0) {
            ImageView iconIv = view.findViewById(R.id.iv_loading);
            iconIv.setImageResource(iconResId);
        }
        Dialog dialog = new Dialog(context, R.style.LenovoDialogTheme);
        dialog.setContentView(view);
        dialog.setCancelable(backKeyCancelable);
        dialog.setCanceledOnTouchOutside(touchOutsideCancelable);
        dialog.setOnDismissListener(listener);
        // Recorded before show, so isShown and the timeout check both see this dialog.
        mDialog = dialog;
        dialog.show();
        if (timeout > 0) {
            mHandler.postDelayed(() -> {
                // Example: show A with timeout 3000, then show B after 1000 ms; when A's timer
                // fires, mDialog is B, so B stays open.
                if (mDialog == dialog) {
                    dismiss();
                }
            }, timeout);
        }
    }

    public boolean isShown() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null) {
            // mDialog is cleared before dialog.dismiss(), so a dismiss listener that calls show or
            // dismiss finds no old dialog to close a second time.
            Dialog dialog = mDialog;
            mDialog = null;
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
