/*
 * Sends multi-pointer touch events through ZoomableDraweeView.dispatchTouchEvent and reads the
 * DefaultZoomableController's scale. Two fingers change the scale by the ratio of their distances,
 * so 100 px spread to 200 px doubles it and 100 px pinched to 50 px halves it. The event helper
 * builds each event from x, y pairs, one finger per pair, all sharing one down time.
 */
package com.rensara.framework.image.view.zoom.zoomable;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Two fingers zoom the shown image; a pinch below the default scale goes back to it on release. */
@RunWith(RobolectricTestRunner.class)
public class ZoomableDraweeViewTest {

    /**
     * One down time for every event in the test, so the events read as one gesture stream.
     */
    private final long start = SystemClock.uptimeMillis();

    /**
     * Builds an event with one finger pointer per x, y pair. Pointer ids follow pair order (0, 1,
     * ...), so the first pair is always the first finger, and an odd trailing value is ignored.
     */
    private MotionEvent event(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The remaining arguments are meta state, button state, x and y precision, device id, edge
        // flags, source and flags, all left plain.
        return MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, count, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void spreadingTwoFingersZoomsAndAPinchBelowTheDefaultGoesBackOnRelease() {
        ZoomableDraweeView view = new ZoomableDraweeView(Robolectric.buildActivity(Activity.class).setup().get(), null, 0);
        DefaultZoomableController controller = (DefaultZoomableController) view.getZoomableController();
        // a 200 x 100 image fitted into a 200 x 400 view, shown: the gestures are on
        controller.setImageAndViewBounds(new RectF(0, 150, 200, 250), new RectF(0, 0, 200, 400));
        controller.setGestureEnabled(true);

        // The pointer index goes into the action's index bits, so index 1 marks the second
        // finger's down and up.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 50, 200));
        view.dispatchTouchEvent(event(secondDown, 50, 200, 150, 200));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 200, 200, 200));
        // The fingers start 100 px apart and move to 200 px apart: a ratio of 2, taking the scale
        // from 1 to 2.
        assertEquals(2f, controller.getScale(), 0.001f);
        // no further than the maximum
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, -200, 200, 400, 200));
        // 600 px apart would be 6 times the start, so the scale stops at getMaxScale instead.
        assertEquals(controller.getMaxScale(), controller.getScale(), 0.001f);
        view.dispatchTouchEvent(event(secondUp, -200, 200, 400, 200));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, -200, 200));
        // Lifting both fingers at the maximum keeps it; no animation follows.
        assertEquals(controller.getMaxScale(), controller.getScale(), 0.001f);

        // reset brings the controller back to the default before the second gesture.
        controller.reset();
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 50, 200));
        view.dispatchTouchEvent(event(secondDown, 50, 200, 150, 200));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 75, 200, 125, 200));
        // 100 px shrinks to 50 px: half the scale, applied even though it is below the default.
        assertEquals(0.5f, controller.getScale(), 0.001f);
        view.dispatchTouchEvent(event(secondUp, 75, 200, 125, 200));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 75, 200));
        // The return to the default is animated, so the main looper is advanced 400 ms before
        // checking.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(controller.getDefaultScale(), controller.getScale(), 0.001f);
    }
}
