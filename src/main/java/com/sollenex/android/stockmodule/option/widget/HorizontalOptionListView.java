/*
 * A ListView whose rows share one horizontal scroll position for their scrollable column area,
 * while vertical scrolling stays with the list. dispatchTouchEvent decides for each move whether
 * it is mostly horizontal and, if so, feeds it to a GestureDetector instead of the list. onScroll
 * clamps the step and applies scrollOffset to every visible row and to contentLayout. onFling
 * starts a Scroller, which computeScroll and FlingRunnable then step through. Each change is
 * reported to the OnHorizontalScrollListener. contentLayout and setScrollLimitedWidth must be set
 * before any horizontal drag, because onScroll reads contentLayout without a null check.
 */
package com.sollenex.android.stockmodule.option.widget;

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

import com.sollenex.android.stockmodule.R;

import java.lang.reflect.Field;

public class HorizontalOptionListView extends ListView {
    /**
     * Used by getScreenWidth only when the list has no second row to measure the first column
     * from.
     */
    private int fixedFirstColumnWidth;
    /**
     * Width available to the scrolling columns; 0 means it has not been computed yet, and once it
     * is non-zero it is never recomputed.
     */
    private int screenWidthCache;
    private float touchDownX;
    private float touchDownY;
    /**
     * Offsets of the latest move from the ACTION_DOWN point; ACTION_UP uses them to decide who
     * receives the release.
     */
    private float deltaX;
    private float deltaY;
    /**
     * Total width of the scrollable content; the largest allowed offset is this value minus
     * getScreenWidth().
     */
    private int scrollLimitedWidth;
    private GestureDetector gestureDetector;
    private OnHorizontalScrollListener scrollListener;
    /**
     * Horizontal offset applied to every row, kept in step by both onScroll and FlingRunnable, so
     * a drag that follows a fling starts where the fling ended.
     */
    private int scrollOffset = 0;
    private int minFlingVelocity;

    public LinearLayout contentLayout;
    private Scroller scroller;
    private FlingRunnable flingRunnable;

