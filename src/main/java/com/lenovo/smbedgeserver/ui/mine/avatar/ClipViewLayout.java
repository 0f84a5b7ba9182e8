/*
 * Stacks two full-size children: an ImageView drawn through one Matrix, and a FrameView overlay
 * that masks everything around mFrame. mFrame is recomputed on each size change as the largest
 * centred square less mHorizontalPadding on each side, and fitImage then resets the matrix so the
 * bitmap covers it. Touches feed a ScaleGestureDetector, which scales the matrix about the pinch
 * point, and a one-finger drag that translates it. clip() draws the ImageView at its current
 * matrix and crops the frame's rectangle, so the result is square for either frame shape.
 */
package com.lenovo.smbedgeserver.ui.mine.avatar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.model.glide.DisplayUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Picks the square part of an image to keep as an avatar: the image can be dragged and pinched
 * under a frame (a circle or a square, from clipType) across the middle of the view, and clip()
 * returns the part inside the frame.
 */
public class ClipViewLayout extends FrameLayout {
    /**
     * The clipType value for a circle frame, also the default; any other value draws a square
     * frame.
     */
    private static final int CLIP_CIRCLE = 1;
    /**
     * Upper limit, in pixels, for the longest side of the decoded bitmap.
     */
    private static final int MAX_DECODE_SIDE = 2048;

    private final ImageView mImageView;
    /**
     * fitImage resets it, gestures post onto it, and each change is pushed to the ImageView with
     * setImageMatrix.
     */
    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    /**
     * View coordinates; empty until the first onSizeChanged, which is why fitImage and clip check
     * isEmpty.
     */
    private final RectF mFrame = new RectF();
    /**
     * Inset taken from the shorter side of the view on each side.
     */
    private final int mHorizontalPadding;
    private final float mBorderWidth;
    private final int mClipType;
    private Bitmap mBitmap;
    /**
     * Last pointer position, used to work out how far each move event drags.
     */
    private float mLastX;
    private float mLastY;

    public ClipViewLayout(Context context) {
        this(context, null);
    }

    public ClipViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ClipViewLayout);
        mClipType = ta.getInt(R.styleable.ClipViewLayout_clipType, CLIP_CIRCLE);
        // Defaults when the layout gives no value: circle frame, 1dp border, 30dp padding.
        mBorderWidth = ta.getDimension(R.styleable.ClipViewLayout_clipBorderWidth, DisplayUtil.dip2px(context, 1));
        mHorizontalPadding = ta.getDimensionPixelSize(R.styleable.ClipViewLayout_mHorizontalPadding,
                DisplayUtil.dip2px(context, 30));
        ta.recycle();
        mImageView = new ImageView(context);
        // MATRIX scale type makes the ImageView draw with mMatrix instead of fitting the image
        // itself.
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the ImageView so the mask and border are drawn over the image.
        addView(new FrameView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, so posting it each time adds
                // up; scaling about the focus point keeps the spot under the fingers in place.
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                mImageView.setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: w 1080, h 1920, padding 90px gives side 900 and a frame from (90, 510) to (990,
        // 1410). If the padding exceeds half the shorter side, side is negative and the frame is
        // empty.
        float side = Math.min(w, h) - 2f * mHorizontalPadding;
        mFrame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        // Refitting here centres the image on the new frame, so any zoom or drag made before the
        // size change is lost.
        fitImage();
    }

    /**
     * Loads the image, scaled down to at most MAX_DECODE_SIDE pixels a side, to fill the frame.
     */
    public void setImageSrc(Uri uri) {
        // A null uri leaves the current image as it is.
        if (uri == null) {
            return;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the size and allocates no pixels; the stream is opened again
            // because that pass has used it up.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // Doubles the sample size until the longest side fits: 5000x3000 needs 2 (2500, too
            // big) then 4 (1250), so it decodes at about 1250x750.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_DECODE_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                mBitmap = BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            e.printStackTrace();
            mBitmap = null;
        }
        mImageView.setImageBitmap(mBitmap);
        // Before layout the frame is empty and fitImage waits for onSizeChanged to fit the image.
        fitImage();
    }

    /**
     * Scales the image so that it just covers the frame, centred on it.
     */
    private void fitImage() {
        if (mBitmap == null || mFrame.isEmpty()) {
            return;
        }
        // Taking the larger ratio makes one side fit the frame exactly and the other overflow:
        // frame 900 on a 1250x750 bitmap gives max(0.72, 1.2) = 1.2, so 1500x900.
        float scale = Math.max(mFrame.width() / mBitmap.getWidth(), mFrame.height() / mBitmap.getHeight());
        mMatrix.reset();
        mMatrix.postScale(scale, scale);
        // Translated after scaling, so the offset is in view pixels: with 1500 wide and a centre
        // at 540, x starts at 540 minus 750.
        mMatrix.postTranslate(mFrame.centerX() - mBitmap.getWidth() * scale / 2,
                mFrame.centerY() - mBitmap.getHeight() * scale / 2);
        mImageView.setImageMatrix(mMatrix);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first so it can track pinches across the events handled
        // below.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a single finger with no pinch running moves the image.
                if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    mImageView.setImageMatrix(mMatrix);
                }
                // Updated on every move, pinches included, so a later drag starts from the latest
                // position instead of jumping.
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            default:
                break;
        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    /**
     * @return the part of the image inside the frame, or null with no image
     */
    public Bitmap clip() {
        if (mBitmap == null || mFrame.isEmpty()) {
            return null;
        }
        // The ImageView fills this layout, so a bitmap of the layout's size shares mFrame's
        // coordinates; the result has the frame's on-screen pixel size, not the source bitmap's.
        Bitmap shown = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        mImageView.draw(new Canvas(shown));
        // Float edges are truncated to whole pixels; with a circle frame the corners outside the
        // circle are kept.
        return Bitmap.createBitmap(shown, (int) mFrame.left, (int) mFrame.top,
                (int) mFrame.width(), (int) mFrame.height());
    }

    /**
     * Darkens all but the frame and draws the frame's border.
     */
    private class FrameView extends View {
        private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();

        FrameView(Context context) {
            super(context);
            mMaskPaint.setColor(0x99000000);
            mBorderPaint.setColor(Color.WHITE);
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setStrokeWidth(mBorderWidth);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            mPath.reset();
            // With EVEN_ODD, the area inside both the full rectangle and the frame shape is left
            // unfilled, so the mask leaves a hole over the frame.
            mPath.setFillType(Path.FillType.EVEN_ODD);
            mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (mClipType == CLIP_CIRCLE) {
                mPath.addCircle(mFrame.centerX(), mFrame.centerY(), mFrame.width() / 2, Path.Direction.CW);
                canvas.drawPath(mPath, mMaskPaint);
                // The border is a separate stroke drawn along the edge of the hole.
                canvas.drawCircle(mFrame.centerX(), mFrame.centerY(), mFrame.width() / 2, mBorderPaint);
            } else {
                mPath.addRect(mFrame, Path.Direction.CW);
                canvas.drawPath(mPath, mMaskPaint);
                canvas.drawRect(mFrame, mBorderPaint);
            }
        }
    }
}
