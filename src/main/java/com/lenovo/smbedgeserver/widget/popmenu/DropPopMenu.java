/*
 * Shows a menu in a PopupWindow anchored to a button, with a triangle arrow pointing at it,
 * dropping below the button or opening above it when the space below is too small. Callers set the
 * items with setMenuList, which copies them, estimates the longest title's width and the list
 * height, and binds them to one FixItemListView through the inner adapter. show then opens the
 * window and runs updateViewPosition, which sets the arrow and container margins from the button's
 * screen position. The menu width is shared state: the adapter recomputes mWidth when it binds row
 * 0, so the layout pass is repeated after the list has bound its rows. Picking an item or touching
 * the popup layout dismisses the window, and dismissal restores the window alpha before calling
 * any caller's dismiss listener.
 */
package com.lenovo.smbedgeserver.widget.popmenu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.smbedgeserver.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主要实现向下弹出的popupwindow(类似于spinner的效果)，支持箭头定位，是否向上弹出
 */
public class DropPopMenu {
    /**
     * Must be an Activity: create and the dismiss listener cast it to Activity to change the
     * window alpha, so any other Context throws ClassCastException.
     */
    private final Context mContext;

    private final DropPopLayout mDropPopLayout;
    private final TriangleIndicatorView mTriangleUpIndicatorView;
    private final TriangleIndicatorView mTriangleDownIndicatorView;
    private final LinearLayout mContainerLayout;

    private FixItemListView mListView;
    private DropPopMenuAdapter mDropPopMenuAdapter;
    /**
     * 设置item的高度,为了好计算高度所以固定高度
     */
    private int mItemHeight;
    /**
     * item上的数据
     */
    private List<MenuItem> mMenuItemList;
    /**
     * 屏幕的高度
     */
    private int mScreenHeight;
    /**
     * 屏幕的宽度
     */
    private final int mScreenWidth;
    /**
     * 实际的高度(spinner列表的高度)
     */
    private int mTotalHeight;

    /**
     * 点击btn的view
     */
    private View mBtnView;

    /**
     * content边距left&right
     */
    private int mHorizontalMargin = 10;
    /**
     * icon与文字的间距
     */
    private int mIconTextMargin = 10;
    /**
     * In pixels; this default and the two margin defaults above are replaced in init from
     * dimension resources before any use.
     */
    private int mIconWidth = 20;

    /**
     * 是否往上弹起
     */
    private boolean mIsShowAtUp = false;

    /**
     * 三角箭头到容器框的最短距离
     */
    private int mIndicatorToContainerMinMargin;
    /**
     * 箭头离开屏幕距离
     */
    private int mMarginScreen;

    /**
     * item字体颜色
     */
    private int mItemTextColor = 0;

    /**
     * item点击监听
     */
    private OnItemClickListener mOnItemClickListener;
    private PopupWindow.OnDismissListener mOnDismissListener;
    private PopupWindow mPopupWindow;
    private int mTextSize;

    /**
     * Row cap set only by the two-argument setMenuList, where 0 means no cap; the one-argument
     * setMenuList does not reset it, so a cap stays until replaced.
     */
    private int maxShowItemCount = 0;
    /**
     * In dp, converted with dip2px in getView; 120dp at density 2 is 240px.
     */
    private int minWidth = 120;

    /**
     * init runs first because it needs only mContext, while create needs mDropPopLayout to exist;
     * screen height is read once in init and width once here, so neither is refreshed later.
     */
    public DropPopMenu(Context context) {
        mContext = context;
        init();
        mDropPopLayout = new DropPopLayout(context);
        mTriangleUpIndicatorView = mDropPopLayout.getTriangleUpIndicatorView();
        mTriangleDownIndicatorView = mDropPopLayout.getTriangleDownIndicatorView();
        mContainerLayout = mDropPopLayout.getContainerLayout();
        mScreenWidth = getScreenWidth(context);
        create();
    }

