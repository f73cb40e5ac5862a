/*
 * Estimates a ListView's scrollbar metrics by treating every row as 500 units tall, except headers
 * whose measured height is known. getScrollRange must run before getScrollOffset, because it fills
 * the header height table and caches the total that getScrollOffset returns at the bottom, so the
 * thumb reaches the end. For any non-empty list the thumb length is a fixed 1500.
 */
package com.sollenex.android.common.widget.listview;

import android.view.View;
import android.widget.ListView;

public class ListScrollMetricsImpl implements ScrollMetrics {
    private ListView listView;

    private int cachedOffset;
    private int[] itemHeights = new int[0];

    public ListScrollMetricsImpl(ListView listView) {
        this.listView = listView;
        // Turns off the list's own smooth scrollbar mode.
        this.listView.setSmoothScrollbarEnabled(false);
    }

    @Override
    public int getScrollExtent() {
        return listView.getCount() > 0 ? 1500 : 0;
    }

    @Override
    public int getScrollRange() {
        cachedOffset = computeTotalHeight();
        return cachedOffset;
    }

    private int computeTotalHeight() {
        // getCount includes headers, so each header is first counted as 500 and corrected below.
        int totalHeight = listView.getCount() * 500;
        totalHeight = Math.max(totalHeight, 0);
        // header
        itemHeights = new int[listView.getHeaderViewsCount()];
        for (int i = 0; i < listView.getHeaderViewsCount(); i++) {
            int childHeight = measureChildHeight(i);
            if (childHeight > 0) {
                itemHeights[i] = childHeight;
            }
        }
        // Example: 10 rows with 2 headers measured 300 and 0 give 5000 + (300 - 500) = 4800; the
        // unmeasured header keeps its 500.
        for (int i = 0; i < itemHeights.length; i++) {
            if (itemHeights[i] != 0) {
                totalHeight += itemHeights[i] - 500;
            }
        }
        return totalHeight;
    }

    private int measureChildHeight(int position) {
        // Positions below the header count are headers in the list's adapter; a view without a
        // measured height yields 0.
        View child = listView.getAdapter().getView(position, null, listView);
        return child != null && child.getMeasuredHeight() > 0 ? child.getMeasuredHeight() : 0;
    }

    @Override
    public int getScrollOffset() {
        if (listView.getCount() <= 0) {
            return 0;
        }

        if (isAtBottom()) {
            return cachedOffset;
        }

        int firstVisiblePos = listView.getFirstVisiblePosition();
        if (firstVisiblePos == ListView.INVALID_POSITION || listView.getChildCount() <= 0) {
            return 0;
        }

        View firstPosView = listView.getChildAt(0);
        if (firstPosView == null) {
            return 0;
        }

        // view可能被滑出ListView的top line
        int firstPosViewTop = firstPosView.getTop();
        // view的高度
        int firstPosViewHeight = firstPosView.getHeight();
        // How far the first visible row is scrolled above the top, capped at its height: top -120
        // with height 400 gives 120, and top -500 gives 400.
        int scrolledTop = firstPosViewHeight <= 0 ? 0 :
                Math.abs(Math.abs(firstPosViewTop) > firstPosViewHeight ? -firstPosViewHeight : firstPosViewTop);
        // 之前的item的高度总和
        int beforeFirstPosItemHeightSum = 0;
        for (int i = 0; i < firstVisiblePos; i++) {
            if (i >= itemHeights.length) {
                break;
            }
            beforeFirstPosItemHeightSum += itemHeights[i] > 0 ? itemHeights[i] : 500;
        }

        int dataBeginPos = 0;
        if (firstVisiblePos >= itemHeights.length) {
            // Example: with 2 headers and firstVisiblePos 5, this adds (5 - 2) * 500 = 1500.
            dataBeginPos = (firstVisiblePos - itemHeights.length) * 500;
        }

        // Example: headers counted as 300 and 500, first visible position 5 and top -120 give 800
        // + 1500 + 120 = 2420.
        int offset = beforeFirstPosItemHeightSum + (dataBeginPos + scrolledTop);
        return offset;
    }

    private boolean isAtBottom() {
        boolean isAtBottom = false;
        // The list is at the bottom when the last row is visible and its bottom lies within the
        // list's height.
        if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
            View childView = listView.getChildAt
                    (listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
            if (listView.getHeight() >= childView.getBottom()) {
                isAtBottom = true;
            }
        }
        return isAtBottom;
    }

}
