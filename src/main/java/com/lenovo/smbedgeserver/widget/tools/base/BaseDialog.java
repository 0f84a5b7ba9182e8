/*
 * Builds a full-width dialog lazily from an inflated content view. Each Builder setter stores its
 * value and, once the dialog exists, also applies it to the live window. show creates the dialog
 * from the stored values on first use, and later calls reuse it. Subclasses of Builder override
 * onClick to handle the views passed to setOnClickListener.
 */
package com.lenovo.smbedgeserver.widget.tools.base;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.lenovo.smbedgeserver.R;

/**
 * A full-width dialog built from a content layout by a Builder: the Builder sets the layout, its
 * gravity on screen and its window animation, and handles the clicks of the views it names.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * B is the concrete Builder subclass, so chained setters keep returning that subclass; the
     * unchecked casts to B rely on each subclass declaring itself as B.
     */
    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> implements View.OnClickListener {
        private final Context mContext;
        /**
         * Null until the first show; the setters test it to know whether a window exists yet.
         */
        private BaseDialog mDialog;
        private View mContentView;
        private int mAnimStyle = 0;
        private int mGravity = Gravity.CENTER;

        public Builder(Context context) {
            mContext = context;
        }

        public B setContentView(int layoutId) {
            // The view is inflated at once with no parent; findViewById and setOnClickListener
            // work only after this call.
            mContentView = LayoutInflater.from(mContext).inflate(layoutId, null);
            return (B) this;
        }

        public B setAnimStyle(int animStyle) {
            mAnimStyle = animStyle;
            // Once the dialog is built, the change goes straight to its window, because show
            // applies the stored values only when it builds the dialog.
            if (mDialog != null) {
                mDialog.getWindow().setWindowAnimations(animStyle);
            }
            return (B) this;
        }

        public B setGravity(int gravity) {
            mGravity = gravity;
            if (mDialog != null) {
                mDialog.getWindow().setGravity(gravity);
            }
            return (B) this;
        }

        public <V extends View> V findViewById(int id) {
            return mContentView.findViewById(id);
        }

        /**
         * This Builder's onClick handles the clicks of the views with these ids.
         */
        public B setOnClickListener(int... ids) {
            for (int id : ids) {
                // Every id must name a view inside the content view, or findViewById returns null.
                findViewById(id).setOnClickListener(this);
            }
            return (B) this;
        }

        /**
         * Empty here; a subclass overrides it and tells the views apart by their ids.
         */
        @Override
        public void onClick(View view) {
        }

        public Context getContext() {
            return mContext;
        }

        public String getString(int id) {
            return mContext.getString(id);
        }

        public BaseDialog getDialog() {
            return mDialog;
        }

        /**
         * Builds the dialog on the first call and shows it.
         */
        public BaseDialog show() {
            // MATCH_PARENT width and WRAP_CONTENT height make the dialog span the screen and be as
            // tall as its content; gravity and animation come from the stored values.
            if (mDialog == null) {
                mDialog = new BaseDialog(mContext, R.style.BaseDialogStyle);
                mDialog.setContentView(mContentView);
                Window window = mDialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = mGravity;
                params.windowAnimations = mAnimStyle;
                window.setAttributes(params);
            }
            mDialog.show();
            return mDialog;
        }

        public void dismiss() {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
    }
}
