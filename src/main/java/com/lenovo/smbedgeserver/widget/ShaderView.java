/*
 * A round radar-style scan view: a background bitmap clipped to a circle, with a white sweep
 * gradient drawn over it and rotated to the angle set through setDegrees. onMeasure sizes both
 * shaders to the measured width, and onDraw applies the scale and rotation each frame. The width
 * is also used as the height, so the view is meant to be square.
 */
package com.lenovo.smbedgeserver.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.lenovo.smbedgeserver.R;

public class ShaderView extends View {

    private int degrees = 0;
    private int mWidth = 0;
    private float mScale;
    private Bitmap mBitmap;
    private Paint mSweepPaint;
    private Paint mBitmapPaint;
    private SweepGradient mSweepGradient;
    private BitmapShader mBitmapShader;

    Matrix mSweepMatrix = new Matrix();
    Matrix mBitmapMatrix = new Matrix();

    public ShaderView(Context context) {
        super(context);
        init();
    }

    public ShaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mSweepPaint = new Paint();
        mBitmapPaint = new Paint();
        // Decoded once per view and shared with the bitmap shader. CLAMP repeats edge pixels
        // wherever the scaled bitmap is smaller than the circle.
        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scan_view_bg);
        mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mBitmapPaint.setShader(mBitmapShader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Scaling by mScale makes the bitmap's width match the view's width. For example, a 300 px
        // view with a 600 px bitmap gives 0.5.
        mBitmapMatrix.setScale(mScale, mScale);
        mBitmapShader.setLocalMatrix(mBitmapMatrix);
        // Rotates the gradient around the circle's centre, so the bright edge points at `degrees`.
        // mSweepGradient exists only after onMeasure has run.
        mSweepMatrix.setRotate(degrees, mWidth / 2, mWidth / 2);
        mSweepGradient.setLocalMatrix(mSweepMatrix);
        canvas.drawCircle(mWidth / 2, mWidth / 2, mWidth / 2, mBitmapPaint);
        canvas.drawCircle(mWidth / 2, mWidth / 2, mWidth / 2, mSweepPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mScale = (float) mWidth / mBitmap.getWidth();
        // Fades from mostly opaque white (alpha 200) at 0 degrees to fully transparent one turn
        // later, which gives the trailing beam.
        mSweepGradient = new SweepGradient(mWidth / 2, mWidth / 2, new int[]{Color.argb(200, 255, 255, 255), Color.argb(0, 255, 255, 255)}, null);
        mSweepPaint.setShader(mSweepGradient);
    }

    public void setDegrees(int degrees) {
        this.degrees = degrees;
        // postInvalidate allows the angle to be driven from a non-UI thread, such as a timer.
        postInvalidate();
    }
}
