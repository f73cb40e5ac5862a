/*
 * Draws sticky group headers over a RecyclerView, taking header ids and header holders from a
 * StickyHeaderAdapter. getItemOffsets leaves a gap above the first row of each group, and
 * onDrawOver paints one header per visible group into that gap. The header of the topmost visible
 * row is pinned to the top edge and pushed upward as the next group's header reaches it. Header
 * holders are created, bound, measured and cached per header id on first use, and both passes
 * share that cache.
 */
package com.sollenex.android.stockmodule.quotecenter.widget.industry.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.RecyclerView;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    /**
     * Header holders keyed by header id; an entry is bound only when it is created, so later
     * requests for the same id reuse that first binding.
     */
    private LongSparseArray<RecyclerView.ViewHolder> viewHolderPool;
    private StickyHeaderAdapter adapter;

    public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
        this.adapter = adapter;
        this.viewHolderPool = new LongSparseArray<>();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int adapterPosition = parent.getChildAdapterPosition(view);
        int height = 0;
        // Only the first row of a group that has a header gets a gap; a header id of -1 means no
        // header, and every other row gets a zero top offset.
        if (adapterPosition != RecyclerView.NO_POSITION &&
                hasStickyHeader(adapterPosition) &&
                isGroupStart(adapterPosition)) {
            // Reading the height here works because obtainHeaderHolder measures and lays out a new
            // header before caching it.
            height = obtainHeaderHolder(parent, adapterPosition).itemView.getHeight();
        }
        outRect.set(0, height, 0, 0);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        final int childCount = parent.getChildCount();
        // Starts at -1, the no-header id, so the first headed child always draws; since groups are
        // contiguous, comparing with the previous headed child draws each visible group once.
        long preGroupId = -1;


        for (int index = 0; index < childCount; index++) {
            View view = parent.getChildAt(index);
            int adapterPosition = parent.getChildAdapterPosition(view);
            if (adapterPosition != RecyclerView.NO_POSITION && hasStickyHeader(adapterPosition)) {
                long groupId = adapter.getHeaderId(adapterPosition);
                if (groupId!=preGroupId){
                    RecyclerView.ViewHolder holder = obtainHeaderHolder(parent, adapterPosition);
                    View headerView = holder.itemView;
                    canvas.save();
                    final int left = view.getLeft();
                    final int top = calcHeaderOffset(parent, view, headerView, adapterPosition, index);
                    canvas.translate(left, top);
                    headerView.setTranslationX(left);
                    headerView.setTranslationY(top);
                    headerView.draw(canvas);
                    canvas.restore();
                    preGroupId = groupId;
                }
            }
        }
    }

    /**
     * A row starts a group when it is position 0 or its header id differs from the row before it.
     */
    protected boolean isGroupStart(int adapterPosition) {
        return adapterPosition == 0 ||
                adapter.getHeaderId(adapterPosition) != adapter.getHeaderId(adapterPosition - 1);
    }

    public boolean hasStickyHeader(int adapterPosition) {
        return adapter.getHeaderId(adapterPosition) != -1;
    }

    /**
     * Returns the cached holder for the row's header id, or creates one, binds it with this row's
     * position, measures and lays it out, then caches it.
     */
    private RecyclerView.ViewHolder obtainHeaderHolder(RecyclerView parent, int adapterPosition) {
        long groupId = adapter.getHeaderId(adapterPosition);
        RecyclerView.ViewHolder holder = viewHolderPool.get(groupId);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            View header = holder.itemView;
            adapter.onBindHeaderViewHolder(holder, adapterPosition);
            fixLayoutSize(parent, header);
            viewHolderPool.put(groupId, holder);
        }
        return holder;
    }

    /**
     * Normally the header sits its own height above the child. For the first laid-out child it
     * scans on to the first child with another header id; if that child's top minus both header
     * heights is negative, the header is drawn at that negative offset, otherwise at max(0,
     * headerTop), which pins it to the top. Example: both headers 40 px and the next group's row
     * at y 60 give 60 - 80 = -20, so the top header is pushed 20 px above the edge.
     */
    private int calcHeaderOffset(RecyclerView parent, View child, View header, int adapterPos, int layoutPos) {
        final int headerHeight = header.getHeight();
        int headerTop = (int) child.getY() - headerHeight;
        if (layoutPos == 0) {
            final int count = parent.getChildCount();
            final long currentGroupId = adapter.getHeaderId(adapterPos);
            for (int i = 1; i < count; i++) {
                View next = parent.getChildAt(i);
                int nextPos = parent.getChildAdapterPosition(next);
                if (nextPos != RecyclerView.NO_POSITION) {
                    long nextGroupId = adapter.getHeaderId(nextPos);
                    if (nextGroupId != currentGroupId) {
                        RecyclerView.ViewHolder holder = obtainHeaderHolder(parent, nextPos);
                        View view = holder.itemView;
                        int heightOffset = (int) parent.getChildAt(i).getY() - (headerHeight + view.getHeight());
                        if (heightOffset < 0) {
                            return heightOffset;
                        } else {
                            break;
                        }
                    }
                }
            }
            return Math.max(0, headerTop);
        } else {
            return headerTop;
        }
    }

    /**
     * Measures the header at the parent's exact width and an unspecified height, less the parent's
     * padding and honouring the header's layout params, then lays it out at the origin so
     * getHeight returns the measured height; the header must already have layout params.
     */
    private void fixLayoutSize(ViewGroup parent, View view) {
        // Specs for parent (RecyclerView)
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredHeight(), View.MeasureSpec.UNSPECIFIED);

        // Specs for children (headers)
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), view.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), view.getLayoutParams().height);

        view.measure(childWidthSpec, childHeightSpec);

        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
