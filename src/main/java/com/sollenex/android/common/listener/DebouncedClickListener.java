/*
 * Click listener base whose onClick passes every click straight to the subclass's onSafeClick; the
 * interval is set through the constructor and defaults to 500 milliseconds.
 */
package com.sollenex.android.common.listener;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    
    private long intervalMillis = 500;
    private boolean busy = false;
    public DebouncedClickListener(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }
    
    public DebouncedClickListener() {
        this(500);
    }

    @Override
    public void onClick(final View v) {
        onSafeClick(v);
    }

    protected abstract void onSafeClick(View v);
}
