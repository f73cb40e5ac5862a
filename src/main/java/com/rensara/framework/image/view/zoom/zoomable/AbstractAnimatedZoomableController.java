/*
 * Adds animated transitions to the base zoom controller. zoomTo builds a target matrix with
 * computeZoomTransform, and setMatrixAnimated either applies it at once (duration <= 0) or hands
 * it to the subclass's animateTo. A subclass fills startValues and endValues, then calls
 * interpolate on each frame to write the blended matrix into activeMatrix. While the animating
 * flag is set, touch interception and gesture updates are suppressed, and gesture begin or reset
 * cancels the running animation first.
 */
package com.rensara.framework.image.view.zoom.zoomable;

import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.annotation.Nullable;

import com.rensara.framework.image.view.zoom.config.ZoomableConfig;

public abstract class AbstractAnimatedZoomableController extends DefaultZoomableController {
    /**
     * Set only through setAnimating by the subclass; read by shouldInterceptTouch and
     * onGestureUpdate to keep gestures from fighting a running animation.
     */
    private boolean animating;
    /**
     * Laid out like Matrix.getValues (9 entries). Start and end are filled by the subclass before
     * an animation, and interpolatedValues is a scratch buffer reused on every frame.
     */
    private final float[] startValues = new float[9];
    private final float[] endValues = new float[9];
    private final float[] interpolatedValues = new float[9];
    /**
     * Reused by every zoomTo call, so a later zoomTo overwrites it; animateTo must copy its values
     * at start rather than keep a reference.
     */
    private final Matrix targetMatrix = new Matrix();// 缩放到目标矩阵
    private final Matrix activeMatrix = new Matrix();// 正在执行的矩阵

    public AbstractAnimatedZoomableController(ZoomableConfig config) {
        super(config);
    }

    @Override
    public void reset() {
        // Cancelling first keeps a running animation from writing an interpolated frame over the
        // reset transform.
        cancelAnimation();
        activeMatrix.reset();
        targetMatrix.reset();
        super.reset();
    }

    @Override
    public boolean shouldInterceptTouch() {
        // Returns false for the whole animation regardless of what the base class would decide.
        return !isAnimating() && super.shouldInterceptTouch();
    }

    @Override
    public void zoomToPoint(float scale, PointF imagePoint, PointF viewPoint) {
        // Duration 0 makes setMatrixAnimated apply the transform immediately, with no animation
        // and no end callback.
        zoomTo(scale, imagePoint, viewPoint, 7, 0, null);
    }

    public void zoomTo(float targetScale, PointF imagePoint, PointF viewPoint, int limit, long duration, @Nullable Runnable onEnd) {
        computeZoomTransform(targetMatrix, targetScale, imagePoint, viewPoint, limit);
        setMatrixAnimated(targetMatrix, duration, onEnd);
    }

    public void setMatrixAnimated(Matrix targetMatrix, long duration, @Nullable Runnable onEnd) {
        // Zero or negative durations take the immediate path, because the subclass's animateTo
        // rejects them.
        if (duration <= 0) {
            applyMatrix(targetMatrix);
        } else {
            animateTo(targetMatrix, duration, onEnd);
        }
    }

    private void applyMatrix(Matrix targetMatrix) {
        // Cancels any animation and keeps activeMatrix equal to the applied transform, then sets
        // it through the inherited setTransform and fires one scale notification.
        cancelAnimation();
        activeMatrix.set(targetMatrix);
        super.setTransform(targetMatrix);
        getScaleNotifier().notifyScaleState();
    }

    protected boolean isAnimating() {
        return animating;
    }

    protected void setAnimating(boolean animating) {
        this.animating = animating;
    }

    protected float[] getStartValues() {
        return startValues;
    }

    protected float[] getEndValues() {
        return endValues;
    }

    protected Matrix getActiveMatrix() {
        return activeMatrix;
    }

    @Override
    public void onGestureBegin(ZoomableConfig config) {
        cancelAnimation();
        super.onGestureBegin(config);
    }

    @Override
    public void onGestureUpdate(ZoomableConfig config) {
        if (isAnimating()) {
            return;
        }
        super.onGestureUpdate(config);
    }

    @Override
    protected void zoomToDefaultScale(float x, float y) {
        // The tapped view point and its image-space equivalent are both passed as the zoom anchor,
        // with a 300 ms animation.
        PointF viewPoint = new PointF(x, y);
        zoomTo(
                this.getDefaultScale(),
                mapViewToImage(viewPoint),
                viewPoint, 7, 300, null);
    }

    /**
     * Blends each of the 9 entries linearly: interpolation 0 gives the start matrix and 1 gives
     * the end. For example, a start scale of 1 and end of 3 at 0.5 gives 2.
     */
    protected void interpolate(Matrix matrix, float interpolation) {
        for (int i = 0; i < 9; i++) {
            interpolatedValues[i] = (1 - interpolation) * startValues[i] + interpolation * endValues[i];
        }
        matrix.setValues(interpolatedValues);
    }

    public abstract void animateTo(Matrix targetMatrix, long duration, @Nullable Runnable onEnd);

    protected abstract void cancelAnimation();
}
