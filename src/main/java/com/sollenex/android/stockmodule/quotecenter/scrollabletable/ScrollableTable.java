/*
 * Lays out a header row over a RecyclerView of rows. In the header and in each row, column 0 is a
 * fixed child and columns 1 onward sit in one horizontal strip inside a MovingFrame, so scrolling
 * that frame by offsetX shifts them all. Touch handling claims horizontal drags past the touch
 * slop, moves offsetX by the finger's travel, and flings it with an OverScroller that
 * computeScroll drives. setOffsetX clamps the offset and applies it to the header and to every
 * attached row, and each newly bound row applies it too. The adapter supplies column counts,
 * widths, cell types and holders, and RowAdapter adds an optional footer item after the rows.
 */
package com.sollenex.android.stockmodule.quotecenter.scrollabletable;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.stockmodule.R;

/**
 * A table with a header row: column 0 stays at the left, the other columns scroll sideways
 * together (header and every row by the same amount), and the rows scroll up and down in a
 * RecyclerView. The cells come from a ScrollableTableAdapter2.
 */
public class ScrollableTable extends LinearLayout {

    /** a tap on a row */
    public interface RowClickListener {
        void onClick(int row);
    }

    /** a tap on a header cell */
    public interface HeaderClickListener {
        void onClick(int column, View view);
    }

    /** a tap on the footer below the last row */
    public interface FooterClickListener {
        void onFooterClick();
    }

    /** the rows' scroll state, as RecyclerView reports it */
    public interface OnScrollListener {
        void onScroll(RecyclerView recyclerView, int newState);
    }

    /**
     * RowAdapter's view types: data rows, and the single footer after them.
     */
    private static final int TYPE_ROW = 0;
    private static final int TYPE_FOOTER = 1;

    /**
     * initView points tableView and headerView at the same recycler and header row as recyclerView
     * and headerRow.
     */
    public RecyclerView recyclerView;
    protected View tableView;
    protected View headerView;
    private LinearLayout headerRow;

    private ScrollableTableAdapter2 adapter;
    private RowClickListener rowClickListener;
    private HeaderClickListener headerClickListener;
    private FooterClickListener footerClickListener;
    private OnScrollListener scrollListener;
    private View footerView;
    /**
     * RowAdapter counts the footer item only while this is true and footerView is also set.
     */
    private boolean footerVisible;

