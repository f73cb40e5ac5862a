package com.sollenex.android.publictimeline.ui.view;

import com.google.android.material.appbar.AppBarLayout;

/**
 * An {@link com.google.android.material.appbar.AppBarLayout.OnOffsetChangedListener} implementation that notifies
 * listeners that the offset has changed.
 * It has three states: EXPANDED, COLLAPSED and IDLE
 * - EXPANDED: When the user has expanded the {@link com.google.android.material.appbar.AppBarLayout} and
 * it is at its maximum size
 * - COLLAPSED: When the user has collapsed the {@link com.google.android.material.appbar.AppBarLayout} and
 * it is at its minimum size
 * - IDLE: When the {@link com.google.android.material.appbar.AppBarLayout} is between the EXPANDED and COLLAPSED states
 */
abstract
public class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {
    /**
     * Only transitions between these states are reported through onStateChanged.
     */
    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Starting as IDLE means a first offset in the middle range reports nothing, while a first
     * offset at either end does report.
     */
    private State state = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The offset is 0 when fully expanded and negative when scrolled. EXPANDED is tested
        // first, so with a total scroll range of 0 an offset of 0 counts as EXPANDED.
        if (verticalOffset == 0) {
            if (state != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED);
            }
            state = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (state != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED);
            }
            state = State.COLLAPSED;
        } else {
            if (state != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE);
            }
            state = State.IDLE;
        }
        // Fires on every offset change, even when the state is unchanged. For example, range 300
        // and offset -150 give IDLE and 150 pixels.
        onOffsetPixelsChanged(appBarLayout, Math.abs(verticalOffset));
    }

    /**
     * Called when the {@link com.google.android.material.appbar.AppBarLayout}'s state changes.
     */
    abstract
    public void onStateChanged(AppBarLayout appBarLayout, State state);


    /**
     * Called when the {@link com.google.android.material.appbar.AppBarLayout}'s offset changes.
     */
    abstract
    public void onOffsetPixelsChanged(AppBarLayout appBarLayout, int offsetInPixels);
}
