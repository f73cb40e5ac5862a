/*
 * Contract for a controller that turns touch events and image/view bounds into a transform matrix
 * and a scale, with gesture and interception switches. Changes are reported through ScaleListener
 * and TransformListener.
 */
package com.rensara.framework.image.view.zoom.zoomable;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

public interface ZoomableController {
    void setImageBounds(RectF imageBounds);

    void setImageAndViewBounds(RectF imageBounds, RectF viewBounds);

    void setTransformListener(TransformListener listener);

    void setScaleListener(ScaleListener listener);

    boolean onTouchEvent(MotionEvent event);

    void setViewBounds(RectF viewBounds);

    void setGestureEnabled(boolean isGesture);

    boolean shouldInterceptTouch();

    void setTouchInterceptionEnabled(boolean isTouchIntercept);

    boolean isScaleLimited();

    float getScale();

    boolean isAtMinScale();

    /**
     * AnimatedZoomableController reads this as the starting point of each animation.
     */
    Matrix getMatrix();

    int getViewWidth();

    int getViewHeight();

    int getImageWidth();

    int getImageHeight();

    int getScaledWidth();

    int getScaledHeight();

    /**
     * onScaleChanged reports intermediate values; onScaleEnd reports the value once scaling
     * finishes.
     */
    interface ScaleListener {

        /**
         * 缩放值改变
         */
        void onScaleChanged(float newScale);

        /**
         * 缩放结束
         */
        void onScaleEnd(float newScale);
    }

    interface TransformListener {

        /**
         * 移动值改变
         */
        void onTransformChanged(Matrix newTransform);
    }
}