    /**
     * 设置菜单
     */
    public void setMenuList(List<MenuItem> menuItemList) {
        // The caller's items are copied into a list this class owns, so later changes to the
        // caller's list are not seen; passing null makes addAll throw NullPointerException.
        if (mMenuItemList != null) {
            mMenuItemList.clear();
        } else {
            mMenuItemList = new ArrayList<>();
        }
        mMenuItemList.addAll(menuItemList);
        // These must run before the adapter is bound or notified, since getView reads
        // mMaxTextWidth and show reads mTotalHeight.
        checkWidth();
        checkHeight();
        initListView();

        // The adapter is created once; later calls only notify it, because it reads mMenuItemList
        // directly.
        if (mDropPopMenuAdapter == null) {
            mDropPopMenuAdapter = new DropPopMenuAdapter();
            mListView.setAdapter(mDropPopMenuAdapter);
        } else {
            mDropPopMenuAdapter.notifyDataSetChanged();
        }
    }

    public void setMenuList(List<MenuItem> menuItemList, int maxShowItemCount) {
        this.maxShowItemCount = maxShowItemCount;
        if (mMenuItemList != null) {
            mMenuItemList.clear();
        } else {
            mMenuItemList = new ArrayList<>();
        }
        mMenuItemList.addAll(menuItemList);
        checkWidth();
        checkHeight();
        initListView();
        // On the first call no adapter is set yet, so this resize returns early and setAdapter
        // below does it; on later calls the adapter already sees the new list, so the height
        // follows the new count.
        mListView.setFixItemCount(maxShowItemCount);
        if (mDropPopMenuAdapter == null) {
            mDropPopMenuAdapter = new DropPopMenuAdapter();
            mListView.setAdapter(mDropPopMenuAdapter);
        } else {
            mDropPopMenuAdapter.notifyDataSetChanged();
        }
    }


    ///////////////////////////////////  初始化运行方法 START  ////////////////////////////////////////

    /**
     * 检查高度
     */
    private void checkHeight() {
        int listSize = getListSize(mMenuItemList);
        // A nonzero cap replaces the real count when there are more items than the cap. Example:
        // 40dp rows at density 2 are 80px, so a cap of 5 gives 400px.
        if (maxShowItemCount != 0 && maxShowItemCount < listSize) {
            listSize = maxShowItemCount;
        }
        mTotalHeight = mItemHeight * listSize;
    }


    /**
     * 检查宽度
     */
    private void checkWidth() {
        // Picks the title with the most characters, not the widest by the getTextWidth estimate;
        // an empty list leaves the empty string, and a null title throws NullPointerException.
        int listSize = getListSize(mMenuItemList);
        String contentString = "";
        for (int i = 0; i < listSize; i++) {
            String str = mMenuItemList.get(i).getItemTitle();
            if (str.length() > contentString.length()) {
                contentString = str;
            }
        }
        // Feeds getView's width calculation when it binds row 0.
        mMaxTextWidth = (int) getTextWidth(contentString, mTextSize);
    }

    /**
     * 新建popupwindow，设置基本属性
     */
    @SuppressLint("ClickableViewAccessibility")
    private void create() {
        // The window wraps its content, so its size follows the container width and margins that
        // updateViewPosition sets.
        mPopupWindow = new PopupWindow(mDropPopLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mPopupWindow.setFocusable(true);
        // Sets the host window fully opaque; the dismiss listener sets the same value again.
        setBackgroundAlpha(1f);
        //pop动画的消失监听
        mPopupWindow.setOnDismissListener(new PopOnDismissListener());
        //当点击内容区域的时候也让popupwindow dismiss
        mDropPopLayout.setOnTouchListener((v, event) -> {
            // Touches on the popup layout that no child handles dismiss the window, and returning
            // true consumes them.
            mPopupWindow.dismiss();
            return true;
        });
    }

    /**
     * 获取屏幕高度
     *
     * @param context 上下文
     * @return 屏幕高度
     */
    private int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * 获取屏幕宽度
     *
     * @param context 上下文
     * @return 屏幕宽度
     */
    private int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }


