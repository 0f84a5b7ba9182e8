package com.lenovo.smbedgeserver.widget.pullrefreshview.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The pull-down header of a PullRefreshLayout. Its states, passed to onStateChange: 0 idle,
 * 1 pulling, 2 pulled far enough to refresh on release, 3 refreshing, 4 refresh done.
 */
public abstract class BaseHeaderView extends FrameLayout {
    public static final int NONE = 0;
    public static final int PULLING = 1;
    public static final int RELEASE_TO_REFRESH = 2;
    public static final int REFRESHING = 3;
    public static final int REFRESH_DONE = 4;
    private static final int DONE_SHOW_TIME = 300;

    private int mState = NONE;
    private OnRefreshListener mOnRefreshListener;

    public BaseHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @return a type of {@link com.lenovo.smbedgeserver.widget.pullrefreshview.support.type.LayoutType}
     */
    public abstract int getLayoutType();

    /**
     * @return how far the header must be pulled before a release starts the refresh
     */
    public abstract float getSpanHeight();

    protected abstract void onStateChange(int state);

    public int getState() {
        return mState;
    }

    void setState(int state) {
        if (mState != state) {
            mState = state;
            onStateChange(state);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Opens the header and calls the refresh listener, as a pull and release does. Does nothing
     * while a refresh is running.
     */
    public void startRefresh() {
        if (mState == REFRESHING) {
            return;
        }
        if (getParent() instanceof PullRefreshLayout) {
            ((PullRefreshLayout) getParent()).scrollToOffset(-getHeight());
        }
        setState(REFRESHING);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    /**
     * Shows the done state for a moment, then closes the header.
     */
    public void stopRefresh() {
        if (mState == NONE) {
            return;
        }
        setState(REFRESH_DONE);
        postDelayed(() -> {
            if (mState != REFRESH_DONE) {
                return;
            }
            if (getParent() instanceof PullRefreshLayout) {
                ((PullRefreshLayout) getParent()).scrollToOffset(0);
            }
            setState(NONE);
        }, DONE_SHOW_TIME);
    }

    public interface OnRefreshListener {
        void onRefresh(BaseHeaderView headerView);
    }
}
