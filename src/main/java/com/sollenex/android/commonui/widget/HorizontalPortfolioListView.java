/*
 * ListView whose rows share one horizontal scroll position. A sideways drag or fling moves the
 * content of every visible row's scroll_area_ll area and the fixedColumn view together.
 * dispatchTouchEvent sends mostly-horizontal moves to a GestureDetector: onScroll clamps and
 * applies the offset, and onFling starts a Scroller that computeScroll advances through
 * ScrollRunnable. Vertical moves go to normal list scrolling. scrollOffset holds the shared
 * position and is reported to OnHorizontalScrollChangedListener. fixedColumn and scrollLimitWidth
 * must be set before any horizontal gesture, because onScroll dereferences fixedColumn without a
 * check.
 */
package com.sollenex.android.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.android.commonui.R;

import java.lang.reflect.Field;

public class HorizontalPortfolioListView extends ListView {

    private GestureDetector gestureDetector;
    private Scroller scroller;
    private ScrollRunnable scrollRunnable;
    /**
     * Shared horizontal position in pixels. Drags change it by a clamped delta, and flings set it
     * from the Scroller.
     */
    private int scrollOffset = 0;
    private int minFlingVelocity;
    /**
     * 0 means not yet computed. getScreenWidth fills it once and then reuses it.
     */
    private int screenWidthCache;

    /**
     * Recorded only on ACTION_DOWN, so each move delta is measured from where the touch began, not
     * from the previous move.
     */
    private float lastX;
    private float lastY;

    public LinearLayout fixedColumn;
    private int fixedFirstColumnWidth;
    private int scrollLimitWidth;

    /**
     * Copies the Scroller's current x into every visible row and into fixedColumn, and re-posts
     * itself until the fling ends.
     */
    private class ScrollRunnable implements Runnable {
        @Override
        public void run() {
            if (scroller.isFinished()) {
                return;
            }
            // Advances the scroller in time and returns false once the animation is complete.
            boolean more = scroller.computeScrollOffset();

            final int childCount = getChildCount();
            for (int index = 0; index < childCount; index++) {
                View child = getChildAt(index);
                if (child instanceof ViewGroup) {
                    // Rows are expected to hold their scroll area as child 1, tagged with the id
                    // scroll_area_ll. Rows with any other structure are skipped.
                    ViewGroup scrollArea = (ViewGroup) ((ViewGroup) child).getChildAt(1);
                    if (scrollArea != null && scrollArea.getId() == R.id.scroll_area_ll) {
                        // Child 1 of the scroll area is the part that moves. An area with this id
                        // but without a second child would throw here.
                        View scrollContent = scrollArea.getChildAt(1);
                        if (scrollContent.getScrollX() != scroller.getCurrX()) {
                            scrollContent.scrollTo(scroller.getCurrX(), 0);
                        }
                        // Runs once for each matching row with the same x, so fixedColumn ends at
                        // the fling position.
                        fixedColumn.scrollTo(scroller.getCurrX(), 0);
                    }
                }
            }

            if (scrollListener != null) {
                scrollListener.onScrollChanged(scroller.getCurrX());
            }
            scrollOffset = scroller.getCurrX();

            // 如果滚动还没完毕，那么就继续
            if (more) {
                // Posting again runs the next step on a later message loop pass, and computeScroll
                // also triggers it on each draw.
                post(this);
            }
        }
    }

