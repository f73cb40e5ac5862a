package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.ptr.PullToRefreshListView;

/**
 * The app's list: pull down to refresh, a footer row that loads the next page ("more" button,
 * loading, no more data, failed), and an empty view with an image and a line of text for a list
 * without rows or a first page that failed.
 */
public class SNBPullToRefreshListView extends PullToRefreshListView {

    /** Told when the footer's "more" row is clicked. */
    public interface OnMoreClickListener extends View.OnClickListener {
    }

    private static final int FOOTER_HIDDEN = 0;
    private static final int FOOTER_MORE = 1;
    private static final int FOOTER_LOADING = 2;
    private static final int FOOTER_NO_MORE = 3;
    private static final int FOOTER_ERROR = 4;

    private TextView footer;
    private int footerState = FOOTER_HIDDEN;
    private boolean loadMoreEnabled = true;
    private View.OnClickListener moreClickListener;

    private LinearLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText;
    private View customEmptyView;
    private boolean emptyShown;

    public SNBPullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public SNBPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                getResources().getDisplayMetrics());
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(padding, padding, padding, padding);
        footer.setTextColor(ContextCompat.getColor(context, R.color.common_empty_view_text));
        footer.setOnClickListener(v -> {
            if ((footerState == FOOTER_MORE || footerState == FOOTER_ERROR) && moreClickListener != null) {
                setFooterState(FOOTER_LOADING);
                moreClickListener.onClick(v);
            }
        });
        footer.setVisibility(GONE);
        getRefreshableView().addFooterView(footer, null, false);

        emptyLayout = new LinearLayout(context);
        emptyLayout.setOrientation(VERTICAL);
        emptyLayout.setGravity(Gravity.CENTER);
        emptyImage = new ImageView(context);
        emptyImage.setVisibility(GONE);
        emptyLayout.addView(emptyImage);
        emptyText = new TextView(context);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setPadding(padding, padding, padding, padding);
        emptyText.setTextColor(ContextCompat.getColor(context, R.color.common_empty_view_text));
        emptyText.setText(R.string.empty_desc_default);
        emptyLayout.addView(emptyText);
        emptyLayout.setVisibility(GONE);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    // ---- refreshing

    public void completeRefresh() {
        onRefreshComplete();
    }

    public void stopRefreshing() {
        onRefreshComplete();
    }

    // ---- the "more" footer

    public void setOnMoreClickListener(View.OnClickListener listener) {
        moreClickListener = listener;
    }

    /** With load more off the footer stays hidden. */
    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        if (!enabled) {
            setFooterState(FOOTER_HIDDEN);
        }
    }

    /** The footer shows that the next page is loading. */
    public void showLoadMore() {
        setFooterState(FOOTER_LOADING);
    }

    public void hideLoadMore() {
        setFooterState(FOOTER_HIDDEN);
    }

    public boolean isLoadMoreShown() {
        return footerState == FOOTER_LOADING;
    }

    /** The footer offers the next page; a click tells the OnMoreClickListener. */
    public void showMoreButton() {
        setFooterState(FOOTER_MORE);
    }

    public void hideMoreButton() {
        setFooterState(FOOTER_HIDDEN);
    }

    public boolean isMoreButtonShown() {
        return footerState == FOOTER_MORE;
    }

    /** The footer says there is no more data. */
    public void setNoMoreData() {
        setFooterState(FOOTER_NO_MORE);
    }

    /** The footer says the next page failed; a click retries. */
    public void showLoadMoreError(Throwable error) {
        setFooterState(FOOTER_ERROR);
    }

    private void setFooterState(int newState) {
        footerState = loadMoreEnabled ? newState : FOOTER_HIDDEN;
        switch (footerState) {
            case FOOTER_MORE:
                footer.setText("点击加载更多");
                break;
            case FOOTER_LOADING:
                footer.setText(R.string.snb_footer_loading);
                break;
            case FOOTER_NO_MORE:
                footer.setText(R.string.snb_footer_nothing);
                break;
            case FOOTER_ERROR:
                footer.setText("加载失败，点击重试");
                break;
            default:
                break;
        }
        footer.setVisibility(footerState == FOOTER_HIDDEN ? GONE : VISIBLE);
    }

    // ---- the empty view

    public void setEmptyViewDesc(String desc) {
        emptyText.setText(desc);
    }

    public void setEmptyViewImage(int resId) {
        emptyImage.setImageResource(resId);
        emptyImage.setVisibility(resId == 0 ? GONE : VISIBLE);
    }

    /** A view of the caller's to show instead of the built-in image and text. */
    public void setCustomerEmptyView(View emptyView) {
        customEmptyView = emptyView;
    }

    public void showEmptyView() {
        emptyShown = true;
        setEmptyView(customEmptyView != null ? customEmptyView : emptyLayout);
        (customEmptyView != null ? customEmptyView : emptyLayout).setVisibility(VISIBLE);
    }

    public void hideEmptyView() {
        emptyShown = false;
        setEmptyView(null);
        emptyLayout.setVisibility(GONE);
        if (customEmptyView != null) {
            customEmptyView.setVisibility(GONE);
        }
    }

    public boolean isEmptyViewShown() {
        return emptyShown;
    }

    /** The first page failed: the empty view says so (the list keeps any rows it has). */
    public void showError(Throwable error) {
        emptyText.setText(R.string.network_not_available);
        showEmptyView();
    }

    public void showErrorView(Throwable error) {
        showError(error);
    }

    public void hideError() {
        hideEmptyView();
        emptyText.setText(R.string.empty_desc_default);
    }

    public void hideErrorView() {
        hideError();
    }
}
