/*
 * Holds one full-screen dialog in a lazily created shared instance. show replaces any current
 * dialog and keeps its text view, so updateTvRes can change the message while the dialog is up.
 * dismiss drops that reference, so updateTvRes does nothing until the next show.
 */
package com.lenovo.smbedgeserver.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.smbedgeserver.R;

/**
 * The full-screen wait shown while the app wakes and reconnects the last device; its text tells
 * the current attempt.
 */
public class WakeUpLoadingView {
    private static WakeUpLoadingView instance;
    private Dialog mDialog;
    private TextView mTipTv;

    public static synchronized WakeUpLoadingView getInstance() {
        if (instance == null) {
            instance = new WakeUpLoadingView();
        }
        return instance;
    }

    public void show(Activity activity, boolean cancelable) {
        dismiss();
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_wakeup_loading, null);
        mTipTv = view.findViewById(R.id.tv_wakeup_loading);
        // A full-screen theme without an action bar, plus content that matches the parent both
        // ways, makes the wait cover the whole screen.
        mDialog = new Dialog(activity, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        mDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mDialog.setCancelable(cancelable);
        mDialog.show();
    }

    public void updateTvRes(int tipResId) {
        if (mTipTv != null) {
            mTipTv.setText(tipResId);
        }
    }

    public boolean isShown() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
        // Cleared even when no dialog was held, so a stale text view is never updated.
        mTipTv = null;
    }
}