    public HorizontalPortfolioListView(@NonNull Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, gestureListener);
        scroller = new Scroller(context);
        scrollRunnable = new ScrollRunnable();

        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public HorizontalPortfolioListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, gestureListener);
        scroller = new Scroller(context);
        scrollRunnable = new ScrollRunnable();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public HorizontalPortfolioListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, gestureListener);
        scroller = new Scroller(context);
        scrollRunnable = new ScrollRunnable();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    /**
     * The framework calls this while drawing, so each frame moves an active fling one step
     * forward.
     */
    @Override
    public void computeScroll() {
        if (scrollRunnable != null) {
            scrollRunnable.run();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // getAction is used rather than getActionMasked, so secondary-pointer actions match no
        // case and go straight to the superclass.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            if (scroller != null) {
                if (!scroller.isFinished()) {
                    // A new touch stops any running fling at its current position.
                    scroller.forceFinished(true);
                }
            }
            gestureDetector.onTouchEvent(event);

            lastX = event.getX();
            lastY = event.getY();
        }
            break;
        case MotionEvent.ACTION_CANCEL:
            gestureDetector.onTouchEvent(event);
            break;
        case MotionEvent.ACTION_UP:
            gestureDetector.onTouchEvent(event);
            break;
        case MotionEvent.ACTION_MOVE:
            // Both deltas are measured from the down point, so the direction is decided on the
            // total movement since the touch started.
            float deltaX = event.getX() - lastX;
            float deltaY = event.getY() - lastY;

            if (Math.abs(deltaX) > Math.abs(deltaY)) {
                // After 4 pixels of horizontal travel, the list's pending long press and pressed
                // highlight are cleared so a sideways drag does not also act as a long press on a
                // row.
                if (Math.abs(deltaX) > 4) {
                    resetTouchState();
                }
                // Returning here keeps horizontal moves away from the ListView, so the list does
                // not scroll vertically during a sideways drag.
                return gestureDetector.onTouchEvent(event);
            } else {
                return super.dispatchTouchEvent(event);
            }
        }
        // DOWN, UP and CANCEL reach the ListView after the detector, so taps and vertical
        // scrolling keep working.
        return super.dispatchTouchEvent(event);
    }

    /**
     * 通过反射取消列表的长按检测，并把 AbsListView 的 touch mode 置为 3（滚动状态）
     */
    private void resetTouchState() {
        // Reads AbsListView's fields by name through reflection. Any exception, for example from a
        // missing handler when the view is detached, is swallowed and leaves the touch state
        // unchanged.
        try {
            Field[] fields = AbsListView.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].getName().equals("mPendingCheckForLongPress")) {
                    fields[i].setAccessible(true);
                    getHandler().removeCallbacks((Runnable) fields[i].get(this));
                } else if (fields[i].getName().equals("mTouchMode")) {
                    fields[i].setAccessible(true);
                    fields[i].set(this, 3);
                }
            }
            // Replaces the selector's drawable state with one that holds no pressed state,
            // removing the row highlight.
            getSelector().setState(new int[] { 0 });
        } catch (Exception e) {
        }
    }

    /**
     * Its returned booleans decide whether the detector treats the gesture as handled. onDown must
     * return true for later scroll and fling events to be delivered.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Mostly-vertical steps are consumed without moving anything.
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                return true;
            }
            // Valid range is 0 to limitWidth - getScreenWidth(). Example: limit 1200, screen width
            // 800, current 350, delta 80: target 430, and 430 + 800 > 1200, so delta becomes 1200
            // - 800 - 350 = 50. A drag that would go below 0 is clamped to stop at 0.
            synchronized (HorizontalPortfolioListView.this) {
                // distanceX is the change since the previous scroll event, and is positive when
                // the finger moves left, which increases the offset.
                int scrollXDelta = (int) distanceX;
                int currentScrollX = fixedColumn.getScrollX();

                final int limitWidth = scrollLimitWidth;
                final int targetScrollX = currentScrollX + scrollXDelta;

                if (targetScrollX < 0) {
                    scrollXDelta = -currentScrollX;
                }
                if (targetScrollX + getScreenWidth() > limitWidth) {
                    scrollXDelta = Math.max(limitWidth - getScreenWidth(), 0) - currentScrollX;
                }

                // A limit of 0 means no scrollable width has been set, so nothing moves.
                if (limitWidth == 0) {
                    scrollXDelta = 0;
                }

                // Rows receive the absolute offset below, while fixedColumn receives the relative
                // delta. The two stay aligned only while fixedColumn's scrollX equals
                // scrollOffset.
                HorizontalPortfolioListView.this.scrollOffset += scrollXDelta;
                final int childCount = getChildCount();

                for (int i = 0; i < childCount; i++) {
                    View parent = getChildAt(i);
                    if (parent instanceof ViewGroup) {
                        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) parent).getChildAt(1);
                        if (viewGroup != null && viewGroup.getId() == R.id.scroll_area_ll) {
                            View rc = viewGroup.getChildAt(1);
                            if (rc.getScrollX() != scrollOffset) {
                                rc.scrollTo(scrollOffset, 0);
                            }
                        }
                    }
                }

                fixedColumn.scrollBy(scrollXDelta, 0);
                if (scrollListener != null) {
                    scrollListener.onScrollChanged(scrollOffset);
                }
            }
            // Rows added to the list during layout can then pick up the new offset.
            requestLayout();
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            if (scroller != null) {
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Slower flings are ignored. The negated velocity turns a leftward fling into a rising
            // x, bounded to 0 through scrollLimitWidth minus getScreenWidth.
            if (Math.abs(velocityX) > minFlingVelocity) {
                scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, scrollLimitWidth - getScreenWidth(), 0, 0);
            }
            // Returning false does not stop the Scroller; it is advanced later by computeScroll.
            return false;
        }
    };

    /**
     * Returns the visible width left for scrolled content: the display width minus the fixed first
     * column.
     */
    public int getScreenWidth() {
        if (screenWidthCache == 0) {
            screenWidthCache = getContext().getResources().getDisplayMetrics().widthPixels;
            // Measures the fixed view inside the list's second child. Example: display width 1080
            // and a fixed view 300 wide give 780, which is cached. If that view has not been
            // measured yet, its width is 0 and the full 1080 stays cached.
            if (getChildAt(1) != null) {
                ViewGroup fixedLl = (ViewGroup) getChildAt(1);
                fixedLl = (ViewGroup) fixedLl.getChildAt(1);
                if (fixedLl != null && fixedLl.getChildAt(0) != null) {
                    final View fixedView = fixedLl.getChildAt(0);
                    screenWidthCache -= fixedView.getMeasuredWidth();
                }
            } else if (fixedColumn != null) {
                // Used when there is no second row to measure, and requires
                // setFixedFirstColumnWidth to have been called.
                screenWidthCache -= fixedFirstColumnWidth;
            }
        }
        return screenWidthCache;
    }

    /**
     * Touches on fixedColumn drive the same gesture detector, so dragging the fixed column scrolls
     * the rows too. Call this after assigning fixedColumn, because a null fixedColumn makes this
     * method do nothing.
     */
    public void setupFixedColumnTouch() {
        if (fixedColumn != null) {
            fixedColumn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }
    }

    public void setFixedFirstColumnWidth(int fixedFirstColumnWidth) {
        this.fixedFirstColumnWidth = fixedFirstColumnWidth;
    }

    /**
     * Total scrollable content width in pixels. Along with getScreenWidth, it sets the upper bound
     * for both dragging and flinging.
     */
    public void setScrollLimitedWidth(int scrollLimitWidth) {
        this.scrollLimitWidth = scrollLimitWidth;
    }

    private OnHorizontalScrollChangedListener scrollListener;

    public void setOnHorizontalScrollChangedListener(OnHorizontalScrollChangedListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface OnHorizontalScrollChangedListener {
        void onScrollChanged(int scrollOffset);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }
}
