/*
 * Draws a copy of the current group's row over the top of an expandable list. On each scroll,
 * refreshFloatHeader maps the first visible row to its group, has updateFloatHeader (and through
 * it the RefreshHeaderHandler) fill the header only when that group changes, measures it, and
 * works out how far the next group row pushes it up. dispatchDraw then paints the header over the
 * rows. Nothing updates unless the listener from getScrollListener is installed on the list.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An expandable list whose group row stays at the top while its children scroll by: the float
 * header shows the group of the first visible row and is pushed up by the next group row.
 */
public class FloatHeaderExpandableListView extends ExpandableListView {

    /** Fills the float header for the group now at the top. */
    public interface RefreshHeaderHandler {
        void updateHeader(View floatHeader, Object data);
    }

    private View floatHeader;
    private RefreshHeaderHandler refreshHeaderHandler;
    private boolean headerVisible;
    /**
     * Zero or negative: how many pixels above the list's top the header is drawn while the next
     * group row pushes it out.
     */
    private int headerOffset;
    /**
     * -1 matches no group, so the first refresh always fills the header.
     */
    private int headerGroup = -1;
    private Object headerGroupData;

    private final OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            refreshFloatHeader(firstVisibleItem);
        }
    };

    public FloatHeaderExpandableListView(Context context) {
        super(context);
    }

    public FloatHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFloatHeader(View floatHeader) {
        this.floatHeader = floatHeader;
        requestLayout();
    }

    public void setRefreshHeaderHandler(RefreshHeaderHandler handler) {
        this.refreshHeaderHandler = handler;
    }

    /** The listener that keeps the float header in step; set it as the list's scroll listener. */
    public OnScrollListener getScrollListener() {
        return scrollListener;
    }

    /** Fills the header for a group; subclasses may add to it. */
    public void updateFloatHeader(View headView, Object group) {
        if (refreshHeaderHandler != null) {
            refreshHeaderHandler.updateHeader(headView, group);
        }
    }

    @Override
    public android.view.ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return super.getContextMenuInfo();
    }

    private void refreshFloatHeader(int firstVisibleItem) {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        // Rows added with addHeaderView come before any group, so while one of them is first the
        // float header is hidden.
        if (floatHeader == null || adapter == null || firstVisibleItem < getHeaderViewsCount()) {
            headerVisible = false;
            invalidate();
            return;
        }
        long packed = getExpandableListPosition(firstVisibleItem);
        int group = getPackedPositionGroup(packed);
        if (group < 0 || group >= adapter.getGroupCount()) {
            headerVisible = false;
            invalidate();
            return;
        }
        headerVisible = true;
        Object groupData = adapter.getGroup(group);
        // Group data is compared by reference, so a new object at the same index also refills the
        // header. Filling and measuring only on a change keeps scrolling cheap.
        if (group != headerGroup || groupData != headerGroupData) {
            headerGroup = group;
            headerGroupData = groupData;
            updateFloatHeader(floatHeader, groupData);
            measureHeader();
        }
        // The next group's row pushes the header up as it reaches it.
        headerOffset = 0;
        long nextPacked = getExpandableListPosition(firstVisibleItem + 1);
        // Child 0 is the first visible row, so child 1 is the row at firstVisibleItem + 1.
        // Example: with a header 60 px tall and the next group's top at 40, the offset is -20, so
        // the header is drawn 20 px above the top.
        if (getPackedPositionType(nextPacked) == PACKED_POSITION_TYPE_GROUP && getChildCount() > 1) {
            int nextTop = getChildAt(1).getTop();
            if (nextTop < floatHeader.getMeasuredHeight()) {
                headerOffset = nextTop - floatHeader.getMeasuredHeight();
            }
        }
        invalidate();
    }

    private void measureHeader() {
        // The width is the list's inner width, exact. The height is left unspecified, so the
        // header takes what its content needs. Laying it out at the origin lets dispatchDraw place
        // it by translating the canvas.
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        floatHeader.measure(widthSpec, heightSpec);
        floatHeader.layout(0, 0, floatHeader.getMeasuredWidth(), floatHeader.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The header's width follows the list's, so a change of bounds measures it again.
        if (floatHeader != null && changed) {
            measureHeader();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so it covers the rows beneath it. The save and restore keep the
        // translation out of later drawing.
        super.dispatchDraw(canvas);
        if (floatHeader != null && headerVisible) {
            int save = canvas.save();
            canvas.translate(getPaddingLeft(), headerOffset);
            floatHeader.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
