package com.rensara.framework.image.view.zoom.zoomable;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.rensara.framework.image.view.zoom.config.ZoomableConfig;

/**
 * Turns the gestures that ZoomableConfig reports into a transform of the image bounds (the image
 * as fitted into the view), kept between the minimum and maximum scale and so that the image
 * covers the view, or is centred where it is smaller. A pinch may go below the default scale; on
 * release the image goes back to it. Image points are relative to the image bounds (0 to 1).
 */
public class DefaultZoomableController implements ZoomableController, ZoomableConfig.Listener {

    private static final int LIMIT_TRANSLATION_X = 1;
    private static final int LIMIT_TRANSLATION_Y = 2;
    private static final int LIMIT_SCALE = 4;

    private final ZoomableConfig config;
    private final ScaleNotifier scaleNotifier = new ScaleNotifier();
    private TransformListener transformListener;
    private ScaleListener scaleListener;

    private boolean gestureEnabled = true;
    private boolean touchInterceptionEnabled = true;
    private boolean scaleLimited;
    private final float minScale = 1.0f;
    private final float maxScale = 3.0f;

    private final RectF viewBounds = new RectF();
    private final RectF imageBounds = new RectF();
    private final RectF tempRect = new RectF();
    private final Matrix previousTransform = new Matrix();
    private final Matrix activeTransform = new Matrix();
    private final Matrix inverse = new Matrix();
    private final float[] tempValues = new float[9];

    public DefaultZoomableController(ZoomableConfig config) {
        this.config = config;
        config.setListener(this);
    }

    /** Tells the scale listener the scale the image has settled at. */
    public class ScaleNotifier {
        public void notifyScaleState() {
            if (scaleListener != null) {
                scaleListener.onScaleEnd(getScale());
            }
        }
    }

    protected ScaleNotifier getScaleNotifier() {
        return scaleNotifier;
    }

    public void reset() {
        config.reset();
        previousTransform.reset();
        activeTransform.reset();
        onTransformChanged();
    }

    @Override
    public void setImageBounds(RectF imageBounds) {
        this.imageBounds.set(imageBounds);
        onTransformChanged();
    }

    @Override
    public void setImageAndViewBounds(RectF imageBounds, RectF viewBounds) {
        this.viewBounds.set(viewBounds);
        setImageBounds(imageBounds);
    }

    @Override
    public void setViewBounds(RectF viewBounds) {
        this.viewBounds.set(viewBounds);
    }

    @Override
    public void setTransformListener(TransformListener listener) {
        transformListener = listener;
    }

    @Override
    public void setScaleListener(ScaleListener listener) {
        scaleListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureEnabled && config.onTouchEvent(event);
    }

    @Override
    public void setGestureEnabled(boolean isGesture) {
        gestureEnabled = isGesture;
        if (!isGesture) {
            reset();
        }
    }

    /** True while the image is zoomed in, so the view keeps the touches from its parent. */
    @Override
    public boolean shouldInterceptTouch() {
        return touchInterceptionEnabled && !isAtMinScale();
    }

    @Override
    public void setTouchInterceptionEnabled(boolean isTouchIntercept) {
        touchInterceptionEnabled = isTouchIntercept;
    }

    /** Whether the last transform was held at the minimum or maximum scale. */
    @Override
    public boolean isScaleLimited() {
        return scaleLimited;
    }

    @Override
    public float getScale() {
        activeTransform.getValues(tempValues);
        return tempValues[Matrix.MSCALE_X];
    }

    @Override
    public boolean isAtMinScale() {
        return getScale() <= minScale + 0.001f;
    }

    @Override
    public Matrix getMatrix() {
        return activeTransform;
    }

    public float getDefaultScale() {
        return minScale;
    }

