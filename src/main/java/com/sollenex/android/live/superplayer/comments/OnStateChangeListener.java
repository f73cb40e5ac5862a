package com.sollenex.android.live.superplayer.comments;

import android.view.View;

/**
 * Callbacks of a card with a follow button (stock, fund, cube cards): a click on the card or its buy
 * button and the result of a follow or unfollow. A listener overrides the callbacks it needs.
 */
public abstract class OnStateChangeListener {

    public void viewClick(View view, View parent) {
    }

    /** A click on the card's buy button. */
    public void viewBuyClick(View view) {
    }

    public void followState(boolean follow) {
    }

    public void followError(String errorMessage) {
    }
}
