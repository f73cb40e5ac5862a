/*
 * Extends ListView so that rows with a fixed left column and a horizontally scrollable part all
 * scroll sideways together. Touches go through dispatchTouchEvent into a GestureDetector: onScroll
 * moves the content by each drag step, and onFling starts a Scroller that computeScroll and
 * FlingRunnable then advance. Both paths keep one shared offset and apply it to the scrolled view
 * of each visible row whose second child has the id scrollPartId, to scrollContent, and to the
 * change listener. Callers must set scrollContent, scrollPartId and scrollLimitedWidth before
 * horizontal scrolling, since onScroll reads scrollContent directly.
 */
package com.sollenex.android.commonui.view;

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

import java.lang.reflect.Field;

public class HorizontalListView extends ListView {
    private int screenWidth;

    //需要改变滑动的LinearLayout
    public LinearLayout scrollContent;

    //控制左侧固定列不进行滑动的固定宽度
    private int fixedFirstColumnWidth;

    //滑动范围的限制宽度,最大滑动值为此值减去可滑动区域宽度
    private int scrollLimitedWidth;

    //横向滑动位置变化的监听
    private OnHorizontalScrollChangedListener scrollChangedListener;

    private int scrollPartId;
    private float touchDownX, touchDownY;

    private int scrollOffset = 0; //当前Scroll滑动的数值,对应scrollContent

    public HorizontalListView(@NonNull Context context) {
        super(context);

        // gestureListener is a field initializer, which runs before this constructor body, so it
        // is already set here.
        gestureDetector = new GestureDetector(context, gestureListener);
        scroller = new Scroller(context);
        flingRunnable = new FlingRunnable();

        //设置最小滑速
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        gestureDetector = new GestureDetector(context, gestureListener);
        scroller = new Scroller(context);
        flingRunnable = new FlingRunnable();

        //设置最小滑速
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public HorizontalListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        gestureDetector = new GestureDetector(context, gestureListener);
        scroller = new Scroller(context);
        flingRunnable = new FlingRunnable();

        //设置最小滑速
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    @Override
    public void computeScroll() {
        // Runs one fling step per draw pass; FlingRunnable then keeps posting itself until the
        // Scroller finishes.
        if (flingRunnable != null) {
            flingRunnable.run();
        }
    }

    private GestureDetector gestureDetector;
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            if (scroller != null && !scroller.isFinished()) {
                // A touch stops any running fling, so the next drag starts from where the content
                // stopped.
                scroller.forceFinished(true);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (Math.abs(velocityX) > minFlingVelocity) {
                // Velocity is negated so that a finger moving right lowers the offset; the fling
                // is bounded from 0 to scrollLimitedWidth minus the visible width, with y fixed at
                // 0.
                scroller.fling(scrollOffset, 0, (int) (-velocityX), 0, 0, scrollLimitedWidth - getScreenWidth(), 0, 0);
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // 以纵向移动为主时不做横向滑动
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                return true;
            }
            synchronized (HorizontalListView.this) {
                int dx = (int) distanceX;
                int scroll = scrollContent.getScrollX();
                int maxMove = scrollLimitedWidth;
                int newScroll = scroll + dx;
                // A step that would pass the left edge is clamped to stop at 0. For example, at 5
                // with dx -10, the offset ends at 0.
                if (newScroll < 0) {
                    dx = -scroll;
                }
                // This check uses the unclamped newScroll and overrides the one above. With a
                // limit of 1500, visible width 1000, position 400 and dx 200, 600 plus 1000
                // exceeds 1500, so dx becomes 500 - 400 = 100. A limit below the visible width
                // pins the target at 0.
                if (newScroll + getScreenWidth() > maxMove) {
                    dx = Math.max(maxMove - getScreenWidth(), 0) - scroll;
                }
                // A limit of 0, the default before setScrollLimitedWidth is called, blocks all
                // horizontal movement.
                if (maxMove == 0) {
                    dx = 0;
                }

                scrollOffset += dx;

                //同步各行可滑动部分的位置
                int childCount = getChildCount();
                for (int i = 0; i < childCount; i++) {
                    ViewGroup listLayout = (ViewGroup) getChildAt(i);

                    // Each row must be a ViewGroup whose second child is the scrollable layout,
                    // and that layout's own second child is the view that gets scrolled; rows
                    // whose layout lacks the matching id are skipped.
                    ViewGroup scrollLayout = (ViewGroup) listLayout.getChildAt(1);
                    if (scrollLayout == null) {
                        continue;
                    }
                    if (scrollLayout.getId() != scrollPartId) {
                        continue;
                    }
                    View view = scrollLayout.getChildAt(1);
                    if (view.getScrollX() != scrollOffset) {
                        view.scrollTo(scrollOffset, 0);
                    }
                }

                scrollContent.scrollBy(dx, 0);

                if (scrollChangedListener != null) {
                    scrollChangedListener.onScrollChanged(scrollOffset);
                }
            }
            requestLayout();
            return true;
        }
    };

