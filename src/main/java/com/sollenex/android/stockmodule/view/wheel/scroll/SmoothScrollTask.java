/*
 * Timer task that animates a wheel after a fling, one step per run. Each run moves the wheel's
 * total scroll by a hundredth of the current velocity and moves the velocity 20 closer to zero. It
 * then posts message 1000 so the handler redraws. Once the speed is 20 or less, it finishes the
 * scroll and posts message 2000 instead. In non-loop mode, it clamps the scroll at the first and
 * last items and gives a small reverse velocity so the motion ends there.
 */
package com.sollenex.android.stockmodule.view.wheel.scroll;

import com.sollenex.android.stockmodule.view.wheel.view.WheelLoopView;

import java.util.TimerTask;

public final class SmoothScrollTask extends TimerTask {
    private final WheelLoopView wheelView;
    private final float initialVelocity;
    private float currentVelocity;

    public SmoothScrollTask(WheelLoopView wheelView, float velocityY) {
        this.wheelView = wheelView;
        initialVelocity = velocityY;
        // Integer.MAX_VALUE marks the velocity as not yet started, so the first run sets it from
        // the fling velocity.
        currentVelocity = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {
        if (currentVelocity == Integer.MAX_VALUE) {
            // Fast flings are capped, so 3000 becomes 1500, while 1800 is kept as it is.
            if (Math.abs(initialVelocity) > 2000F) {
                currentVelocity = (initialVelocity > 0.0F ? 1500F : -1500F);
            } else {
                currentVelocity = initialVelocity;
            }
        }
        if (Math.abs(currentVelocity) >= 0F && Math.abs(currentVelocity) <= 20F) {
            this.wheelView.finishScroll();
            this.wheelView.getHandler().sendEmptyMessage(2000);
            return;
        }
        // At 1500 the wheel moves 15 pixels per run, against the sign of the velocity.
        int delta = (int) (currentVelocity / 100.0F);
        wheelView.setTotalScrollY(wheelView.getTotalScrollY() - delta);
        if (!wheelView.isLoopEnabled()) {
            // 非循环模式下遇到极值返回
            float itemHeight = wheelView.getItemHeight();
            // These are the scroll values at which the first and last items sit at the selection
            // position.
            float top = (-wheelView.getInitPosition()) * itemHeight;
            float bottom = (wheelView.getItemsCount() - 1 - wheelView.getInitPosition()) * itemHeight;
            double threshold = itemHeight * 0.25D;
            // Within a quarter item of an end, that bound becomes the position before this step,
            // so the clamp below holds the wheel there.
            if ((double)(wheelView.getTotalScrollY()) - threshold < top) {
                top = (float) wheelView.getTotalScrollY() + delta;
            } else if (wheelView.getTotalScrollY() + threshold > bottom) {
                bottom = (float) wheelView.getTotalScrollY() + delta;
            }
            if (wheelView.getTotalScrollY() <= top) {
                // 40 drops to 20 after this run's decay, so the next run finishes the scroll.
                currentVelocity = 40F;
                wheelView.setTotalScrollY((int) top);
            } else if (wheelView.getTotalScrollY() >= bottom) {
                wheelView.setTotalScrollY((int) bottom);
                currentVelocity = -40F;
            }
        }
        if (currentVelocity < 0.0F) {
            currentVelocity += 20F;
        } else {
            currentVelocity -= 20F;
        }
        wheelView.getHandler().sendEmptyMessage(1000);
    }

}
