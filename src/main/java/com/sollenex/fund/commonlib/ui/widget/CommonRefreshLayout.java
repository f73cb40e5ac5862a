/*
 * Wraps one scrolling content in a SmartRefreshLayout with a classic header, inside a FrameLayout
 * that can also hold an empty view. The first content getter creates the content, hooks its scroll
 * listener and puts it beneath anything else in the frame; later calls return the same view. Each
 * content kind reports its vertical offset to the single ScrollListener through notifyScroll. The
 * finish methods end the refresh or load-more states.
 */
package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * Pull-to-refresh and load-more around one content of the page's choice: a RecyclerView, a
 * ListView, an ExpandableListView or a vertical LinearLayout in a ScrollView. The content is made
 * by the first getter the page calls; an empty view, when set, shows in its place.
 */
public class CommonRefreshLayout extends SmartRefreshLayout {
    /** Delay of {@link #finishRefreshWithDelay()}, so the finished state shows for a moment. */
    static final int FINISH_DELAY = 500;

    /** Told how far the content has scrolled, in pixels from its top. */
    public interface ScrollListener {
        /**
         * dy is the total offset from the top, not the change since the last call. dx is a change
         * for the RecyclerView and the ScrollView and always 0 for the list views.
         */
        void onScroll(int dx, int dy);
    }

    private final FrameLayout container;
    private View content;
    private View emptyView;
    private ScrollListener scrollListener;
    /**
     * Running sum of the RecyclerView's dy values, which is its offset from the top.
     */
    private int scrolledY;

    public CommonRefreshLayout(Context context) {
        this(context, null);
    }

    public CommonRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRefreshHeader(new ClassicsHeader(context));
        container = new FrameLayout(context);
        setRefreshContent(container);
    }

    /**
     * Adds created only when there is no content yet, at index 0 so that an empty view set earlier
     * stays on top. Returns the content cast to type, or the ScrollView's inner LinearLayout. The
     * first getter fixes the kind, and calling a different getter afterwards fails with
     * ClassCastException.
     */
    private <V extends View> V content(Class<V> type, View created) {
        if (content == null) {
            content = created;
            container.addView(content, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return type.cast(content instanceof ScrollView ? ((ScrollView) content).getChildAt(0) : content);
    }

    public RecyclerView getRecyclerView() {
        if (content != null) {
            return (RecyclerView) content;
        }
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // Accumulates the deltas so notifyScroll gets the sum; scrolls of 30 then 20
                // report 50.
                scrolledY += dy;
                notifyScroll(dx, scrolledY);
            }
        });
        return content(RecyclerView.class, recyclerView);
    }

    public ListView getListView() {
        // A new list and its scroll listener are made only when there is no content yet; otherwise
        // content() returns the existing view.
        return content(ListView.class, content != null ? content : listView(new ListView(getContext())));
    }

    public ExpandableListView getElvContent() {
        return content(ExpandableListView.class, content != null ? content : listView(new ExpandableListView(getContext())));
    }

    private AbsListView listView(AbsListView listView) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View first = view.getChildAt(0);
                // Estimates the offset as rows above times the first visible row's height, plus
                // how far that row is out of view. First row 3, height 100 and top -40 give 340.
                // With no rows it reports 0.
                notifyScroll(0, first == null ? 0 : -first.getTop() + firstVisibleItem * first.getHeight());
            }
        });
        return listView;
    }

    public LinearLayout getLinearLayout() {
        if (content != null) {
            return (LinearLayout) ((ScrollView) content).getChildAt(0);
        }
        ScrollView scrollView = new ScrollView(getContext());
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Wrap_content height lets the layout grow taller than the ScrollView, so it can scroll.
        scrollView.addView(linearLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.setOnScrollChangeListener(new OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // scrollY is already the offset from the top, so it is passed as it is.
                notifyScroll(scrollX - oldScrollX, scrollY);
            }
        });
        return content(LinearLayout.class, scrollView);
    }

    private void notifyScroll(int dx, int dy) {
        if (scrollListener != null) {
            scrollListener.onScroll(dx, dy);
        }
    }

    public void setOnScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    /** Shows {@code view} instead of the content; null shows the content again. */
    public void setEmptyView(View view) {
        if (emptyView != null) {
            container.removeView(emptyView);
        }
        emptyView = view;
        if (emptyView != null) {
            if (emptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            container.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (content != null) {
            // Only the content is hidden or shown; the empty view fills the frame when it is
            // present.
            content.setVisibility(emptyView == null ? VISIBLE : GONE);
        }
    }

    public void finishRefreshWithDelay() {
        finishRefresh(FINISH_DELAY);
    }

    public void finishLoading() {
        finishLoadMore();
    }

    public void finishLoadingNoMoreData() {
        finishLoadMoreWithNoMoreData();
    }
}
