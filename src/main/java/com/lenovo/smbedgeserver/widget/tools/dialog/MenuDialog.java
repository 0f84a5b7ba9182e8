/*
 * Builds a menu dialog that lists options under a title, with confirm and cancel buttons, and
 * reports the user's choice through OnListener. Builder inflates the layout, creates a MenuAdapter
 * and registers itself as the listener for both item clicks and button clicks. Chainable setters
 * then fill in the title, buttons and items. A pick or button tap first dismisses the dialog when
 * auto-dismiss is on, then calls onSelected, onConfirm or onCancel. Each row holder reads the row
 * text color and gravity from the adapter when the holder is created.
 */
package com.lenovo.smbedgeserver.widget.tools.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.widget.tools.aop.SingleClick;
import com.lenovo.smbedgeserver.widget.tools.base.BaseAdapter;
import com.lenovo.smbedgeserver.widget.tools.base.BaseDialog;
import com.lenovo.smbedgeserver.widget.tools.common.MyAdapter;
import com.lenovo.smbedgeserver.widget.tools.widget.SmartTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *    菜单对话框
 */
public final class MenuDialog {

    public static final class Builder
            extends BaseDialog.Builder<Builder>
            implements BaseAdapter.OnItemClickListener {

        /** 取消按钮 */
        private final SmartTextView mCancelView;
        /** 确定按钮 */
        private final SmartTextView mConfirmView;
        /** 菜单适配器 */
        private final MenuAdapter mAdapter;
        /** 标题 */
        private final SmartTextView mTitleView;
        /** 设置监听 */
        private OnListener mListener;
        /** 选择后自动关闭 */
        private boolean mAutoDismiss = true;
        private final Context context;
        /**
         * This is a color resource id, not a color value. A row holder resolves it with
         * Context.getColor when it is built.
         */
        private  int txtListColor=R.color.color_271C0C;
        public Builder(Context context) {
            super(context);
            this.context = context;
            setContentView(R.layout.layout_dialog_menu);
            setAnimStyle(R.style.BottomAnimStyle);

            View contentView = findViewById(R.id.layout_content);
            mTitleView = findViewById(R.id.tv_ui_title);
            RecyclerView listView = findViewById(R.id.rv_menu_list);
            mCancelView = findViewById(R.id.tv_menu_cancel);
            mConfirmView = findViewById(R.id.tv_menu_conform);

            mAdapter = new MenuAdapter(getContext());
            // Gives the adapter the default color resource before any row exists, because holders
            // read it in their constructor.
            mAdapter.setTxtListColor(txtListColor);
            mAdapter.setOnItemClickListener(this);
            listView.setAdapter(mAdapter);

            // Sets 20 pixels on the left and right, but only if the content view already has
            // margin layout params.
            setMargins(contentView,20,0,20,0);

            // Routes taps on both buttons to onClick below.
            setOnClickListener(R.id.tv_menu_conform, R.id.tv_menu_cancel);
        }

        private static void setMargins ( View v,int l, int t, int r, int b) {
            if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                p.setMargins(l, t, r, b);
                v.requestLayout();
            }
        }

        @Override
        @SingleClick
        public void onClick(View view) {
            // Dismissal is requested before the callback runs. The listener is called whether
            // auto-dismiss is on or off.
            if (mAutoDismiss) {
                dismiss();
            }

            int viewId = view.getId();
            if (viewId == R.id.tv_menu_conform) {
                if (mListener != null) {
                    mListener.onConfirm(getDialog());
                }
            } else if (viewId == R.id.tv_menu_cancel) {
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
            }
        }

        @Override
        public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
            if (mAutoDismiss) {
                dismiss();
            }