    /**
     * 初始化变量
     */
    private void init() {
        // dip2px rounds to the nearest pixel, e.g. 10dp at density 2.75 gives 28px; the resource
        // sizes below are truncated to int.
        mIndicatorToContainerMinMargin = dip2px(mContext, 10);
        mMarginScreen = dip2px(mContext, 10);
        mIconTextMargin = (int) mContext.getResources().getDimension(R.dimen.dp_10);
        mHorizontalMargin = (int) mContext.getResources().getDimension(R.dimen.dp_20);
        mIconWidth = (int) mContext.getResources().getDimension(R.dimen.dp_20);
        mItemHeight = (int) mContext.getResources().getDimension(R.dimen.dp_40);
        mTextSize = (int) mContext.getResources().getDimension(R.dimen.text_size_14);
        mScreenHeight = getScreenHeight(mContext);
    }

    /**
     * 初始化listView
     */
    private void initListView() {
        // Only the first call adds a list view to the container.
        if (mListView != null) {
            return;
        }
        mListView = new FixItemListView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mListView.setLayoutParams(params);
        mListView.setDivider(null);
        // The listener gets the item at the clicked position; the window is dismissed after it
        // runs, whether or not a listener is set.
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            if (mOnItemClickListener != null) {
                MenuItem menuItem = null;
                if (mMenuItemList != null) {
                    menuItem = mMenuItemList.get(position);
                }
                mOnItemClickListener.onItemClick(parent, view, position, id, menuItem);
            }
            mPopupWindow.dismiss();
        });
        mContainerLayout.addView(mListView);
    }

    ///////////////////////////////////  css设置 START  ////////////////////////////////////////

    /**
     * 设置menu的宽度
     *
     * @param width 最大显示宽度
     */
    public void setWidth(int width) {
        // getView recomputes mWidth whenever it binds row 0, so a width set here holds only until
        // the list next binds its first row; repositioning happens only once show has stored a
        // button.
        this.mWidth = width;
        if (mBtnView != null) {
            updateViewPosition(mBtnView);
        }
    }

    //其它
    public void setTriangleIndicatorViewColor(int color) {
        mDropPopLayout.setTriangleIndicatorViewColor(color);
    }

    public void setBackgroundColor(int color) {
        mDropPopLayout.setBackgroundColor(color);
    }

    public void setBackgroundResource(int resId) {
        mDropPopLayout.setBackgroundResource(resId);
    }

    public void setItemTextColor(int itemTextColor) {
        mItemTextColor = itemTextColor;
    }

    //两个回调监听

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }


    /**
     * 设置背景透明度
     *
     * @param bgAlpha 背景透明度
     */
    private void setBackgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole host Activity window; 1f is fully opaque.
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    ///////////////////////////////////  css设置 END  ////////////////////////////////////////

    //pop动画的消失监听
    private class PopOnDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            // Restores opacity before the caller's listener runs, so that listener sees the normal
            // window.
            setBackgroundAlpha(1f);
            if (null != mOnDismissListener) {
                mOnDismissListener.onDismiss();
            }
        }
    }


    ///////////////////////////////////  对外提供接口 START  ////////////////////////////////////////

    /**
     * 显示菜单,空间不足时向上显示
     *
     * @param view 点击该view
     */
    public void show(View view) {
        // Records an analytics event on every show, before any layout work.
        AnalyticsTracker.getInstance().trackEvent("appaction","sort");
        // 用于实时更新
        mBtnView = view;
        mDropPopLayout.requestFocus();
        // Reset on each show so the direction chosen last time does not carry over.
        mIsShowAtUp = false;

        int viewHeight = view.getHeight();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int y = location[1];
        // Opens above when the space between the button's bottom and the screen bottom is smaller
        // than the list height plus the arrow height. Example: on a 2000px screen, a 100px button
        // at y 1800 leaves 100px; a 400px list with a 20px arrow needs 420px, so the menu opens
        // upward.
        int limitY = mTotalHeight + mTriangleUpIndicatorView.getRealHeight();
        if (mScreenHeight - y - viewHeight < limitY) {
            mIsShowAtUp = true;
        }
        if (mIsShowAtUp) {
            // With Gravity.BOTTOM the y offset counts up from the screen bottom, so mScreenHeight
            // - y puts the popup's bottom edge at the button's top; x is a fixed 10px.
            mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 10, mScreenHeight - y);
        } else {
            mPopupWindow.showAsDropDown(view, 0, 0);
        }
        // Runs after showing so the popup layout is attached and its post in updateView can run.
        updateView();
    }


    ///////////////////////////////////  对外提供接口 END  ////////////////////////////////////////

    ///////////////////////////////////  辅助运行方法 START  ////////////////////////////////////////
    private int getListSize(List list) {
        if (list == null) {
            return 0;
        }
        return list.size();
    }


    /**
     * Counts only ASCII digits and lowercase letters; uppercase letters and every other character
     * are counted as full width by getTextWidth.
     */
    private int getDigitLetterCount(String str) {
        int count = 0;
        for (int i = 0, length = str.length(); i < length; i++) {
            char s = str.charAt(i);
            if ((s >= '0' && s <= '9') || (s >= 'a' && s <= 'z')) {
                count++;
            }
        }
        return count;
    }

    /**
     * 动态获取文字的宽度
     */
    public float getTextWidth(String text, int textSize) {
        // Integer arithmetic truncates. Example: "ab中" at size 42 gives 2 * 42 * 2 / 3 = 56 plus 1
        // * 42, so 98px.
        int digitLetterCount = getDigitLetterCount(text);
        int otherCount = text.length() - digitLetterCount;
        // 英文和数字算 2/3,其他算 1
        return digitLetterCount * textSize * 2 / 3 + otherCount * textSize;
    }

    //px与sp转换
    private int sp2px(Context context, float spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    //px与dp转换
    private int dip2px(Context context, float dipValue) {
        // Adding 0.5 before the int cast rounds positive values half up.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    ///////////////////////////////////  辅助运行方法 END  ////////////////////////////////////////


    ///////////////////////////////////  更新view start  ////////////////////////////////////////


    private int mMaxTextWidth;
    /**
     * Menu width in pixels, written by getView and setWidth and read by updateViewPosition for the
     * container; 0 until first set.
     */
    private int mWidth;


    private class DropPopMenuAdapter extends BaseAdapter {
        /**
         * item的ViewHolder
         */
        private class ViewHolder {

            ViewHolder(View view) {
                contentLayout = view.findViewById(R.id.layout_container);
                preIconIv = view.findViewById(R.id.iv_pre_icon);
                endIconIv = view.findViewById(R.id.iv_end_icon);
                contentTv = view.findViewById(R.id.tv_content);
                itemSpaceTv = view.findViewById(R.id.tv_item_space);
                itemLineTv = view.findViewById(R.id.tv_item_line);
            }

            /**
             * item的容器:layout_container
             */
            LinearLayout contentLayout;
            /**
             * 前面icon的icon:iv_pre_icon
             */
            ImageView preIconIv;
            /**
             * 后面icon的icon:iv_end_icon
             */
            ImageView endIconIv;
            /**
             * 显示的数据的textController
             */
            TextView contentTv;
            /**
             * item间的space
             */
            TextView itemSpaceTv;
            /**
             * item间的line
             */
            TextView itemLineTv;
        }


        @Override
        public int getCount() {
            return mMenuItemList == null ? 0 : mMenuItemList.size();
        }

        @Override
        public MenuItem getItem(int position) {
            return mMenuItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 如果convertView不为空并且存有ViewHolder，就获取缓存的ViewHolder
            ViewHolder viewHolder;
            // A recycled view without a tag is inflated fresh, so only views built here are
            // reused.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pop_menu, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.contentLayout.setGravity(getItem(position).itemGravity);
            viewHolder.preIconIv.setVisibility(getItem(position).preIconShow ? View.VISIBLE : View.INVISIBLE);
            viewHolder.endIconIv.setVisibility(getItem(position).endIconShow ? View.VISIBLE : View.GONE);
            viewHolder.itemSpaceTv.setVisibility(getItem(position).itemSpaceShow ? View.VISIBLE : View.GONE);
            viewHolder.itemLineTv.setVisibility(getItem(position).itemLineShow ? View.VISIBLE : View.GONE);
            viewHolder.preIconIv.setImageResource(getItem(position).preIconResId);
            viewHolder.contentTv.setText(getItem(position).contentText);
            // A zero itemColorId means the menu-wide text color is used and the text is centered;
            // a nonzero color leaves the text gravity as it is.
            if (getItem(position).itemColorId == 0) {
                viewHolder.contentTv.setTextColor(mItemTextColor);
                viewHolder.contentTv.setGravity(Gravity.CENTER);
            } else {
                viewHolder.contentTv.setTextColor(getItem(position).itemColorId);
            }


            //根据最长的内容进行宽度初始化(分为有icon和无icon的宽度)
            boolean isPreIconGone = viewHolder.preIconIv.getVisibility() == View.GONE;
            //由于是循环加载item，为了保证width不重复计算
            if (position == 0) {
                // Example: a 98px text estimate with 40px margins gives 98 + 80 = 178, and a 40px
                // icon with a 20px gap makes 238.
                mWidth = mMaxTextWidth + mHorizontalMargin * 2;
                if (!isPreIconGone) {
                    mWidth += mIconWidth + mIconTextMargin;
                }
            }

            // Applied on every bound row; 120dp at density 2 is 240px, so the 238 above becomes
            // 240.
            if (mWidth < dip2px(mContext, minWidth)) {
                mWidth = dip2px(mContext, minWidth);
            }

            return convertView;
        }
    }


    /**
     * 找一个合适的位置
     */
    private void updateViewPosition(View btnView) {
        // Uses the measured width, so the button must have been laid out; the arrow goes over the
        // button's center, and the container is centered on it when there is room, otherwise
        // pinned near the nearer screen edge.
        int btnViewWidth = btnView.getMeasuredWidth();
        int[] location = new int[2];
        btnView.getLocationOnScreen(location);
        int x = location[0];

        //在中心点
        int xCenter = x + btnViewWidth / 2;
        int rightMargin = mScreenWidth - x - btnViewWidth;

        int contentViewHalfWidth = mWidth / 2;
        int triangleIndicatorViewWidthHalf = mTriangleUpIndicatorView.getRealWidth() / 2;

        LinearLayout.LayoutParams upIndicatorParams = (LinearLayout.LayoutParams) mTriangleUpIndicatorView.getLayoutParams();

        LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) mContainerLayout.getLayoutParams();
        containerParams.width = mWidth;

        //若左边到btnView距离小于右边
        if (x < rightMargin) {
            //重叠在按钮中心(排除宽度)
            upIndicatorParams.leftMargin = xCenter - triangleIndicatorViewWidthHalf;
            //btnView左边距 >= maxWidth的一般(左边开始现实行吗 - 居中)
            if (x >= contentViewHalfWidth) {
                //退到居中显示
                containerParams.leftMargin = xCenter - contentViewHalfWidth;
            } else {
                //卡到可显示的地方(居中到左边)
                containerParams.leftMargin = mMarginScreen;
                //判断是否需要向右调
                //箭头右边缘大于actionViewXY减去外间距和三角形宽度
                int triangleIndicatorViewRightMargin = upIndicatorParams.rightMargin;
                //内容右边缘
                int containerRightMargin = containerParams.rightMargin;

                // Only when the menu is at most half the screen wide is the container moved right,
                // so its left edge sits mIndicatorToContainerMinMargin left of the arrow, and only
                // if that still leaves mMarginScreen from the screen edge.
                if (triangleIndicatorViewRightMargin > containerRightMargin - mIndicatorToContainerMinMargin
                        && mWidth <= mScreenWidth / 2) {
                    int triangleIndicatorViewLeftMargin = upIndicatorParams.leftMargin;
                    int left = triangleIndicatorViewLeftMargin - mIndicatorToContainerMinMargin;
                    //至少和左边缘错开10dp
                    if (left >= mMarginScreen) {
                        //自动往右偏移，快和上面的遮挡部分只差一个离它一个距离
                        containerParams.leftMargin = left;
                    }
                }
            }
        }
        //若右边到btnView距离小于左边
        else if (x > rightMargin) {
            //重叠在按钮中心(排除宽度)
            upIndicatorParams.leftMargin = xCenter - triangleIndicatorViewWidthHalf;
            //btnView右边距 >= maxWidth的一般(右边开始现实行吗 - 居中)
            if (rightMargin >= contentViewHalfWidth) {
                //退到居中显示
                containerParams.leftMargin = xCenter - contentViewHalfWidth;
            } else {
                //卡到可显示的地方(居中到右边)
                containerParams.leftMargin = mScreenWidth - contentViewHalfWidth * 2 - mMarginScreen;
                //判断是否需要向左调
                //箭头左边缘小于actionViewXY加上外间距和三角形宽度
                int triangleIndicatorViewLeftMargin = upIndicatorParams.leftMargin;
                int containerLeftMargin = containerParams.leftMargin;
                // Continuing: a 40px arrow under center 950 has left 930, so offset is 930 - (652
                // + 28) = 250; it is not negative, so the container stays at 652.
                int offset = triangleIndicatorViewLeftMargin - (containerLeftMargin + mIndicatorToContainerMinMargin);
                //防止计算一场的时候处理
                if (offset < 0) {
                    containerParams.leftMargin = triangleIndicatorViewLeftMargin - mIndicatorToContainerMinMargin;
                }
            }
        } else {
            //两边距离相等,居中显示
            upIndicatorParams.leftMargin = xCenter - triangleIndicatorViewWidthHalf;
            containerParams.leftMargin = xCenter - contentViewHalfWidth;
        }

        // Keeps the arrow inside the screen, at least mMarginScreen plus
        // mIndicatorToContainerMinMargin from either edge.
        if (upIndicatorParams.leftMargin <= 0) {
            //自动往右偏移，快和上面的遮挡部分只差一个离它一个距离
            upIndicatorParams.leftMargin = mMarginScreen + mIndicatorToContainerMinMargin;
        } else if (upIndicatorParams.leftMargin + triangleIndicatorViewWidthHalf * 2 >= mScreenWidth) {
            //自动往左偏移，快和上面的遮挡部分只差一个离它一个距离
            upIndicatorParams.leftMargin = mScreenWidth - triangleIndicatorViewWidthHalf * 2 - mMarginScreen - mIndicatorToContainerMinMargin;
        }

        // The up/down choice goes to the layout before the margins are applied.
        mDropPopLayout.setOrientation(mIsShowAtUp);

        mTriangleUpIndicatorView.setLayoutParams(upIndicatorParams);
        // Both arrows share one params object, so they get the same left margin.
        mTriangleDownIndicatorView.setLayoutParams(upIndicatorParams);
        mContainerLayout.setLayoutParams(containerParams);
    }

    /**
     * 因为listView会在内部尺寸改变后post重绘,我们这里用post调用Runnable有延迟
     */
    private void updateView() {
        // The first pass uses whatever mWidth was last set, or 0 before any binding; the posted
        // pass runs after the list's queued layout has bound row 0 and set mWidth.
        updateViewPosition(mBtnView);
        mDropPopLayout.post(new Runnable() {
            @Override
            public void run() {
                updateViewPosition(mBtnView);
            }
        });
    }

    /**
     * Null until setMenuList is first called.
     */
    public ListView getListView(){
        return mListView;
    }
    ///////////////////////////////////  更新view end  ////////////////////////////////////////


    ///////////////////////////////////  定义接口 START  ////////////////////////////////////////

    /**
     * 添加item间点击监听器接口
     */
    public interface OnItemClickListener {
        /**
         * menuItem is the item at position in the menu's own copy of the list.
         */
        void onItemClick(AdapterView<?> parent, View view, int position, long id, MenuItem menuItem);
    }

    ///////////////////////////////////  定义接口 END  ////////////////////////////////////////


}
