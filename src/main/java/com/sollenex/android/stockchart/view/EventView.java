/*
 * Turns the raw touch stream into chart gestures using three flags (pressing, dragging, scaling)
 * and two delayed runnables on a main-looper handler. ACTION_DOWN clears the state and schedules
 * the long press. If the finger leaves the touch slop first, the long press is cancelled and the
 * touch becomes a horizontal drag or is handed back to the parent. Once the long press fires,
 * moves are reported as press moves, and each larger move re-arms a one-second pause callback.
 * Unless simple mode is on, any event with two or more pointers goes to the scale detector, and
 * ACTION_UP reports at most one of press end, drag end or tap.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sollenex.android.stockchart.listener.DragEventListener;
import com.sollenex.android.stockchart.listener.PressListener;
import com.sollenex.android.stockchart.util.ScaleDetector;

/**
 * The transparent layer over the charts that turns touches into chart gestures: a long press
 * (crosshair) with its moves, pause and end; a horizontal drag (k-line scrolling); a pinch
 * (zoom); and a tap. In the simple mode only long presses and taps are reported.
 */
public class EventView extends View {

    /** a tap on the charts */
    public interface OnEventViewClickListener {
        void onEventViewClick(float x, float y);
    }

    /**
     * How long in ms the finger must stay within the slop after the press starts, or after its
     * last larger move, before onPressPause fires once.
     */
    private static final long PAUSE_MS = 1000;

    /** the event labels shown with the charts */
    public LinearLayout labelView;
    /** the container of the event markers */
    public ViewGroup container;

    /**
     * Both runnables are posted here and removed by identity, so the same Runnable instances must
     * be reused for removal to work.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private final ScaleDetector scaleDetector;
    private PressListener pressListener;
    private DragEventListener dragListener;
    private OnEventViewClickListener clickListener;
    private String type = "";
    private boolean simpleMode;
    /**
     * Defaults to true, so parents are asked not to intercept from ACTION_DOWN unless this is
     * turned off.
     */
    private boolean interceptDownTouch = true;

    /**
     * At most one of pressing and dragging is set in a touch, because starting a drag removes the
     * pending long press and a running press never enters the drag branch.
     */
    private boolean pressing;
    private boolean dragging;
    private boolean scaling;
    /**
     * Point of ACTION_DOWN, used for the slop test and reported as the drag start.
     */
    private float downX;
    private float downY;
    /**
     * Last press point; it starts at the down point and follows every move while pressing.
     */
    private float pressedX;
    private float pressedY;

    /**
     * Runs after the system long-press timeout unless a move past the slop, a second pointer, up
     * or cancel removes it first.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            pressing = true;
            if (getParent() != null) {
                // Locks the touch for the rest of the press even when interceptDownTouch is false.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (pressListener != null) {
                pressListener.onPressStart(pressedX, pressedY);
            }
            handler.postDelayed(pause, PAUSE_MS);
        }
    };

    private final Runnable pause = new Runnable() {
        @Override
        public void run() {
            if (pressing && pressListener != null) {
                pressListener.onPressPause(pressedX, pressedY);
            }
        }
    };

    public EventView(Context context) {
        this(context, null);
    }

    public EventView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // System touch slop in pixels for this density; moves inside it count as holding still.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleDetector(context);
    }

    public void setOnPressListener(PressListener listener) {
        pressListener = listener;
    }

    public void setOnDragEventListener(DragEventListener listener) {
        dragListener = listener;
    }

    public void setOnEventViewClickListener(OnEventViewClickListener listener) {
        clickListener = listener;
    }

    public void setOnScaleListener(ScaleDetector.ScaleListener listener) {
        scaleDetector.setListener(listener);
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
    }

    /** whether a touch keeps the parents (pagers, lists) from taking it at once */
    public void setInterceptDownTouch(boolean intercept) {
        interceptDownTouch = intercept;
    }

    public float getPressedX() {
        return pressedX;
    }

    public boolean isPressing() {
        return pressing;
    }

    /** reports the press again at its point, after the chart under it changed */
    public void refreshPress() {
        if (pressing && pressListener != null) {
            pressListener.onPressMove(pressedX, pressedY);
        }
    }

    /** drops a press or drag in progress */
    public void reset() {
        // Callbacks are removed before the flags are cleared so a pending long press cannot set
        // pressing again afterwards.
        handler.removeCallbacks(longPress);
        handler.removeCallbacks(pause);
        pressing = false;
        dragging = false;
        scaling = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once true, scaling stays true until up or reset, so after a pinch the same touch can no
        // longer drag or tap.
        if (!simpleMode && event.getPointerCount() > 1) {
            handler.removeCallbacks(longPress);
            scaling = scaleDetector.onTouchEvent(event) || scaling;
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                downX = x;
                downY = y;
                pressedX = x;
                pressedY = y;
                if (interceptDownTouch && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The long press fires only if nothing removes it within the system timeout.
                handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                // After a pinch, single-finger moves are ignored until the finger lifts.
                if (scaling) {
                    return true;
                }
                if (pressing) {
                    // Only a move past the slop from the last point restarts the pause timer, so
                    // jitter smaller than the slop still lets the pause fire.
                    if (Math.abs(x - pressedX) > touchSlop || Math.abs(y - pressedY) > touchSlop) {
                        handler.removeCallbacks(pause);
                        handler.postDelayed(pause, PAUSE_MS);
                    }
                    pressedX = x;
                    pressedY = y;
                    if (pressListener != null) {
                        pressListener.onPressMove(x, y);
                    }
                } else if (dragging) {
                    if (dragListener != null) {
                        dragListener.onDrag(x, y);
                    }
                } else if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    handler.removeCallbacks(longPress);
                    // For example, dx 30 and dy 20 is horizontal and starts a drag, while dx 10
                    // and dy 40 lets the parent intercept; simple mode or a missing drag listener
                    // also lets the parent intercept.
                    boolean horizontal = Math.abs(x - downX) > Math.abs(y - downY);
                    if (horizontal && !simpleMode && dragListener != null) {
                        dragging = true;
                        // The drag starts at the down point, so the distance moved within the slop
                        // is still counted.
                        dragListener.onDragStart(downX, downY);
                        dragListener.onDrag(x, y);
                    } else if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPress);
                handler.removeCallbacks(pause);
                if (pressing) {
                    pressing = false;
                    if (pressListener != null) {
                        pressListener.onPressEnd();
                    }
                } else if (dragging) {
                    dragging = false;
                    if (dragListener != null) {
                        dragListener.onDragEnd(x, y);
                    }
                } else if (!scaling && clickListener != null) {
                    clickListener.onEventViewClick(x, y);
                }
                scaling = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // The flags are read before reset() clears them so that the matching end callback
                // still fires.
                boolean wasPressing = pressing;
                boolean wasDragging = dragging;
                reset();
                if (wasPressing && pressListener != null) {
                    pressListener.onPressEnd();
                } else if (wasDragging && dragListener != null) {
                    dragListener.onDragEnd(x, y);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops pending long-press and pause callbacks on a view that is no longer attached.
        reset();
    }
}
