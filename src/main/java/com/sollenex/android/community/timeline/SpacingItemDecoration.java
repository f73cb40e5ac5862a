/*
 * Supplies per-item offsets to a RecyclerView by passing the call to the base ItemDecoration, so
 * the offset rectangle is whatever the superclass sets.
 */
package com.sollenex.android.community.timeline;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
    }
}
