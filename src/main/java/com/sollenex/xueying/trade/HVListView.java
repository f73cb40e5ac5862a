/*
 * Keeps one horizontally scrollable region in every row (scrollViewId) and in the pinned section
 * moving together while the list itself scrolls vertically. dispatchTouchEvent assigns each
 * gesture to one axis after a 5 px slop: vertical drags go to the list, and horizontal ones go to
 * a GestureDetector. Its onScroll moves the shared offset directly, and onFling starts a Scroller
 * that computeScroll advances through ScrollRunnable. With a ScrollableAdapter, bare or wrapped,
 * offsets are kept per scroll tag. Measured widths of three row views bound the offset.
 */
package com.sollenex.xueying.trade;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.sollenex.android.commonui.widget.PinnedSectionListView;
import com.sollenex.android.foundation.log.Logger;
import com.sollenex.xueying.trade.bundle.HostProvider;
import com.sollenex.xueying.trade.view.HVScrollable;

import java.util.HashMap;

public class HVListView extends PinnedSectionListView implements HostProvider, HVScrollable {

    private float downX;
    private float downY;
    /**
     * Set once a move passes the 5 px slop and an axis is chosen; cleared on down, up and cancel.
     */
    private boolean isDragging;
    private boolean fullHeight;

    /**
     * 0 before an axis is chosen, 1 for a horizontal drag, 2 for a vertical one; only 1 sends
     * events to the gesture detector alone.
     */
    private int touchMode;

    private HVScrollable.OnTouchActionListener touchActionListener;

    /**
     * Ids looked up inside each row: the fixed column, the horizontally scrolled view, and the
     * container it scrolls within; all three must be found before an upper scroll limit applies.
     */
    private int fixViewId;
    private int scrollViewId;
    private int scrollContainerId;

    private Scroller scroller;
    private ScrollRunnable scrollRunnable;
    private GestureDetector gestureDetector;
    private int minFlingVelocity;
    /**
     * Offset used when the adapter isn't a ScrollableAdapter.
     */
    private int offset = 0;

    /**
     * Offset per scroll tag for tag adapters; an entry is created at 0 the first time its tag is
     * read.
     */
    private HashMap<String, Integer> offsetByTag = new HashMap<>();
    public LinearLayout headView;

    private HVScrollable.OnHorizontalScrollChangedListener horizontalScrollListener;
    /**
     * When true, the parent is told not to intercept from ACTION_DOWN on, instead of only after a
     * horizontal drag is recognised.
     */
    private boolean hasSwipeConflictWithParent = false;

