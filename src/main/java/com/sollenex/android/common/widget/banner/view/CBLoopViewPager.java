/*
 * RecyclerView used as the banner pager; it caps fling speed at 3000 in each direction while the
 * static loopEnabled flag is set, and that flag is shared by every instance.
 */
package com.sollenex.android.common.widget.banner.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class CBLoopViewPager extends RecyclerView {

    private static final int MAX_VELOCITY = 3000;
    private static boolean loopEnabled = true;

    public CBLoopViewPager(Context context) {
        super(context);
    }

    public CBLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CBLoopViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        if (loopEnabled) {
            velocityX = clampVelocity(velocityX);
            velocityY = clampVelocity(velocityY);
        }
        return super.fling(velocityX, velocityY);
    }

    /**
     * The sign is kept: 4500 becomes 3000, -4500 becomes -3000, and 1200 or 0 pass unchanged.
     */
    private int clampVelocity(int velocity) {
        if (velocity > 0) {
            return Math.min(velocity, MAX_VELOCITY);
        } else {
            return Math.max(velocity, -MAX_VELOCITY);
        }
    }
}
