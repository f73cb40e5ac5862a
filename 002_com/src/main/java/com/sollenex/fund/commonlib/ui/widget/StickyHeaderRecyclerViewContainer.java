package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.adapter.ItemDelegate;

/**
 * Holds a RecyclerView and pins the row of the sticky header's type that was last scrolled past
 * on top of it: the pinned copy is a view holder of the header delegate, bound by the list's
 * adapter to the row's item.
 */
public class StickyHeaderRecyclerViewContainer extends FrameLayout {
    private ItemDelegate stickyHeader;
    private RecyclerView.ViewHolder headerHolder;
    private RecyclerView recyclerView;

    public StickyHeaderRecyclerViewContainer(Context context) {
        super(context);
    }

    public StickyHeaderRecyclerViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStickyHeader(ItemDelegate header) {
        stickyHeader = header;
        if (headerHolder != null) {
            removeView(headerHolder.itemView);
        }
        headerHolder = header.createViewHolder(this);
        addView(headerHolder.itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headerHolder.itemView.setVisibility(View.GONE);
        refreshStickyHeader();
    }

    private RecyclerView findRecyclerView() {
        if (recyclerView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof RecyclerView) {
                    recyclerView = (RecyclerView) getChildAt(i);
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView rv, int dx, int dy) {
                            refreshStickyHeader();
                        }
                    });
                    break;
                }
            }
        }
        return recyclerView;
    }

    @SuppressWarnings("unchecked")
    public void refreshStickyHeader() {
        RecyclerView list = findRecyclerView();
        if (list == null || stickyHeader == null || list.getAdapter() == null || list.getChildCount() == 0) {
            return;
        }
        RecyclerView.Adapter adapter = list.getAdapter();
        View first = list.getChildAt(0);
        int position = list.getChildAdapterPosition(first);
        // The header row itself shows while its top is still in the list.
        if (position != RecyclerView.NO_POSITION && first.getTop() >= 0
                && adapter.getItemViewType(position) == stickyHeader.getViewType()) {
            position--;
        }
        while (position >= 0 && adapter.getItemViewType(position) != stickyHeader.getViewType()) {
            position--;
        }
        if (position < 0) {
            headerHolder.itemView.setVisibility(View.GONE);
            return;
        }
        adapter.onBindViewHolder(headerHolder, position);
        headerHolder.itemView.setVisibility(View.VISIBLE);
        headerHolder.itemView.bringToFront();
    }
}
