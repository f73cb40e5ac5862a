package com.sollenex.android.commonui.util;

import android.view.View;

/**
 * A separate type from View.OnClickListener, so it cannot be passed to setOnClickListener
 * directly.
 */
public interface OnViewClickListener {
    /**
     * Called when a view is clicked.
     */
    public void onClick(final View v);
}