    private Scroller scroller;
    private FlingRunnable flingRunnable;
    private int minFlingVelocity;

    // 惯性滑动
    private class FlingRunnable implements Runnable {
        @Override
        public void run() {
            if (scroller.isFinished()) {
                return;
            }
            boolean more = scroller.computeScrollOffset();

            //同步各行可滑动部分的位置
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                ViewGroup listLayout = (ViewGroup) getChildAt(i);
                ViewGroup scrollLayout = (ViewGroup) listLayout.getChildAt(1);
                if (scrollLayout == null) {
                    continue;
                }
                if (scrollLayout.getId() != scrollPartId) {
                    continue;
                }
                View view = scrollLayout.getChildAt(1);

                if (view.getScrollX() != scroller.getCurrX()) {
                    view.scrollTo(scroller.getCurrX(), 0);
                }

                // scrollContent is moved inside the loop, so it follows the fling only when at
                // least one visible row matches scrollPartId.
                scrollContent.scrollTo(scroller.getCurrX(), 0);
            }

            if (scrollChangedListener != null) {
                scrollChangedListener.onScrollChanged(scroller.getCurrX());
            }
            scrollOffset = scroller.getCurrX();
            if (more) {
                // post(this) runs the next step on a later turn of the message queue, until
                // computeScrollOffset reports that the fling is done.
                post(this);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (scroller != null && !scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                gestureDetector.onTouchEvent(ev);

                // The down point is kept so that each move is judged by its total displacement
                // from it, not by the last step.
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX() - touchDownX;
                float moveY = ev.getY() - touchDownY;
                // Down at (100, 100) and a move to (110, 103) give 10 against 3, so the move
                // counts as horizontal: the long press is cancelled and the detector's result is
                // returned without calling super.
                if (Math.abs(moveX) > Math.abs(moveY)) {
                    if (Math.abs(moveX) > 4) {
                        cancelPendingLongPress();
                    }
                    return gestureDetector.onTouchEvent(ev);
                } else {
                    break;
                }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The detector sees the up event here, which is where it can call onFling.
                gestureDetector.onTouchEvent(ev);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    // 通过反射取消AbsListView中待执行的长按检测,并修改触摸状态
    private void cancelPendingLongPress() {
        try {
            Class<?> absListViewClass = AbsListView.class;
            Field[] fields = absListViewClass.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                // Finds the two private AbsListView fields by name, removes the pending long-press
                // callback from the view's handler, and writes 3 into the touch mode.
                if (fields[i].getName().equals("mPendingCheckForLongPress")) {
                    fields[i].setAccessible(true);
                    Runnable pendingLongPressCheck = (Runnable) fields[i].get(this);
                    getHandler().removeCallbacks(pendingLongPressCheck);
                } else if (fields[i].getName().equals("mTouchMode")) {
                    fields[i].setAccessible(true);
                    fields[i].set(this, 3);
                }
            }
            // Resets the selector drawable's state; any exception thrown in this method is caught
            // and ignored.
            getSelector().setState(new int[]{0});
        } catch (Exception e) {

        }
    }

    public int getScreenWidth() {
        // Computed once and cached while nonzero: the display width minus the first column, so a
        // 1080 px display with a 280 px column gives 800. The column is measured from the second
        // row, and a call made before it is measured subtracts 0, which is cached too.
        if (screenWidth == 0) {
            screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            if (getChildAt(1) != null) {
                ViewGroup listLayout = (ViewGroup) getChildAt(1);
                ViewGroup scrollLayout = (ViewGroup) listLayout.getChildAt(1);
                if (scrollLayout != null && scrollLayout.getChildAt(0) != null) {
                    View fixedFirstColumnView = (scrollLayout).getChildAt(0);
                    screenWidth -= fixedFirstColumnView.getMeasuredWidth();
                }
            } else if (scrollContent != null) {
                // Without a second row, the width from setFixedFirstColumnWidth is used instead,
                // but only when scrollContent is set.
                screenWidth -= fixedFirstColumnWidth;
            }
        }
        return screenWidth;
    }

    public void setFixedFirstColumnWidth(int width) {
        fixedFirstColumnWidth = width;
    }

    public void setScrollLimitedWidth(int width) {
        scrollLimitedWidth = width;
    }

    public void setOnHorizontalScrollChangedListener(OnHorizontalScrollChangedListener listener) {
        scrollChangedListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    /**
     * Receives the new offset in pixels after each drag step and each fling step.
     */
    public interface OnHorizontalScrollChangedListener {
        void onScrollChanged(int l);
    }

    /**
     * Id of the layout that holds a row's scrollable part; rows whose second child has a different
     * id are not moved.
     */
    public void setScrollPartId(int id) {
        scrollPartId = id;
    }
}
