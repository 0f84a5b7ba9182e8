/*
 * Draws a filled triangle of fixed size, 14 by 7 dp converted to pixels once in the constructor,
 * pointing up or down as chosen at construction. It measures to that size whatever the parent
 * asks, and setColor repaints it.
 */
package com.lenovo.smbedgeserver.widget.popmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.lenovo.smbedgeserver.model.glide.DisplayUtil;

/**
 * The small triangle of a drop-down menu that points at the view the menu belongs to, up or down.
 */
public class TriangleIndicatorView extends View {
    private static final int WIDTH_DP = 14;
    private static final int HEIGHT_DP = 7;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final boolean mPointUp;
    private final int mRealWidth;
    private final int mRealHeight;

    public TriangleIndicatorView(Context context, boolean pointUp) {
        super(context);
        mPointUp = pointUp;
        mRealWidth = DisplayUtil.dip2px(context, WIDTH_DP);
        mRealHeight = DisplayUtil.dip2px(context, HEIGHT_DP);
        // Opaque white until setColor is called.
        mPaint.setColor(0xFFFFFFFF);
    }

    public int getRealWidth() {
        return mRealWidth;
    }

    public int getRealHeight() {
        return mRealHeight;
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored, so WRAP_CONTENT or MATCH_PARENT params never
        // change the size.
        setMeasuredDimension(mRealWidth, mRealHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reset on each draw so points from earlier draws do not pile up in the path.
        mPath.reset();
        if (mPointUp) {
            // Apex at the top centre and base along the bottom; at density 1 this gives the points
            // (7,0), (14,7) and (0,7).
            mPath.moveTo(mRealWidth / 2f, 0);
            mPath.lineTo(mRealWidth, mRealHeight);
            mPath.lineTo(0, mRealHeight);
        } else {
            mPath.moveTo(0, 0);
            mPath.lineTo(mRealWidth, 0);
            mPath.lineTo(mRealWidth / 2f, mRealHeight);
        }
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }
}
