package com.lenovo.smbedgeserver.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.lenovo.smbedgeserver.model.glide.DisplayUtil;

/**
 * The on/off switch of the settings and backup screens: a track with a round thumb, toggled by a
 * tap. Its listeners are CompoundButton's; a change made by a tap arrives while the switch is
 * pressed, a change made by setChecked does not.
 */
public class SwitchButton extends CompoundButton {
    private static final int COLOR_ON = 0xFFEBB973;
    private static final int COLOR_OFF = 0xFFCECAC7;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setButtonDrawable(null);
        setBackground(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(DisplayUtil.dip2px(getContext(), 44), widthMeasureSpec);
        int height = resolveSize(DisplayUtil.dip2px(getContext(), 24), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float radius = height / 2;
        mRect.set(0, 0, getWidth(), height);
        mPaint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
        mPaint.setAlpha(isEnabled() ? 255 : 128);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        float inset = height / 12;
        float cx = isChecked() ? getWidth() - radius : radius;
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, radius, radius - inset, mPaint);
    }
}