    public float getMinScale() {
        return minScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    @Override
    public int getViewWidth() {
        return (int) viewBounds.width();
    }

    @Override
    public int getViewHeight() {
        return (int) viewBounds.height();
    }

    @Override
    public int getImageWidth() {
        return (int) imageBounds.width();
    }

    @Override
    public int getImageHeight() {
        return (int) imageBounds.height();
    }

    @Override
    public int getScaledWidth() {
        return (int) (imageBounds.width() * getScale());
    }

    @Override
    public int getScaledHeight() {
        return (int) (imageBounds.height() * getScale());
    }

    /** Sets the transform as it is and tells the transform listener. */
    public void setTransform(Matrix newTransform) {
        activeTransform.set(newTransform);
        onTransformChanged();
    }

    /** Zooms at once so that the image point comes under the view point at the given scale. */
    public void zoomToPoint(float scale, PointF imagePoint, PointF viewPoint) {
        computeZoomTransform(activeTransform, scale, imagePoint, viewPoint, LIMIT_TRANSLATION_X | LIMIT_TRANSLATION_Y | LIMIT_SCALE);
        onTransformChanged();
    }

    protected void zoomToDefaultScale(float x, float y) {
        PointF viewPoint = new PointF(x, y);
        zoomToPoint(getDefaultScale(), mapViewToImage(viewPoint), viewPoint);
        scaleNotifier.notifyScaleState();
    }

    /** Maps a point of the view to the image point under it (relative to the image bounds). */
    public PointF mapViewToImage(PointF viewPoint) {
        float[] points = {viewPoint.x, viewPoint.y};
        activeTransform.invert(inverse);
        inverse.mapPoints(points);
        float width = imageBounds.width();
        float height = imageBounds.height();
        return new PointF(width == 0 ? 0 : (points[0] - imageBounds.left) / width,
                height == 0 ? 0 : (points[1] - imageBounds.top) / height);
    }

    /**
     * Writes to outTransform the transform that shows the image point under the view point at the
     * scale; limit is a sum of LIMIT_TRANSLATION_X (1), LIMIT_TRANSLATION_Y (2) and LIMIT_SCALE (4).
     */
    protected boolean computeZoomTransform(Matrix outTransform, float scale, PointF imagePoint, PointF viewPoint, int limit) {
        float imageX = imageBounds.left + imagePoint.x * imageBounds.width();
        float imageY = imageBounds.top + imagePoint.y * imageBounds.height();
        outTransform.setScale(scale, scale, imageX, imageY);
        boolean corrected = limitScale(outTransform, imageX, imageY, limit, minScale);
        outTransform.postTranslate(viewPoint.x - imageX, viewPoint.y - imageY);
        corrected |= limitTranslation(outTransform, limit);
        return corrected;
    }

    @Override
    public void onGestureBegin(ZoomableConfig config) {
        previousTransform.set(activeTransform);
    }

    @Override
    public void onGestureUpdate(ZoomableConfig config) {
        activeTransform.set(previousTransform);
        float scale = config.getScale();
        activeTransform.postScale(scale, scale, config.getPivotX(), config.getPivotY());
        activeTransform.postTranslate(config.getTranslationX(), config.getTranslationY());
        // below the default scale only while the fingers are down: no lower limit here
        boolean corrected = limitScale(activeTransform, config.getPivotX(), config.getPivotY(), LIMIT_SCALE, 0);
        corrected |= limitTranslation(activeTransform, LIMIT_TRANSLATION_X | LIMIT_TRANSLATION_Y);
        onTransformChanged();
        if (scaleListener != null) {
            scaleListener.onScaleChanged(getScale());
        }
        if (corrected) {
            config.restartGesture();
        }
    }

    @Override
    public void onGestureEnd(ZoomableConfig config) {
        if (getScale() < getDefaultScale()) {
            zoomToDefaultScale(config.getPivotX(), config.getPivotY());
        } else {
            scaleNotifier.notifyScaleState();
        }
    }

    private void onTransformChanged() {
        if (transformListener != null) {
            transformListener.onTransformChanged(activeTransform);
        }
    }

    private boolean limitScale(Matrix transform, float pivotX, float pivotY, int limit, float lowest) {
        scaleLimited = false;
        if ((limit & LIMIT_SCALE) == 0) {
            return false;
        }
        transform.getValues(tempValues);
        float current = tempValues[Matrix.MSCALE_X];
        float target = Math.min(Math.max(current, lowest), maxScale);
        if (target == current || current == 0) {
            return false;
        }
        transform.postScale(target / current, target / current, pivotX, pivotY);
        scaleLimited = true;
        return true;
    }

    private boolean limitTranslation(Matrix transform, int limit) {
        if ((limit & (LIMIT_TRANSLATION_X | LIMIT_TRANSLATION_Y)) == 0) {
            return false;
        }
        RectF bounds = tempRect;
        bounds.set(imageBounds);
        transform.mapRect(bounds);
        float dx = (limit & LIMIT_TRANSLATION_X) != 0
                ? offset(bounds.left, bounds.right, viewBounds.left, viewBounds.right) : 0;
        float dy = (limit & LIMIT_TRANSLATION_Y) != 0
                ? offset(bounds.top, bounds.bottom, viewBounds.top, viewBounds.bottom) : 0;
        if (dx == 0 && dy == 0) {
            return false;
        }
        transform.postTranslate(dx, dy);
        return true;
    }

    /** How far to move the image so it covers the view along one axis, or is centred if smaller. */
    private static float offset(float imageStart, float imageEnd, float viewStart, float viewEnd) {
        if (imageEnd - imageStart < viewEnd - viewStart) {
            return (viewStart + viewEnd) / 2 - (imageStart + imageEnd) / 2;
        }
        if (imageStart > viewStart) {
            return viewStart - imageStart;
        }
        if (imageEnd < viewEnd) {
            return viewEnd - imageEnd;
        }
        return 0;
    }
}
