/*
 * A ListView that caps its own height at a fixed number of rows. setAdapter and setFixItemCount
 * both re-measure row 0 and reset the layout params, so either call order works, and a cap of 0
 * leaves the height as it is.
 */
package com.lenovo.smbedgeserver.widget.popmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class FixItemListView extends ListView {

    private int mMaxItemCount;

    public FixItemListView(Context context) {
        super(context);
    }
    public FixItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public FixItemListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /***
    * 重写listview的setAdapter方法，以计算listview的高度
    */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        resetListViewHeight();
    }

    /**
     * 动态设置ListView的高度
     */
    private void resetListViewHeight() {
        ListAdapter adapter = getAdapter();
        // With no adapter, no cap or no items, the current layout params stay as they are.
        if (adapter == null || mMaxItemCount == 0 || adapter.getCount() == 0) {
            return;
        }
        View item = adapter.getView(0, null, this);
        // 计算子项View 的宽高
        item.measure(0, 0);
        // 单个子项的高度
        int childViewHeight = item.getMeasuredHeight();

        // Example: with 80px rows and a cap of 5, more than 5 items give a fixed 400px list that
        // scrolls; 5 or fewer wrap their content.
        if (adapter.getCount() <= mMaxItemCount){
            setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }else {
            setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    childViewHeight * mMaxItemCount));
        }
    }

    /**
     * 设置最大显示数目
     * @param maxItemCount 最大显示的item数目
     */
    public void setFixItemCount(int maxItemCount) {
        this.mMaxItemCount = maxItemCount;
        resetListViewHeight();
    }
}