    /** how far the moving columns are scrolled, in pixels */
    private int offsetX;
    /**
     * Runs flings of offsetX; computeScroll reads its current x on each frame.
     */
    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * touchSlop decides when a drag counts as sideways, and the platform's minimum and maximum
     * fling velocities bound flings.
     */
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * downX and downY hold where the gesture started, for the slop test; lastX holds the last
     * finger x already applied, so each move adds only the new travel.
     */
    private float downX;
    private float downY;
    private float lastX;
    private boolean draggingSideways;
    /**
     * Mirrors the RecyclerView's vertical scroll state for isScrolling.
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

    public ScrollableTable(Context context) {
        this(context, (AttributeSet) null);
    }

    public ScrollableTable(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * getResId and initView run inside this constructor, before any subclass's own fields are set,
     * so overrides must not depend on those fields. The inflated layout must hold table_header and
     * table_recycler.
     */
    public ScrollableTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        scroller = new OverScroller(context);
        LayoutInflater.from(context).inflate(getResId(), this, true);
        initView();
    }

    /**
     * Builds the table first, then attaches the adapter, which binds the header and rows.
     */
    public ScrollableTable(Context context, ScrollableTableAdapter2 adapter) {
        this(context);
        setTableAdapter(adapter);
    }

    /** the layout of the table; it holds table_header and table_recycler */
    protected int getResId() {
        return R.layout.scrollable_table;
    }

    protected void initView() {
        headerRow = findViewById(R.id.table_header);
        headerView = headerRow;
        recyclerView = findViewById(R.id.table_recycler);
        tableView = recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new RowAdapter());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                scrollState = newState;
                if (scrollListener != null) {
                    scrollListener.onScroll(view, newState);
                }
            }
        });
    }

    /**
     * Hands this table to the adapter's attach and then rebinds everything; a null adapter leaves
     * an empty header and no data rows.
     */
    public void setTableAdapter(ScrollableTableAdapter2 adapter) {
        this.adapter = adapter;
        if (adapter != null) {
            adapter.attach(this);
        }
        notifyDataChanged();
    }

    public ScrollableTableAdapter2 getTableAdapter() {
        return adapter;
    }

    /** binds the header and every row again */
    public void notifyDataChanged() {
        refreshHeader();
        RecyclerView.Adapter rows = recyclerView.getAdapter();
        if (rows != null) {
            rows.notifyDataSetChanged();
        }
        // Clamps the kept offset again, because new widths or counts can lower the maximum: an
        // offset of 300 with a new maximum of 120 becomes 120.
        setOffsetX(offsetX);
    }

    /**
     * Same as notifyDataChanged, under the adapter-style name.
     */
    public void notifyDataSetChanged() {
        notifyDataChanged();
    }

    /** builds the header row again from the adapter */
    @SuppressWarnings("unchecked")
    public void refreshHeader() {
        headerRow.removeAllViews();
        if (adapter == null || adapter.getColumnCount() == 0) {
            return;
        }
        // Header cells take their types and widths from the adapter's header row index, so the
        // header is sized like any other row.
        int header = adapter.getHeaderRow();
        LinearLayout moving = null;
        for (int column = 0; column < adapter.getColumnCount(); column++) {
            RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(headerRow, adapter.getCellViewType(header, column));
            adapter.onBindHeaderViewHolder(holder, column);
            View cell = holder.itemView;
            cell.setLayoutParams(new LinearLayout.LayoutParams(adapter.getColumnWidth(header, column), ViewGroup.LayoutParams.MATCH_PARENT));
            final int clicked = column;
            // A listener is set only if one exists when the header is built, which is why
            // setHeaderClickListener rebuilds the header.
            if (headerClickListener != null) {
                cell.setOnClickListener(v -> headerClickListener.onClick(clicked, v));
            }
            if (column == 0) {
                // Column 0 is added with wrap-content height, replacing the match-parent params
                // set above; moving cells keep match parent inside their strip.
                headerRow.addView(cell, new LinearLayout.LayoutParams(adapter.getColumnWidth(header, column), ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                // The strip is created lazily, so a one-column table gets no moving frame.
                if (moving == null) {
                    moving = newMovingStrip(headerRow);
                }
                moving.addView(cell);
            }
        }
        // A newly built strip starts at scroll 0, so the current offset is applied straight away.
        applyOffset(headerRow);
    }

    /**
     * The frame takes the row's leftover width (width 0, weight 1), while MovingFrame measures the
     * strip unbounded, so the strip is as wide as its columns and scrolling the frame reveals the
     * rest.
     */
    private LinearLayout newMovingStrip(LinearLayout row) {
        FrameLayout clip = new MovingFrame(getContext());
        LinearLayout strip = new LinearLayout(getContext());
        strip.setOrientation(HORIZONTAL);
        clip.addView(strip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        row.addView(clip, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        return strip;
    }

    public void setRowClickListener(RowClickListener listener) {
        this.rowClickListener = listener;
    }

    public void setHeaderClickListener(HeaderClickListener listener) {
        this.headerClickListener = listener;
        refreshHeader();
    }

    public void setFooterClickListener(FooterClickListener listener) {
        this.footerClickListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    /** a view shown below the last row */
    public void setFooter(View footer) {
        // If the footer was already showing, setFooterVisible(true) sees no change and does not
        // notify, so swapping in the new view is notified here.
        boolean wasVisible = footerVisible;
        this.footerView = footer;
        setFooterVisible(footer != null);
        if (wasVisible && footer != null) {
            RecyclerView.Adapter rows = recyclerView.getAdapter();
            if (rows != null) {
                rows.notifyDataSetChanged();
            }
        }
    }

    public void setFooter(int layoutRes) {
        setFooter(LayoutInflater.from(getContext()).inflate(layoutRes, recyclerView, false));
    }

    /** shows the footer; without one set, the table shows its own "add" row */
    public void setFooterVisible(boolean visible) {
        // The default footer is inflated only when needed; a footer set earlier is kept while
        // hidden and reused when shown again.
        if (visible && footerView == null) {
            footerView = LayoutInflater.from(getContext()).inflate(R.layout.scrollable_table_footer, recyclerView, false);
        }
        // Notifies only on a real change, so repeated calls do nothing.
        if (footerVisible != visible) {
            footerVisible = visible;
            RecyclerView.Adapter rows = recyclerView.getAdapter();
            if (rows != null) {
                rows.notifyDataSetChanged();
            }
        }
    }

    public boolean isScrolling() {
        // True while the rows move vertically, while a sideways drag is held, or while a fling is
        // still running.
        return scrollState != RecyclerView.SCROLL_STATE_IDLE || draggingSideways || !scroller.isFinished();
    }

    public void scrollToPosition(int row) {
        recyclerView.scrollToPosition(row);
    }

    /** how far the moving columns are scrolled */
    public int getActualScrollX() {
        return offsetX;
    }

    /**
     * Returns the width of columns 1 onward minus the room left beside column 0. Example: moving
     * columns of 100, 120 and 80 (300 in all) in a 360-pixel table with a 100-pixel first column
     * leave 260 visible, so the maximum is 40; if the columns fit, the maximum is 0. Widths come
     * from row 0, or from the header row when there are no rows. Before layout getWidth is 0, so
     * the visible room is negative and the result exceeds the total.
     */
    private int maxOffset() {
        if (adapter == null || adapter.getColumnCount() < 2) {
            return 0;
        }
        int row = adapter.getRowCount() > 0 ? 0 : adapter.getHeaderRow();
        int total = 0;
        for (int column = 1; column < adapter.getColumnCount(); column++) {
            total += adapter.getColumnWidth(row, column);
        }
        int visible = getWidth() - getPaddingLeft() - getPaddingRight() - adapter.getColumnWidth(row, 0);
        return Math.max(0, total - visible);
    }

    private void setOffsetX(int x) {
        // Clamped to the range 0 to maxOffset. Rows that are off screen get the offset when they
        // are bound.
        offsetX = Math.max(0, Math.min(x, maxOffset()));
        applyOffset(headerRow);
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            // The instanceof test skips the footer holder.
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (holder instanceof RowHolder) {
                applyOffset(((RowHolder) holder).row);
            }
        }
    }

    /** scrolls the moving strip of a row (the clip frame after column 0) to the table's offset */
    private void applyOffset(View row) {
        // A row with only column 0 has a single child and is left alone; child 1 is the
        // MovingFrame made by newMovingStrip.
        if (row instanceof LinearLayout && ((LinearLayout) row).getChildCount() > 1) {
            ((LinearLayout) row).getChildAt(1).scrollTo(offsetX, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture resets the drag state and stops any running fling, so touching
                // the table halts it where it is.
                downX = lastX = ev.getX();
                downY = ev.getY();
                draggingSideways = false;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                trackVelocity(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // Claims the gesture only when horizontal travel passes the slop, exceeds vertical
                // travel and there is something to scroll; otherwise the RecyclerView keeps it.
                // For example, dx 20 and dy 8 with a slop of 16 is claimed.
                if (dx > touchSlop && dx > dy && maxOffset() > 0) {
                    draggingSideways = true;
                    // lastX restarts at the point of capture, so the slop distance is not applied
                    // as a jump.
                    lastX = ev.getX();
                    // Stops ancestor views from intercepting the rest of this gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down keeps the later events of the gesture coming here when no
                // child takes them.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggingSideways) {
                    // A finger moving left gives a positive difference, which raises offsetX and
                    // moves the columns left with the finger.
                    setOffsetX(offsetX + (int) (lastX - ev.getX()));
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (draggingSideways && velocityTracker != null) {
                    // Velocity is in pixels per second, capped at the maximum fling speed; it is
                    // negated for the fling because the content moves against the finger.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getXVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        // The fling is bounded to the range 0 to maxOffset, so it stops at either
                        // edge; computeScroll carries it out.
                        scroller.fling(offsetX, 0, -velocity, 0, 0, maxOffset(), 0, 0);
                        postInvalidateOnAnimation();
                    }
                }
                // Cleared on up and cancel alike, and the tracker is returned to its pool;
                // trackVelocity obtains a new one on the next event.
                draggingSideways = false;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    @Override
    public void computeScroll() {
        // Each animation frame moves the offset to the scroller's x and requests another frame
        // until the fling ends.
        if (scroller.computeScrollOffset()) {
            setOffsetX(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    /** holds the moving columns: as wide as the table leaves, its strip as wide as the columns */
    private static class MovingFrame extends FrameLayout {
        MovingFrame(Context context) {
            super(context);
        }

        @Override
        protected void measureChildWithMargins(View child, int widthSpec, int widthUsed, int heightSpec, int heightUsed) {
            // Width is measured UNSPECIFIED so the strip keeps the full width of its columns
            // instead of shrinking to the frame; height follows the frame.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom() + heightUsed, child.getLayoutParams().height));
        }
    }

    /**
     * the holders of one row, one per column, kept while the column's cell type stays; the row's cells lie over
     * its flash layer, which the adapter flashes when the row's quote changes (its animation ends transparent)
     */
    private static class RowHolder extends RecyclerView.ViewHolder {
        /**
         * Both arrays are keyed by column; types lets a rebind tell whether any column's cell type
         * changed.
         */
        final SparseArray<RecyclerView.ViewHolder> cells = new SparseArray<>();
        final SparseArray<Integer> types = new SparseArray<>();
        final View flash;
        final LinearLayout row;

        /**
         * flash is added first, so it draws beneath the row's cells.
         */
        RowHolder(FrameLayout itemView, View flash, LinearLayout row) {
            super(itemView);
            itemView.addView(this.flash = flash, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            itemView.addView(this.row = row, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // The footer adds one item after the adapter's rows, only when it is visible and set.
            int rows = adapter == null ? 0 : adapter.getRowCount();
            return rows + (footerVisible && footerView != null ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            // Every position past the data rows is the footer, and so is every position when there
            // is no adapter.
            return adapter != null && position < adapter.getRowCount() ? TYPE_ROW : TYPE_FOOTER;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                // The footer holder starts as an empty frame; the footer view itself is added at
                // bind time.
                FrameLayout holderView = new FrameLayout(parent.getContext());
                holderView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(holderView) {
                };
            }
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(HORIZONTAL);
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The row starts with no cells; onBindViewHolder creates them on first bind.
            return new RowHolder(frame, new View(parent.getContext()), row);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (!(holder instanceof RowHolder)) {
                FrameLayout frame = (FrameLayout) holder.itemView;
                frame.removeAllViews();
                // A view can have only one parent, so the footer is removed from any earlier frame
                // before it is added here.
                if (footerView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) footerView.getParent()).removeView(footerView);
                }
                frame.addView(footerView);
                frame.setOnClickListener(v -> {
                    if (footerClickListener != null) {
                        footerClickListener.onFooterClick();
                    }
                });
                return;
            }
            RowHolder rowHolder = (RowHolder) holder;
            LinearLayout row = rowHolder.row;
            int columns = adapter.getColumnCount();
            // Cells are reused only when the column count matches and every column's type matches;
            // any difference rebuilds the whole row. For example, a row bound with types [0,1,1]
            // and rebound with [0,1,2] is rebuilt.
            boolean rebuild = row.getChildCount() == 0 || rowHolder.cells.size() != columns;
            for (int column = 0; column < columns && !rebuild; column++) {
                Integer type = rowHolder.types.get(column);
                rebuild = type == null || type != adapter.getCellViewType(position, column);
            }
            if (rebuild) {
                row.removeAllViews();
                rowHolder.cells.clear();
                rowHolder.types.clear();
                LinearLayout moving = null;
                for (int column = 0; column < columns; column++) {
                    int type = adapter.getCellViewType(position, column);
                    RecyclerView.ViewHolder cell = adapter.onCreateCellViewHolder(row, type);
                    rowHolder.cells.put(column, cell);
                    rowHolder.types.put(column, type);
                    if (column == 0) {
                        row.addView(cell.itemView);
                    } else {
                        if (moving == null) {
                            moving = newMovingStrip(row);
                        }
                        moving.addView(cell.itemView);
                    }
                }
            }
            for (int column = 0; column < columns; column++) {
                RecyclerView.ViewHolder cell = rowHolder.cells.get(column);
                // Widths are set on every bind because they may differ from row to row.
                cell.itemView.setLayoutParams(new LinearLayout.LayoutParams(adapter.getColumnWidth(position, column), ViewGroup.LayoutParams.WRAP_CONTENT));
                adapter.bindCellViewHolder(cell, position, column);
            }
            final int clicked = position;
            // The listener captures this bind's position and is replaced on each bind.
            row.setOnClickListener(v -> {
                if (rowClickListener != null) {
                    rowClickListener.onClick(clicked);
                }
            });
            // Background and flash are the adapter's per-row hooks; the flash layer is passed
            // separately from the cells.
            adapter.applyItemBackground(holder.itemView, position);
            adapter.flashChangedItem(rowHolder.flash, position);
            // A recycled row may still carry an old offset, and a rebuilt one starts at 0, so the
            // table's offset is applied last.
            applyOffset(row);
        }
    }
}
