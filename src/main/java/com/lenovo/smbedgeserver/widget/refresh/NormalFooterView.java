/*
 * Footer view for the refresh layout that inflates a tips-text and state-icon layout into itself
 * and rewrites both whenever it receives a new int state code. Every constructor chains to the
 * three-argument one, which lets the base class initialise first and then calls init to look up
 * the two child views.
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
import com.lenovo.smbedgeserver.widget.pullrefreshview.layout.BaseFooterView;
import com.lenovo.smbedgeserver.widget.pullrefreshview.support.type.LayoutType;

public class NormalFooterView extends BaseFooterView {

    private TextView mTipsTv;
    private ImageView mStateIv;

    public NormalFooterView(Context context) {
        this(context, null);
    }

    public NormalFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NormalFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Passing true attaches the inflated children to this view, so the findViewById calls below
     * can resolve tips_info and iv_state on this view.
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
     * Reports the current laid-out height, which is 0 until the view has gone through layout.
     */
    @Override
    public float getSpanHeight() {
        return getHeight();
    }

    @Override
    protected void onStateChange(int currentState) {
        mTipsTv.setVisibility(VISIBLE);
        mStateIv.setVisibility(VISIBLE);
        // Codes 1 and 2 show an up and a down arrow, the reverse of the header's order.
        switch (currentState) {
            case 1: // pulling
                mTipsTv.setText(R.string.pull_up_to_refresh_pull_label);
                mStateIv.setImageResource(R.drawable.ic_pull_arrow_up);
                break;
            case 2: // ready to release
                mTipsTv.setText(R.string.pull_up_to_refresh_release_label);
                mStateIv.setImageResource(R.drawable.ic_pull_arrow_down);
                break;
            case 3: // refreshing
                mTipsTv.setText(R.string.loading);
                // Loads the loading drawable as an animated GIF, caches the decoded resource on
                // disk, and shows the same drawable if loading fails.
                Glide.with(getContext()).asGif().load(R.drawable.loading).apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE).fitCenter().error(R.drawable.loading)).into(mStateIv);
                break;
            // Only the text changes here, so whatever image the previous state set, such as the
            // loading GIF, stays shown. Codes outside 1 to 4 only make both views visible with
            // their old content.
            case 4: // refresh completed
                mTipsTv.setText(R.string.pull_up_to_refresh_refreshing_completed);
                break;
        }
    }
}
