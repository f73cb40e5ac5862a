/*
 * The wheel's state is an origin, initPosition, plus a pixel offset, totalScrollY; the centred
 * item is initPosition plus totalScrollY divided by itemHeight, rounded. A drag adds finger
 * movement to the offset and redraws; on release without a fling, handleAction animates to the
 * nearest whole row and only then updates selectedItem and calls the listener. cancelFuture stops
 * both the fling timer and the snap animation, and runs on touch down, setCurrentItem and detach
 * so no earlier motion keeps writing the offset.
 */
package com.sollenex.android.stockmodule.view.wheel.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.sollenex.android.stockmodule.view.wheel.adapter.WheelAdapter;
import com.sollenex.android.stockmodule.view.wheel.gesture.WheelFlingListener;
import com.sollenex.android.stockmodule.view.wheel.gesture.WheelItemSelectedListener;
import com.sollenex.android.stockmodule.view.wheel.label.WheelLabelProvider;
import com.sollenex.android.stockmodule.view.wheel.scroll.SmoothScrollTask;
import com.sollenex.android.stockmodule.view.wheel.scroll.WheelHandler;

import java.util.Timer;

/**
 * A picker wheel: the adapter's items in a column, the one between the two lines is the chosen
 * one. Dragging moves the column, a fling keeps it turning (SmoothScrollTask slows it down) and
 * it always comes to rest on an item. When cyclic, the last item is followed by the first.
 */
public class WheelLoopView extends View {

    /** what moved the wheel last: a tap, a fling or a drag */
    public enum ACTION {
        CLICK, FLING, DRAG
    }

    /**
     * The measured height asks for this many rows, so 7 × 40 dp = 280 dp.
     */
    private static final int VISIBLE_ITEMS = 7;

    private final WheelHandler handler = new WheelHandler(this);
    private final GestureDetector gestureDetector;
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private WheelAdapter adapter;
    private WheelItemSelectedListener selectedListener;
    private boolean cyclic = true;
    private float itemHeight;
    /**
     * Adapter index at the centre when totalScrollY is 0; all index and bound maths counts from
     * it.
     */
    private int initPosition;
    /**
     * Pixels scrolled from the origin; positive values move towards later items, since a finger
     * moving up gives a positive dy.
     */
    private int totalScrollY;
    /**
     * Changes only in setAdapter, setCurrentItem and at the end of a snap, not while dragging.
     */
    private int selectedItem;
    private float lastY;
    private Timer timer;
    private ValueAnimator snapAnimator;

    public WheelLoopView(Context context) {
        this(context, null);
    }

    public WheelLoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        outerPaint.setTextSize(textSize);
        outerPaint.setColor(Color.parseColor("#B8BABF"));
        outerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setTextSize(textSize);
        centerPaint.setColor(Color.parseColor("#33353C"));
        centerPaint.setTypeface(Typeface.DEFAULT_BOLD);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#E6E7EB"));
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        itemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        gestureDetector = new GestureDetector(context, new WheelFlingListener(this));
        gestureDetector.setIsLongpressEnabled(false);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        totalScrollY = 0;
        // Clamps the selection into the list; with no items, the -1 from min is raised back to 0.
        selectedItem = Math.max(0, Math.min(initPosition, getItemsCount() - 1));
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public boolean isLoopEnabled() {
        return cyclic;
    }

    public void setOnItemSelectedListener(WheelItemSelectedListener listener) {
        this.selectedListener = listener;
    }

    public void setCurrentItem(int index) {
        // Stopped first so a running fling or snap cannot overwrite the reset offset.
        cancelFuture();
        initPosition = index;
        totalScrollY = 0;
        selectedItem = index;
        invalidate();
    }

    public int getCurrentItem() {
        return selectedItem;
    }

    public int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    public float getItemHeight() {
        return itemHeight;
    }

    public int getInitPosition() {
        return initPosition;
    }

    public int getTotalScrollY() {
        return totalScrollY;
    }

    public void setTotalScrollY(int totalScrollY) {
        this.totalScrollY = totalScrollY;
    }

    @Override
    public WheelHandler getHandler() {
        return handler;
    }

    /** keeps the wheel turning at the given speed until it slows down */
    public void fling(float velocityY) {
        cancelFuture();
        timer = new Timer();
        // Runs at once and then every 5 ms on the Timer's own background thread, not the UI
        // thread.
        timer.schedule(new SmoothScrollTask(this, velocityY), 0, 5);
    }

    /** the fling has slowed to a stop */
    public void finishScroll() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void cancelFuture() {
        finishScroll();
        if (snapAnimator != null) {
            snapAnimator.cancel();
            snapAnimator = null;
        }
    }

