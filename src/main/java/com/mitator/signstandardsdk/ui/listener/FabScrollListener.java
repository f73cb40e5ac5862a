/*
 * Turns RecyclerView scroll deltas into hide and show calls on a HideScrollListener, with
 * hysteresis. While visible, downward scroll accumulates, and while hidden, upward scroll does.
 * Once the total passes 20 px the state flips and the count resets. setHide and setShow force a
 * state and notify only on an actual change.
 */
package com.mitator.signstandardsdk.ui.listener;

import androidx.recyclerview.widget.RecyclerView;

/**
 * @describe: RecyclerView监听上下滑
 */
public class FabScrollListener extends RecyclerView.OnScrollListener
{
    /**
     * 存储Fab是否可见
     */
    private boolean visible = true;

    private HideScrollListener listener;
    /**
     * 滚动距离
     */
    private int distance = 0;
    private static final int THRESHOLD = 20;

    public FabScrollListener(HideScrollListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {
        super.onScrolled(recyclerView, dx, dy);
        // The threshold is tested before this event's dy is added, so the flip happens on the
        // event after the total passes 20. Three 8 px down scrolls give 24, and the fourth call
        // hides.
        boolean collapse = distance > THRESHOLD && visible;
        boolean show = distance < -THRESHOLD && !visible;
        if (collapse)
        {
            visible = false;
            listener.onHide();
            distance = 0;
        }
        else if (show)
        {
            visible = true;
            listener.onShow();
            distance = 0;
        }

        // Only scroll that would flip the current state is counted, so scrolling back the other
        // way never reduces the total.
        if ((visible && dy > 0) || (!visible && dy < 0))
        {
            distance += dy;
        }
    }

    public void setHide()
    {
        if (visible)
        {
            visible = false;
            listener.onHide();
            distance = 0;
        }
    }

    public void setShow()
    {
        if (!visible)
        {
            visible = true;
            listener.onShow();
            distance = 0;
        }
    }

}
