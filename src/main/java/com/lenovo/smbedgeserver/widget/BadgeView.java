/*
 * A TextView drawn as a rounded red pill that attaches itself to a target view. The constructor
 * gives it FrameLayout params, so the gravity and margin setters cast to FrameLayout.LayoutParams.
 * setTargetView wraps the target in a tagged FrameLayout once and reuses that wrapper on later
 * calls.
 */
package com.lenovo.smbedgeserver.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lenovo.smbedgeserver.model.glide.DisplayUtil;

/**
 * A small red count shown over the corner of another view. setTargetView puts the target and the
 * badge in one FrameLayout, in the target's place.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        // Sizes are in dp and converted by DisplayUtil. A 16 dp height with an 8 dp corner radius
        // makes the ends fully round, and WRAP_CONTENT width lets longer counts widen it.
        int padding = DisplayUtil.dip2px(context, 4);
        setPadding(padding, 0, padding, 0);
        setMinWidth(DisplayUtil.dip2px(context, 16));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(DisplayUtil.dip2px(context, 8));
        setBackground(background);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                DisplayUtil.dip2px(context, 16), Gravity.END | Gravity.TOP));
    }

    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    /**
     * Margins in dp.
     */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.setMargins(DisplayUtil.dip2px(getContext(), left), DisplayUtil.dip2px(getContext(), top),
                DisplayUtil.dip2px(getContext(), right), DisplayUtil.dip2px(getContext(), bottom));
        setLayoutParams(params);
    }

    public void setTargetView(View target) {
        // Detaching from an earlier parent lets the same badge move to a new target, since addView
        // refuses a child that already has a parent.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // A target without a ViewGroup parent gets no badge, and the badge stays detached.
        if (!(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        // The class tag marks a wrapper made by this method. A second call on the same target adds
        // the badge to it instead of nesting another FrameLayout.
        if (parent instanceof FrameLayout && parent.getTag() == BadgeView.class) {
            parent.addView(this);
            return;
        }
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        container.setTag(BadgeView.class);
        // The wrapper takes the target's index and layout params, so the parent places it where
        // the target was. The target then fills the wrapper, and the badge, added last, draws
        // above it.
        parent.addView(container, index, targetParams);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this);
    }
}