    /** after a fling or a drag, the wheel settles on the nearest item */
    public void handleAction(ACTION action) {
        if (getItemsCount() == 0) {
            return;
        }
        // Java's % keeps the sign of totalScrollY, so a negative remainder is moved into 0 to
        // itemHeight: with itemHeight 100, -130 gives -30, then 70.
        float offset = totalScrollY % itemHeight;
        if (offset < 0) {
            offset += itemHeight;
        }
        // Rounds to the nearest row edge: 260 (offset 60) goes to 300, 230 (offset 30) to 200, and
        // -130 (offset 70) to -100.
        int target = offset > itemHeight / 2 ? (int) (totalScrollY + itemHeight - offset) : (int) (totalScrollY - offset);
        if (!cyclic) {
            // Without wrapping, the target stays between the first and last item: initPosition 2,
            // 5 items and 100 px rows allow -200 to 200.
            int top = (int) (-initPosition * itemHeight);
            int bottom = (int) ((getItemsCount() - 1 - initPosition) * itemHeight);
            target = Math.max(top, Math.min(bottom, target));
        }
        // The replaced animator's listener sees the cancel and so never reports.
        if (snapAnimator != null) {
            snapAnimator.cancel();
        }
        snapAnimator = ValueAnimator.ofInt(totalScrollY, target);
        snapAnimator.setDuration(150);
        snapAnimator.addUpdateListener(animation -> {
            totalScrollY = (int) animation.getAnimatedValue();
            invalidate();
        });
        final int settled = target;
        snapAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
            // Android calls onAnimationEnd after onAnimationCancel too, so this flag keeps a
            // cancelled snap from selecting.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (cancelled) {
                    return;
                }
                totalScrollY = settled;
                // Reported on every finished snap, even when the item has not changed.
                selectedItem = indexAt(0);
                if (selectedListener != null) {
                    selectedListener.onItemSelected(selectedItem);
                }
                invalidate();
            }
        });
        snapAnimator.start();
    }

    /** the adapter position shown at the given number of rows from the centre */
    private int indexAt(int rowsFromCenter) {
        int count = getItemsCount();
        // Rounds to the nearest row: 260/100 + 0.5 floors to 3, and -130/100 + 0.5 = -0.8 floors
        // to -1.
        int steps = (int) Math.floor(totalScrollY / itemHeight + 0.5f);
        int index = initPosition + steps + rowsFromCenter;
        if (cyclic) {
            // Wraps negatives too: with 5 items, -1 becomes 4. This divides by count, so callers
            // check for items first; without cyclic, out-of-range indexes come back for onDraw to
            // skip.
            index = ((index % count) + count) % count;
        }
        return index;
    }

    private String labelOf(Object item) {
        if (item instanceof WheelLabelProvider) {
            return ((WheelLabelProvider) item).getLabel();
        }
        return item == null ? "" : item.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeight * VISIBLE_ITEMS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        // The selection lines sit half a row above and below the centre, drawn even with no items.
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        if (count == 0) {
            return;
        }
        int steps = (int) Math.floor(totalScrollY / itemHeight + 0.5f);
        // What remains of totalScrollY past the centred row, between -itemHeight/2 and
        // itemHeight/2.
        float offset = totalScrollY - steps * itemHeight;
        // Rows -4 to 4, one beyond the visible half on each side, so partly scrolled-in edge rows
        // are drawn.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int row = -half; row <= half; row++) {
            int index = indexAt(row);
            if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + row * itemHeight - offset;
            Paint paint = row == 0 && Math.abs(offset) < itemHeight / 2 ? centerPaint : outerPaint;
            // Ascent is negative, so this centres the glyphs vertically on y.
            float baseline = y - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(labelOf(adapter.getItem(index)), x, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first; its result for the up event says whether a fling
        // was detected.
        boolean flung = gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelFuture();
                lastY = event.getRawY();
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) (lastY - event.getRawY());
                // dy is truncated, so lastY moves by the same whole pixels and the fraction
                // carries over: lastY 100.0 and raw Y 97.6 give dy 2 and lastY 98.0.
                lastY -= dy;
                totalScrollY += dy;
                if (!cyclic) {
                    int top = (int) (-initPosition * itemHeight);
                    int bottom = (int) ((getItemsCount() - 1 - initPosition) * itemHeight);
                    totalScrollY = Math.max(top, Math.min(bottom, totalScrollY));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After a detected fling no snap starts here.
                if (!flung) {
                    handleAction(ACTION.DRAG);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer and snap animation so neither keeps running for a detached view.
        cancelFuture();
        super.onDetachedFromWindow();
    }
}
