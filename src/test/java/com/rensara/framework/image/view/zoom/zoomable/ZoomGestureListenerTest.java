/*
 * Drives ZoomGestureListener.onDoubleTapEvent directly with single-pointer events on a
 * ZoomableDraweeView, then reads the animated controller's scale and matrix. A plain double tap
 * toggles between the maximum scale and the default. Holding the second tap and dragging scales
 * continuously, and the scale is clamped while the finger is down. Animated settles are finished
 * by advancing the main looper 400 ms before asserting.
 */
package com.rensara.framework.image.view.zoom.zoomable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ZoomGestureListenerTest {

    private ZoomableDraweeView view;
    private AbstractAnimatedZoomableController controller;
    private ZoomGestureListener listener;

    @Before
    public void setUp() {
        // The Activity supplies a real context. The test casts the view's own controller to the
        // animated kind the listener works with.
        view = new ZoomableDraweeView(Robolectric.buildActivity(android.app.Activity.class).setup().get(), null, 0);
        controller = (AbstractAnimatedZoomableController) view.getZoomableController();
        // a 200 x 100 image fitted into a 200 x 400 view
        controller.setImageAndViewBounds(new RectF(0, 150, 200, 250), new RectF(0, 0, 200, 400));
        listener = new ZoomGestureListener(view);
    }

    private void doubleTapEvent(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event is a fresh single-pointer event at x, y. It is recycled after the call, as
        // MotionEvent.obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        listener.onDoubleTapEvent(event);
        event.recycle();
    }

    private void finishAnimation() {
        // 400 ms of main-looper time is taken as enough for a zoom animation to reach its end.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    @Test
    public void aDoubleTapZoomsToTheMaximumAtTheTapAndASecondBackToTheDefault() {
        doubleTapEvent(MotionEvent.ACTION_DOWN, 50, 200);
        doubleTapEvent(MotionEvent.ACTION_UP, 50, 200);
        finishAnimation();
        assertEquals(controller.getMaxScale(), controller.getScale(), 0.001f);
        assertFalse(controller.isAtMinScale());
        // the tapped image point stays under the finger
        PointF imagePoint = controller.mapViewToImage(new PointF(50, 200));
        // Before the zoom, view point (50, 200) lies at 50/200 = 0.25 across the image and (200 -
        // 150) / 100 = 0.5 down. The same relative point is expected after zooming.
        assertEquals(0.25f, imagePoint.x, 0.001f);
        assertEquals(0.5f, imagePoint.y, 0.001f);

        doubleTapEvent(MotionEvent.ACTION_DOWN, 50, 200);
        doubleTapEvent(MotionEvent.ACTION_UP, 50, 200);
        finishAnimation();
        assertEquals(controller.getDefaultScale(), controller.getScale(), 0.001f);
        // A second double tap from the maximum returns to the default scale, which counts as the
        // minimum for isAtMinScale.
        assertTrue(controller.isAtMinScale());
    }

    @Test
    public void draggingAfterTheSecondTapScalesWithTheDistanceAndStaysWithinTheLimits() {
        doubleTapEvent(MotionEvent.ACTION_DOWN, 100, 200);
        // 200 px down: 1.2 times the scale at the down point
        doubleTapEvent(MotionEvent.ACTION_MOVE, 100, 400);
        assertEquals(1.2f, controller.getScale(), 0.001f);
        doubleTapEvent(MotionEvent.ACTION_UP, 100, 400);
        // Releasing a drag that ends within the limits keeps the scale as it is, with nothing
        // animated.
        assertEquals(1.2f, controller.getScale(), 0.001f);

        // a drag up that ends below the default scale goes back to it
        // (300 px up: the scale at the down point over 1.3)
        doubleTapEvent(MotionEvent.ACTION_DOWN, 100, 350);
        doubleTapEvent(MotionEvent.ACTION_MOVE, 100, 50);
        // While the finger is down the scale stops at getMinScale. The return to the default comes
        // only with the up and its animation.
        assertEquals(controller.getMinScale(), controller.getScale(), 0.001f);
        doubleTapEvent(MotionEvent.ACTION_UP, 100, 50);
        finishAnimation();
        assertEquals(controller.getDefaultScale(), controller.getScale(), 0.001f);
        // the image stays centred in the view
        RectF shown = new RectF(0, 150, 200, 250);
        // Mapping the image bounds through the final matrix must give them back unchanged, so the
        // settle also recentres the image, not just rescales it.
        controller.getMatrix().mapRect(shown);
        assertEquals(new RectF(0, 150, 200, 250), shown);
    }
}
