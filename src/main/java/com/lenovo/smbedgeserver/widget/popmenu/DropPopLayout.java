package com.lenovo.smbedgeserver.widget.popmenu;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.lenovo.smbedgeserver.R;

/**
 * The content of a DropPopMenu: an up triangle, the container of the list, and a down triangle.
 * Only the triangle on the side of the menu's button shows.
 */
public class DropPopLayout extends LinearLayout {
    private final TriangleIndicatorView mTriangleUpIndicatorView;
    private final TriangleIndicatorView mTriangleDownIndicatorView;
    private final LinearLayout mContainerLayout;

    public DropPopLayout(Context context) {
        super(context);
        super.setOrientation(VERTICAL);
        mTriangleUpIndicatorView = new TriangleIndicatorView(context, true);
        mTriangleDownIndicatorView = new TriangleIndicatorView(context, false);
        mContainerLayout = new LinearLayout(context);
        mContainerLayout.setOrientation(VERTICAL);
        mContainerLayout.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        addView(mTriangleUpIndicatorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mContainerLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mTriangleDownIndicatorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOrientation(false);
    }

    public TriangleIndicatorView getTriangleUpIndicatorView() {
        return mTriangleUpIndicatorView;
    }

    public TriangleIndicatorView getTriangleDownIndicatorView() {
        return mTriangleDownIndicatorView;
    }

    public LinearLayout getContainerLayout() {
        return mContainerLayout;
    }

    public void setTriangleIndicatorViewColor(int color) {
        mTriangleUpIndicatorView.setColor(color);
        mTriangleDownIndicatorView.setColor(color);
    }

    /**
     * @param isShowAtUp true when the menu opens above its button, so the down triangle shows
     */
    public void setOrientation(boolean isShowAtUp) {
        mTriangleUpIndicatorView.setVisibility(isShowAtUp ? GONE : VISIBLE);
        mTriangleDownIndicatorView.setVisibility(isShowAtUp ? VISIBLE : GONE);
    }
}
