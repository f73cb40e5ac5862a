package com.sollenex.android.view.adapter;

/**
 * Adapter that can remove its observer.
 * 
 */
public interface ObservableAdapter {
    /**
     * Takes no argument, so each implementation decides which observer it drops.
     */
    public void removeObserver();
}
