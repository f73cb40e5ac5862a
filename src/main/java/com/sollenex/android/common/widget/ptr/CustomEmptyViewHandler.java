package com.sollenex.android.common.widget.ptr;

import android.view.View;

/**
 * A refreshable list that shows its empty view itself instead of through AdapterView.setEmptyView.
 */
public interface CustomEmptyViewHandler {

    void setCustomEmptyView(View emptyView);
}