    public HVListView(Context context) {
        super(context, null);
        scroller = new Scroller(context);
        scrollRunnable = new ScrollRunnable();
        gestureDetector = new GestureDetector(context, gestureListener);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public HVListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        scrollRunnable = new ScrollRunnable();
        gestureDetector = new GestureDetector(context, gestureListener);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    /**
     * Field initializers run before the constructor bodies, so this listener already exists when
     * the constructors hand it to the GestureDetector.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        // Stops a running fling so the new touch takes over. Returning true makes the detector
        // report the down as handled; the undecided path of dispatchTouchEvent returns that
        // result, so the list keeps receiving the gesture.
        @Override
        public boolean onDown(MotionEvent e) {
            if (scroller != null && !scroller.isFinished()) {
                scroller.forceFinished(true);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (Math.abs(velocityX) > minFlingVelocity) {
                scroller.fling(getCurrentOffset(), 0, (int) (-velocityX), 0, 0, getScrollMaxDistance(), 0, 0);
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Locks on the list so each scroll step updates the offset and all views as a unit.
            synchronized (HVListView.this) {
                // distanceX is the previous x minus the current x, so dragging left gives a
                // positive delta. A step that would take the offset below 0 or past the maximum is
                // dropped, not clamped: offset 3 with distanceX -10 stays 3.
                int newOffset = (int) distanceX;
                int currentOffset = getCurrentOffset();
                if (currentOffset + newOffset < 0) {
                    newOffset = 0;
                }
                // The upper bound is enforced only when all three configured views exist under the
                // list.
                if (findViewById(fixViewId) != null && findViewById(scrollContainerId) != null && findViewById(scrollViewId) != null) {
                    if (currentOffset + newOffset > getScrollMaxDistance()) {
                        newOffset = 0;
                    }
                }
                setCurrentOffset(getCurrentOffset() + newOffset);
                final int childCount = getChildCount();
                // Untagged views always follow. Tagged views follow only when the adapter is tag
                // based and their tag equals the current one, so views of other tags keep their
                // own position.
                for (int i = 0; i < childCount; i++) {
                    View view = getChildAt(i).findViewById(scrollViewId);
                    if (view != null && view.getScrollX() != getCurrentOffset()) {
                        if (view.getTag() == null) {
                            view.scrollTo(getCurrentOffset(), 0);
                        } else {
                            if (isTagAdapter() && TextUtils.equals((String) view.getTag(), getCurrentTag())) {
                                view.scrollTo(getCurrentOffset(), 0);
                            }
                        }
                    }
                }
                // The pinned section is drawn apart from the regular children, so it is synced
                // separately under the same tag rules.
                if(getPinnedSection()!=null){
                    View view = getPinnedSection().findViewById(scrollViewId);
                    if (view != null && view.getScrollX() != getCurrentOffset()) {
                        if (view.getTag() == null) {
                            view.scrollTo(getCurrentOffset(), 0);
                        } else {
                            if (isTagAdapter() && TextUtils.equals((String) view.getTag(), getCurrentTag())) {
                                view.scrollTo(getCurrentOffset(), 0);
                            }
                        }
                    }
                }

                // Listeners receive a null tag when the adapter isn't tag based.
                if (horizontalScrollListener != null) {
                    String tag = null;
                    if (isTagAdapter()) {
                        tag = getCurrentTag();
                    }
                    horizontalScrollListener.onHorizontalScrollChanged(tag, getCurrentOffset());
                }
            }
            requestLayout();
            return true;
        }
    };

    /**
     * Returns the plain offset for ordinary adapters. Otherwise it returns the current tag's
     * entry, storing 0 first when the tag has none, so the unboxing below never meets null.
     */
    private int getCurrentOffset() {
        if (!isTagAdapter()) {
            return offset;
        }
        if (offsetByTag.get(getCurrentTag()) == null) {
            offsetByTag.put(getCurrentTag(), 0);
        }
        return offsetByTag.get(getCurrentTag());
    }


    /**
     * For ordinary adapters the value is also stored in the map under getCurrentTag(), which is
     * null there; HashMap accepts a null key.
     */
    public void setCurrentOffset(int i) {
        if (!isTagAdapter()) {
            Logger.debug("HVListView", "newOffset=" + i);
            offset = i;
        }
        offsetByTag.put(getCurrentTag(), i);
    }

    /**
     * Touches over header rows or below the last data row skip the axis logic and go straight to
     * the list.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // While a header is on screen, the child at headerCount - firstVisible - 1 is the last
        // visible header; 2 headers with position 0 first gives child 1. A touch above its bottom,
        // or any touch when that child is missing, passes through.
        if (getFirstVisiblePosition() < getHeaderViewsCount()) {
            View firstView = getChildAt(getHeaderViewsCount() - getFirstVisiblePosition() - 1);
            if (firstView == null || (getHeaderViewsCount() != 0 && event.getY() < firstView.getBottom())) {
                return super.dispatchTouchEvent(event);
            }
        }

        // When footers are visible, the child just before the first footer is the last data row;
        // touches below its bottom pass through.
        if (getLastVisiblePosition() >= getCount() - getFooterViewsCount()) {
            View firstView = getChildAt(getChildCount() - getFooterViewsCount() - 1);
            if (firstView != null && event.getY() > firstView.getBottom()) {
                return super.dispatchTouchEvent(event);
            }
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Lets a tag adapter prepare before this gesture reads its tag.
                prepareAdapter();
                if (scroller != null && !scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                downX = event.getX();
                downY = event.getY();
                isDragging = false;
                if (touchActionListener != null) {
                    touchActionListener.onActionDown();
                }
                if (hasSwipeConflictWithParent) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The axis is chosen once, on the first move beyond 5 px on either axis; dx 8 and
                // dy 3 give horizontal. Equal deltas choose neither, so a later move decides.
                if (!isDragging && (Math.abs(downX - event.getX()) > 5f || Math.abs(downY - event.getY()) > 5f)) {
                    if (Math.abs(downX - event.getX()) < Math.abs(downY - event.getY())) {
                        touchMode = 2;
                        isDragging = true;
                    } else if (Math.abs(downX - event.getX()) > Math.abs(downY - event.getY())) {
                        touchMode = 1;
                        isDragging = true;
                        // Takes the gesture from the parent now, unless that already happened on
                        // ACTION_DOWN.
                        if (!hasSwipeConflictWithParent) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downX = 0f;
                downY = 0f;
                isDragging = false;
                if (touchActionListener != null) {
                    touchActionListener.onActionUp();
                }
                // Interception by the parent is released on every up or cancel.
                getParent().requestDisallowInterceptTouchEvent(false);
                // A horizontal drag ends by giving the up event to the detector so it can
                // recognise a fling; the list never receives this up.
                if (touchMode == 1) {
                    touchMode = 0;
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
                touchMode = 0;
                break;
        }
        // Horizontal drags reach only the detector and vertical ones only the list. Before a
        // decision, both receive the event and the detector's result is returned.
        if (isDragging && touchMode == 1) {
            return gestureDetector.onTouchEvent(event);
        } else if (isDragging) {
            return super.dispatchTouchEvent(event);
        } else {
            super.dispatchTouchEvent(event);
            return gestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Called by the framework during drawing; each call advances a running fling by one step.
     */
    @Override
    public void computeScroll() {
        if (scrollRunnable != null) {
            scrollRunnable.run();
        }
    }

    private class ScrollRunnable implements Runnable {

        /**
         * Moves every matching scroll view and the pinned section to the scroller's current x,
         * reports it, and stores it as the offset. It reposts itself while computeScrollOffset
         * reports more motion.
         */
        @Override
        public void run() {
            if (scroller.isFinished()) {
                return;
            }
            boolean more = scroller.computeScrollOffset();
            final int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i).findViewById(scrollViewId);
                if (view != null && (view.getScrollX() != scroller.getCurrX())) {
                    if (view.getTag() == null) {
                        view.scrollTo(scroller.getCurrX(), 0);
                    } else {
                        if (isTagAdapter() && TextUtils.equals((String) view.getTag(), getCurrentTag())) {
                            view.scrollTo(scroller.getCurrX(), 0);
                        }
                    }
                }
            }
            if(getPinnedSection()!=null){
                View view = getPinnedSection().findViewById(scrollViewId);
                if (view != null && (view.getScrollX() != scroller.getCurrX())) {
                    if (view.getTag() == null) {
                        view.scrollTo(scroller.getCurrX(), 0);
                    } else {
                        if (isTagAdapter() && TextUtils.equals((String) view.getTag(), getCurrentTag())) {
                            view.scrollTo(scroller.getCurrX(), 0);
                        }
                    }
                }
            }

            if (horizontalScrollListener != null) {
                String tag = null;
                if (isTagAdapter()) {
                    tag = getCurrentTag();
                }
                horizontalScrollListener.onHorizontalScrollChanged(tag, scroller.getCurrX());
            }
            // Saving the position here means the next drag continues from where the fling stopped,
            // after onDown halts it.
            setCurrentOffset(scroller.getCurrX());
            if (more) {
                post(this);
            }
        }
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added, so
     * both the bare and the wrapped form are checked.
     */
    public boolean isTagAdapter() {
        return getAdapter() != null && (getAdapter() instanceof HVScrollable.ScrollableAdapter || (getAdapter() instanceof HeaderViewListAdapter && ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter() instanceof HVScrollable.ScrollableAdapter));
    }

