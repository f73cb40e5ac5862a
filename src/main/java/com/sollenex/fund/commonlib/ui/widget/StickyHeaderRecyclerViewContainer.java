package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.adapter.ItemDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a RecyclerView and pins the row of the sticky header types that was last scrolled past
 * on top of it: the pinned copy is a view holder of that type's delegate, bound by the list's
 * adapter to the row's item.
 */
public class StickyHeaderRecyclerViewContainer extends FrameLayout {
    private final List<ItemDelegate> stickyHeaders = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> headerHolders = new ArrayList<>();
    private RecyclerView recyclerView;

    public StickyHeaderRecyclerViewContainer(Context context) {
        super(context);
    }

    public StickyHeaderRecyclerViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Makes the header's type the only one that pins. */
    public void setStickyHeader(ItemDelegate header) {
        for (RecyclerView.ViewHolder holder : headerHolders) {
            removeView(holder.itemView);
        }
        stickyHeaders.clear();
        headerHolders.clear();
        addComponent(header);
    }

    /** Adds one more type that pins: the row of any added type last scrolled past shows on top. */
    public void addComponent(ItemDelegate header) {
        RecyclerView.ViewHolder holder = header.createViewHolder(this);
        addView(holder.itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        holder.itemView.setVisibility(View.GONE);
        stickyHeaders.add(header);
        headerHolders.add(holder);
        refreshStickyHeader();
    }

    private int stickyIndex(int viewType) {
        for (int i = 0; i < stickyHeaders.size(); i++) {
            if (stickyHeaders.get(i).getViewType() == viewType) {
                return i;
            }
        }
        return -1;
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
        if (list == null || stickyHeaders.isEmpty() || list.getAdapter() == null || list.getChildCount() == 0) {
            return;
        }
        RecyclerView.Adapter adapter = list.getAdapter();
        View first = list.getChildAt(0);
        int position = list.getChildAdapterPosition(first);
        // The header row itself shows while its top is still in the list.
        if (position != RecyclerView.NO_POSITION && first.getTop() >= 0
                && stickyIndex(adapter.getItemViewType(position)) >= 0) {
            position--;
        }
        while (position >= 0 && stickyIndex(adapter.getItemViewType(position)) < 0) {
            position--;
        }
        int shown = position < 0 ? -1 : stickyIndex(adapter.getItemViewType(position));
        for (int i = 0; i < headerHolders.size(); i++) {
            if (i != shown) {
                headerHolders.get(i).itemView.setVisibility(View.GONE);
            }
        }
        if (shown < 0) {
            return;
        }
        RecyclerView.ViewHolder headerHolder = headerHolders.get(shown);
        adapter.onBindViewHolder(headerHolder, position);
        headerHolder.itemView.setVisibility(View.VISIBLE);
        headerHolder.itemView.bringToFront();
    }
}
