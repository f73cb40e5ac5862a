/*
 * Row layout built on ListLinearLayout, where each row holds a horizontally scrollable view, found
 * by scrollViewId, kept at one shared horizontal offset. dispatchTouchEvent decides for each
 * gesture whether the motion is horizontal or vertical. Horizontal gestures go to a
 * GestureDetector, whose scroll callback moves every row's scroll view and notifies a listener.
 * Vertical gestures go to the children. When the adapter, plain or wrapped in a
 * HeaderViewListAdapter, is a ScrollableAdapter, offsets are stored per scroll tag; otherwise a
 * single field is used. The scroll limit comes from the measured widths of the fixed view, the
 * scroll view and the container.
 */
package com.sollenex.xueying.trade.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HeaderViewListAdapter;
import android.widget.Scroller;

import androidx.annotation.Nullable;

import com.sollenex.android.foundation.log.Logger;

import java.util.HashMap;

public class HVListLinearLayout extends ListLinearLayout implements HVScrollable {
    private int scrollViewId;
    private int scrollContainerId;
    private int fixViewId;
    /**
     * Offset read by getCurrentOffset when the adapter is not a ScrollableAdapter.
     */
    private int scrollOffset = 0;
    /**
     * Offsets keyed by the adapter's scroll tag, so each tag keeps its own horizontal position.
     */
    private HashMap<String, Integer> tagOffsets = new HashMap<>();

    private Scroller scroller;

    /**
     * Cached widths. Each is set only in getScrollMaxDistance while it is still 0, so the first
     * non-zero measurement is kept.
     */
    private int scrollContainerWidth;
    private int scrollViewWidth;
    private int fixViewWidth;

    /**
     * 0 means undecided, 1 means horizontal, 2 means vertical.
     */
    private int scrollDirection;
    /**
     * True once the direction of the current touch sequence has been decided.
     */
    private boolean intercepting;

    private float lastTouchX;
    private float lastTouchY;

    private int minFlingVelocity;

    private FlingRunnable flingRunnable;
    private GestureDetector gestureDetector;
    private OnHorizontalScrollChangedListener horizontalScrollListener;
    private HVScrollable.OnTouchActionListener touchActionListener;


    public HVListLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public HVListLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HVListLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        flingRunnable = new FlingRunnable();
        gestureDetector = new GestureDetector(context, gestureListener);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        // A fling whose X velocity is not above this value is ignored.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();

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
    public void setScrollContainerId(int scrollContainerId) {
        this.scrollContainerId = scrollContainerId;
    }

    @Override
    public void setIsPinnedSectionNotItem(boolean b) {

    }

    @Override
    public void setOnHorizontalScrollChangedListener(OnHorizontalScrollChangedListener onHorizontalScrollChangedListener) {
        this.horizontalScrollListener = onHorizontalScrollChangedListener;
    }

