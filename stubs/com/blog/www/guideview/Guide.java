/*
 * Shows the overlay only once: a second show is ignored until dismiss, which detaches it from its
 * parent and then tells the listener. MaskView gives each component at most its own size and
 * places it beside the padded target area by anchor, fit and dp offsets. It draws the dim layer
 * with that area cleared and consumes every touch.
 */
package com.blog.www.guideview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for GuideView's Guide: a dimmed overlay over the whole window with the target's area
 * cut out, the components placed around that area, closed by a tap.
 */
public class Guide {

    private final GuideBuilder builder;
    private MaskView mask;

    Guide(GuideBuilder builder) {
        this.builder = builder;
    }

    public void show(Activity activity) {
        if (mask != null) {
            return;
        }
        mask = new MaskView(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        for (Component component : builder.components) {
            mask.addView(component.getView(inflater));
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(mask,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (builder.listener != null) {
            builder.listener.onShown();
        }
    }

    public void dismiss() {
        if (mask == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) mask.getParent();
        if (parent != null) {
            parent.removeView(mask);
        }
        mask = null;
        if (builder.listener != null) {
            builder.listener.onDismiss();
        }
    }

    private class MaskView extends ViewGroup {
        private final RectF hole = new RectF();
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density;

        MaskView(Context context) {
            super(context);
            density = context.getResources().getDisplayMetrics().density;
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            setClickable(true);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            locateHole();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                Component component = builder.components.get(i);
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                int anchor = component.getAnchor();
                int fit = component.getFitPosition();
                float left;
                float top;
                // Along the side the view stands on, it lines up with the start, centre or end of
                // the highlight.
                if (anchor == Component.ANCHOR_LEFT || anchor == Component.ANCHOR_RIGHT) {
                    left = anchor == Component.ANCHOR_LEFT ? hole.left - w : hole.right;
                    top = align(fit, hole.top, hole.bottom, h);
                } else {
                    left = align(fit, hole.left, hole.right, w);
                    if (anchor == Component.ANCHOR_TOP) {
                        top = hole.top - h;
                    } else if (anchor == Component.ANCHOR_BOTTOM) {
                        top = hole.bottom;
                    } else {
                        top = hole.centerY() - h / 2f;
                    }
                }
                int x = Math.round(left + component.getXOffset() * density);
                int y = Math.round(top + component.getYOffset() * density);
                child.layout(x, y, x + w, y + h);
            }
        }

        private float align(int fit, float start, float end, int size) {
            if (fit == Component.FIT_START) {
                return start;
            }
            if (fit == Component.FIT_END) {
                return end - size;
            }
            return (start + end - size) / 2f;
        }

        /** The target's area in this view's coordinates, grown by the padding. */
        private void locateHole() {
            View target = builder.targetView;
            if (target == null) {
                hole.setEmpty();
                return;
            }
            int[] targetAt = new int[2];
            int[] maskAt = new int[2];
            target.getLocationInWindow(targetAt);
            getLocationInWindow(maskAt);
            float left = targetAt[0] - maskAt[0];
            float top = targetAt[1] - maskAt[1];
            hole.set(left, top, left + target.getWidth(), top + target.getHeight());
            hole.inset(-builder.padding, -builder.padding);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(Color.argb(builder.alpha, 0, 0, 0));
            if (builder.graphStyle == GuideBuilder.CIRCLE) {
                canvas.drawCircle(hole.centerX(), hole.centerY(), Math.max(hole.width(), hole.height()) / 2f, clearPaint);
            } else {
                canvas.drawRoundRect(hole, builder.corner, builder.corner, clearPaint);
            }
            canvas.restoreToCount(saved);
            super.dispatchDraw(canvas);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (builder.autoDismiss || hole.contains(event.getX(), event.getY()))) {
                dismiss();
            }
            return true;
        }
    }
}
