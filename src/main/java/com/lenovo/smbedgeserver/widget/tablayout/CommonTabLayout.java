/*
 * Builds a row of tab views from a list of entries, tracks which one is selected and redraws the
 * selection whenever it changes. setTabData inflates one equal-width tab per entry and then calls
 * updateTabSelection. That method recolours the titles, swaps the icons and, when fragments were
 * given, commits a transaction that shows the selected tab's fragment and hides the rest. Taps go
 * through onTabClick, which changes mCurrentTab before notifying the listener. dispatchDraw paints
 * the indicator under the child at mCurrentTab, so the tab views, the entry list and any fragment
 * list share one index order.
 */
package com.lenovo.smbedgeserver.widget.tablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.model.glide.DisplayUtil;
import com.lenovo.smbedgeserver.widget.tablayout.listener.CustomTabEntity;
import com.lenovo.smbedgeserver.widget.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * A row of equal-width tabs (title, optional icon, optional message count) with a line under the
 * selected one. Given fragments and a container, it also shows the selected tab's fragment and
 * hides the others.
 */
public class CommonTabLayout extends FrameLayout {
    /**
     * Holds the tab views; it is the only direct child and fills this layout, so tab coordinates
     * double as this view's coordinates when the indicator is drawn.
     */
    private final LinearLayout mTabsContainer;
    private final ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTextSelectColor;
    private final int mTextUnselectColor;
    private final float mTextSize;
    private final boolean mIconVisible;
    private final float mIndicatorHeight;
    /**
     * Index of the selected tab in mTabsContainer, mTabEntities and mFragments alike.
     */
    private int mCurrentTab = 0;
    private OnTabSelectListener mListener;
    /**
     * Set only by the fragment form of setTabData; otherwise mActivity and mFragments stay null
     * and updateTabSelection switches no fragments.
     */
    private FragmentActivity mActivity;
    private ArrayList<Fragment> mFragments;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CommonTabLayout);
        mTextSelectColor = ta.getColor(R.styleable.CommonTabLayout_tl_textSelectColor, 0xFFEBB973);
        mTextUnselectColor = ta.getColor(R.styleable.CommonTabLayout_tl_textUnselectColor, 0x99271C0C);
        // The default text size of 14 sp is converted to pixels here, which is why the titles
        // later set it in COMPLEX_UNIT_PX and it is not scaled a second time.
        mTextSize = ta.getDimension(R.styleable.CommonTabLayout_tl_textsize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        mIconVisible = ta.getBoolean(R.styleable.CommonTabLayout_tl_iconVisible, true);
        // The indicator height defaults to 2 dp; a value of 0 or less turns the indicator off in
        // dispatchDraw.
        mIndicatorHeight = ta.getDimension(R.styleable.CommonTabLayout_tl_indicator_height,
                DisplayUtil.dip2px(context, 2));
        // Unless this attribute is set, the indicator uses the selected text colour.
        mIndicatorPaint.setColor(ta.getColor(R.styleable.CommonTabLayout_tl_indicator_color, mTextSelectColor));
        // The TypedArray is recycled only after the last attribute has been read from it.
        ta.recycle();
        mTabsContainer = new LinearLayout(context);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        mTabEntities.clear();
        mTabEntities.addAll(tabEntities);
        // Rebuilding from scratch drops the old tab views together with any message counts shown
        // on them.
        mTabsContainer.removeAllViews();
        for (int i = 0; i < mTabEntities.size(); i++) {
            View tabView = LayoutInflater.from(getContext()).inflate(R.layout.layout_tab, mTabsContainer, false);
            // Copied into a final local so that each click listener keeps its own tab index.
            final int position = i;
            tabView.setOnClickListener(v -> onTabClick(position));
            ((TextView) tabView.findViewById(R.id.tv_tab_title)).setText(mTabEntities.get(i).getTabTitle());
            ((TextView) tabView.findViewById(R.id.tv_tab_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            // A width of 0 with weight 1 gives every tab an equal share of the row.
            mTabsContainer.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Keeps the selection valid for a shorter list: with tab 3 selected and two new entries,
        // tab 0 becomes selected.
        if (mCurrentTab >= mTabEntities.size()) {
            mCurrentTab = 0;
        }
        updateTabSelection();
    }

    /**
     * Also adds the fragments to the container, one for each tab in the same order, and shows the
     * current tab's.
     */
    public void setTabData(ArrayList<CustomTabEntity> tabEntities, FragmentActivity activity, int containerViewId,
                           ArrayList<Fragment> fragments) {
        mActivity = activity;
        mFragments = fragments;
        // Every fragment is added hidden in one transaction, and the setTabData call after it
        // shows the current one through updateTabSelection; fragment i belongs to tab i.
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            transaction.add(containerViewId, fragment);
            transaction.hide(fragment);
        }
        transaction.commitAllowingStateLoss();
        setTabData(tabEntities);
    }

    private void onTabClick(int position) {
        // Tapping the selected tab changes nothing and only reports a reselect.
        if (position == mCurrentTab) {
            if (mListener != null) {
                mListener.onTabReselect(position);
            }
            return;
        }
        // The selection is updated before the listener runs, so getCurrentTab inside onTabSelect
        // already returns the new index.
        mCurrentTab = position;
        updateTabSelection();
        if (mListener != null) {
            mListener.onTabSelect(position);
        }
    }

    private void updateTabSelection() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            View tabView = mTabsContainer.getChildAt(i);
            boolean selected = i == mCurrentTab;
            // Entries are read by the tab view's index; the two match because both come from the
            // same setTabData call.
            CustomTabEntity entity = mTabEntities.get(i);
            ((TextView) tabView.findViewById(R.id.tv_tab_title)).setTextColor(selected ? mTextSelectColor : mTextUnselectColor);
            ImageView iconIv = tabView.findViewById(R.id.iv_tab_icon);
            int icon = selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon();
            // An icon id of 0, or icons turned off by the attribute, hides the ImageView entirely.
            if (mIconVisible && icon != 0) {
                iconIv.setImageResource(icon);
                iconIv.setVisibility(VISIBLE);
            } else {
                iconIv.setVisibility(GONE);
            }
        }
        // Fragments are switched only when the selected index has one; a tab with no matching
        // fragment leaves the fragments as they were.
        if (mFragments != null && mCurrentTab < mFragments.size()) {
            FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < mFragments.size(); i++) {
                if (i == mCurrentTab) {
                    transaction.show(mFragments.get(i));
                } else {
                    transaction.hide(mFragments.get(i));
                }
            }
            transaction.commitAllowingStateLoss();
        }
        // Redraws so that dispatchDraw moves the indicator to the new tab.
        invalidate();
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    /**
     * Shows a message count on a tab; above 99 it reads "99+".
     */
    public void showMsg(int position, int num) {
        // position must name an existing tab, or getChildAt returns null. Counts of 100 or more
        // read 99+, so 99 reads 99 and 150 reads 99+.
        TextView tipTv = mTabsContainer.getChildAt(position).findViewById(R.id.rtv_msg_tip);
        tipTv.setText(num > 99 ? "99+" : String.valueOf(num));
        tipTv.setVisibility(VISIBLE);
    }

    public void hideMsg(int position) {
        mTabsContainer.getChildAt(position).findViewById(R.id.rtv_msg_tip).setVisibility(GONE);
    }

    /**
     * Moves a tab's message count: leftPadding dp towards the right, bottomPadding dp down from the
     * tab's top.
     */
    public void setMsgMargin(int position, float leftPadding, float bottomPadding) {
        TextView tipTv = mTabsContainer.getChildAt(position).findViewById(R.id.rtv_msg_tip);
        // The cast needs the tip's layout params to be FrameLayout params, which means its parent
        // in the tab layout must be a FrameLayout.
        LayoutParams params = (LayoutParams) tipTv.getLayoutParams();
        params.leftMargin = DisplayUtil.dip2px(getContext(), leftPadding);
        params.topMargin = DisplayUtil.dip2px(getContext(), bottomPadding);
        tipTv.setLayoutParams(params);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first so that the indicator lies on top of the tab views.
        super.dispatchDraw(canvas);
        View tabView = mTabsContainer.getChildAt(mCurrentTab);
        // No indicator is drawn when there are no tabs (getChildAt returns null) or the height is
        // 0. For a 48 px tall layout and a 2 px indicator, the bar covers y 46 to 48, from the
        // selected tab's left edge to its right.
        if (tabView != null && mIndicatorHeight > 0) {
            canvas.drawRect(tabView.getLeft(), getHeight() - mIndicatorHeight, tabView.getRight(), getHeight(),
                    mIndicatorPaint);
        }
    }
}
