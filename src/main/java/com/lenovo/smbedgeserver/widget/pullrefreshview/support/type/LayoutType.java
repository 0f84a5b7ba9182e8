/*
 * Holds int constants that views such as the refresh header and footer return from getLayoutType
 * to name their kind of layout.
 */
package com.lenovo.smbedgeserver.widget.pullrefreshview.support.type;

public class LayoutType {

    /**
     * 普通的layout布局
     */
    public final static int LAYOUT_NORMAL = 0;

    /**
     * 侧滑页面布局类型
     */
    public final static int LAYOUT_DRAWER = 1;

    /**
     * 类似于scrollView布局
     */
    public final static int LAYOUT_SCROLLER = 0x10;

    /**
     * 不会进行滑动的布局
     */
    public final static int LAYOUT_NOT_MOVE = 0x11;
}
