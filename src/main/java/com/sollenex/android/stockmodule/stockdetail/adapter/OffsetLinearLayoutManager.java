/*
 * A linear layout manager that records each laid-out child's height after layout. It uses those
 * heights to estimate the vertical scroll offset, and it works out which rows of a
 * StockDetailChangesAdapter fit in the table space left under its header. updateVisibleRange
 * stores the result in startPosition and an exclusive endPosition, which callers read through the
 * getters.
 */
package com.sollenex.android.stockmodule.stockdetail.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.stockmodule.quotecenter.widget.CommonLinearLayoutManager;

import java.util.HashMap;
import java.util.Map;

public class OffsetLinearLayoutManager extends CommonLinearLayoutManager {
    private int startPosition = 0; //起始显示的条目
    private int endPosition = 0; //结束显示的条目
    /**
     * Keyed by child index as seen in a completed layout, 0 being the first attached child;
     * entries past the current child count keep values from earlier layouts.
     */
    private Map<Integer, Integer> childHeights = new HashMap<>();

    public OffsetLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        for (int i = 0, n = getChildCount(); i < n; i++) {
            final View child = getChildAt(i);
            childHeights.put(i, child.getHeight());
        }
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }

        try {
            // The offset is the cached heights of indices 0 to position-1 plus how far the first
            // visible child sits above the top. Example: position 2, heights 100 and 80, child Y
            // -30 gives 100+80+30 = 210.
            int position = findFirstVisibleItemPosition();
            View firstVisibleChild = findViewByPosition(position);
            int itemHeight = (int) firstVisibleChild.getY();

            int height = -itemHeight;

            for (int i = 0; i < position; i++) {
                height += childHeights.get(i) == null ? 0 : childHeights.get(i);
            }

            return height;
        } catch (Exception e) {
            return 0;
        }

    }


    public int getStartPosition() {
        return startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    /**
     * @param tableVisibleHeight 表格剩余可高
     */
    public void updateVisibleRange(StockDetailChangesAdapter adapter, int tableVisibleHeight) {

        if (adapter == null) {
            return;
        }

        int headerCount = adapter.getHeaderLayoutCount();
        int visibleTopCount = 0; //表头可见条目的个数

        // Negative means the first visible position still lies inside the header rows.
        startPosition = findFirstVisibleItemPosition() - adapter.getHeaderLayoutCount();
        if (startPosition < 0) { //表头的条目可见
            int headerHeight = adapter.getHeaderLayout().getMeasuredHeight();
            // The null state is accepted because computeVerticalScrollOffset never reads it.
            int visibleHeaderHeight = headerHeight - computeVerticalScrollOffset(null);
            // This is the table space left once the visible part of the header is taken away.
            int displayHeight = tableVisibleHeight - visibleHeaderHeight;
            //可见表头高度已经超过当前表格多出的那块空间,底部就没有部分表头的itemView显示了
            if (displayHeight <= 0) {
                startPosition = 0;
                endPosition = 0;
                return;
            }
            startPosition = 0;
            //表格实际高度小于表头+表格内容的高度
            //需要判断底部部分显示的表头条目为第几条(先判断表头条目有几条)
            while (displayHeight > 0) {
                //top 部分显示的表头个数
                visibleTopCount++;
                // Each pass subtracts the next row's cached height. Past the last laid-out row
                // there is none, and the rest counts as one row.
                Integer rowHeight = childHeights.get(startPosition + headerCount + visibleTopCount - 1);
                // Example: 250 px left and rows of 100 each counts three rows (150, 50, -50), so
                // endPosition is 3.
                displayHeight -= rowHeight == null ? displayHeight : rowHeight;
            }
            endPosition = startPosition + visibleTopCount;

        } else { //表头的条目不可见
            // With the header gone, the range is the first to the last visible positions, and the
            // end is made exclusive by adding 1.
            startPosition = findFirstVisibleItemPosition();
            endPosition = findLastVisibleItemPosition() + 1;
        }
    }
}
