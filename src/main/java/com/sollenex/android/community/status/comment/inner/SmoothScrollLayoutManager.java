/*
 * A vertical LinearLayoutManager that serves a custom scroll bar. It estimates the list's scroll
 * range and offset as if every item had the fixed height given at construction, and it wakes the
 * attached scroll bar on each scroll event. Smooth scrolls to a position end with the target's
 * start aligned to the list's start. setRecyclerView must be called before the range is requested,
 * because the range reads the list's measured height.
 */
package com.sollenex.android.community.status.comment.inner;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.community.status.scrollbar.IScrollBar;

import org.jetbrains.annotations.NotNull;

public class SmoothScrollLayoutManager extends LinearLayoutManager implements IScrollBar.IListScrollView {

    private RecyclerView recyclerView;
    private IScrollBar.IScrollBarAdapter scrollListener;
    private int itemHeight;

    public SmoothScrollLayoutManager(Context context, int itemHeight) {
        super(context);
        this.itemHeight = itemHeight;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The scroll bar arrives through attachAdapter and may come later; until then scroll
        // events are ignored.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (scrollListener != null) {
                    scrollListener.awakenScrollBars();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (scrollListener != null) {
                    scrollListener.awakenScrollBars();
                }
            }
        });
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller linearSmoothScroller =
                new SnapSmoothScroller(recyclerView.getContext());

        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    public class SnapSmoothScroller extends LinearSmoothScroller {

        SnapSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected int getHorizontalSnapPreference() {
            // SNAP_TO_START stops the scroll with the target's leading edge flush with the list's
            // leading edge, rather than merely bringing the target into view.
            return SNAP_TO_START;
        }

        @Override
        protected int getVerticalSnapPreference() {
            return SNAP_TO_START;
        }
    }

    @Override
    public int getListScrollRange() {
        // When every item fits fully on screen, the range is the list's own height. Otherwise it
        // is (count - 1) * itemHeight: 11 items at 100 px give 1000, and an empty list gives 0.
        if (findFirstCompletelyVisibleItemPosition() == 0 && findLastCompletelyVisibleItemPosition() == getItemCount() - 1) {
            return recyclerView.getMeasuredHeight();
        }
        return Math.max((getItemCount() - 1) * itemHeight, 0);
    }

    @Override
    public int getListScrollOffset() {
        if (getChildCount() <= 0) {
            return 0;
        }
        if (findFirstCompletelyVisibleItemPosition() != 0) {
            // Once the last item is fully visible and the first is not, the offset is pinned to
            // the full estimated range, so the bar sits at its end.
            if (findLastCompletelyVisibleItemPosition() == getItemCount() - 1) {
                return Math.max((getItemCount() - 1) * itemHeight, 0);
            }
        }

        int firstPos = findFirstVisibleItemPosition();
        if (firstPos == RecyclerView.NO_POSITION) {
            return 0;
        }

        View firstVisibleItem = findViewByPosition(firstPos);
        if (firstVisibleItem == null) {
            return 0;
        }

        int topOffset = getDecoratedTop(firstVisibleItem);
        int childHeight = getDecoratedMeasuredHeight(firstVisibleItem);

        int realOffset = 0;
        if (childHeight > 0) {
            // The first item's partial scroll is rescaled to the nominal height. With itemHeight
            // 100, a 200 px item at position 3 whose top is at -50 gives 25, so the offset is 325.
            // Integer division truncates the result.
            realOffset = Math.abs(itemHeight * topOffset / childHeight);
        }
        if (realOffset == 0 && firstPos > 0) {
            return itemHeight * firstPos;
        }
        return itemHeight * firstPos + realOffset;
    }

    @Override
    public void attachAdapter(@NotNull IScrollBar.IScrollBarAdapter scrollBarAdapter) {
        scrollListener = scrollBarAdapter;
    }
}
