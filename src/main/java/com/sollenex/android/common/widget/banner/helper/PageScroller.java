/*
 * Moves the banner pager and reads which page it rests on, using a PagerSnapHelper so pages settle
 * one at a time. Scrolling does nothing until attach() supplies the pager; positions are adapter
 * positions, and getRealPosition turns them into data indexes.
 */
package com.sollenex.android.common.widget.banner.helper;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.sollenex.android.common.widget.banner.adapter.BannerAdapter;
import com.sollenex.android.common.widget.banner.view.CBLoopViewPager;

public class PageScroller {

    private CBLoopViewPager viewPager;

    private int startOffset = 0;
    private int endOffset = 0;

    private PagerSnapHelper snapHelper;

    public PageScroller() {
        this.snapHelper = new PagerSnapHelper();
    }

    /** The pager this scroller moves; its pages snap one at a time. */
    public void attach(CBLoopViewPager viewPager) {
        this.viewPager = viewPager;
        snapHelper.attachToRecyclerView(viewPager);
    }

    public void scrollToPosition(int position, boolean smooth) {
        if (viewPager == null) {
            return;
        }
        if (smooth) {
            // The smooth path animates the move; the other path jumps with no animation.
            viewPager.smoothScrollToPosition(position);
        } else {
            jumpToPosition(position);
        }
    }

    public void jumpToPosition(int position) {
        if (viewPager == null) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) viewPager.getLayoutManager();
        // Both offsets are 0, so the target page is placed flush with the pager's start.
        layoutManager.scrollToPositionWithOffset(position, startOffset + endOffset);
        // onScrollSettled is posted to run later on the pager's thread; its body is empty.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                onScrollSettled();
            }
        });
    }

    private void onScrollSettled() {
        //do nothing
    }

    /**
     * Position of the view the snap helper would settle on, or 0 when none is found or a
     * NullPointerException is caught, as before attach().
     */
    public int getCurrentPosition() {
        try {
            RecyclerView.LayoutManager layoutManager = viewPager.getLayoutManager();
            View snapView = snapHelper.findSnapView(layoutManager);
            if (snapView != null) {
                return layoutManager.getPosition(snapView);
            }
        } catch (NullPointerException exception) {
            exception.printStackTrace();
        }
        return 0;
    }

    public int getRealPosition() {
        BannerAdapter adapter = (BannerAdapter) viewPager.getAdapter();
        int dataCount = adapter.getDataCount();
        // With 4 items, snap position 6 gives 6 % 4 = 2; the adapter must be set and non-empty.
        return getCurrentPosition() % dataCount;
    }
}
