/*
 * Draws the picture through three matrices: mBaseMatrix fits and centres it, mSuppMatrix holds the
 * user's zoom and pan, and apply joins them into mDrawMatrix. mScale follows the zoom held in
 * mSuppMatrix and is kept between 1 and MAX_SCALE by zoomBy. Each touch goes to a scale detector
 * and a gesture detector first. The base matrix is rebuilt when the size or the picture changes,
 * and a new picture drops any zoom.
 */
package com.sollenex.android.view.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its picture in the view and lets the user pinch to zoom, drag a zoomed
 * picture and double tap to zoom in or back.
 */
public class ZoomableImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private float mScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public ZoomableImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // When the picture is not zoomed, drags are not consumed. The scroll distances are
                // negated so the picture follows the finger.
                if (!isZoomed()) {
                    return false;
                }
                mSuppMatrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (isZoomed()) {
                    mSuppMatrix.reset();
                    mScale = 1f;
                    apply();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    /**
     * True while the picture is shown larger than its fitted size.
     */
    public boolean isZoomed() {
        // The 1.01 margin keeps float rounding after pinching back near 1 from counting as a zoom.
        return mScale > 1.01f;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mSuppMatrix == null) {
            // Called by ImageView's constructor before this class's fields are set.
            return;
        }
        mSuppMatrix.reset();
        mScale = 1f;
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private void fit() {
        Drawable d = getDrawable();
        int vw = getWidth(), vh = getHeight();
        // Nothing is done before layout gives a size, or when the drawable reports no intrinsic
        // size.
        if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        // Example: a 400x800 view and a 200x100 picture give s=min(2,8)=2. The picture becomes
        // 400x200 and is moved down by (800-200)/2=300.
        float s = Math.min(vw / dw, vh / dh);
        mBaseMatrix.reset();
        mBaseMatrix.postScale(s, s);
        mBaseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
        apply();
    }

    private void zoomBy(float factor, float fx, float fy) {
        // Example: with mScale 3 and a factor of 2, the target is clamped to 4 and the factor
        // actually applied becomes 4/3.
        float target = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
        factor = target / mScale;
        mScale = target;
        mSuppMatrix.postScale(factor, factor, fx, fy);
        // Once back at fitted size, any leftover pan is dropped so the picture snaps back to its
        // fitted place.
        if (!isZoomed()) {
            mSuppMatrix.reset();
        }
        apply();
    }

    private void apply() {
        // The supplementary matrix is applied after the fit, so gesture focus points and pan
        // distances act in view pixels.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mScaleDetector.onTouchEvent(event);
        handled |= mGestureDetector.onTouchEvent(event);
        // ImageView's own handling runs only when neither detector used the event.
        return handled || super.onTouchEvent(event);
    }
}