            if (mListener != null) {
                // Passes the object that setList stored at the tapped position. That object is a
                // resolved string when the list was set from resource ids.
                mListener.onSelected(getDialog(), position, mAdapter.getItem(position));
            }
        }

        /**
         * 设置取消按钮
         */
        public Builder setCancel(@StringRes int id) {
            return setCancel(getString(id));
        }

        public Builder setCancel(CharSequence text) {
            mCancelView.setText(text);
            return this;
        }

        /**
         * 设置确定按钮
         */
        public Builder setConfirm(@StringRes int id) {
            return setConfirm(getString(id));
        }

        public Builder setConfirm(CharSequence text) {
            mConfirmView.setText(text);
            return this;
        }

        /**
         * 设置选项数组
         */
        public Builder setList(@StringRes int... ids) {
            // Resolves each string id in argument order, so list positions match the order of the
            // ids.
            List<String> data = new ArrayList<>(ids.length);
            for (int id : ids) {
                data.add(getString(id));
            }
            return setList(data);
        }

        public Builder setList(String... list) {
            return setList(Arrays.asList(list));
        }

        /**
         * Takes a raw List, so any objects may be stored. Each row shows its item's toString text.
         */
        public Builder setList(List list) {
            mAdapter.setData(list);
            return this;
        }

        /**
         * 设置标题
         */
        public Builder setTitle(@StringRes int id) {
            return setTitle(getString(id));
        }

        public Builder setTitle(CharSequence text) {
            mTitleView.setText(text);
            return this;
        }

        /**
         * 设置选择后自动关闭
         */
        public Builder setAutoDismiss(boolean dismiss) {
            mAutoDismiss = dismiss;
            return this;
        }

        /**
         * 设置监听
         */
        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public Builder setGravity(int gravity) {
            // Center and center-vertical gravity clear the cancel text and switch to the scale
            // animation. Every gravity is still passed on to the base builder.
            if (gravity == Gravity.CENTER_VERTICAL || gravity == Gravity.CENTER) {
                setCancel(null);
                setAnimStyle(R.style.ScaleAnimStyle);
            }
            return super.setGravity(gravity);
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        public Builder setTitleTxtStyle(int txtSize, int txtColor, boolean isBold){
            mTitleView.setTextSize(txtSize);
            mTitleView.setTextColor(context.getColor(txtColor));
            if (isBold){
                mTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }else {
                mTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            return this;
        }
        /**
         * Stores the value and triggers a rebind. Color is read in the holder constructor, not in
         * onBindView.
         */
        public Builder setTxtListColor(int at){
            this.txtListColor = at;
            mAdapter.setTxtListColor(at);
            mAdapter.notifyDataSetChanged();
            return this;
        }

        public Builder setTxtListGravity(int gravity){
            mAdapter.setTxtListGravity(gravity);
            mAdapter.notifyDataSetChanged();
            return this;
        }

    }

    /**
     * Holds the row color resource and gravity for its holders. Gravity stays 0 until
     * setTxtListGravity is called.
     */
    private static final class MenuAdapter extends MyAdapter<Object> {
        private final Context context;
        private int txtListColor;
        private int txtListGravity ;
        private MenuAdapter(Context context) {
            super(context);
            this.context = context;
        }

        @NonNull
        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // Each holder inflates its own row layout, so viewGroup and viewType are not read.
            return new ViewHolder();
        }

        public void setTxtListColor( int at){
            this.txtListColor = at;
        }

        public void setTxtListGravity(int gravity){
            this.txtListGravity = gravity ;
        }

        final class ViewHolder extends MyAdapter.ViewHolder {

            private final TextView mTextView;
            private final View mLineView;

            /**
             * Color and gravity are applied only here. Binding the holder again later does not
             * reapply them.
             */
            @RequiresApi(api = Build.VERSION_CODES.M)
            ViewHolder() {
                super(R.layout.item_menu_dialog);
                mTextView = findViewById(R.id.tv_menu_text);
                mTextView.setTextColor(context.getColor(txtListColor));
                mTextView.setGravity(txtListGravity);
                mLineView = findViewById(R.id.v_menu_line);
            }

            @Override
            public void onBindView(int position) {
                mTextView.setText(getItem(position).toString());
                // The divider is hidden under the last item
                if (position == 0) {
                    // Example: with one item, row 0 is both first and last, so its divider is
                    // hidden. With three items, rows 0 and 1 show the divider and row 2 hides it.
                    if (getItemCount() == 1) {
                        mLineView.setVisibility(View.GONE);
                    } else {
                        mLineView.setVisibility(View.VISIBLE);
                    }
                } else if (position == getItemCount() - 1) {
                    mLineView.setVisibility(View.GONE);
                } else {
                    mLineView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     *    对话框监听
     */
    public interface OnListener<T> {

        /**
         * 选择条目时回调
         */
        void onSelected(BaseDialog dialog, int position, T t);

        /**
         * 点击取消时回调
         */
        default void onCancel(BaseDialog dialog) {}

        /**
         * 点击确定时回调
         */
        default void onConfirm(BaseDialog dialog) {}
    }
}
