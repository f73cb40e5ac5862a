/*
 * A ListView that keeps a footer row hidden until the user stops scrolling with the last row in
 * view, then shows it and asks a listener for more rows. onScroll records the end position and row
 * count, and onScrollStateChanged compares them when scrolling goes idle. The loading flag shared
 * by both keeps one request open at a time and is cleared, with the footer hidden, once the row
 * count changes. Between press and release it can also keep the parent from intercepting touches.
 */
package com.sollenex.xueying.trade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.xueying.trade.R;

public class LoadingFooterListView extends ListView implements AbsListView.OnScrollListener {

    private ViewGroup footerContainer;
    private TextView loadMoreText;
    private View loadMoreProgress;
    int totalItemCount;
    /**
     * Index just past the last visible row, from onScroll: first row 10 with 5 visible gives 15.
     */
    int scrolledEnd;
    /**
     * Set when a request starts and cleared only when onScroll sees a different row count; while
     * set, no further request is sent.
     */
    boolean loading;
    private LoadMoreListener loadMoreListener;
    private boolean disableParentEvent;
    @SuppressWarnings("unused")
    private boolean loadedAll = false;

    @SuppressWarnings("unused")
    private boolean autoLoad = true;

    public LoadingFooterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout footerLayout = new FrameLayout(context);

        footerContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.xy_trade_widget_list_load_more, null);
        loadMoreText = (TextView) footerContainer.findViewById(R.id.load_more_text);
        loadMoreProgress = footerContainer.findViewById(R.id.load_more_progress);
        loadMoreText.setText(R.string.loading);

        footerLayout.addView(footerContainer);
        // The footer row stays in the list, but its content is hidden until a load starts.
        footerContainer.setVisibility(View.GONE);
        addFooterView(footerLayout);

        setOnScrollListener(this);

        footerLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .WRAP_CONTENT));

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only when enabled, the parent may not take over the gesture from press until
                // release.
                if (disableParentEvent) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                if (disableParentEvent) getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    public void setDisableParentViewEvent(boolean disableParentViewEvent) {
        this.disableParentEvent = disableParentViewEvent;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Counts include the footer row, so with 15 rows a scrolledEnd of 15 means the footer is
        // on screen; the check runs only once scrolling stops.
        if (totalItemCount == scrolledEnd && scrollState == SCROLL_STATE_IDLE) {
            if (!loading) {
                footerContainer.setVisibility(VISIBLE);
                // setLoadMore must be called before the end is reached, as the listener is called
                // without a null check.
                loadMoreListener.onLoadMore();
                loading = true;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        scrolledEnd = firstVisibleItem + visibleItemCount;
        // A changed row count means the requested rows arrived, so the next load may start.
        if (loading && totalItemCount != this.totalItemCount) {
            loading = false;
            footerContainer.setVisibility(View.GONE);
        }
        // Stored after the comparison so the next callback compares against this count.
        this.totalItemCount = totalItemCount;
    }

    public void setLoadMore(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
