package com.sollenex.fund.commonlib.fundwindow;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Scroller of the page flipper. A scroll takes time in proportion to its distance, a full screen
 * width taking {@link #FULL_WIDTH_DURATION} ms; a shorter duration given by the caller wins.
 */
public class SBScroller extends Scroller {
    static final int FULL_WIDTH_DURATION = 300;
    private final int screenWidth;

    public SBScroller(Context context) {
        super(context, new DecelerateInterpolator());
        screenWidth = Math.max(1, context.getResources().getDisplayMetrics().widthPixels);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        int byDistance = (int) ((long) FULL_WIDTH_DURATION * Math.abs(dx) / screenWidth);
        super.startScroll(startX, startY, dx, dy, Math.min(duration, Math.max(1, byDistance)));
    }
}
