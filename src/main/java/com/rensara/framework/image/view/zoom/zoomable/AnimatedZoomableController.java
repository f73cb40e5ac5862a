/*
 * Drives the animated zoom with one ValueAnimator that is reused across calls and runs 0 to 1
 * under a DecelerateInterpolator. animateTo snapshots the current matrix as the start values and
 * the target as the end values. Each frame interpolates into the active matrix and pushes it
 * through the inherited setTransform. When the animator ends or is cancelled, a listener runs the
 * onEnd callback once, clears the animating flag and fires the scale notification.
 */
package com.rensara.framework.image.view.zoom.zoomable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;

import com.facebook.common.internal.Preconditions;
import com.rensara.framework.image.view.zoom.config.ZoomableConfig;

public class AnimatedZoomableController extends AbstractAnimatedZoomableController {
    private static final Class<?> TAG = AnimatedZoomableController.class;
    private final ValueAnimator animator;

    public static AnimatedZoomableController create() {
        return new AnimatedZoomableController(ZoomableConfig.create());
    }

    @SuppressLint("NewApi")
    public AnimatedZoomableController(ZoomableConfig config) {
        super(config);
        // Animating 0 to 1 lets the animated value be used directly as the interpolation fraction.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setInterpolator(new DecelerateInterpolator());
    }

    @SuppressLint("NewApi")
    @Override
    public void animateTo(Matrix targetMatrix, long duration, @Nullable final Runnable onEnd) {
        // stop any in progress animation
        cancelAnimation();
        // Also removes listeners left from an animation that finished normally, since
        // cancelAnimation leaves them attached when nothing is running.
        animator.removeAllUpdateListeners();
        animator.removeAllListeners();
        //打开动画开关
        Preconditions.checkArgument(duration > 0);
        // Relies on the cancelAnimation above having cleared the flag through the previous
        // animation's cancel listener.
        Preconditions.checkState(!isAnimating());
        setAnimating(true);

        animator.setDuration(duration);
        // The start is whatever transform is current at call time, which may be a half-finished
        // earlier animation.
        getMatrix().getValues(getStartValues());
        targetMatrix.getValues(getEndValues());
        animator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Already shaped by the DecelerateInterpolator, so the motion slows toward
                        // the target.
                        float value = (Float) animation.getAnimatedValue();
                        //插值，使两个矩阵过渡的顺滑
                        interpolate(getActiveMatrix(), value);
                        // Each frame only sets the transform; the scale notification waits until
                        // the animation ends.
                        AnimatedZoomableController.super.setTransform(getActiveMatrix());
                    }
                });
        animator.addListener(
                new AnimatorListenerAdapter() {
                    // Android calls both onAnimationCancel and onAnimationEnd on cancel, so
                    // without this guard onEnd would run twice.
                    private boolean finished;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        runEndActions();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        runEndActions();
                    }

                    private void runEndActions() {
                        if (finished) {
                            return;
                        }
                        finished = true;
                        // onEnd runs before the flag is cleared, so isAnimating still reports true
                        // inside it.
                        if (onEnd != null) {
                            onEnd.run();
                        }
                        // 关闭动画开关
                        setAnimating(false);
                        // 触发缩放状态提示
                        getScaleNotifier().notifyScaleState();
                    }
                });
        animator.start();
    }

    @SuppressLint("NewApi")
    @Override
    public void cancelAnimation() {
        // Does nothing unless the flag is set, which means listeners from a completed animation
        // stay attached until the next animateTo removes them.
        if (!isAnimating()) {
            return;
        }
        // cancel triggers the cancel and end listeners synchronously, and they clear the flag
        // before the listeners are removed.
        animator.cancel();
        animator.removeAllUpdateListeners();
        animator.removeAllListeners();
    }
}
