/*
 * Header view for the refresh layout that inflates the same tips-text and state-icon layout used
 * by the footer and updates both views for each int state code it receives. The constructors chain
 * to the three-argument one, which runs the base constructor and then init to look up the two
 * child views. Codes 1 and 2 show a down and an up arrow, code 3 plays an animated loading GIF,
 * and code 4 changes only the text.
 */
package com.lenovo.smbedgeserver.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.widget.pullrefreshview.layout.BaseHeaderView;
import com.lenovo.smbedgeserver.widget.pullrefreshview.support.type.LayoutType;

public class NormalHeaderView extends BaseHeaderView {

    private TextView mTipsTv;
    private ImageView mStateIv;

    public NormalHeaderView(Context context) {
        this(context, null);
    }

    public NormalHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NormalHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflating with true adds the children to this view, so the two lookups that follow find
     * them.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_header_footer_normal, this, true);
        mTipsTv = findViewById(R.id.tips_info);
        mStateIv = findViewById(R.id.iv_state);
    }

    /**
     * view的参照类型
     *
     * @return {@link LayoutType}
     */
    @Override
    public int getLayoutType() {
        return LayoutType.LAYOUT_NORMAL;
    }

    /**
     * Reports the current laid-out height, which stays 0 before the first layout pass.
     */
    @Override
    public float getSpanHeight() {
        return getHeight();
    }

    @Override
    protected void onStateChange(int currentState) {
        // Both fields are assigned only in init, which runs after super returns. A state change
        // delivered during the base constructor, or before init, would see null views, so it is
        // ignored instead of throwing.
        if (null == mTipsTv || null == mStateIv) {
            return;
        }
        mTipsTv.setVisibility(VISIBLE);
        mStateIv.setVisibility(VISIBLE);
        switch (currentState) {
            case 1: // pulling
                mTipsTv.setText(R.string.pull_down_to_refresh_pull_label);
                mStateIv.setImageResource(R.drawable.ic_pull_arrow_down);
                break;
            case 2: // ready to release
                mTipsTv.setText(R.string.pull_down_to_refresh_release_label);
                mStateIv.setImageResource(R.drawable.ic_pull_arrow_up);
                break;
            case 3: // refreshing
                mTipsTv.setText(R.string.pull_down_to_refresh_refreshing_label);
                // Glide plays the loading drawable as a GIF, caches the decoded resource on disk,
                // and falls back to the same drawable on error.
                Glide.with(getContext()).asGif().load(R.drawable.loading).apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE).fitCenter().error(R.drawable.loading)).into(mStateIv);
                break;
            // The image is left as set by the previous state, for example the loading GIF. Any
            // code other than 1 to 4 leaves both text and image unchanged.
            case 4: // refresh completed
                mTipsTv.setText(R.string.pull_up_to_refresh_refreshing_completed);
                break;
        }
    }
}
