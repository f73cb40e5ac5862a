package com.sollenex.android.stockchart.util;

/**
 * Whether a horizontal move inside the stock detail pager goes to the page's own views (a chart
 * being dragged) rather than to the pager. StockDetailViewPager asks on each move it sees; until a
 * chart claims the move the pager keeps its own swipe.
 */
public class SwipeStateManager {
    private static final SwipeStateManager INSTANCE = new SwipeStateManager();

    private volatile boolean pagerSwipe = false;

    public static SwipeStateManager getInstance() {
        return INSTANCE;
    }

    public boolean canPagerSwipe() {
        return pagerSwipe;
    }
}
