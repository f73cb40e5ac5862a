/*
 * A ListView with a footer row that asks a listener for more data when the user scrolls to the
 * end. While autoLoadMore is on, no load is running, more data exists and the list is not empty,
 * an internal scroll listener marks the list as loading, shows the footer spinner and calls
 * onLoadMore. The caller then calls finishLoadMore to clear the loading flag, or showFooterMessage
 * once the data runs out; enableLoadMore allows loading again. Any listener passed to
 * setOnScrollListener is wrapped so that the internal listener still runs first.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;

/**
 * ListView控件，集成了“加载更多”的动作
 */

public class LoadingMoreListView extends ListView {

    private TextView loadMoreText;
    private ViewGroup footerView;
    private View progressView;
    private boolean loading = false;
    private boolean hasMore = true;

    private OnLoadMoreListener loadMoreListener;

    private boolean autoLoadMore = true;

    public LoadingMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // footerView sits inside a FrameLayout that becomes the list footer, so hiding footerView
        // collapses its content while the footer row stays in the list.
        FrameLayout footer = new FrameLayout(context);
        footerView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.widget_list_load_more, null);
        loadMoreText = (TextView) footerView.findViewById(R.id.load_more_text);
        progressView = footerView.findViewById(R.id.load_more_progress);
        loadMoreText.setText(R.string.loading);
        footer.addView(footerView);
        addFooterView(footer);
        // Installs the internal listener as the default so loading works even if no outside scroll
        // listener is ever set.
        installScrollListener();
        footer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setOnScrollListener(final OnScrollListener scrollListener) {
        // The wrapper calls the internal listener before the caller's, so automatic loading
        // survives a client setting its own listener; passing null leaves only the internal
        // behavior.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (internalScrollListener != null) internalScrollListener.onScrollStateChanged(view, scrollState);
                if (scrollListener != null) scrollListener.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (internalScrollListener != null)
                    internalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                if (scrollListener != null)
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    private void installScrollListener() {
        super.setOnScrollListener(internalScrollListener);
    }

    private AbsListView.OnScrollListener internalScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (!autoLoadMore) return;
            if (loading) return;
            if (!hasMore) return;
            if (getCount() == 0) return;

            int lastVisibleItemIndex = getLastVisiblePosition();
            // The count includes the footer row. With 10 data rows the count is 11, so loading
            // fires when position 10, the footer, is the last visible item. Index 0 is excluded so
            // that a list showing only its footer does not trigger a load.
            if (lastVisibleItemIndex != 0 && lastVisibleItemIndex == getCount() - 1) {
                // Without a listener nothing changes, so loading stays false and the check repeats
                // on the next scroll.
                if (loadMoreListener != null) {
                    loading = true;
                    footerView.setVisibility(VISIBLE);
                    loadMoreText.setText(R.string.loading);
                    progressView.setVisibility(View.VISIBLE);
                    loadMoreListener.onLoadMore(LoadingMoreListView.this);
                }
            }
        }
    };

    /**
     * Clears hasMore so no further load starts until enableLoadMore is called. A null or empty
     * message hides the footer content; any other text replaces the spinner with that message.
     */
    public void showFooterMessage(String msg) {
        hasMore = false;
        if (TextUtils.isEmpty(msg)) {
            footerView.setVisibility(View.GONE);
        } else {
            progressView.setVisibility(View.GONE);
            loadMoreText.setText(msg);
        }
    }

    public void enableLoadMore() {
        hasMore = true;
    }

    /**
     * Clears the loading flag so the next scroll to the end can trigger again. The spinner is
     * hidden only when autoLoadMore is on, and the footer text is left unchanged.
     */
    public void finishLoadMore() {
        loading = false;
        if (autoLoadMore) {
            progressView.setVisibility(View.GONE);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * 进入加载状态并显示加载中的提示，不会调用OnLoadMoreListener。
     *
     * @return 是否进入了加载状态
     */
    public boolean startLoadMore() {
        // Applies the same guards as the automatic path but ignores autoLoadMore and the listener,
        // so it works when automatic loading is off. It returns false while a load is already
        // running.
        if (!loading && hasMore && getCount() != 0) {
            loading = true;
            loadMoreText.setText(R.string.loading);
            progressView.setVisibility(View.VISIBLE);
            return true;
        } else {
            return false;
        }
    }

    public void setAutoLoadMore(boolean auto) {
        autoLoadMore = auto;
    }

    public interface OnLoadMoreListener {
        void onLoadMore(LoadingMoreListView view);
    }
}
