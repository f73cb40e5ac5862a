/*
 * Every scroll goes to an internal listener, which forwards it to the caller's listener and then
 * recomputes the pinned header with updatePinned. updatePinned searches back from the first
 * visible row for a header and builds a copy of that row through the adapter's getView in
 * createPinned. It then sets translateY so the next visible header pushes the copy up.
 * dispatchDraw paints the copy and a fading shadow over the list, and dispatchTouchEvent sends
 * touches that begin on the copy to it instead of the list. Adapter data changes, a new adapter
 * and layout size changes clear the copy and rebuild it.
 */
package com.sollenex.android.commonui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose section header stays pinned at the top while the rows of its section scroll
 * under it; the next section's header pushes it up. The adapter tells which rows are section
 * headers, by view type ({@link PinnedSectionListAdapter}) or by position ({@link PinnedSectionCallback}).
 */
public class PinnedSectionListView extends ListView {

    /** An adapter whose rows of the given view types are section headers. */
    public interface PinnedSectionListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    /** An adapter that tells, row by row, which rows are section headers. */
    public interface PinnedSectionCallback {
        boolean isPinned(int index);
    }

    /**
     * The caller's listener. setOnScrollListener stores it here because the list's own listener
     * slot always holds scrollListener.
     */
    private OnScrollListener delegateScrollListener;
    /**
     * A view measured and laid out by createPinned but never added as a child. pinnedPosition is
     * its list position, or -1 while there is none.
     */
    private View pinnedView;
    private int pinnedPosition = -1;
    /**
     * Zero or negative: how far above the top padding the copy is drawn while the next header
     * pushes it.
     */
    private int translateY;
    private boolean shadowVisible = true;
    private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{Color.parseColor("#ffa0a0a0"), Color.parseColor("#50a0a0a0"), Color.parseColor("#00a0a0a0")});
    /**
     * Eight dp in pixels, e.g. 16 px at density 2.
     */
    private final int shadowHeight;
    private boolean pinnedSectionNotItem;
    /**
     * Set on ACTION_DOWN when the touch lands inside the copy. The rest of that gesture then goes
     * to the copy until UP or CANCEL.
     */
    private boolean touchOnPinned;
    private final Rect pinnedRect = new Rect();

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            recreatePinned();
        }

        @Override
        public void onInvalidated() {
            recreatePinned();
        }
    };

    private final OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (delegateScrollListener != null) {
                delegateScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (delegateScrollListener != null) {
                delegateScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            updatePinned(firstVisibleItem, visibleItemCount);
        }
    };

    public PinnedSectionListView(Context context) {
        this(context, null);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        shadowHeight = (int) (8 * context.getResources().getDisplayMetrics().density);
        // super is called directly so scrollListener stays installed; the override only records
        // the caller's listener.
        super.setOnScrollListener(scrollListener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        delegateScrollListener = listener;
    }

    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
        invalidate();
    }

    /** When true a tap on the pinned header is not taken as a click on its row. */
    public void setIsPinnedSectionNotItem(boolean isPinnedSectionNotItem) {
        pinnedSectionNotItem = isPinnedSectionNotItem;
    }

    /** The header drawn pinned at the top, or null while none is pinned. */
    public View getPinnedSection() {
        return pinnedView;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        ListAdapter old = getAdapter();
        if (old != null) {
            // The observer moves from the old adapter to the new one, so only the current
            // adapter's changes rebuild the copy. The old copy is dropped because it came from the
            // old adapter.
            old.unregisterDataSetObserver(dataSetObserver);
        }
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        clearPinned();
        super.setAdapter(adapter);
    }

    private boolean isPinnedAt(int position) {
        ListAdapter adapter = getAdapter();
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return false;
        }
        // Positions include header views added to the list, so the wrapped adapter is asked about
        // the position less that count. E.g. with 2 header views, position 5 asks about index 3.
        // Header and footer rows are never pinned.
        ListAdapter wrapped = adapter instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
        int index = position - getHeaderViewsCount();
        if (wrapped == null || index < 0 || index >= wrapped.getCount()) {
            return false;
        }
        if (wrapped instanceof PinnedSectionListAdapter) {
            return ((PinnedSectionListAdapter) wrapped).isItemViewTypePinned(wrapped.getItemViewType(index));
        }
        if (wrapped instanceof PinnedSectionCallback) {
            return ((PinnedSectionCallback) wrapped).isPinned(index);
        }
        // An adapter that implements neither interface has no pinned rows.
        return false;
    }

    private void clearPinned() {
        pinnedView = null;
        pinnedPosition = -1;
        translateY = 0;
    }

    private void recreatePinned() {
        clearPinned();
        if (getChildCount() > 0) {
            updatePinned(getFirstVisiblePosition(), getChildCount());
        }
    }

    private void updatePinned(int firstVisibleItem, int visibleItemCount) {
        int section = -1;
        // Walks back from the first visible row to the nearest header at or above it, so a section
        // whose header scrolled away long ago is still found. The cost grows with the distance to
        // that header.
        for (int i = firstVisibleItem; i >= 0; i--) {
            if (isPinnedAt(i)) {
                section = i;
                break;
            }
        }
        View first = getChildAt(0);
        // A header whose own row still shows in full at the top needs no pinned copy.
        if (section < 0 || (section == firstVisibleItem && first != null && first.getTop() >= getPaddingTop())) {
            if (pinnedView != null) {
                clearPinned();
                invalidate();
            }
            return;
        }
        // The copy is rebuilt only when the section changes or no copy exists. Otherwise the same
        // view is kept and only translateY moves.
        if (section != pinnedPosition || pinnedView == null) {
            createPinned(section);
        }
        translateY = 0;
        int pinnedBottom = getPaddingTop() + pinnedView.getHeight();
        // Only the first header below the top row counts. E.g. with top padding 0, a copy 40 high
        // and the next header's top at 25: pinnedBottom is 40 and translateY becomes 25 - 40 =
        // -15, lifting the copy by 15 px. A header at 40 or below leaves translateY at 0.
        for (int i = firstVisibleItem + 1; i < firstVisibleItem + visibleItemCount; i++) {
            if (isPinnedAt(i)) {
                View next = getChildAt(i - firstVisibleItem);
                if (next != null && next.getTop() < pinnedBottom) {
                    translateY = next.getTop() - pinnedBottom;
                }
                break;
            }
        }
        invalidate();
    }

    private void createPinned(int position) {
        // The old copy is offered to getView as the convert view only when its row had the same
        // view type as the new one.
        View recycled = pinnedView != null && pinnedPosition >= 0
                && getAdapter().getItemViewType(pinnedPosition) == getAdapter().getItemViewType(position) ? pinnedView : null;
        View view = getAdapter().getView(position, recycled, this);
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        if (params == null) {
            params = (LayoutParams) generateDefaultLayoutParams();
            view.setLayoutParams(params);
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // A fixed positive height in the row's layout params is used exactly; otherwise the row
        // takes the height it asks for. The width always matches the list's inner width.
        int heightSpec = params.height > 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        pinnedView = view;
        pinnedPosition = position;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed && getAdapter() != null) {
            // After a layout change the copy is rebuilt, since it was measured to the old width;
            // other layout passes only update its offset.
            recreatePinned();
        } else if (getAdapter() != null && getChildCount() > 0) {
            updatePinned(getFirstVisiblePosition(), getChildCount());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedView == null) {
            return;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        canvas.save();
        // The clip starts at the top padding, so a copy pushed up by a negative translateY is cut
        // at the padding edge instead of drawing over it. The shadow area is included only when
        // the shadow is shown.
        canvas.clipRect(left, top, left + pinnedView.getWidth(), top + pinnedView.getHeight() + (shadowVisible ? shadowHeight : 0));
        canvas.translate(left, top + translateY);
        drawChild(canvas, pinnedView, getDrawingTime());
        if (shadowVisible) {
            shadow.setBounds(0, pinnedView.getHeight(), pinnedView.getWidth(), pinnedView.getHeight() + shadowHeight);
            shadow.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && pinnedView != null) {
            // The hit box follows the position the copy is drawn at, translateY included.
            pinnedRect.set(getPaddingLeft(), getPaddingTop() + translateY,
                    getPaddingLeft() + pinnedView.getWidth(), getPaddingTop() + translateY + pinnedView.getHeight());
            touchOnPinned = pinnedRect.contains((int) ev.getX(), (int) ev.getY());
        }
        if (!touchOnPinned || pinnedView == null) {
            return super.dispatchTouchEvent(ev);
        }
        MotionEvent local = MotionEvent.obtain(ev);
        // Shifts the event into the copy's own coordinates. E.g. a tap at (30, 50) with the box at
        // (0, 10) reaches the copy at (30, 40).
        local.offsetLocation(-pinnedRect.left, -pinnedRect.top);
        boolean handled = pinnedView.dispatchTouchEvent(local);
        local.recycle();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchOnPinned = false;
            // An UP still inside the box that no view in the copy handled becomes an item click on
            // the header's position, unless setIsPinnedSectionNotItem(true) was called.
            if (action == MotionEvent.ACTION_UP && !handled && !pinnedSectionNotItem
                    && pinnedRect.contains((int) ev.getX(), (int) ev.getY())) {
                performItemClick(pinnedView, pinnedPosition, getAdapter().getItemId(pinnedPosition));
            }
        }
        // The list itself sees none of this gesture, so a touch that began on the copy neither
        // scrolls the list nor clicks its rows.
        return true;
    }
}
