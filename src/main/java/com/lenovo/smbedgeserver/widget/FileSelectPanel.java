/*
 * A selection bar that the host fills through updateCount and that reports taps through one
 * OnFileSelectListener. The two stored counts decide whether the select button asks for all or
 * none. showPanel and hidePanel act only when visibility actually changes, so repeated calls do
 * not restart the slide.
 */
package com.lenovo.smbedgeserver.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.smbedgeserver.R;

/**
 * The bar over a list in select mode: a cancel button (onDismiss), the count of selected items,
 * and a select-all button that turns into select-none once everything is selected.
 */
public class FileSelectPanel extends LinearLayout {
    private static final int ANIM_TIME = 200;
    private final TextView mCountTv;
    private final Button mSelectBtn;
    private OnFileSelectListener mListener;
    private int totalCount = 0;
    /**
     * Starts at -1 so that before the first updateCount a tap compares 0 > -1 and asks to select
     * all.
     */
    private int selectCount = -1;

    public FileSelectPanel(Context context) {
        this(context, null);
    }

    public FileSelectPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_file_select, this, true);
        mCountTv = findViewById(R.id.text_count);
        mSelectBtn = findViewById(R.id.btn_select_all);
        findViewById(R.id.btn_select_cancel).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onDismiss();
            }
        });
        // True asks to select all while some items are not selected yet.
        mSelectBtn.setOnClickListener(v -> {
            if (mListener != null) {
                // With 10 items and 4 selected this passes true; with 10 and 10 it passes false.
                mListener.onSelect(totalCount > selectCount);
            }
        });
    }

    public void setOnSelectListener(OnFileSelectListener listener) {
        mListener = listener;
    }

    public void updateCount(int totalCount, int selectCount) {
        this.totalCount = totalCount;
        this.selectCount = selectCount;
        // The counts are compared for equality only, so an empty list with 0 selected shows select
        // none.
        mSelectBtn.setText(totalCount == selectCount ? R.string.panel_select_none : R.string.panel_select_all);
        // Negative counts show as 0, so the -1 start value never reaches the text; the number is
        // passed as a string into the resource's format pattern.
        mCountTv.setText(String.format(getResources().getString(R.string.panel_selected_item),
                String.valueOf(Math.max(selectCount, 0))));
    }

    public void showPanel(boolean isAnim) {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            if (isAnim) {
                // Starts one panel height above its place and slides down into it.
                TranslateAnimation anim = new TranslateAnimation(0, 0, -getHeight(), 0);
                anim.setDuration(ANIM_TIME);
                startAnimation(anim);
            }
        }
    }

    public void hidePanel(boolean isAnim) {
        if (getVisibility() == VISIBLE) {
            if (isAnim) {
                TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -getHeight());
                anim.setDuration(ANIM_TIME);
                startAnimation(anim);
            }
            // Visibility changes at once, so getVisibility reads GONE as soon as this returns,
            // even while the slide is still set.
            setVisibility(GONE);
        }
    }

    public interface OnFileSelectListener {
        void onSelect(boolean isSelectAll);

        void onDismiss();
    }
}
