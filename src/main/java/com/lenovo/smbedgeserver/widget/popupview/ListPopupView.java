/*
 * Inflates one TextView row per MenuItem into the content layout, then shows itself under the
 * anchor from inside the constructor. The listener is therefore set after the popup is already
 * visible. That is still in time, because the listener is read only when a row is tapped.
 */
package com.lenovo.smbedgeserver.widget.popupview;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.widget.popmenu.MenuItem;

import java.util.List;

/**
 * A list of choices dropped down under a view, as wide as that view; it shows when built. A tap
 * on a row closes the list and reports that row's item.
 */
public class ListPopupView extends PopupWindow {
    private OnItemClickListener mListener;

    public ListPopupView(Activity activity, List<MenuItem> items, View anchor) {
        super(LayoutInflater.from(activity).inflate(R.layout.layout_listview_popupview, null),
                anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        LinearLayout listLayout = getContentView().findViewById(R.id.layout_list);
        for (MenuItem item : items) {
            TextView row = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_popupview_list, listLayout, false);
            row.setText(item.getItemTitle());
            row.setOnClickListener(v -> {
                // Closed before the listener runs, so the listener can open something new without
                // this popup still on screen.
                dismiss();
                if (mListener != null) {
                    mListener.onItemClick(item);
                }
            });
            listLayout.addView(row);
        }
        // A transparent background together with outside touchable lets a touch outside the popup
        // close it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        showAsDropDown(anchor);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(MenuItem item);
    }
}
