/*
 * A ListView that asks to be as tall as all its rows together, so it can sit inside a scrolling
 * parent and show every row without scrolling itself.
 */
package com.lenovo.smbedgeserver.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 以最大高度测量的 ListView，可在滚动容器中完整显示全部条目
 */
public class StickListView extends ListView {

    public StickListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickListView(Context context) {
        super(context);
    }

    public StickListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so the size is shifted right by 2 to fit
        // the remaining bits. AT_MOST with this huge size lets the ListView measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
