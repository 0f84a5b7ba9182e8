/*
 * Draws a determinate progress as a ring on a ProgressBar: a grey base circle, the reached arc in
 * another colour, and an optional centred percentage. The constructor reads colours, stroke widths
 * and text size from styled attributes, falling back to fixed defaults. onDraw works out a square
 * that fits inside the padding, insets it by half the widest stroke, and paints both arcs and the
 * text from getProgress and getMax.
 */
package com.lenovo.smbedgeserver.model.glide;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.lenovo.smbedgeserver.R;

/**
 * A round progress: a full ring, the reached part of it drawn over in another colour from the
 * top clockwise, and the percentage in the middle.
 */
public class CircleProgressView extends ProgressBar {
    private final Paint mNormalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mReachPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final boolean mTextVisible;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        // Using the horizontal style makes the bar determinate, so setProgress values are kept.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        // A default max of 100 makes the progress itself read as a percentage until a caller
        // changes it.
        setMax(100);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView);
        float defaultSize = DisplayUtil.dip2px(context, 3);
        mNormalPaint.setColor(ta.getColor(R.styleable.CircleProgressView_cpv_progressNormalColor, 0xFFE5E5E5));
        mNormalPaint.setStrokeWidth(ta.getDimension(R.styleable.CircleProgressView_cpv_progressNormalSize, defaultSize));
        mReachPaint.setColor(ta.getColor(R.styleable.CircleProgressView_cpv_progressReachColor, 0xFFEBB973));
        mReachPaint.setStrokeWidth(ta.getDimension(R.styleable.CircleProgressView_cpv_progressReachSize, defaultSize));
        mTextPaint.setColor(ta.getColor(R.styleable.CircleProgressView_cpv_progressTextColor, 0xFF271C0C));
        mTextPaint.setTextSize(ta.getDimension(R.styleable.CircleProgressView_cpv_progressTextSize,
                DisplayUtil.dip2px(context, 12)));
        mTextVisible = ta.getBoolean(R.styleable.CircleProgressView_cpv_progressTextVisible, true);
        // The TypedArray is released only after every attribute has been read.
        ta.recycle();
        mNormalPaint.setStyle(Paint.Style.STROKE);
        mReachPaint.setStyle(Paint.Style.STROKE);
        // The round cap gives the reached arc rounded ends.
        mReachPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The inset uses the wider of the two strokes, so neither ring is clipped at the edge.
        float stroke = Math.max(mNormalPaint.getStrokeWidth(), mReachPaint.getStrokeWidth());
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // For a 100x80 view with no padding and a 6px stroke, size is 80, left is (100-80)/2+3 =
        // 13 and top is 3, so the rect runs from 13 to 87 across and 3 to 77 down.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2 + stroke / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2 + stroke / 2;
        mRect.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawArc(mRect, 0, 360, false, mNormalPaint);
        // A max of 0 is guarded, so nothing is swept. Progress 25 of 100 sweeps 90 degrees.
        float sweep = getMax() > 0 ? 360f * getProgress() / getMax() : 0;
        // Starting at -90 puts zero at the top, and the positive sweep runs clockwise.
        canvas.drawArc(mRect, -90, sweep, false, mReachPaint);
        if (mTextVisible) {
            // Integer division truncates: progress 1 of max 3 shows "33%".
            String text = (getMax() > 0 ? getProgress() * 100 / getMax() : 0) + "%";
            // The baseline is shifted by half of ascent plus descent, which centres the glyphs
            // vertically on the ring.
            float baseline = mRect.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
            canvas.drawText(text, mRect.centerX(), baseline, mTextPaint);
        }
    }
}