    public HorizontalOptionListView(@NonNull Context context) {
        super(context);
        gestureDetector = new GestureDetector(context,gestureListener);
        scroller = new Scroller(context);
        flingRunnable = new FlingRunnable();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public HorizontalOptionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context,gestureListener);
        scroller = new Scroller(context);
        flingRunnable = new FlingRunnable();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public HorizontalOptionListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context,gestureListener);
        scroller = new Scroller(context);
        flingRunnable = new FlingRunnable();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    /**
     * The framework calls this while drawing, so each frame advances a running fling.
     */
    @Override
    public void computeScroll() {
        if(flingRunnable != null){
            flingRunnable.run();
        }
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){

        @Override
        public boolean onDown(MotionEvent e) {
            // Touching down stops a running fling, so the new gesture starts from the current
            // offset.
            if(scroller !=null && !scroller.isFinished()){
                scroller.forceFinished(true);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocity is negated because a leftward swipe (negative velocity) must raise the
            // offset. The fling is bounded from 0 to scrollLimitedWidth minus the visible width.
            // Returning false does not stop the fling, which is driven from computeScroll.
            if(Math.abs(velocityX) > minFlingVelocity)
            scroller.fling(scrollOffset,0, (int) -velocityX,0,0,scrollLimitedWidth - getScreenWidth(),0,0);
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // mostly vertical movement is left to the list itself
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                return true;
            }
            synchronized (HorizontalOptionListView.this) {

                int dx = (int) distanceX;

                int scrollX = contentLayout.getScrollX();
                // keep the horizontal offset within [0, limit - visible width]
                int limit = scrollLimitedWidth;
                int newScrollX = scrollX + dx;
                // Moving past the left edge drops the whole step instead of stopping at 0: with
                // scrollX 5 and dx -10, newScrollX is -5, so dx becomes 0 and the content stays at
                // 5.
                if (newScrollX < 0) {
                    dx = 0;
                }
                if (newScrollX + getScreenWidth() > limit) {
                    // Past the right edge the step is cut so it lands exactly on the end. With
                    // limit 1000, visible width 600, scrollX 380 and dx 50, the sum 1030 exceeds
                    // 1000, so dx becomes 20 and scrollX ends at 400.
                    dx = limit - getScreenWidth() - scrollX;
                }


                // With no limit set, nothing scrolls.
                if(limit==0) dx=0;
                scrollOffset += dx;

                // Only rows whose second child has the scroll_area_ll id are moved, and within
                // that area its second child is the content that scrolls. scrollTo with the
                // absolute offset brings recycled rows into line as well.
                for (int i = 0; i < getChildCount(); i++) {
                    ViewGroup itemLayout = (ViewGroup) getChildAt(i);

                    ViewGroup scrollLayout = (ViewGroup) itemLayout.getChildAt(1);
                    if (scrollLayout != null && scrollLayout.getId() == R.id.scroll_area_ll) {
                        View scrollContent = scrollLayout.getChildAt(1);
                        if (scrollContent.getScrollX() != scrollOffset) {
                            scrollContent.scrollTo(scrollOffset, 0);
                        }
                    }
                }
                // contentLayout moves by the clamped step, and its scrollX is what the next
                // onScroll clamps against.
                contentLayout.scrollBy(dx, 0);
                if(scrollListener != null){
                    scrollListener.onScrollChanged(scrollOffset);
                }
            }
            requestLayout();
            return true;
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            // ACTION_DOWN reaches both the detector and, through the final return, the list, so
            // taps and vertical scrolls can still begin.
            case MotionEvent.ACTION_DOWN:
                if(scroller!=null&&!scroller.isFinished()){
                    scroller.forceFinished(true);
                }
                gestureDetector.onTouchEvent(ev);
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                deltaX = 0;
                deltaY = 0;
                break;
            case MotionEvent.ACTION_MOVE: {
                deltaX = ev.getX() - touchDownX;
                deltaY = ev.getY() - touchDownY;
                // Direction is judged from the total distance since ACTION_DOWN. While horizontal
                // movement dominates, the move goes only to the detector and the list never
                // receives it, so the list cannot scroll vertically. Beyond 4 px the list's
                // pending press is cancelled.
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    if (Math.abs(deltaX) > 4) {
                        cancelPendingPress();
                    }
                    return gestureDetector.onTouchEvent(ev);
                } else {
                    return super.dispatchTouchEvent(ev);
                }
            }
            case MotionEvent.ACTION_UP:
                // The release follows the direction of the last move, so the detector sees the end
                // of a horizontal fling.
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    return gestureDetector.onTouchEvent(ev);
                } else {
                    return super.dispatchTouchEvent(ev);
                }
            case MotionEvent.ACTION_CANCEL:
                // The cancel reaches the detector here and then the list through the final return.
                gestureDetector.onTouchEvent(ev);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Cancels the list's pending long press and pressed state via reflection
     * once a horizontal drag has started.
     */
    private void cancelPendingPress() {
        // Fields are matched by name on AbsListView, and a name that is not present is simply
        // passed over. Any reflection failure is swallowed, leaving the press in place.
        try {
            Field[] f = AbsListView.class.getDeclaredFields();
            for (int i = 0; i < f.length; i++) {
                if (f[i].getName().equals("mPendingCheckForLongPress")) {
                    f[i].setAccessible(true);
                    getHandler().removeCallbacks((Runnable) f[i].get(this));
                } else if (f[i].getName().equals("mTouchMode")) {
                    f[i].setAccessible(true);
                    f[i].set(this, 3);
                }
            }
            getSelector().setState(new int[]{0});
        } catch (Exception ex) {
            // ignored
        }
    }

    public int getScreenWidth() {
        // The visible scroll width is the display width minus the first column: a 1080 px display
        // with a 300 px first column gives 780. The first column is read from the second row's
        // scroll layout when that row exists; otherwise fixedFirstColumnWidth is used if
        // contentLayout is set.
        if (screenWidthCache == 0) {
            screenWidthCache = getContext().getResources().getDisplayMetrics().widthPixels;
            if (getChildAt(1) != null) {
                ViewGroup scrollLayout = (ViewGroup) ((ViewGroup) getChildAt(1)).getChildAt(1);
                if (scrollLayout != null && scrollLayout.getChildAt(0) != null) {
                    View firstColumn = scrollLayout.getChildAt(0);
                    screenWidthCache -= firstColumn.getMeasuredWidth();
                }
            } else if (contentLayout != null) {
                screenWidthCache -= fixedFirstColumnWidth;
            }
        }
        return screenWidthCache;
    }

    /**
     * Lets drags that start on contentLayout itself drive the same detector as drags on the list.
     */
    public void attachTouchListener() {
        if (contentLayout != null) {
            contentLayout.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return gestureDetector.onTouchEvent(motionEvent);
                }
            });
        }
    }

    public void setFixedFirstColumnWidth(int fixedFirstColumnWidth) {
        this.fixedFirstColumnWidth = fixedFirstColumnWidth;
    }

    public void setScrollLimitedWidth(int scrollLimitedWidth) {
        this.scrollLimitedWidth = scrollLimitedWidth;
    }

    public void setOnHorizontalScrollChangedListener(OnHorizontalScrollListener listener){
        this.scrollListener = listener;
    }

    public interface OnHorizontalScrollListener{
        void onScrollChanged(int offset);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);

    }

    private class FlingRunnable implements Runnable{

        @Override
        public void run() {
            // Nothing happens when no fling is running, which covers most computeScroll calls.
            if(scroller.isFinished()){
                return;
            }
            boolean more = scroller.computeScrollOffset();
            for (int i = 0; i < getChildCount(); i++) {
                ViewGroup itemLayout = (ViewGroup) getChildAt(i);

                ViewGroup scrollLayout = (ViewGroup) itemLayout.getChildAt(1);
                if (scrollLayout != null && scrollLayout.getId() == R.id.scroll_area_ll) {
                    View scrollContent = scrollLayout.getChildAt(1);
                    if (scrollContent.getScrollX() != scroller.getCurrX()) {
                        scrollContent.scrollTo(scroller.getCurrX(), 0);
                    }
                    // contentLayout follows the fling only when at least one visible row has the
                    // scroll area.
                    contentLayout.scrollTo(scroller.getCurrX(),0);
                }
            }
            if(scrollListener != null){
                scrollListener.onScrollChanged(scroller.getCurrX());
            }
            // Storing the fling position lets the next drag continue from it.
            scrollOffset = scroller.getCurrX();
            // While the Scroller reports more motion, the runnable reposts itself, in addition to
            // running from computeScroll.
            if(more){
                post(this);
            }
        }
    }
}
