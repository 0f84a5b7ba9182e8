/*
 * A vertical, centred LinearLayout that inflates its image and text children into itself and
 * offers setters that take resource ids.
 */
package com.lenovo.smbedgeserver.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.smbedgeserver.R;

/**
 * What a list shows when it has nothing: an image over a line of text.
 */
public class EmptyLayout extends LinearLayout {
    private final ImageView mEmptyIv;
    private final TextView mEmptyTv;

    public EmptyLayout(Context context) {
        this(context, null);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // attachToRoot true adds the inflated views to this layout, which is why findViewById
        // finds them right after.
        LayoutInflater.from(context).inflate(R.layout.layout_empty_view, this, true);
        mEmptyIv = findViewById(R.id.iv_empty);
        mEmptyTv = findViewById(R.id.tv_empty);
    }

    public void setEmptyImage(int resId) {
        mEmptyIv.setImageResource(resId);
    }

    public void setEmptyContent(int resId) {
        mEmptyTv.setText(resId);
    }
}