    @Override
    public void setOnTouchActionListener(OnTouchActionListener onTouchActionListener) {
        this.touchActionListener = onTouchActionListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches above the bottom of the last header take the normal path. With no headers,
        // getChildAt(-1) returns null, so every event takes the normal path.
        View header = getChildAt(getHeaderCount() - 1);
        if (null == header || (getHeaderCount() != 0 && ev.getY() < header.getBottom())) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only tells a scrollable adapter that a touch started.
                prepareScrollableAdapter();
                // A new touch stops any running fling.
                if (null != scroller) {
                    if (!scroller.isFinished()) {
                        scroller.forceFinished(true);
                    }
                }
                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
                intercepting = false;
                if (null != touchActionListener) {
                    touchActionListener.onActionDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (intercepting) {
                    break;
                }
                // Decided on the first move where the X and Y distances from the down point
                // differ: dx 12 and dy 5 means horizontal. Equal distances leave it undecided.
                if (Math.abs(lastTouchX - ev.getX()) < Math.abs(lastTouchY - ev.getY())) {
                    scrollDirection = 2;
                    intercepting = true;
                } else if (Math.abs(lastTouchX - ev.getX()) > Math.abs(lastTouchY - ev.getY())) {
                    scrollDirection = 1;
                    intercepting = true;
                    // Stops ancestors from taking over the horizontal drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                lastTouchX = lastTouchY = 0;
                intercepting = false;
                if (null != touchActionListener) {
                    touchActionListener.onActionUp();
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                // After a horizontal gesture, the up event goes only to the detector so a fling
                // can be seen. It is consumed, so children never get it.
                if (scrollDirection == 1) {
                    scrollDirection = 0;
                    gestureDetector.onTouchEvent(ev);
                    return true;
                }
                scrollDirection = 0;
                break;
        }
        // Horizontal: only the detector. Vertical: only the children. Undecided: both, so the
        // children get the down event while the detector sees onDown.
        if (intercepting && scrollDirection == 1) {
            return gestureDetector.onTouchEvent(ev);
        } else if (intercepting) {
            return super.dispatchTouchEvent(ev);
        } else {
            super.dispatchTouchEvent(ev);
            return gestureDetector.onTouchEvent(ev);
        }
    }

    public void prepareScrollableAdapter() {
        // The two checks are separate; a header-wrapped adapter is unwrapped to reach the
        // ScrollableAdapter.
        if (getAdapter() instanceof ScrollableAdapter) {
            ((ScrollableAdapter) getAdapter()).prepare();
        }
        if (getAdapter() instanceof HeaderViewListAdapter &&
                ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter() instanceof ScrollableAdapter) {
            ((ScrollableAdapter)((HeaderViewListAdapter) getAdapter()).getWrappedAdapter()).prepare();
        }
    }

    public boolean hasScrollableAdapter() {
        return getAdapter() != null && (getAdapter() instanceof ScrollableAdapter ||
                (getAdapter() instanceof HeaderViewListAdapter &&
                        ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter() instanceof ScrollableAdapter));
    }

    /**
     * Get the horizontal scroll offset, kept per tag when the adapter is scrollable
     *
     * @return horizontal scroll offset
     */
    private int getCurrentOffset() {
        if (!hasScrollableAdapter()) {
            return scrollOffset;
        }
        // The first lookup for a tag stores 0 for it.
        if (null == tagOffsets.get(getCurrentTag())) {
            tagOffsets.put(getCurrentTag(), 0);
        }
        return tagOffsets.get(getCurrentTag());
    }

    public String getCurrentTag() {
        if (getAdapter() instanceof ScrollableAdapter) {
            return ((ScrollableAdapter) getAdapter()).getScrollTag();
        } else if (getAdapter() instanceof HeaderViewListAdapter &&
                ((HeaderViewListAdapter)getAdapter()).getWrappedAdapter() instanceof ScrollableAdapter) {
            return ((ScrollableAdapter)((HeaderViewListAdapter)getAdapter()).getWrappedAdapter()).getScrollTag();
        }
        return null;
    }

    /**
     * Limit = fixed width + scroll view width − container width, for example 100 + 500 − 360 =
     * 240. Returns 0 if any of the three ids is not found, or if any width is still 0.
     */
    private int getScrollMaxDistance() {
        if (findViewById(fixViewId) == null || findViewById(scrollViewId) == null
                || findViewById(scrollContainerId) == null) {
            return 0;
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (fixViewWidth == 0) {
                View view = getChildAt(i).findViewById(fixViewId);
                if (null != view && view.getMeasuredWidth() != 0) {
                    int a = 0;
                    // Both branches store the measured width, so the first child in order with a
                    // non-zero width sets the cache. Later children are not looked at for that
                    // width.
                    if (hasScrollableAdapter() && TextUtils.equals((String) view.getTag(), getCurrentTag())) {
                        a = view.getMeasuredWidth();
                    } else {
                        fixViewWidth = view.getMeasuredWidth();
                    }
                    if (a != 0) {
                        fixViewWidth = a;
                    }
                }
            }
            if (scrollViewWidth == 0) {
                View view = getChildAt(i).findViewById(scrollViewId);
                if (null != view && view.getMeasuredWidth() != 0) {
                    int a = 0;
                    if (hasScrollableAdapter() && TextUtils.equals((String) view.getTag(), getCurrentTag())) {
                        a = view.getMeasuredWidth();
                    } else {
                        scrollViewWidth = view.getMeasuredWidth();
                    }
                    if (a != 0) {
                        scrollViewWidth = a;
                    }
                }
            }
            if (scrollContainerWidth == 0) {
                View view = getChildAt(i).findViewById(scrollContainerId);
                if (null != view && view.getMeasuredWidth() != 0) {
                    int a = 0;
                    if (hasScrollableAdapter() && TextUtils.equals((String) view.getTag(), getCurrentTag())) {
                        a = view.getMeasuredWidth();
                    } else {
                        scrollContainerWidth = view.getMeasuredWidth();
                    }
                    if (a != 0) {
                        scrollContainerWidth = a;
                    }
                }
            }
        }
        if (fixViewWidth != 0 && scrollViewWidth != 0 && scrollContainerWidth != 0) {
            return fixViewWidth + scrollViewWidth - scrollContainerWidth;
        }
        return 0;
    }

    /**
     * With a non-scrollable adapter the value also goes into scrollOffset, which is what
     * getCurrentOffset reads then. The map entry is keyed by the current tag, which is null in
     * that case.
     */
    public void setCurrentOffset(int newOffset) {
        if (!hasScrollableAdapter()) {
            Logger.error("HVListView", "newOffset=" + newOffset);
            scrollOffset = newOffset;
        }
        tagOffsets.put(getCurrentTag(), newOffset);

    }

    /**
     * Returns null here, so the pinned-section branches below do nothing in this class.
     */
    public View getPinnedSection() {
        return null;
    }

    /**
     * Set as a field before init() runs in the constructor body, so the GestureDetector gets a
     * non-null listener.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            if (null != scroller && !scroller.isFinished()) {
                scroller.forceFinished(true);
            }
            // Returning true on down lets the detector go on to report scrolls and flings for this
            // gesture.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Starts the scroller at the current offset with the X velocity negated, bounded to 0
            // through the scroll limit.
            if (Math.abs(velocityX) > minFlingVelocity) {
                scroller.fling(getCurrentOffset(), 0,
                        (int) -velocityX, 0, 0,
                        getScrollMaxDistance(), 0, 0);
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            synchronized (HVListLinearLayout.this) {
                int deltaX = (int) distanceX;
                // distanceX is positive when the finger moves left, so the offset grows. Moves
                // past either bound are dropped, not clamped: offset 5 with distance −20 gives
                // −15, so delta becomes 0 and the offset stays 5.
                int newOffset = getCurrentOffset() + deltaX;
                deltaX = (newOffset < 0 ? 0 : deltaX);
                if (findViewById(fixViewId) != null && findViewById(scrollContainerId) != null
                        && findViewById(scrollViewId) != null &&
                        newOffset > getScrollMaxDistance()) {
                    deltaX = 0;
                }
                setCurrentOffset(getCurrentOffset() + deltaX);
                int n = getChildCount();
                for (int i = 0; i < n; i++) {
                    View v = getChildAt(i).findViewById(scrollViewId);
                    // Untagged scroll views always follow the offset. Tagged ones follow only when
                    // their tag equals the current adapter tag, so rows with other tags keep their
                    // positions.
                    if (v != null && v.getScrollX() != getCurrentOffset()) {
                        if (v.getTag() == null) {
                            v.scrollTo(getCurrentOffset(), 0);
                        } else if (hasScrollableAdapter() &&
                                TextUtils.equals((String) v.getTag(), getCurrentTag())) {
                            v.scrollTo(getCurrentOffset(), 0);
                        }
                    }
                }
                if (getPinnedSection() != null) {
                    View v = getPinnedSection().findViewById(scrollViewId);
                    if (v != null && v.getScrollX() != getCurrentOffset()) {
                        if (v.getTag() == null) {
                            v.scrollTo(getCurrentOffset(), 0);
                        } else if (hasScrollableAdapter() &&
                                TextUtils.equals((String) v.getTag(), getCurrentTag())) {
                            v.scrollTo(getCurrentOffset(), 0);
                        }
                    }
                }
                if (horizontalScrollListener != null) {
                    String tag = hasScrollableAdapter() ? getCurrentTag() : null;
                    horizontalScrollListener.onHorizontalScrollChanged(tag, getCurrentOffset());
                }
            }
            requestLayout();
            return true;
        }
    };

    /**
     * Moves the scroller one step and applies its X to every row's scroll view and the pinned
     * section. It then notifies the listener, stores the offset, and posts itself again while the
     * scroller reports more movement.
     */
    private class FlingRunnable implements Runnable {

        @Override
        public void run() {
            if (scroller.isFinished()) {
                return;
            }
            boolean more = scroller.computeScrollOffset();
            int n = getChildCount();
            for (int i = 0; i < n; i++) {
                View v = getChildAt(i).findViewById(scrollViewId);
                if (v != null && v.getScrollX() != scroller.getCurrX()) {
                    if (v.getTag() == null) {
                        v.scrollTo(scroller.getCurrX(), 0);
                    } else if (hasScrollableAdapter() &&
                            TextUtils.equals((String) v.getTag(), getCurrentTag())) {
                        v.scrollTo(scroller.getCurrX(), 0);
                    }
                }
            }
            if (getPinnedSection() != null) {
                View v = getPinnedSection().findViewById(scrollViewId);
                if (v != null && v.getScrollX() != scroller.getCurrX()) {
                    if (v.getTag() == null) {
                        v.scrollTo(scroller.getCurrX(), 0);
                    } else if (hasScrollableAdapter() &&
                            TextUtils.equals((String) v.getTag(), getCurrentTag())) {
                        v.scrollTo(scroller.getCurrX(), 0);
                    }
                }
            }

            if (horizontalScrollListener != null) {
                String tag = hasScrollableAdapter() ? getCurrentTag() : null;
                horizontalScrollListener.onHorizontalScrollChanged(tag, scroller.getCurrX());
            }
            // Stored after the listener call, so the listener gets currX before getCurrentOffset
            // returns it.
            setCurrentOffset(scroller.getCurrX());
            if (more) {
                post(this);
            }
        }
    }
}