    /**
     * Null when neither form is a ScrollableAdapter.
     */
    public String getCurrentTag() {
        if (getAdapter() instanceof HVScrollable.ScrollableAdapter) {
            return ((HVScrollable.ScrollableAdapter) getAdapter()).getScrollTag();
        } else if (getAdapter() instanceof HeaderViewListAdapter && ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter() instanceof HVScrollable.ScrollableAdapter) {
            return ((HVScrollable.ScrollableAdapter) ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter()).getScrollTag();
        }
        return null;
    }

    public void prepareAdapter() {
        if (getAdapter() instanceof HVScrollable.ScrollableAdapter) {
            ((HVScrollable.ScrollableAdapter) getAdapter()).prepare();
        }
        if (getAdapter() instanceof HeaderViewListAdapter && ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter() instanceof HVScrollable.ScrollableAdapter) {
            ((HVScrollable.ScrollableAdapter) ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter()).prepare();
        }
    }

    private int fixWidth;
    private int scrollWidth;
    private int containerWidth;

    /**
     * Walks the visible rows and keeps the first non-zero measured width found for each of the
     * three views; either branch of each check stores that width. The widths stay cached because
     * no method here resets them. The result is fixed + scroll - container, e.g. 100 + 500 - 400 =
     * 200 px. It is 0 while an id is missing or a width is still 0, which disables flings.
     */
    private int getScrollMaxDistance() {
        if (findViewById(fixViewId) != null && findViewById(scrollViewId) != null && findViewById(scrollContainerId) != null) {
            for (int i = 0; i < getChildCount(); ++i) {
                if (fixWidth == 0) {
                    View view = getChildAt(i).findViewById(fixViewId);
                    if (view != null && view.getMeasuredWidth() != 0) {
                        int tempWidth = 0;
                        if (!isTagAdapter() || !TextUtils.equals((String) view.getTag(), getCurrentTag())) {
                            fixWidth = view.getMeasuredWidth();
                        } else {
                            tempWidth = view.getMeasuredWidth();
                        }
                        if (tempWidth != 0) {
                            fixWidth = tempWidth;
                        }
                    }
                }
                if (scrollWidth == 0) {
                    View view = getChildAt(i).findViewById(scrollViewId);
                    if (view != null && view.getMeasuredWidth() != 0) {
                        int tempWidth = 0;
                        if (!isTagAdapter() || !TextUtils.equals((String) view.getTag(), getCurrentTag())) {
                            scrollWidth = view.getMeasuredWidth();
                        } else {
                            tempWidth = view.getMeasuredWidth();
                        }
                        if (tempWidth != 0) {
                            scrollWidth = tempWidth;
                        }
                    }
                }
                if (containerWidth == 0) {
                    View view = getChildAt(i).findViewById(scrollContainerId);
                    if (view != null && view.getMeasuredWidth() != 0) {
                        int tempWidth = 0;
                        if (!isTagAdapter() || !TextUtils.equals((String) view.getTag(), getCurrentTag())) {
                            containerWidth = view.getMeasuredWidth();
                        } else {
                            tempWidth = view.getMeasuredWidth();
                        }
                        if (tempWidth != 0) {
                            containerWidth = tempWidth;
                        }
                    }
                }
            }
            if (fixWidth == 0 || scrollWidth == 0 || containerWidth == 0) {
                return 0;
            }
            return fixWidth + scrollWidth - containerWidth;
        }
        return 0;
    }

