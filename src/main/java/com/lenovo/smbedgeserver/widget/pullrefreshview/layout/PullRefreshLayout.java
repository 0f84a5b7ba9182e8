/*
 * Lets one scrolling child be pulled past its top to reveal a header that refreshes, or past its
 * bottom to reveal a footer that loads. onInterceptTouchEvent decides when a vertical drag belongs
 * to this layout, and onTouchEvent then feeds half the finger travel to onPull. onPull scrolls
 * this view and moves the header or footer through its pulling states. onRelease either starts the
 * refresh or load or animates back to 0 through scrollToOffset. This view's scroll offset is the
 * shared state: negative values show the header and positive ones the footer, while mDragging and
 * mDownY carry one gesture from intercept to touch handling.
 */
package com.lenovo.smbedgeserver.widget.pullrefreshview.layout;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull to refresh and pull to load more around one scrolling view. Its children in the layout are
 * a BaseHeaderView, the content (a RecyclerView, say) and a BaseFooterView, in any order; the
 * header sits above the content and the footer below it, and both come into view as the content
 * is pulled past its top or bottom (header and content move together, LayoutType.LAYOUT_NORMAL).
 */
public class PullRefreshLayout extends ViewGroup {
    private static final int BACK_TIME = 200;
    /**
     * Distance in pixels the finger must travel before a move counts as a drag, taken from the
     * platform's scaled touch slop for this context.
     */
    private final int mTouchSlop;
    private BaseHeaderView mHeader;
    private BaseFooterView mFooter;
    /**
     * The first child that is neither header nor footer; it fills the layout and is the view whose
     * scroll position is checked before a pull may start.
     */
    private View mContent;
    /**
     * Y of the last ACTION_DOWN; every move measures dy from here, so the pulled distance includes
     * the slop travelled before dragging began.
     */
    private float mDownY;
    /**
     * True while the current gesture is a pull; it is set in either touch method and cleared on
     * down in onInterceptTouchEvent and on up or cancel in onTouchEvent.
     */
    private boolean mDragging;
    /**
     * The running slide animation, kept so that a new scrollToOffset can cancel it before starting
     * its own.
     */
    private ValueAnimator mAnimator;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Sorts the inflated children by type: a later header or footer replaces an earlier one, and
     * only the first other child becomes the content.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BaseHeaderView) {
                mHeader = (BaseHeaderView) child;
            } else if (child instanceof BaseFooterView) {
                mFooter = (BaseFooterView) child;
            } else if (mContent == null) {
                mContent = child;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Header and footer get an unspecified height so they measure at their own natural height;
        // only the content is bound by this layout's height.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mContent) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            } else {
                measureChild(child, widthMeasureSpec, unspecified);
            }
        }
        // Without an exact height (wrap_content, say) the layout takes the content's measured
        // height instead of the spec's size.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mContent != null) {
            height = mContent.getMeasuredHeight();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (mContent != null) {
            mContent.layout(0, 0, width, height);
        }
        if (mHeader != null) {
            // The header sits just above the top edge and the footer just below the bottom, both
            // out of view until the layout scrolls: a scroll Y of -60 brings 60 px of header into
            // view.
            mHeader.layout(0, -mHeader.getMeasuredHeight(), width, 0);
        }
        if (mFooter != null) {
            mFooter.layout(0, height, width, height + mFooter.getMeasuredHeight());
        }
    }

    /**
     * True while a refresh or load is running or finishing (header at REFRESHING or REFRESH_DONE,
     * footer at or past LOADING); no new pull starts then.
     */
    private boolean isBusy() {
        return (mHeader != null && mHeader.getState() >= BaseHeaderView.REFRESHING)
                || (mFooter != null && mFooter.getState() >= BaseFooterView.LOADING);
    }

    /**
     * Watches touches headed for the content and takes the gesture once it becomes a pull;
     * returning true sends the rest of the gesture to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (!isBusy() && Math.abs(dy) > mTouchSlop && mContent != null) {
                    // A downward drag is a pull only when the content is at its top and cannot
                    // scroll up, and an upward drag only when it is at its bottom; otherwise the
                    // content keeps scrolling itself.
                    if (dy > 0 && mHeader != null && !mContent.canScrollVertically(-1)) {
                        mDragging = true;
                    } else if (dy < 0 && mFooter != null && !mContent.canScrollVertically(1)) {
                        mDragging = true;
                    }
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            // Claims the gesture when no child took the down event, so later moves arrive here.
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // A gesture that reached this method without being intercepted decides here, by
                // direction alone, whether it is a pull.
                if (!mDragging && !isBusy() && Math.abs(dy) > mTouchSlop) {
                    mDragging = (dy > 0 && mHeader != null) || (dy < 0 && mFooter != null);
                }
                if (mDragging) {
                    // Halving the finger travel makes the pull feel resistant: a 240 px drag pulls
                    // 120 px.
                    onPull(dy / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel end the pull the same way, so a cancelled gesture still settles
                // the header or footer.
                if (mDragging) {
                    mDragging = false;
                    onRelease();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * @param distance pulled distance, positive for the header and negative for the footer
     */
    private void onPull(float distance) {
        // Once the finger goes back past its down point, the header drops to NONE, so a pull that
        // changes direction leaves no stale header state.
        if (distance <= 0 && mHeader != null) {
            mHeader.setState(BaseHeaderView.NONE);
        }
        if (distance > 0 && mHeader != null) {
            scrollTo(0, (int) -distance);
            // Example: a distance of 120 with a span height of 100 gives RELEASE_TO_REFRESH, and a
            // distance of 80 gives PULLING.
            mHeader.setState(distance >= mHeader.getSpanHeight()
                    ? BaseHeaderView.RELEASE_TO_REFRESH : BaseHeaderView.PULLING);
        } else if (distance < 0 && mFooter != null) {
            // For the footer the distance is negative, so -distance is positive and scrollTo moves
            // the content up to show it.
            scrollTo(0, (int) -distance);
            mFooter.setState(-distance >= mFooter.getSpanHeight()
                    ? BaseFooterView.RELEASE_TO_LOAD : BaseFooterView.PULLING);
        } else {
            // A distance of 0, or a pull towards a side with no view, snaps the content back to
            // rest.
            scrollTo(0, 0);
        }
    }

    /**
     * Decides what a finished pull does from the state onPull left behind: start the refresh,
     * start the load with the footer held fully open, or slide back and reset both states.
     */
    private void onRelease() {
        if (mHeader != null && mHeader.getState() == BaseHeaderView.RELEASE_TO_REFRESH) {
            mHeader.startRefresh();
        } else if (mFooter != null && mFooter.getState() == BaseFooterView.RELEASE_TO_LOAD) {
            scrollToOffset(mFooter.getHeight());
            mFooter.startLoad();
        } else {
            scrollToOffset(0);
            if (mHeader != null) {
                mHeader.setState(BaseHeaderView.NONE);
            }
            if (mFooter != null) {
                mFooter.setState(BaseFooterView.NONE);
            }
        }
    }

    /**
     * Slides the content to the given scroll offset: below 0 shows the header, above 0 the footer.
     */
    void scrollToOffset(int offset) {
        // Cancelling the running animation keeps two animators from writing the scroll position at
        // once.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Starts from the current scroll, so the slide continues from where the finger left the
        // content and lasts BACK_TIME ms.
        mAnimator = ValueAnimator.ofInt(getScrollY(), offset);
        mAnimator.setDuration(BACK_TIME);
        mAnimator.addUpdateListener(animation -> scrollTo(0, (int) animation.getAnimatedValue()));
        mAnimator.start();
    }
}
