/*
 * Shows a paged timeline of featured statuses for the topic tag passed in extra_tag, and opens a
 * status detail screen when an item is tapped. onCreate sets up the list, adapter, empty view and
 * load-more footer, then starts the first request. Pull-to-refresh and retry both call
 * requestTimeline(false), and scrolling near the end calls requestTimeline(true). The sinceId and
 * maxId fields carry the paging cursors between calls: refresh requests send sinceId, load-more
 * requests send maxId, and each successful response moves them on.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.rensara.framework.log.debug.LogManager;
import com.sobot.chat.utils.ToastUtil;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.NetworkUtil;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.view.SNBEmptyView;
import com.sollenex.android.commonui.view.SNBShimmerLoadingView;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.StatusArrayList;
import com.sollenex.android.community.timeline.SpacingItemDecoration;
import com.sollenex.android.community.timeline.TimelineAdapter;
import com.sollenex.android.community.timeline.TimelineLoadMoreView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;

public class TopicExcellentActivity extends AppBaseActivity {

    private TimelineAdapter adapter;

    @BindView(R.id.refresh_layout)
    SmartRefreshLayout refreshLayout;

    @BindView(R.id.list_view)
    RecyclerView recyclerView;

    @BindView(R.id.shimmer_loading_view)
    SNBShimmerLoadingView shimmerLoadingView;

    private SNBEmptyView emptyView;

    private TimelineLoadMoreView loadMoreView;

    /**
     * Cursor for newer items; starts at 0 and changes only when a response carries a positive
     * nextSinceId.
     */
    private long sinceId;

    /**
     * Cursor for older items; starts at 0 and changes only when a response carries a positive
     * nextMaxId.
     */
    private long maxId;

    private String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_excellent);
        setTitle("话题精选");
        ButterKnife.bind(this);
        shimmerLoadingView.startLoading();

        tag = getIntent().getStringExtra("extra_tag");

        // With no tag the method returns before the adapter exists, so the shimmer keeps running
        // and no listener or request is set up.
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new TimelineAdapter("httl_hot", this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpacingItemDecoration());

        recyclerView.setItemAnimator(null);

        adapter.setEnableLoadMore(true);

        // Load-more fires when two items remain before the end of the list.
        adapter.setPreLoadNumber(2);

        emptyView = new SNBEmptyView(this);

        loadMoreView = new TimelineLoadMoreView();

        adapter.setEmptyView(emptyView);
        adapter.setLoadMoreView(loadMoreView);
        adapter.addDividerHeader();

        adapter.setOnLoadMoreListener(this::loadMore, recyclerView);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        adapter.setOnItemClickListener(this::onItemClick);

        // The first request is a refresh sending sinceId 0, since the field is still unset.
        requestTimeline(false);
    }

    private void loadMore() {
        requestTimeline(true);
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        requestTimeline(false);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Reads from this.adapter rather than the callback's adapter parameter.
        Status status = (Status) this.adapter.getData().get(position);
        Intent intent = new Intent(this, StatusDetailActivity.class);
        // The tag travels under extra_be_from_topic, alongside the same source label given to the
        // adapter.
        intent.putExtra("status", status);
        intent.putExtra("extra_source", "httl_hot");
        intent.putExtra("extra_be_from_topic", tag);
        startActivity(intent);
    }

    /**
     * Only one cursor is sent per call: load-more sends maxId with sinceId 0, and refresh sends
     * sinceId with maxId 0. Each request asks for 20 items.
     */
    private void requestTimeline(final Boolean isLoadMore) {
        long sinceId = 0;
        long maxId = 0;
        if (isLoadMore) {
            maxId = this.maxId;
        } else {
            sinceId = this.sinceId;
        }
        // Copied into a final local so the callback can compare the response with the cursor
        // actually sent, even if this.sinceId changes meanwhile.
        final long finalSinceId = sinceId;
        ApiManager.getHttpClient().getExcellentStatuses(tag, sinceId, maxId, 20, new HostBoundListener<ArrayList<Status>>(this) {
            @Override
            public void onResponse(ArrayList<Status> obj) {
                handleResponse(obj);
            }

            // Stops the shimmer first on every successful response, empty or not.
            public void handleResponse(ArrayList<Status> statusArrayList) {
                shimmerLoadingView.stopLoading();
                if (statusArrayList != null && statusArrayList.size() > 0) {
                    adapter.setEnableLoadMore(true);
                    // The cast assumes the client returns a StatusArrayList, which carries the
                    // cursors; any other ArrayList would throw ClassCastException here.
                    StatusArrayList timelineList = (StatusArrayList) statusArrayList;
                    if (isLoadMore) {
                        adapter.addData(timelineList);
                        adapter.loadMoreComplete();
                        // A nextMaxId of -1 marks the end of older items, so further load-more is
                        // turned off.
                        if (timelineList.getNextMaxId() == -1) {
                            adapter.setEnableLoadMore(false);
                        }
                    } else {
                        refreshLayout.finishRefresh();
                        if (timelineList.getNextMaxId() == -1) {
                            adapter.setEnableLoadMore(false);
                        }
                        // Replace or prepend. For example, with sinceId sent as 100, a nextId of
                        // 250 replaces the whole list, while a nextId of 100 or 0 prepends the new
                        // items and scrolls to the top.
                        if (timelineList.getNextId() > 0 && timelineList.getNextId() != finalSinceId) {
                            adapter.setStatuses(timelineList);
                        } else {
                            adapter.addData(0, timelineList);
                            recyclerView.scrollToPosition(0);
                        }
                    }
                    // Cursors move only on positive values, so a -1 or 0 keeps the previous cursor
                    // for the next call.
                    if (timelineList.getNextMaxId() > 0) {
                        TopicExcellentActivity.this.maxId = timelineList.getNextMaxId();
                    }
                    if (timelineList.getNextSinceId() > 0) {
                        TopicExcellentActivity.this.sinceId = timelineList.getNextSinceId();
                    }
                } else {
                    // An empty page ends paging during load-more; during refresh the list is left
                    // as it was.
                    if (isLoadMore) {
                        adapter.loadMoreComplete();
                        adapter.setEnableLoadMore(false);
                    } else {
                        refreshLayout.finishRefresh();
                    }
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                LogManager.instance.error(error);
                // The toast appears only when the device reports no network; other failures are
                // just logged.
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showToast(TopicExcellentActivity.this, "网络异常，请检查！");
                }
                // A failed load-more keeps the list and changes only the footer; a failed refresh
                // turns the empty view into the error state with a retry button.
                if (isLoadMore) {
                    adapter.loadMoreComplete();
                    loadMoreView.setLoadMoreStatus(3);
                } else {
                    refreshLayout.finishRefresh();
                    shimmerLoadingView.stopLoading();
                    showLoadErrorView();
                }
            }
        });
    }

    /**
     * 加载失败处理
     */
    private void showLoadErrorView() {
        boolean isNightMode = ThemeManager.getInstance().isNightModeLegacy(this);
        int imageId = !isNightMode ? R.drawable.empty_network_error : R.drawable.empty_network_error_night;
        // A 100dp top margin is converted to pixels for the current screen density.
        emptyView.setImageWithTopMargin(imageId, (int) DensityUtils.dpToPx(100.0F));
        emptyView.setText("网络跑去滚雪球了，喊ta回来");
        emptyView.setButton("点击刷新", this::onRetry);
    }

    /**
     * 点击刷新
     */
    private void onRetry(View view) {
        // Retry runs a refresh request, so it resends the current sinceId.
        requestTimeline(false);
    }



    @Override
    protected void applyMethodProviderTheme() {
        // Night mode sets the night theme directly; otherwise the base class picks the theme.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }


}
