/*
 * RecyclerView that limits fling speed. While the static flag is set, each fling axis is clamped
 * to between -3000 and 3000 before RecyclerView handles it.
 */
package com.sollenex.fund.commonlib.ui.widget.banner.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class CBLoopViewPager extends RecyclerView {
    /**
     * Static, so one value applies to every instance at once.
     */
    private static boolean flingClamp = true;

    public CBLoopViewPager(Context context) {
        super(context);
    }

    public CBLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CBLoopViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        if(flingClamp){
            velocityX = clampVelocity(velocityX);
            velocityY = clampVelocity(velocityY);
        }
        return super.fling(velocityX, velocityY);
    }



    // Limits the fling velocity to 3000 in either direction
    private int clampVelocity(int velocity) {
        // For example, 5000 becomes 3000 and -4500 becomes -3000. Zero takes the else branch, and
        // max(0, -3000) keeps it at 0.
        if(velocity > 0){
            return Math.min(velocity,3000);
        }else{
            return Math.max(velocity,-3000);
        }
    }
}