    /**
     * Needs headView to have been assigned from outside; this class never sets it.
     */
    public int getHeadScrollX() {
        return headView.getScrollX();
    }

    @Override
    public void setFixViewId(int fixViewId) {
        this.fixViewId = fixViewId;
    }

    @Override
    public void setScrollViewId(int scrollViewId) {
        this.scrollViewId = scrollViewId;
    }

    @Override
    public void setOnHorizontalScrollChangedListener(HVScrollable.OnHorizontalScrollChangedListener listener) {
        this.horizontalScrollListener = listener;
    }

    @Override
    public void setScrollContainerId(int scrollContainerId) {
        this.scrollContainerId = scrollContainerId;
    }

    @Override
    public void setOnTouchActionListener(HVScrollable.OnTouchActionListener listener) {
        this.touchActionListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // (1 << 24) - 1 is the largest size a MeasureSpec can carry, so AT_MOST measures every row
        // and the list takes its full content height. That height is then written into the layout
        // params, so an enclosing scrolling parent lays it out at that size.
        if (fullHeight) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((1 << 24) - 1, MeasureSpec.AT_MOST));

            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Takes effect on the next measure pass.
     */
    public void setFullHeight(boolean isFullHeight) {
        this.fullHeight = isFullHeight;
    }

    public void setHasSwipeConflictWithParentView(boolean hasSwipeConflict) {
        hasSwipeConflictWithParent = hasSwipeConflict;
    }

    @Override
    public View getHost() {
        return this;
    }
}
