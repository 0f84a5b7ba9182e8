package com.lenovo.smbedgeserver.widget.pullrefreshview.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The pull-up footer of a PullRefreshLayout that loads more. Its states, passed to
 * onStateChange: 0 idle, 1 pulling, 2 pulled far enough to load on release, 3 loading, 4 done.
 */
public abstract class BaseFooterView extends FrameLayout {
    public static final int NONE = 0;
    public static final int PULLING = 1;
    public static final int RELEASE_TO_LOAD = 2;
    public static final int LOADING = 3;
    public static final int LOAD_DONE = 4;
    private static final int DONE_SHOW_TIME = 300;

    private int mState = NONE;
    private OnLoadListener mOnLoadListener;

    public BaseFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @return a type of {@link com.lenovo.smbedgeserver.widget.pullrefreshview.support.type.LayoutType}
     */
    public abstract int getLayoutType();

    /**
     * @return how far the footer must be pulled before a release starts loading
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

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    void startLoad() {
        if (mState == LOADING) {
            return;
        }
        setState(LOADING);
        if (mOnLoadListener != null) {
            mOnLoadListener.onLoad(this);
        }
    }

    /**
     * Shows the done state for a moment, then closes the footer.
     */
    public void stopLoad() {
        if (mState == NONE) {
            return;
        }
        setState(LOAD_DONE);
        postDelayed(() -> {
            if (mState != LOAD_DONE) {
                return;
            }
            if (getParent() instanceof PullRefreshLayout) {
                ((PullRefreshLayout) getParent()).scrollToOffset(0);
            }
            setState(NONE);
        }, DONE_SHOW_TIME);
    }

    public interface OnLoadListener {
        void onLoad(BaseFooterView footerView);
    }
}
