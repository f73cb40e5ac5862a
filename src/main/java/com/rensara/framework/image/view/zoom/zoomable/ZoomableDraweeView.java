/*
 * Draws the drawee's image through the zoom controller's matrix, and redraws whenever that
 * transform changes. Each touch goes first to a GestureDetector for taps, then to the swipe
 * tracking, then to the controller. The controller gets the actual image bounds and the view's
 * size after each layout and when a final image is set. Gestures are switched off when a new
 * drawee controller is set or the image is released, and back on once the final image arrives.
 */
package com.rensara.framework.image.view.zoom.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;

/**
 * A drawee view whose image zooms and pans through an AnimatedZoomableController (pinch, drag, and
 * the double tap of the tap listener set with setTapListener). At the default scale a one-finger
 * drag downwards is reported to the swipe-down listener as the part of the view's height dragged,
 * and the lift as its end.
 */
public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> {

    /**
     * Filled from the hierarchy's actual image bounds and reused on each update.
     */
    private final RectF imageBounds = new RectF();
    private final RectF viewBounds = new RectF();
    /**
     * The detector keeps this one instance; setTapListener swaps only its delegate.
     */
    private final DelegatingGestureListener tapListener = new DelegatingGestureListener();
    private final GestureDetector tapDetector;
    private final ZoomableController zoomableController;
    private ZoomableController.ScaleListener swipeDownListener;
    /**
     * Where the first finger went down, the origin for swipe distances.
     */
    private float swipeStartX;
    private float swipeStartY;
    /**
     * Set once a drag qualifies as a swipe, and kept until the swipe ends.
     */
    private boolean swiping;

    private final ControllerListener<Object> controllerListener = new BaseControllerListener<Object>() {
        @Override
        public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
            // The image's real bounds are known only now, so they are passed on before gestures
            // resume.
            updateZoomableControllerBounds();
            zoomableController.setGestureEnabled(true);
        }

        @Override
        public void onRelease(String id) {
            zoomableController.setGestureEnabled(false);
        }
    };

    public ZoomableDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        tapDetector = new GestureDetector(context, tapListener);
        zoomableController = AnimatedZoomableController.create();
        zoomableController.setTransformListener(new ZoomableController.TransformListener() {
            @Override
            public void onTransformChanged(Matrix newTransform) {
                invalidate();
            }
        });
    }

    public ZoomableController getZoomableController() {
        return zoomableController;
    }

    public void setIsLongpressEnabled(boolean enabled) {
        tapDetector.setIsLongpressEnabled(enabled);
    }

    public void setTapListener(GestureDetector.SimpleOnGestureListener listener) {
        tapListener.setDelegate(listener);
    }

    public void setSwipeDownListener(ZoomableController.ScaleListener listener) {
        swipeDownListener = listener;
    }

    @Override
    public void setController(@Nullable DraweeController controller) {
        // Moves the listener from the old controller to the new one, so only the current image
        // toggles gestures.
        DraweeController old = getController();
        if (old instanceof AbstractDraweeController) {
            ((AbstractDraweeController) old).removeControllerListener(controllerListener);
        }
        if (controller instanceof AbstractDraweeController) {
            ((AbstractDraweeController) controller).addControllerListener(controllerListener);
        }
        // Off until the new controller's final image is set.
        zoomableController.setGestureEnabled(false);
        super.setController(controller);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The view's size may have changed, so the bounds are sent again.
        updateZoomableControllerBounds();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Save and restore confine the zoom matrix to this drawing.
        int saveCount = canvas.save();
        canvas.concat(zoomableController.getMatrix());
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An event the tap detector takes, such as a double tap, never reaches the swipe tracking
        // or the zoom controller.
        if (tapDetector.onTouchEvent(event)) {
            return true;
        }
        trackSwipeDown(event);
        if (zoomableController.onTouchEvent(event)) {
            // While zoomed in, stops the parent from taking the drag, for example to scroll.
            if (zoomableController.shouldInterceptTouch() && getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        // Reached when the controller refuses the event, for instance while gestures are off.
        return super.onTouchEvent(event);
    }

    private void trackSwipeDown(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                swipeStartX = event.getX();
                swipeStartY = event.getY();
                swiping = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger turns the drag into a pinch, so any swipe ends here.
                endSwipe(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // getY reads the first pointer in the event.
                float dy = event.getY() - swipeStartY;
                // Needs one finger, the minimum scale, and a drag more down than sideways: a move
                // of 10 across and 30 down qualifies.
                if (!swiping && event.getPointerCount() == 1 && zoomableController.isAtMinScale()
                        && dy > 0 && dy > Math.abs(event.getX() - swipeStartX)) {
                    swiping = true;
                }
                if (swiping && swipeDownListener != null && getHeight() > 0) {
                    // Reports the part of the height dragged: 200 on a height of 1000 gives 0.2,
                    // and an upward drag gives 0.
                    swipeDownListener.onScaleChanged(Math.max(0, dy) / getHeight());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endSwipe(event);
                break;
        }
    }

    private void endSwipe(MotionEvent event) {
        // The end is reported only for a drag that became a swipe.
        if (swiping) {
            swiping = false;
            if (swipeDownListener != null && getHeight() > 0) {
                swipeDownListener.onScaleEnd(Math.max(0, event.getY() - swipeStartY) / getHeight());
            }
        }
    }

    private void updateZoomableControllerBounds() {
        // With no hierarchy there are no image bounds to read.
        if (!hasHierarchy()) {
            return;
        }
        getHierarchy().getActualImageBounds(imageBounds);
        // The view bounds are in the view's own coordinates, starting at its top-left corner.
        viewBounds.set(0, 0, getWidth(), getHeight());
        zoomableController.setImageAndViewBounds(imageBounds, viewBounds);
    }
}
