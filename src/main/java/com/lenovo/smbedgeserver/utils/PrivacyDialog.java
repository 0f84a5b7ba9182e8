/*
 * Builds a dialog that cannot be cancelled from an inflated layout and sends its three taps to the
 * caller's listener. initData must run before show, because it creates the Dialog that show and
 * every click handler use.
 */
package com.lenovo.smbedgeserver.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lenovo.smbedgeserver.R;

/**
 * Tells that the privacy policy has changed: a title, a text, a link to read the policy (onSkip)
 * and two buttons (onCancel, onConfirm). Each of them closes the dialog first.
 */
public class PrivacyDialog {
    private final Context mContext;
    private Dialog mDialog;

    public PrivacyDialog(Context context) {
        mContext = context;
    }

    /**
     * Inflates with a null parent and returns this, so a caller can chain show() straight after
     * it. The listener is captured by the three click handlers and is called without a null check.
     */
    public PrivacyDialog initData(String title, String content, String readPrivacy, OnClickListener listener) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_app_privacy, null);
        ((TextView) view.findViewById(R.id.txt_title)).setText(title);
        ((TextView) view.findViewById(R.id.txt_content)).setText(content);
        TextView readTv = view.findViewById(R.id.txt_tip);
        readTv.setText(readPrivacy);
        readTv.setOnClickListener(v -> {
            mDialog.dismiss();
            listener.onSkip();
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            mDialog.dismiss();
            listener.onCancel();
        });
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            mDialog.dismiss();
            listener.onConfirm();
        });
        mDialog = new Dialog(mContext, R.style.LenovoDialogTheme);
        mDialog.setContentView(view);
        // Back presses and taps outside cannot close the dialog, so the user can only leave
        // through one of the three listener callbacks.
        mDialog.setCancelable(false);
        return this;
    }

    public void show() {
        mDialog.show();
    }

    public interface OnClickListener {
        void onCancel();

        void onConfirm();

        void onSkip();
    }
}
