/*
 * Tracks how far the activity's app bar has collapsed and reports each change to the activity and
 * to an attached scroll-bar adapter. The offset listener is the single point where `offset` is
 * updated. `scrollTo` moves the bar through its behavior and then feeds the same listener by hand.
 * A change is reported as idle only once 100 ms pass without another change. `lockTemporarily`
 * pins the bar at its last offset for 500 ms.
 */
package com.sollenex.android.community.status;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.sollenex.android.R;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.status.flingappbarlayout.AppBarLayout;
import com.sollenex.android.community.status.scrollbar.IScrollBar;

import org.jetbrains.annotations.NotNull;

public class AppBarScrollController implements IScrollBar.IAppbarScrollView {

    private AppBarLayout appBarLayout;
    /**
     * Holds the negated listener value: an `i` of -120 stores 120. It is left unchanged while the
     * lock is on.
     */
    private int offset;

    private View decorView;

    private StatusDetailActivity activity;
    private AppBarLayoutBehavior behavior;
    private boolean ignoreOffset;

    /**
     * Must run after the activity's content view is set, because it looks up R.id.appbar in the
     * decor view.
     */
    public AppBarScrollController(StatusDetailActivity activity) {
        this.activity = activity;
        decorView = this.activity.getWindow().getDecorView();
        appBarLayout = (AppBarLayout) decorView.findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(offsetListener);
        CoordinatorLayout.Behavior behavior1 = ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
        // If the layout gives the app bar no matching behavior, `behavior` stays null and `settle`
        // and `scrollTo` do nothing.
        if (behavior1 instanceof AppBarLayout.Behavior) {
            behavior = (AppBarLayoutBehavior) behavior1;
        }
    }

    public int getOffset() {
        return offset;
    }

    public boolean canScroll() {
        // True until `offset` reaches the bar's total scroll range.
        return appBarLayout.getTotalScrollRange() > offset;
    }

    public void settle() {
        if (behavior != null) behavior.settle(appBarLayout);
    }

    public void setExpanded(boolean expanded) {
        appBarLayout.setExpanded(expanded);
    }

    /**
     * Calls the listener directly so that `offset` and the activity stay in step even when the
     * behavior does not raise its own callback.
     */
    public void scrollTo(int offset) {
        if (behavior != null) {
            int target = -offset;
            behavior.setOffset(target);
            offsetListener.onOffsetChanged(appBarLayout, target);
        }
    }

    /**
     * While locked, the listener pushes any new offset back to the stored one. The `postDelayed`
     * releases the lock after 500 ms.
     */
    public void lockTemporarily() {
        ignoreOffset = true;
        appBarLayout.postDelayed(() -> unlock(), 500);
    }

    private void unlock() {
        ignoreOffset = false;
    }


    private AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
            // Say the lock is on with `offset` 120 and the bar reports -80. Then `scrollTo(120)`
            // re-enters with -120, which matches, so the recursion stops at one level.
            if (ignoreOffset) {
                if (offset != -i) scrollTo(offset);
                return;
            }
            offset = -i;
            // Removing the pending runnable before reposting it makes `onAppbarScrollIdle` fire
            // once, 100 ms after the last change rather than after each one.
            appBarLayout.removeCallbacks(settleRunnable);
            appBarLayout.postDelayed(settleRunnable, 100);

            activity.onAppbarOffsetChanged(offset);
            if (listener != null) listener.awakenScrollBars();
        }
    };

    private Runnable settleRunnable = new Runnable() {
        @Override
        public void run() {
            if (activity != null) activity.onAppbarScrollIdle();
        }
    };


    /**
     * Set by `attachAdapter` and null until then. Each offset change that passes the lock wakes
     * its scroll bars.
     */
    private IScrollBar.IScrollBarAdapter listener;


    @Override
    public int getAppbarScrollRange() {
        return appBarLayout.getMeasuredHeight();
    }

    @Override
    public int getAppbarScrollOffset() {
        return offset;
    }

    @Override
    public void attachAdapter(@NotNull IScrollBar.IScrollBarAdapter adapter) {
        listener = adapter;
    }
}
