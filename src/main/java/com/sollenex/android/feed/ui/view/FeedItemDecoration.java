/*
 * Reserves a one-pixel strip below each child in getItemOffsets and paints it in onDraw with the
 * theme's cell line colour; the category given to the constructor decides once whether either step
 * does anything.
 */
package com.sollenex.android.feed.ui.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.R;
import com.sollenex.android.commonui.util.ResourceUtil;

/**
 * The line under each row of a feed list ("timeline", "normal"); the market live list ("724")
 * draws its own time line and gets none.
 */
public class FeedItemDecoration extends RecyclerView.ItemDecoration {

    private final boolean divided;
    private final Paint paint = new Paint();

    public FeedItemDecoration(String category) {
        // Only the exact string "724" turns the line off; null or any other category keeps it.
        divided = !"724".equals(category);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, divided ? 1 : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!divided) {
            return;
        }
        // The colour is looked up from the parent's theme on every draw rather than cached in the
        // constructor.
        paint.setColor(ResourceUtil.getAttrColor(R.attr.attr_cell_line_color, parent.getContext().getTheme()));
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The strip spans the child's width and fills exactly the one-pixel bottom offset
            // reserved in getItemOffsets.
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1, paint);
        }
    }
}
