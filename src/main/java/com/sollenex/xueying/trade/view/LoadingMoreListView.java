/*
 * A ListView whose footer starts visible and asks a listener for more rows as soon as the footer
 * scrolls into view. The caller ends each request with finishLoading and ends paging with
 * showLoadMessage, which hides the footer or shows a message in it; enableLoadMore turns paging
 * back on. The loading and hasMore flags keep at most one request open, and none after paging
 * ends.
 */
package com.sollenex.xueying.trade.view;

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

import com.sollenex.xueying.trade.R;

/**
 * 上拉列表
 */

public class LoadingMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore(LoadingMoreListView listView);
    }

    private OnLoadMoreListener loadMoreListener;
    private boolean loading = false;
    private boolean hasMore = true;

    private ViewGroup footerContainer;
    private TextView loadMoreText;
    private View loadMoreProgress;

    public LoadingMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout footerLayout = new FrameLayout(context);

        footerContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.xy_trade_widget_list_load_more, null);
        loadMoreText = (TextView) footerContainer.findViewById(R.id.load_more_text);
        loadMoreProgress = footerContainer.findViewById(R.id.load_more_progress);
        loadMoreText.setText(R.string.loading);

        footerLayout.addView(footerContainer);
        addFooterView(footerLayout);

        setOnScrollListener(this);

        footerLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Returns early while a request is open, after paging ended, or while the list reports no
        // items.
        if (loading || !hasMore || getCount() == 0) {
            return;
        }
        int last = getLastVisiblePosition();
        // Skips the case where position 0 is the last one on screen, such as a list holding only
        // the footer, where 0 also equals getCount() - 1.
        if (last == 0) {
            return;
        }
        // getCount includes the footer, so 20 rows plus the footer give 21 and the request fires
        // once position 20, the footer, is visible.
        if (last == getCount() - 1 && loadMoreListener != null) {
            loading = true;
            footerContainer.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.VISIBLE);
            loadMoreListener.onLoadMore(this);
        }
    }

    /**
     * 显示加载更多的底部提示信息
     */
    public void showLoadMessage(String msg) {
        // Paging stays off until enableLoadMore; an empty or null message hides the whole footer,
        // otherwise the message replaces the progress indicator.
        hasMore = false;
        if (TextUtils.isEmpty(msg)) {
            footerContainer.setVisibility(View.GONE);
        } else {
            loadMoreProgress.setVisibility(View.GONE);
            loadMoreText.setText(msg);
        }
    }

    /**
     * enable load more
     */
    public void enableLoadMore() {
        // Footer visibility and text are not reset here; the next request makes the footer and
        // progress visible again.
        hasMore = true;
    }

    /**
     * 加载数据完成时调用
     */
    public void finishLoading() {
        // Only the progress is hidden; the footer and its text remain until the next request.
        loading = false;
        loadMoreProgress.setVisibility(View.GONE);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener l) {
        loadMoreListener = l;
    }
}
