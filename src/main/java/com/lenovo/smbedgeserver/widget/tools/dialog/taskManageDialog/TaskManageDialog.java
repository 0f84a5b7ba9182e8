/*
 * Builds and shows a full-width dialog anchored to the bottom of the screen: a vertical list of
 * text rows and one cancel button under them. The Builder collects the items, their horizontal
 * gravity, the callbacks and the cancel button's text and colour. Builder.show creates the dialog
 * and calls the private show, which inflates the layout, adds one row per item, wires the click
 * listeners and only then creates and displays the Dialog window. Until that happens mDialog is
 * null, so dismiss does nothing. Neither a row click nor a cancel click with onNeutral set closes
 * the dialog; the callback has to call dismiss.
 */
package com.lenovo.smbedgeserver.widget.tools.dialog.taskManageDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.widget.tools.dialog.baseDialog.DialogAction;
import com.lenovo.smbedgeserver.widget.tools.dialog.baseDialog.DialogGravity;
import com.lenovo.smbedgeserver.widget.tools.dialog.baseDialog.ListItemGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom menu of transfer commands (pause or continue all, clear, retry...). Greyed items
 * (not clickable) do not reach the callback; the cancel button closes the menu, or runs onNeutral
 * when one is set.
 */
public class TaskManageDialog {
    /**
     * Shared with the click listeners, which read callback and neutralCallback from it when a
     * click happens, not when the row is built.
     */
    private final Builder builder;
    /**
     * Set only at the end of show, after every row and listener exists.
     */
    private Dialog mDialog;

    private TaskManageDialog(Builder builder) {
        this.builder = builder;
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Reached only through Builder.show, so each TaskManageDialog is displayed once.
     */
    private void show() {
        Context context = builder.context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_task_manage_dialog, null);
        LinearLayout list = view.findViewById(R.id.layout_list);
        for (int i = 0; i < builder.items.size(); i++) {
            ListItemGenerator item = builder.items.get(i);
            // Passing list as the parent with attachToRoot false gives the row LinearLayout
            // params; the row is attached by addView below. The cast requires the root of
            // item_dialog_list to be a TextView.
            TextView row = (TextView) LayoutInflater.from(context).inflate(R.layout.item_dialog_list, list, false);
            row.setText(item.getDisplayValue());
            row.setTextColor(ContextCompat.getColor(context, item.getTextColor()));
            // Vertical centring is fixed and only the horizontal part comes from the builder,
            // CENTER by default.
            row.setGravity(Gravity.CENTER_VERTICAL | builder.itemsGravity.getGravity());
            // A row that is not clickable is disabled and gets no listener, so it never reaches
            // the callback.
            row.setEnabled(item.isClickable());
            if (item.isClickable()) {
                // The lambda needs an effectively final copy of i. Positions count every item,
                // greyed ones included: with items [A (greyed), B], clicking B reports position 1.
                final int position = i;
                row.setOnClickListener(v -> {
                    // With no callback, a click on a row does nothing and the dialog stays open.
                    if (builder.callback != null) {
                        builder.callback.onSelection(this, v, position, item.getDisplayValue());
                    }
                });
            }
            list.addView(row);
        }
        TextView cancel = view.findViewById(R.id.txt_cancel);
        // 0 means no text was set, so the layout's own text is kept.
        if (builder.neutralRes != 0) {
            cancel.setText(builder.neutralRes);
        }
        if (builder.neutralColorRes != 0) {
            // A colour state list lets the pressed and disabled states take their own colours.
            cancel.setTextColor(ContextCompat.getColorStateList(context, builder.neutralColorRes));
        }
        cancel.setOnClickListener(v -> {
            if (builder.neutralCallback != null) {
                builder.neutralCallback.onClick(this, DialogAction.NEUTRAL);
            } else {
                dismiss();
            }
        });
        mDialog = new Dialog(context, R.style.LenovoDialogTheme);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(true);
        // Width MATCH_PARENT, WRAP_CONTENT height and BOTTOM gravity set on the window make it
        // span the screen under the content.
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.BottomAnimStyle;
        mDialog.getWindow().setAttributes(lp);
        mDialog.show();
    }

    public interface SingleButtonCallback {
        void onClick(TaskManageDialog dialog, DialogAction which);
    }

    public interface ListCallback {
        void onSelection(TaskManageDialog dialog, View itemView, int position, CharSequence text);
    }

    public static class Builder {
        private final Context context;
        /**
         * itemsCuston stores the caller's list itself. The empty default shows only the cancel
         * button, while a null list makes show throw at size().
         */
        private List<ListItemGenerator> items = new ArrayList<>();
        private DialogGravity itemsGravity = DialogGravity.CENTER;
        private ListCallback callback;
        /**
         * 0 for these two fields means unset; show then keeps the layout's text and colour.
         */
        private int neutralRes;
        private int neutralColorRes;
        private SingleButtonCallback neutralCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder itemsCuston(List<ListItemGenerator> items) {
            this.items = items;
            return this;
        }

        public Builder itemsGravity(DialogGravity gravity) {
            this.itemsGravity = gravity;
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder neutral(int textRes) {
            this.neutralRes = textRes;
            return this;
        }

        public Builder neutralColorRes(int colorRes) {
            this.neutralColorRes = colorRes;
            return this;
        }

        public Builder onNeutral(SingleButtonCallback callback) {
            this.neutralCallback = callback;
            return this;
        }

        /**
         * Each call builds and shows a new dialog from the same settings.
         */
        public TaskManageDialog show() {
            TaskManageDialog dialog = new TaskManageDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
